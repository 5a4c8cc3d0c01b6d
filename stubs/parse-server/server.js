// Stand-in backend for the app: the served npm package parse-server on PostgreSQL with PostGIS,
// listening on 127.0.0.1 only. It serves REST under /parse, LiveQuery for class Chat, and keeps
// uploaded files on local disk. The schema (schema.json) is open: the app's own calls, without
// the master key, create and update what its code creates and updates. Under /update it serves
// the app's update check: the latest version's JSON and the package it names (update/).
const http = require('http');
const path = require('path');
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const port = Number(process.env.PARSE_PORT || 1337);
const appId = process.env.PARSE_APP_ID || 'yicihuiyou';
const masterKey = process.env.PARSE_MASTER_KEY || 'yicihuiyou-master-key';
const serverURL = `http://127.0.0.1:${port}/parse`;
const open = { '*': true };
const classLevelPermissions = {
  find: open, get: open, count: open, create: open, update: open, delete: open,
  addField: {}, protectedFields: { '*': [] },
};

async function main() {
  const api = new ParseServer({
    databaseURI: process.env.DATABASE_URI || 'postgres://parse:parse@127.0.0.1:5432/yicihuiyou',
    appId,
    masterKey,
    masterKeyIps: ['127.0.0.1', '::1'],
    serverURL,
    filesAdapter: new FSFilesAdapter({ filesSubDirectory: '' }),
    enforcePrivateUsers: false,
    liveQuery: { classNames: ['Chat'] },
    schema: {
      definitions: require('./schema.json').map((c) => ({ classLevelPermissions, ...c })),
      strict: false,
      lockSchemas: false,
    },
    logLevel: process.env.PARSE_LOG_LEVEL || 'warn',
  });
  await api.start();
  const app = express();
  app.use('/parse', api.app);
  // The update check's answer (the app's setting update_version_url) and the package it names.
  app.use('/update', express.static(path.join(__dirname, 'update')));
  const server = http.createServer(app);
  server.listen(port, '127.0.0.1', () => console.log(`parse-server on ${serverURL}`));
  await ParseServer.createLiveQueryServer(server, { appId, masterKey, serverURL });
}

main().catch((e) => { console.error(e); process.exit(1); });
