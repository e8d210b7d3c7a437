// Stand-in for the app's JavaScript side (the React Native bundle, which a JVM cannot run), and the
// app's start on this machine: it starts the app under Robolectric as a launcher tap would, with
// the stand-in download server and payment gateway on this machine in place of the real ones, then
// reads the calls that the JavaScript side would make, one a line on standard input, and prints
// every event that the native side sends it.
//   Module.method [arguments as JSON values, comma-separated]
//                                 e.g.  NFCModule.getInfo   or   NFCModule.startNFC "js", 1
//   view Name [props as a JSON object]   e.g.  view RailHolo {"railcardCode": "FAM"}
//   tap card                      a stand-in card at the phone: cmd1, cmd2, cmd3, cmd4 or cmd7
//   open URL                      a link opens the app: MainActivity gets it as a new VIEW intent
//   wait milliseconds             lets background work and its callbacks finish
// Only a module's @ReactMethod methods can be called. Callback and Promise arguments are filled in
// by this side and print what they are given.
package javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.View;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.garlario.gateway.GatewayServer;
import com.garlario.mobilesdk.payment.PPOEnvironment;
import com.ixmeto.cardsim.CardImages;
import com.ixmeto.cardsim.StandInCard;
import com.ixmeto.isas.DownloadServer;
import com.ixmeto.rtd.enabler.ConfigManager;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Iterator;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class JavaScriptSide {

  public static void main(String[] args) {
    System.exit(new JUnitCore().run(JavaScriptSide.class).wasSuccessful() ? 0 : 1);
  }

  @Test
  public void run() throws Exception {
    System.setProperty(ConfigManager.DOWNLOAD_URL_PROPERTY, DownloadServer.start().url());
    System.setProperty(PPOEnvironment.GATEWAY_URL_PROPERTY, new GatewayServer().getUrl());
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
        .setSystemFeature(PackageManager.FEATURE_NFC, true);
    Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    ActivityController<? extends Activity> controller = Robolectric.buildActivity(
        Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
    Activity activity = controller.get();
    ReactInstanceManager host =
        ((ReactApplication) activity.getApplication()).getReactNativeHost().getReactInstanceManager();
    host.getCurrentReactContext().setDeviceEventListener(
        (name, data) -> System.out.println("event " + name + " " + data));
    System.out.println("started " + activity.getClass().getName());

    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    for (String line; (line = in.readLine()) != null; ) {
      line = line.trim();
      if (line.isEmpty()) continue;
      try {
        call(host, controller, line);
      } catch (Exception e) {
        System.out.println("error " + (e.getCause() != null ? e.getCause() : e));
      }
      settle(300);
    }
  }

  private static void call(ReactInstanceManager host, ActivityController<? extends Activity> controller, String line)
      throws Exception {
    Activity activity = controller.get();
    String[] parts = line.split("\\s+", 2);
    String rest = parts.length > 1 ? parts[1] : "";
    if (parts[0].equals("wait")) {
      settle(Long.parseLong(rest));
    } else if (parts[0].equals("tap")) {
      StandInCard card = (StandInCard) CardImages.class.getMethod(rest).invoke(null);
      shadowOf(NfcAdapter.getDefaultAdapter(activity)).dispatchTagDiscovered(card.tag());
    } else if (parts[0].equals("open")) {
      controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(rest)));
    } else if (parts[0].equals("view")) {
      String[] view = rest.split("\\s+", 2);
      @SuppressWarnings("unchecked")
      ViewManager<View, ?> manager = (ViewManager<View, ?>) host.getViewManager(view[0]);
      View made = manager.createView(new ThemedReactContext((ReactApplicationContext) host.getCurrentReactContext(), activity));
      if (view.length > 1) manager.updateProperties(made, toMap(new JSONObject(view[1])));
      System.out.println("view " + view[0] + " " + made.getClass().getSimpleName()
          + " background " + made.getBackground());
    } else {
      int dot = parts[0].indexOf('.');
      NativeModule module = host.getNativeModule(parts[0].substring(0, dot));
      JSONArray args = new JSONArray("[" + rest + "]");
      for (Method method : module.getClass().getMethods()) {
        if (method.getName().equals(parts[0].substring(dot + 1)) && method.isAnnotationPresent(ReactMethod.class)) {
          method.invoke(module, arguments(method.getParameterTypes(), args, parts[0]));
          return;
        }
      }
      throw new NoSuchMethodException(parts[0]);
    }
  }

  private static Object[] arguments(Class<?>[] types, JSONArray args, String call) throws Exception {
    Object[] values = new Object[types.length];
    int next = 0;
    for (int i = 0; i < types.length; i++) {
      if (types[i] == Callback.class) {
        final int index = i;
        values[i] = (Callback) result -> System.out.println(call + " callback " + index + " " + Arrays.toString(result));
      } else if (types[i] == Promise.class) {
        values[i] = new Promise() {
          @Override public void resolve(Object value) {
            System.out.println(call + " resolved " + value);
          }
          @Override public void reject(String code, String message, Throwable throwable, WritableMap userInfo) {
            System.out.println(call + " rejected " + code + " " + message + " " + userInfo);
          }
        };
      } else {
        Object value = args.isNull(next) ? null : args.get(next);
        next++;
        if (types[i] == ReadableMap.class) value = toMap((JSONObject) value);
        else if (types[i] == int.class) value = ((Number) value).intValue();
        else if (types[i] == double.class) value = ((Number) value).doubleValue();
        values[i] = value;
      }
    }
    return values;
  }

  private static WritableNativeMap toMap(JSONObject json) throws Exception {
    WritableNativeMap map = new WritableNativeMap();
    for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
      String key = keys.next();
      map.put(key, json.isNull(key) ? null : json.get(key));
    }
    return map;
  }

  /** Runs the main thread's work, and what background threads post to it, for the given time. */
  private static void settle(long millis) throws InterruptedException {
    long end = System.currentTimeMillis() + millis;
    do {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    } while (System.currentTimeMillis() < end);
    shadowOf(Looper.getMainLooper()).idle();
  }
}
