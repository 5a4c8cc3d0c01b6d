/*
 * Builds a TLS socket factory and its X509 trust manager from optional custom certificate streams
 * and an optional BKS client keystore. createSslConfig loads trust managers from the certificates
 * and key managers from the keystore. If custom certificates loaded, their X509 manager is wrapped
 * in FallbackTrustManager, which consults the system trust store first; otherwise the system trust
 * manager is used alone. The SSLContext is initialised with these, and its factory is returned
 * together with the same trust manager, the pair that clients such as OkHttp take.
 */
package org.peltevia.utils;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * SSL连接工具类
 *
 * 用法如下:
 * OkHttpClient client = new OkHttpClient();
 *
 * ...
 *
 * try {
 *     InputStream[] certificateStreamArray = null;
 *     try{
 *         certificateStreamArray = new InputStream[2];
 *         certificateStreamArray[0] = getResources().getAssets().open("xxxx.crt");
 *         certificateStreamArray[1] = getResources().getAssets().open("xxxx.crt");
 *
 *     }catch (IOException e) {
 *         e.printStackTrace();
 *     }
 *
 *     InputStream keyStoreStream = getResources().getAssets().open("keyStore.bks");
 *
 *     SslUtils.SslConfig sslConfig = SslUtils.createSslConfig(certificateStreamArray, keyStoreStream, "keyStorePassword");
 *     client = client.newBuilder()
 *             .sslSocketFactory(sslConfig.socketFactory, sslConfig.trustManager)
 *             .build();
 *
 * } catch (Exception e) {
 *     e.printStackTrace();
 * }
 *
 * ...
 *
 */
public class SslUtils {
    /**
     * Result pair. Both fields come from one SSLContext setup and belong together.
     */
    public static class SslConfig {
        public SSLSocketFactory socketFactory;
        public X509TrustManager trustManager;
    }

    public static SslConfig createSslConfig(InputStream[] certificateStreamArray,
                                            InputStream keyStoreStream,
                                            String keyStorePassword) {
        SslConfig sslConfig = new SslConfig();

        try {
            // Loading failures inside these helpers are printed and give null. A bad certificate
            // therefore falls back to system trust only, and a bad keystore leaves no custom key
            // managers.
            TrustManager[] trustManagers = loadTrustManagers(certificateStreamArray);
            KeyManager[] keyManagers = loadKeyManagers(keyStoreStream, keyStorePassword);
            SSLContext sslContext = SSLContext.getInstance("TLS");

            X509TrustManager trustManager;
            if (trustManagers != null ) {
                trustManager = new FallbackTrustManager(findX509TrustManager(trustManagers));
            } else {
                // no custom certificates: use the system trust manager
                TrustManagerFactory systemTrustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null keystore makes the factory use the platform's default trusted
                // certificates.
                systemTrustManagerFactory.init((KeyStore) null);
                trustManager = findX509TrustManager(systemTrustManagerFactory.getTrustManagers());
            }
            // Null key managers, when no keystore was given or it failed to load, leave key
            // selection to SSLContext's defaults. The null SecureRandom likewise leaves randomness
            // to its defaults.
            sslContext.init(keyManagers, new TrustManager[]{trustManager}, null);
            SSLSocketFactory socketFactory = sslContext.getSocketFactory();
            sslConfig.socketFactory = socketFactory;
            sslConfig.trustManager = trustManager;

        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
            // These algorithm and keystore errors are rethrown unchecked as AssertionError, so
            // callers face no checked exception.
            throw new AssertionError(e);
        }

        return sslConfig;
    }

    /**
     * Each stream becomes one X.509 certificate entry in an empty in-memory keystore, aliased by
     * its index ("0", "1", ...). A TrustManagerFactory of the default algorithm builds the trust
     * managers from that keystore. Null or empty input returns null.
     */
    private static TrustManager[] loadTrustManagers(InputStream... certificateStreamArray) {
        TrustManager[] trustManagers = null;
        if (certificateStreamArray != null && certificateStreamArray.length > 0) {


            try {
                CertificateFactory fact = CertificateFactory.getInstance("X.509");

                KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
                // A KeyStore must be loaded before entries can be set; load(null) creates it empty
                // instead of reading a stream.
                ks.load(null);
                int index = 0;
                for (InputStream certificateStream : certificateStreamArray) {
                    ks.setCertificateEntry(Integer.toString(index++), fact.generateCertificate(certificateStream));

                    // Each stream is closed here after parsing, so callers must not reuse them.
                    if (certificateStream != null) {
                        try {
                            certificateStream.close();
                        } catch (IOException e) {
                        }
                    }
                }

                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());

                trustManagerFactory.init(ks);

                trustManagers = trustManagerFactory.getTrustManagers();

            } catch (NoSuchAlgorithmException | CertificateException | KeyStoreException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return trustManagers;
    }

    /**
     * Needs both the stream and the password, and the same password unlocks the BKS store and its
     * private keys. If either is missing or loading fails, the result is null. The stream is left
     * open for the caller.
     */
    private static KeyManager[] loadKeyManagers(InputStream keyStoreStream, String keyStorePassword) {
        KeyManager[] keyManagers = null;
        if (keyStoreStream != null && keyStorePassword != null) {
            try {
                KeyStore keyStore = KeyStore.getInstance("BKS");
                keyStore.load(keyStoreStream, keyStorePassword.toCharArray());

                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(keyStore, keyStorePassword.toCharArray());

                keyManagers = kmf.getKeyManagers();

            } catch (KeyStoreException | NoSuchAlgorithmException | UnrecoverableKeyException | CertificateException | IOException e) {

                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return keyManagers;
    }

    /**
     * Returns the first X509 trust manager in {@code trustManagers}, or null if there is none.
     */
    private static X509TrustManager findX509TrustManager(TrustManager[] trustManagers) {
        for (TrustManager trustManager : trustManagers) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }

        return null;
    }

    /**
     * Chains trust decisions: a server chain is checked against the system store and, only if that
     * rejects it, against the custom certificates.
     */
    private static class FallbackTrustManager implements X509TrustManager {
        private X509TrustManager systemTrustManager;
        private X509TrustManager fallbackTrustManager;

        /**
         * A null keystore in init selects the system's default trusted certificates.
         */
        public FallbackTrustManager(X509TrustManager fallbackTrustManager) throws KeyStoreException, NoSuchAlgorithmException {
            KeyStore keyStore = null;
            TrustManagerFactory systemTrustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            systemTrustManagerFactory.init(keyStore);
            this.systemTrustManager = findX509TrustManager(systemTrustManagerFactory.getTrustManagers());
            this.fallbackTrustManager = fallbackTrustManager;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] x509Certificates, String s) {

        }

        @Override
        public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
            try {
                systemTrustManager.checkServerTrusted(x509Certificates, s);
            } catch (CertificateException e) {
                //系统信任管理器无法验证服务端证书，我们采用自定义信任管理器尝试验证
                fallbackTrustManager.checkServerTrusted(x509Certificates, s);
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    private class AllowAllHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String s, SSLSession sslSession) {
            return true;
        }
    }


}
