package com.ixmeto.rtd.enabler;

import java.io.BufferedReader;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.util.Hashtable;
import java.util.Map;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * Process-wide configuration of the enabler: the config values, test mode, the device id, the
 * HTTP client and the controller and framework the platform layer built.
 */
public abstract class ConfigManager {

    /**
     * The config keys. Each key may also be given as 'TEST_' + key, which test mode reads instead.
     */
    public enum ConfigKey {
        /** URL of the download server. */
        DOWNLOAD_URL,
        /** Device id; without it the platform's own id is used. */
        DEVICE_ID,
        /** Put before the device id. */
        DEVICE_ID_PREFIX
    }

    private static ConfigManager instance = null;

    private final ITransactionController transactionController;

    private final IITSOFramework itsoFramework;

    private final Map<String, String> values = new Hashtable<String, String>();

    private volatile boolean testMode = false;

    private volatile OkHttpClient httpClient = new OkHttpClient();

    protected ConfigManager(ITransactionController transactionController, IITSOFramework itsoFramework) {
        this.transactionController = transactionController;
        this.itsoFramework = itsoFramework;
    }

    /**
     * Throws until one of the platform's initialise methods has run.
     */
    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("ConfigManager not initialised");
        }
        return instance;
    }

    /**
     * Makes the given manager the current one, with the given values.
     */
    protected static synchronized void initialise(ConfigManager manager, Map<String, String> info) {
        // Hashtable takes no null keys or values, so those entries are left out.
        for (Map.Entry<String, String> entry : info.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                manager.values.put(entry.getKey(), entry.getValue());
            }
        }
        instance = manager;
    }

    /**
     * Makes the given manager the current one, with the values of a config text: one KEY=VALUE
     * per line; blank lines and lines starting with '#' are skipped.
     *
     * @throws IllegalArgumentException on a line without '=' or when the text cannot be read
     */
    protected static void initialise(ConfigManager manager, BufferedReader reader)
            throws IllegalArgumentException {
        Map<String, String> info = new Hashtable<String, String>();
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                int eq = line.indexOf('=');
                if (eq <= 0) {
                    throw new IllegalArgumentException("Invalid config line: " + line);
                }
                info.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot read config", e);
        }
        initialise(manager, info);
    }

    /**
     * In test mode a value is read from its 'TEST_' key where that key is set.
     */
    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    /**
     * The system property that, when set, points DOWNLOAD_URL at another server (for example a
     * stand-in on this machine), whatever the configuration says.
     */
    public static final String DOWNLOAD_URL_PROPERTY = "rtd.download.url";

    /**
     * @return the value of the key, in test mode from its 'TEST_' key where set; null when not set
     */
    public String getValue(ConfigKey key) {
        if (key == ConfigKey.DOWNLOAD_URL && System.getProperty(DOWNLOAD_URL_PROPERTY) != null) {
            return System.getProperty(DOWNLOAD_URL_PROPERTY);
        }
        String testValue = testMode ? values.get("TEST_" + key) : null;
        return testValue != null ? testValue : values.get(key.toString());
    }

    public abstract String getPlatform();

    public abstract String getSoftwareBuildVersion();

    public abstract String getDeviceId();

    public abstract boolean hasConnection();

    /**
     * @return the configured prefix of the device id, or "" when none is set
     */
    protected String getDeviceIdPrefix() {
        String prefix = getValue(ConfigKey.DEVICE_ID_PREFIX);
        return prefix == null ? "" : prefix;
    }

    /**
     * @return the configured device id, or null when none is set
     */
    protected String getDeviceIdFromKeyVals() {
        return getValue(ConfigKey.DEVICE_ID);
    }

    /**
     * Gives the HTTP client the client key and certificate of the alias for TLS client
     * authentication. The server is checked against the platform's trusted certificates.
     */
    protected void setCertificateAlias(String alias) throws GeneralSecurityException {
        X509KeyManager keyManager = getKeyManager(alias);

        TrustManagerFactory trustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustFactory.init((KeyStore) null);
        X509TrustManager trustManager = (X509TrustManager) trustFactory.getTrustManagers()[0];

        SSLContext context = SSLContext.getInstance("TLS");
        context.init(new KeyManager[]{keyManager}, new TrustManager[]{trustManager}, null);

        httpClient = httpClient.newBuilder().sslSocketFactory(context.getSocketFactory(), trustManager).build();
    }

    /**
     * @return the key manager holding the client key and certificate chain of the alias
     */
    protected abstract X509KeyManager getKeyManager(String alias) throws CertificateException;

    /**
     * @return the client for the requests to the download server
     */
    OkHttpClient getHttpClient() {
        return httpClient;
    }

    public ITransactionController getTransactionControllerInstance() {
        return transactionController;
    }

    public IITSOFramework getITSOFrameworkInstance() {
        return itsoFramework;
    }
}
