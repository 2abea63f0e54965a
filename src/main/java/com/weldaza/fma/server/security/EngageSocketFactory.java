package com.weldaza.fma.server.security;

import android.util.Log;

import com.weldaza.fma.constants.ServerApiConstants;

import java.io.IOException;
import java.math.BigInteger;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

/**
 * https socket factory that pins the app's own servers.
 * <p>
 * A server chain is accepted when both hold:
 * <ol>
 * <li>it is trusted by the platform's default trust managers, or, failing those, by the trust
 * store given to the constructor (when that store holds any entry);</li>
 * <li>one certificate of the chain (the server's own or one of its issuers) has an RSA public key
 * whose modulus is one of {@link ServerApiConstants#PUB_SERVER_KEYS} (hexadecimal, as printed by
 * {@code modulus.toString(16)}).</li>
 * </ol>
 * Otherwise the handshake fails with a {@link CertificateException}. Host name verification is
 * left to the verifier set on this factory.
 * <p>
 * Both the platform's legacy {@code org.apache.http} socket factory and httpclient 4.5's take
 * their sockets from the {@code createSocket} methods overridden here, so the pinning context is
 * used whichever of the two is the superclass at run time. The trust store given to the super
 * constructor is only used by the superclass's own layering of proxy tunnels.
 */
public class EngageSocketFactory extends SSLSocketFactory {

    private static final String TAG = EngageSocketFactory.class.getSimpleName();

    private static final String TLS_PROTOCOL = "TLS";

    /**
     * Sockets of the pinning SSL context.
     */
    private final javax.net.ssl.SSLSocketFactory pinningSocketFactory;

    /**
     * Builds the factory over an SSL context whose trust manager performs the pin check.
     *
     * @param truststore extra trusted certificates, consulted when the platform rejects a chain;
     *            may be empty
     */
    public EngageSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException,
            KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        // The pinning context below is built from the same store, so the superclass and the pin
        // check see the same extra certificates.
        super(truststore);
        // The context is built once per factory. Every socket of this factory shares it and its
        // set of pinned moduli.
        pinningSocketFactory = createSSLContext(truststore).getSocketFactory();
    }

    /**
     * Returns a new, unconnected socket of the pinning context. The connection code connects it
     * and verifies the host name; the handshake runs the pin check.
     */
    @Override
    public Socket createSocket() throws IOException {
        return pinningSocketFactory.createSocket();
    }

    /**
     * Same as {@link #createSocket()}; the entry point of httpclient 4.1+ scheme sockets.
     */
    public Socket createSocket(HttpParams params) throws IOException {
        return createSocket();
    }

    /**
     * Same as {@link #createSocket()}; the entry point of httpclient 4.3+ connection sockets.
     */
    public Socket createSocket(HttpContext context) throws IOException {
        return createSocket();
    }

    /**
     * Layers a socket of the pinning context over a connected socket (a proxy tunnel).
     */
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException {
        return pinningSocketFactory.createSocket(socket, host, port, autoClose);
    }

    private static SSLContext createSSLContext(KeyStore truststore)
            throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException {
        // A null KeyStore makes the factory use the platform's default trust anchors.
        X509TrustManager platformTrustManager = findX509TrustManager((KeyStore) null);
        X509TrustManager localTrustManager = null;
        // An empty store is treated like no store. A rejection by the platform is then final.
        if (truststore != null && truststore.size() > 0) {
            localTrustManager = findX509TrustManager(truststore);
        }

        SSLContext sslContext = SSLContext.getInstance(TLS_PROTOCOL);
        // Null key managers mean no client certificate is offered. A null SecureRandom means the
        // default source is used.
        sslContext.init(null, new TrustManager[] {
                new PinningTrustManager(platformTrustManager, localTrustManager)
        }, null);
        return sslContext;
    }

    private static X509TrustManager findX509TrustManager(KeyStore keyStore)
            throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        for (TrustManager trustManager : factory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        // The constructor then fails, and no factory is made.
        throw new KeyStoreException("No X509TrustManager available");
    }

    /**
     * Chain validation by the wrapped trust managers, then the RSA modulus pin check.
     */
    private static class PinningTrustManager implements X509TrustManager {

        private final X509TrustManager platformTrustManager;

        private final X509TrustManager localTrustManager;

        private final Set<BigInteger> pinnedModuli = new HashSet<BigInteger>();

        PinningTrustManager(X509TrustManager platformTrustManager,
                X509TrustManager localTrustManager) {
            this.platformTrustManager = platformTrustManager;
            this.localTrustManager = localTrustManager;
            // Each key is parsed as hexadecimal and compared as a number. Case and leading zeros
            // do not matter: "ab" and "00AB" both give 171. A key that is not hex throws
            // NumberFormatException, and the factory cannot be built.
            for (String key : ServerApiConstants.PUB_SERVER_KEYS) {
                pinnedModuli.add(new BigInteger(key, 16));
            }
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            // Client chains are checked by the platform manager only; the local store is not
            // consulted.
            platformTrustManager.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            // The platform is tried first. Only when it rejects the chain and a local manager
            // exists is the chain checked against the local store. The local manager's exception,
            // not the platform's, is then thrown.
            try {
                platformTrustManager.checkServerTrusted(chain, authType);
            } catch (CertificateException e) {
                if (localTrustManager == null) {
                    throw e;
                }
                localTrustManager.checkServerTrusted(chain, authType);
            }

            // Passing chain validation is not enough: the loop below must also find a pinned key.
            if (chain != null) {
                for (int i = 0; i < chain.length; i++) {
                    // The walk stops at the first certificate that is not signed by the one before
                    // it. Certificates after that break are never matched against the pins.
                    if (i > 0 && !isIssuedBy(chain[i - 1], chain[i])) {
                        break;
                    }
                    // chain[0] is always considered, with no signature check of its own.
                    PublicKey publicKey = chain[i].getPublicKey();
                    // Only the RSA modulus is compared, and the exponent is ignored. Keys of other
                    // types never match.
                    if (publicKey instanceof RSAPublicKey
                            && pinnedModuli.contains(((RSAPublicKey) publicKey).getModulus())) {
                        return;
                    }
                }
            }
            // This is also reached for a null or empty chain.
            Log.w(TAG, "No pinned key in the server chain");
            throw new CertificateException("Server public key is not pinned");
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // Only the platform's issuers are listed, even when a local store is in use.
            return platformTrustManager.getAcceptedIssuers();
        }

        /**
         * A signature that fails to verify counts as "not issued". So does any other
         * GeneralSecurityException, such as an unsupported algorithm.
         */
        private static boolean isIssuedBy(X509Certificate certificate, X509Certificate issuer) {
            try {
                certificate.verify(issuer.getPublicKey());
                return true;
            } catch (GeneralSecurityException e) {
                return false;
            }
        }
    }
}
