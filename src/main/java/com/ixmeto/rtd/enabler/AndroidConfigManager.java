package com.ixmeto.rtd.enabler;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.security.KeyChain;
import android.security.KeyChainAliasCallback;
import android.security.KeyChainException;

import com.ixmeto.rtd.enabler.common.OtherUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Logger;

import javax.net.ssl.X509KeyManager;

/**
 * Android implementation of the ConfigManager.
 *
 * @see IITSOFramework
 */
public class AndroidConfigManager extends ConfigManager implements KeyChainAliasCallback {

    private static final Logger LOGGER = Logger.getLogger(AndroidConfigManager.class.getName());

    /**
     * Static, and overwritten by every constructor, so the most recently built instance decides
     * the context. AndroidAPDUHelper reads it for its feature check, and getKeyManager reads it
     * for KeyChain access.
     */
    protected static Context appContext;

    private final ConnectivityManager connectivityManager;

    protected AndroidConfigManager(Application app, IITSOFramework reader, boolean autoDetect) {
        super(new ProxiedTransactionController(), reader);

        this.appContext = app.getApplicationContext();

        connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        AndroidCardDetector.initialise(app, autoDetect);
    }

    @Override
    public String getPlatform(){
        return "Android";
    }

    @Override
    public String getSoftwareBuildVersion(){
        return "1.9.3.199";
    }

    @Override
    public String getDeviceId() {
        // The configured id takes precedence. Without one, the result is the prefix followed by
        // the device's ANDROID_ID.
        String devId = getDeviceIdPrefix();
        String conf = getDeviceIdFromKeyVals();

        if (conf != null) {
            return devId + conf;
        }
        else {
            return devId + Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
    }

    /**
     * Current active network state check.
     * @return true if a network is active, false, otherwise
     */
    @Override
    public boolean hasConnection() {
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        // There is no active network, for example when all connections are down.
        if (activeNetwork == null) {
            return false;
        }

        return activeNetwork.isConnected();
    }

    /**
     * Clears the current instance, if one is set.
     */
    public void closeEnabler() {
        if (CardDetector.getInstance() != null) {
            CardDetector.setInstance(null);
        }
    }

    @Override
    public void alias(String srvCertAlias) {
        // This callback's signature cannot throw checked exceptions, so a GeneralSecurityException
        // is only printed and the alias stays unset.
        try {
            super.setCertificateAlias(srvCertAlias);
        }
        catch(GeneralSecurityException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected X509KeyManager getKeyManager(String srvCertAlias) throws CertificateException {
        try {

            // Both KeyChain calls block and must not run on the main thread. A null chain or key
            // is turned into the exception below.
            X509Certificate[] chain = KeyChain.getCertificateChain(this.appContext, srvCertAlias);
            PrivateKey privateKey = KeyChain.getPrivateKey(this.appContext, srvCertAlias);
            if ((chain != null) && (privateKey != null)) {
                return new SingleAliasKeyManager(srvCertAlias, chain, privateKey);
            } else {
                throw new CertificateException("Can't access certificate from keystore");
            }
        } catch (KeyChainException ex) {
            // KeyChainException and InterruptedException are both wrapped, so callers only handle
            // CertificateException.
            throw new CertificateException(ex);
        } catch (InterruptedException ex) {
            throw new CertificateException(ex);
        }
    }

    /**
     * Initialise the default Config object with the values named in the application's meta-data.
     *
     * @param app The application itself. This allows access to resources to load the initialisation
     *            values.
     */
    @Deprecated
    public static synchronized void initialise(Application app) {
        buildConfig(app);
    }

    /** Build the config values from the application's meta-data. Each config key, and the same key
     * with a 'TEST_' prefix, may name a string resource whose value is stored under that key.
     * @param app the application, with all resource files available.
     */
    private static synchronized void buildConfig(Application app) {
        // Hashtable rejects null keys and values. Only strings returned by getString are stored.
        Map<String, String> map = new Hashtable<String, String>();

        try {
            PackageItemInfo appInfo = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData == null) {
                LOGGER.warning("Application info had no meta-data");
            }
            else {
                for (ConfigManager.ConfigKey type : ConfigManager.ConfigKey.values()) {
                    // getInt returns 0 when the entry is missing or not an integer, so only a
                    // positive value is treated as a string resource id.
                    int byId = appInfo.metaData.getInt(type.toString());
                    if (byId > 0) {
                        map.put(type.toString(), app.getString(byId));
                    }
                    // TEST_ entries are stored under their own prefixed key. For example, key K
                    // gives both "K" and "TEST_K" when both are set.
                    int byTestId = appInfo.metaData.getInt("TEST_" + type.toString());
                    if (byTestId > 0) {
                        map.put("TEST_" + type.toString(), app.getString(byTestId));
                    }
                }
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            // Initialisation still continues below, with whatever the map holds.
            LOGGER.warning("Failed to initialise config values");
            LOGGER.warning(OtherUtils.getStackTrace(e));
        }

        // Always runs, even with an empty map, and always enables auto-detection.
        initialise(app, map, true);
    }

    /** Initialise the default Config object with the specified values Map
     *
     * @param app the parent application
     * @param info configuration information for the current platform
     */
    @Deprecated
    public synchronized static void initialise(Application app, Map<String, String> info) {

        // default the flag to true
        initialise(app, info, true);
    }

    /**
     * Initialise the default Config object with the specified values Map.
     *
     * @param app the parent application
     * @param info configuration information for the current platform
     * @param autoDetectEnabled flag passed on to the platform detection setup
     */
    public synchronized static void initialise(Application app, Map<String, String> info,
                                               boolean autoDetectEnabled) {
        // Every initialise builds a new AndroidConfigManager, which replaces the static
        // appContext.
        ConfigManager.initialise(new AndroidConfigManager(app, new ProxiedITSOFramework(), autoDetectEnabled),
                                 info);
    }

    /**
     * @param app the parent application
     * @param configText the raw configuration content
     * @throws IllegalArgumentException
     */
    @Deprecated
    public synchronized static void initialise(Application app, String configText)
            throws IllegalArgumentException {
        // Each text-based overload wraps its input and forwards it, ending at the BufferedReader
        // overload.
        initialise(app, new StringReader(configText));
    }

    /**
     * @param app the parent application
     * @param stream input stream containing the raw configuration content
     * @throws IllegalArgumentException
     */
    @Deprecated
    public synchronized static void initialise(Application app, InputStream stream)
            throws IllegalArgumentException {
        initialise(app, new InputStreamReader(stream));
    }

    /**
     * @param app the parent application
     * @param reader input reader for the raw configuration content
     * @throws IllegalArgumentException
     */
    @Deprecated
    public synchronized static void initialise(Application app, Reader reader)
            throws IllegalArgumentException {
        // Wrapping in a BufferedReader selects the BufferedReader overload rather than calling
        // this method again.
        initialise(app, new BufferedReader(reader));
    }

    /**
     * @param app the parent application
     * @param reader input reader for the raw configuration content
     * @throws IllegalArgumentException
     */
    @Deprecated
    public synchronized static void initialise(Application app, BufferedReader reader)
            throws IllegalArgumentException {
        // The reader-based path always passes true for the detection flag.
        initialise(new AndroidConfigManager(app, new ProxiedITSOFramework(), true), reader);
    }

    /**
     * Sets the IsoDep detection hook.
     *
     * @param hook {@link com.ixmeto.rtd.enabler.IsoDepDetectionHook}
     */
    public static void setIsoDepDetectionHook(IsoDepDetectionHook hook) {
        AndroidCardDetector.setDetectionHook(hook);
    }

    /**
     * Start the NFC detection for the given Activity.
     *
     * @param activity
     */
    public static void startDetection(Activity activity) {
        DetectorBase.getInstance().enableDetection(activity);
    }

    /**
     * Stop the NFC detection for the given Activity.
     *
     * @param activity
     */
    public static void stopDetection(Activity activity) {
        DetectorBase.getInstance().disableDetection(activity);
    }
}
