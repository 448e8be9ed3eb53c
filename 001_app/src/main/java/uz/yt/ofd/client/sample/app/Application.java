/*
 * Starts the sample client's desktop GUI. It tries the Nimbus look and feel, then builds a
 * JSON-RPC session to the endpoint given by the rpc.url system property. When the URL scheme ends
 * in "s", it also loads a JKS trust store and a PKCS12 client key store for mutual TLS. run then
 * hands the session and the cleaned version string to TestFrameController, so init must be called
 * first.
 */
package uz.yt.ofd.client.sample.app;

import com.thetransactioncompany.jsonrpc2.client.ConnectionConfigurator;
import com.thetransactioncompany.jsonrpc2.client.JSONRPC2Session;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.swing.UIManager;

import uz.yt.ofd.client.sample.app.gui.TestFrameController;

public class Application {
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("version");
    /**
     * Every "-SNAPSHOT" substring in the bundle's "version" value is removed, not only a trailing
     * one.
     */
    public static final String VERSION = BUNDLE.getString("version").replace("-SNAPSHOT", "");
    /**
     * One SecureRandom is shared by every SSLContext that createSocketFactory builds.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Logger LOG = Logger.getLogger(Application.class.getName());


    /**
     * This stays null until init assigns it, and run passes it to the GUI as is.
     */
    protected JSONRPC2Session session;

    public static void main(String[] args) throws MalformedURLException, NoSuchAlgorithmException, KeyStoreException, FileNotFoundException, IOException, CertificateException, UnrecoverableKeyException {
        Application app = new Application();
        app.init(args);
        app.run();
    }

    protected void init(String[] args) throws MalformedURLException, NoSuchAlgorithmException, KeyStoreException, FileNotFoundException, IOException, CertificateException, UnrecoverableKeyException {
        try {
            // If Nimbus is not installed, or setting it throws, the default look and feel stays.
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (Exception ex) {
        }

        // The rpc.url system property overrides the built-in default endpoint.
        URL rpcURL = new URL(System.getProperty("rpc.url", "https://127.0.0.1:3448/rpc/api"));
        LOG.log(Level.INFO, "-Drpc.url={0}", rpcURL);

        // Both factories are always created but only initialised in the TLS branch. With a plain
        // http URL they stay unused, because the configurator only touches HttpsURLConnection
        // instances.
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());

        // "https" ends in "s" and passes; "http" does not.
        if (rpcURL.getProtocol().endsWith("s")) {
            String tlsTrustStorePath = System.getProperty("tls.truststore.jks", "truststore.jks");
            LOG.log(Level.INFO, "-Dtls.truststore.jks={0}", tlsTrustStorePath);

            String tlsTrustStorePassword = System.getProperty("tls.truststore.password", "12345678");
            // Password properties are logged as a fixed mask and never by value.
            LOG.log(Level.INFO, "-Dtls.truststore.password={0}", "********");

            String tlsKeyStorePath = System.getProperty("tls.keystore.pfx", "keystore.pfx");
            LOG.log(Level.INFO, "-Dtls.keystore.pfx={0}", tlsKeyStorePath);

            String tlsKeyStorePassword = System.getProperty("tls.keystore.password", "test");
            LOG.log(Level.INFO, "-Dtls.keystore.password={0}", "********");

            KeyStore trustStore = KeyStore.getInstance("JKS");
            trustStore.load(new FileInputStream(tlsTrustStorePath), tlsTrustStorePassword.toCharArray());

            // The key store password is used twice: once to open the PKCS12 file and once in
            // kmf.init to unlock its private keys.
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(new FileInputStream(tlsKeyStorePath), tlsKeyStorePassword.toCharArray());

            tmf.init(trustStore);
            kmf.init(keyStore, tlsKeyStorePassword.toCharArray());
        }

        session = new JSONRPC2Session(rpcURL);
        // The session calls this configurator on each HTTP connection it opens, so the settings
        // apply per request.
        session.setConnectionConfigurator(new ConnectionConfigurator() {

            @Override
            public void configure(HttpURLConnection connection) {
                // Only the connect timeout is set, to 5000 ms; the read timeout is left at its
                // default.
                connection.setConnectTimeout(5 * 1000);
                // Each HTTPS connection gets a socket factory from a freshly built TLSv1.2 context
                // over the same factories.
                if (connection instanceof HttpsURLConnection) {
                    ((HttpsURLConnection) connection).setSSLSocketFactory(Application.createSocketFactory(kmf, tmf));
                }
            }
        });
    }

    protected void run() {
        TestFrameController tfc = new TestFrameController(session, VERSION);
        tfc.show();
    }

    /**
     * The context is pinned to TLSv1.2. If getting or initialising the context throws, the method
     * returns null.
     */
    public static SSLSocketFactory createSocketFactory(KeyManagerFactory kmf, TrustManagerFactory tmf) {
        try {
            SSLContext sc = SSLContext.getInstance("TLSv1.2");
            sc.init(kmf.getKeyManagers(), tmf.getTrustManagers(), RANDOM);
            return sc.getSocketFactory();
        } catch (Exception ex) {
            return null;
        }
    }
}
