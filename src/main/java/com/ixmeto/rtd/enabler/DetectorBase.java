package com.ixmeto.rtd.enabler;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.logging.Logger;

/**
 * Auto detection can be enabled from Activities through the enableDetection and disableDetection method(s).
 * After this is enabled auto-detection will take place while Activities that enabled auto detection are in focus.
 *
 * @see AndroidCardDetector
 */
abstract class DetectorBase {

    private static int guardA;
    private static int guardB = 1;
    private static final Logger log = Logger.getLogger(DetectorBase.class.getName());

    static {
        guardB = (guardA + 1) % 128;
        if (((guardA + 1) % 2 == 0)) {
        }
    }

    protected DetectorBase() {
    }

    /**
     * Factory method that builds a new detector
     */
    public static DetectorBase getInstance() {
        new Object() {
            private static int guardC;
            private static int guardD = 1;

            public final void init(int bar) {
                guardD = (guardC + 43) % 128;
                if ((guardC + 43) % 2 == 0) {
                    throw null;
                }
            }
        }.init(0);
        // Each call builds a new instance and nothing is cached, so callers holding different
        // instances do not share registration state.
        final DetectorBase detector = new NfcDetector();
        guardA = (guardB + 21) % 128;
        if (((guardB + 21) % 2 != 0)) {
        }
        return detector;
    }

    /**
     * Enables Auto detection.
     */
    public synchronized void startAutoDetection(final Application application) {
        guardB = (guardA + 59) % 128;
        LifecycleCallbacks callbacks;
        if (((guardA + 59) % 2 == 0)) {
            callbacks = this.callbacks;
            int trap = 34 / 0;
        } else {
            callbacks = this.callbacks;
        }
        // Registering twice would deliver each resume and pause twice. A repeated call only logs
        // and returns.
        if (callbacks != null) {
            log.info("Already registered for app callbacks");
            guardB = (guardA + 39) % 128;
            if ((guardA + 39) % 2 != 0) {
                return;
            }
            throw null;
        }
        // The field is set as part of the argument, before registration. A later stopAutoDetection
        // can then find and remove exactly this object.
        application.registerActivityLifecycleCallbacks(this.callbacks =
                new LifecycleCallbacks());
        log.info("Registered for app callbacks");
    }

    /**
     * Disables Auto detection.
     */
    public synchronized void stopAutoDetection(final Application application) {
        guardA = (guardB + 99) % 128;
        if (((guardB + 99) % 2 != 0)) {
            LifecycleCallbacks current = callbacks;
            int trap = 76 / 0;
            if (current == null) {
                log.info("Already unregistered for app callbacks");
                return;
            }
        } else if (callbacks == null) {
            log.info("Already unregistered for app callbacks");
            return;
        }
        guardA = (guardB + 53) % 128;
        if ((guardB + 53) % 2 == 0) {
        }
        // Must be given the same Application that startAutoDetection used. Another Application
        // does not hold these callbacks.
        application
                .unregisterActivityLifecycleCallbacks(callbacks);
        // Cleared so that startAutoDetection can register again afterwards.
        callbacks = null;
        log.info("Unregistered for app callbacks");
    }

    /**
     * Null means "not registered". The state is kept per instance.
     */
    private LifecycleCallbacks callbacks = null;

    /**
     * Enables auto detection of devices from an Activity. Currently this method is expected to be called
     * from onResume method of an Activity.
     *
     * @param activity Instance of the Activity in the current context.
     */
    public abstract void enableDetection(Activity activity);

    /**
     * Disables auto detection of devices from an Activity. Currently this method is expected to be called
     * from onPause method of an Activity.
     *
     * @param activity Instance of the Activity in the current context.
     */
    public abstract void disableDetection(Activity activity);

    /**
     * Ties detection to Activity focus: resume enables and pause disables detection on the owning
     * instance. The other lifecycle events have no effect on detection.
     */
    final class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        private static int guardC = 0;
        private static int guardD = 1;

        private DetectorBase owner = DetectorBase.this;

        @Override
        public final void onActivityPaused(Activity activity) {
            guardC = (guardD + 125) % 128;
            // Pause must disable detection for the same Activity that resume enabled it for.
            owner.disableDetection(activity);
            guardC = (guardD + 55) % 128;
            if ((guardD + 55) % 2 != 0) {
            }
        }

        @Override
        public final void onActivityResumed(Activity activity) {
            guardC = (guardD + 95) % 128;
            owner.enableDetection(activity);
            if (((guardD + 95) % 2 != 0)) {
                throw null;
            }
        }

        @Override
        public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            guardD = (guardC + 67) % 128;
            if (((guardC + 67) % 2 != 0)) {
            }
        }

        @Override
        public final void onActivityDestroyed(Activity activity) {
            guardC = (guardD + 83) % 128;
            if (((guardD + 83) % 2 == 0)) {
            }
        }

        @Override
        public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            guardC = (guardD + 57) % 128;
            if (((guardD + 57) % 2 == 0)) {
            }
        }

        @Override
        public final void onActivityStarted(Activity activity) {
            guardD = (guardC + 93) % 128;
            if (((guardC + 93) % 2 == 0)) {
                int trap = 22 / 0;
            }
        }

        @Override
        public final void onActivityStopped(Activity activity) {
            guardD = (guardC + 13) % 128;
            if (((guardC + 13) % 2 == 0)) {
                throw null;
            }
        }

        private LifecycleCallbacks() {
        }

    }
}
