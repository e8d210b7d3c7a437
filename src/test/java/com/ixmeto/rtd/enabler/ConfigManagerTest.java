/*
 * Loads the SDK configuration through AndroidConfigManager.initialise, once from the application's
 * meta-data and once from a key=value text. It then checks the device id, test mode and value
 * lookup on the ConfigManager singleton.
 */
package com.ixmeto.rtd.enabler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SDK's configuration: from the application's meta-data or a text; test mode. */
@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void configurationFromTheApplicationsMetaData() throws Exception {
        Bundle metaData = new Bundle();
        // The meta-data values are string resource ids. The device id is the prefix text followed
        // by the DEVICE_ID text, and test mode swaps in the TEST_DEVICE_ID text.
        metaData.putInt("DEVICE_ID", com.norbetia.R.string.app_name);
        metaData.putInt("TEST_DEVICE_ID", android.R.string.ok);
        metaData.putInt("DEVICE_ID_PREFIX", android.R.string.cancel);
        // Edits Robolectric's package info in place so that initialise finds this meta-data.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        AndroidConfigManager.initialise(app);

        ConfigManager config = ConfigManager.getInstance();
        assertEquals(app.getString(android.R.string.cancel) + "NorbeTia", config.getDeviceId());
        config.setTestMode(true);
        assertEquals(app.getString(android.R.string.cancel) + "OK", config.getDeviceId());
        assertNull(config.getValue(ConfigManager.ConfigKey.DOWNLOAD_URL));
    }

    @Test
    public void configurationFromText() {
        // Without a configured device id, the prefix goes before the platform's own id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // The parser skips # comment lines and blank lines and trims spaces around =, as the
        // DOWNLOAD_URL line shows.
        AndroidConfigManager.initialise(app, "# RTD\nDOWNLOAD_URL = http://127.0.0.1:2/isas/download\n\nDEVICE_ID_PREFIX=rtd-\n");
        assertEquals("rtd-a1b2c3", ConfigManager.getInstance().getDeviceId());
        assertEquals("http://127.0.0.1:2/isas/download", ConfigManager.getInstance().getValue(ConfigManager.ConfigKey.DOWNLOAD_URL));
        try {
            // A line without = is rejected with IllegalArgumentException, and the earlier
            // configuration stays in effect.
            AndroidConfigManager.initialise(app, "DEVICE_ID dev-8");
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals("rtd-a1b2c3", ConfigManager.getInstance().getDeviceId());
        }
    }
}
