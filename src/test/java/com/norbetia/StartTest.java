/*
 * Checks what a started app has in place: configuration defaults and the device id, the splash
 * dialog colour in day and night resources, reader mode, the Branch module's session and link
 * forwarding, and every native module and view manager registered. The view helpers create views
 * through their registered managers with a ThemedReactContext built on the current React context.
 * The last test checks the Google Pay button text and colours, and the railcard view's colour for
 * known and unknown codes.
 */
package com.norbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.ixmeto.rtd.enabler.AndroidConfigManager;
import com.ixmeto.rtd.enabler.ConfigManager;
import io.branch.rnbranch.RNBranchModule;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Asserts that the latest dialog is showing and cannot be cancelled, then returns the
     * background colour of the content view's first child. A background that is not a
     * ColorDrawable fails with ClassCastException.
     */
    private static int splashColour() {
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        assertFalse(shadowOf(splash).isCancelable());
        ViewGroup content = splash.findViewById(android.R.id.content);
        return ((ColorDrawable) content.getChildAt(0).getBackground()).getColor();
    }

    @Test
    public void startShowsTheSplashArmsReaderModeLinksAndBuildsEveryPackage() {
        AppRun app = new AppRun();

        ConfigManager config = ConfigManager.getInstance();
        assertEquals("https://rtda-certauth.seft.ixmeto.com/isas/download", config.getValue(ConfigManager.ConfigKey.DOWNLOAD_URL));
        // The ANDROID_ID written after start is the one getDeviceId returns.
        Settings.Secure.putString(app.activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5e2a9d01");
        assertEquals("5e2a9d01", config.getDeviceId());
        assertEquals(app.activity.getColor(R.color.splashScreen_light), splashColour());
        assertTrue(shadowOf(NfcAdapter.getDefaultAdapter(app.activity)).isInReaderMode());

        // The Branch module's session activity is this activity, and a link sent as a new intent
        // is passed on to it exactly once.
        RNBranchModule branch = RNBranchModule.getAutoInstance(app.activity);
        assertEquals(app.activity, branch.getSessionActivity());
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("tc-se-prod://open"));
        app.controller.newIntent(link);
        assertEquals(Collections.singletonList(link), branch.getNewIntents());

        // The name is used as the assertion message, so a failure names the missing module or view
        // manager.
        for (String module : new String[] {"NFCModule", "Pay360", "PayPal", "BraintreeDeviceModule", "GooglePayModule"}) {
            assertNotNull(module, app.host.getNativeModule(module));
        }
        for (String view : new String[] {"RailHolo", "GooglePayButtonImage", "GooglePayLightButtonImage"}) {
            assertNotNull(view, app.host.getViewManager(view));
        }

        // An operator's build names the device in the map; test mode reads the TEST_ entries it sets.
        Map<String, String> operator = new HashMap<>();
        operator.put("DEVICE_ID", "rsp-demo-operator");
        operator.put("TEST_DOWNLOAD_URL", "http://127.0.0.1:1/isas/download");
        // Re-initialises with an operator map and false. With test mode on, the device id comes
        // from DEVICE_ID and the download URL from TEST_DOWNLOAD_URL.
        AndroidConfigManager.initialise(app.activity.getApplication(), operator, false);
        ConfigManager.getInstance().setTestMode(true);
        assertEquals("rsp-demo-operator", ConfigManager.getInstance().getDeviceId());
        assertEquals("http://127.0.0.1:1/isas/download", ConfigManager.getInstance().getValue(ConfigManager.ConfigKey.DOWNLOAD_URL));
    }

    @Test
    @Config(qualifiers = "night")
    public void nightModeShowsTheDarkSplash() {
        AppRun app = new AppRun();
        assertEquals(app.activity.getColor(R.color.splashScreen_dark), splashColour());
    }

    @SuppressWarnings("unchecked")
    private static <V extends View> ViewManager<V, ?> manager(AppRun app, String name) {
        return (ViewManager<V, ?>) app.host.getViewManager(name);
    }

    private static <V extends View> V view(AppRun app, String name) {
        // createView needs a ThemedReactContext, built here from the current React context and the
        // activity.
        return StartTest.<V>manager(app, name).createView(new ThemedReactContext(
                (ReactApplicationContext) app.host.getCurrentReactContext(), app.activity));
    }

    @Test
    public void buttonAndRailcardViews() {
        AppRun app = new AppRun();
        // The dark button's text is the content-description string resource.
        TextView dark = view(app, "GooglePayButtonImage");
        TextView light = view(app, "GooglePayLightButtonImage");
        assertEquals(app.activity.getString(R.string.buy_with_googlepay_button_content_description), dark.getText().toString());
        // Each button shows its own layout: white text on the dark one, dark grey on the light one.
        assertEquals(0xFFFFFFFF, dark.getCurrentTextColor());
        assertEquals(0xFF3C4043, light.getCurrentTextColor());

        View holo = view(app, "RailHolo");
        // A known railcard code such as FAM paints the view with its colour resource. An unknown
        // code such as XXX leaves it transparent instead of failing.
        manager(app, "RailHolo").updateProperties(holo, Collections.singletonMap("railcardCode", "FAM"));
        assertEquals(app.activity.getColor(R.color.drc_FAM), ((ColorDrawable) holo.getBackground()).getColor());
        manager(app, "RailHolo").updateProperties(holo, Collections.singletonMap("railcardCode", "XXX"));
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) holo.getBackground()).getColor());
    }
}
