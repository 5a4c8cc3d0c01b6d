#!/usr/bin/env bash
# Starts the app's stand-in backend on 127.0.0.1: PostgreSQL with PostGIS (Debian's packages) and
# the served parse-server package (server.js), then waits until the server answers.
# Installs what is missing first, the build's Debian packages (aapt, android-framework-res) too.
# Idempotent: a server already answering is left running.
set -e
cd "$(dirname "$0")"
need=()
command -v aapt >/dev/null || need+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
dpkg -s postgresql-15-postgis-3 >/dev/null 2>&1 || need+=(postgresql postgresql-15-postgis-3)
command -v unzip >/dev/null || need+=(unzip)
command -v curl >/dev/null || need+=(curl)
if [ ${#need[@]} -gt 0 ]; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${need[@]}" >/dev/null
fi
port=${PARSE_PORT:-1337}
health="http://127.0.0.1:$port/parse/health"
curl -sf "$health" >/dev/null 2>&1 && exit 0

[ -d node_modules/parse-server ] || npm ci --no-audit --no-fund --loglevel=error
pg_ctlcluster 15 main status >/dev/null 2>&1 || pg_ctlcluster 15 main start
for i in $(seq 30); do su postgres -c "psql -qtAc 'select 1'" >/dev/null 2>&1 && break; sleep 1; done
[ "$(su postgres -c "psql -qtAc \"select 1 from pg_roles where rolname='parse'\"")" = 1 ] ||
  su postgres -c "psql -qc \"create role parse login password 'parse'\""
[ "$(su postgres -c "psql -qtAc \"select 1 from pg_database where datname='yicihuiyou'\"")" = 1 ] ||
  su postgres -c "createdb -O parse yicihuiyou"
su postgres -c "psql -q -d yicihuiyou -c 'create extension if not exists postgis; create extension if not exists postgis_topology'"

mkdir -p files
nohup node server.js > "${PARSE_LOG:-/tmp/parse-server.log}" 2>&1 &
for i in $(seq 60); do
  curl -sf "$health" >/dev/null 2>&1 && exit 0
  sleep 1
done
echo "parse-server did not answer; see ${PARSE_LOG:-/tmp/parse-server.log}" >&2
exit 1
