// Stand-in for react-native-branch's io.branch.rnbranch.RNBranchModule: the link and attribution
// service. It keeps the instance made for the application and records the sessions and new
// intents it is given.
package io.branch.rnbranch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import androidx.annotation.Nullable;
import java.util.ArrayList;
import java.util.List;

public class RNBranchModule {
  private static final String TAG = "RNBranch";
  private static boolean sLoggingEnabled;
  private static @Nullable RNBranchModule sInstance;

  private final Context mContext;
  private final List<Intent> mNewIntents = new ArrayList<>();
  private @Nullable Activity mSessionActivity;

  private RNBranchModule(Context context) {
    mContext = context;
  }

  public static void enableLogging() {
    sLoggingEnabled = true;
  }

  /** The instance for the application of this context, made on the first call for it. */
  public static RNBranchModule getAutoInstance(Context context) {
    Context application = context.getApplicationContext();
    if (sInstance == null || sInstance.mContext != application) {
      sInstance = new RNBranchModule(application);
    }
    return sInstance;
  }

  /** Starts a session for the activity and the link it was opened with (null when none). */
  public static void initSession(@Nullable Uri uri, Activity activity) {
    RNBranchModule instance = sInstance;
    if (instance == null || instance.mContext != activity.getApplicationContext()) {
      throw new IllegalStateException("No instance: getAutoInstance was not called");
    }
    if (sLoggingEnabled) {
      Log.d(TAG, "initSession " + uri);
    }
    instance.mSessionActivity = activity;
  }

  public static void onNewIntent(Intent intent) {
    if (sInstance == null) {
      throw new IllegalStateException("No instance: getAutoInstance was not called");
    }
    if (sLoggingEnabled) {
      Log.d(TAG, "onNewIntent " + intent);
    }
    sInstance.mNewIntents.add(intent);
  }

  /** The activity of the latest session. */
  public @Nullable Activity getSessionActivity() {
    return mSessionActivity;
  }

  /** The new intents handed on, in order. */
  public List<Intent> getNewIntents() {
    return mNewIntents;
  }
}
