/*
 * Pins an Activity to the orientation it currently shows and later releases it, and wraps a
 * callback interface in a dynamic proxy. lockOrientation combines the configuration's orientation
 * with the display rotation to tell normal from reverse, and unlockOrientation hands the choice
 * back to the system. Calls through the proxy from getProxy reach ProxyHandler, which posts
 * interface calls to an Android Handler and logs failures with OtherUtils.getStackTrace.
 */
package com.ixmeto.rtd.enabler.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.Surface;
import android.view.WindowManager;


import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

public final class OrientationUtils {

	private static int stateA;
	private static int stateB = 1;

    public static void lockOrientation(Activity activity) {
        int __cte = stateA + 29;
        stateB = __cte % 128;
        
		// Rotation is measured from the device's natural orientation, so one value can mean
		// landscape on one device and portrait on another.
		int displayRotation = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();

		int tempOrientation = activity.getResources().getConfiguration().orientation;
		// Kept when the configuration is neither landscape nor portrait, as the switch has no
		// default.
		int orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

		switch (tempOrientation) {
			case Configuration.ORIENTATION_LANDSCAPE:
				// Rotation 0 covers natural-landscape devices and 90 natural-portrait ones held
				// sideways; 180 or 270 means reverse landscape.
				if (displayRotation == Surface.ROTATION_0 || displayRotation == Surface.ROTATION_90) {
					__cte = stateA + 39;
					stateB = __cte % 128;
					orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				} else {
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				}
				break;
			case Configuration.ORIENTATION_PORTRAIT:
				// Rotation 0 is upright on natural-portrait devices and 270 on natural-landscape
				// ones; 90 and 180 give reverse portrait.
				orientation = displayRotation == Surface.ROTATION_0 || displayRotation == Surface.ROTATION_270
					            ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
					            : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				break;
		}

		activity.setRequestedOrientation(orientation);
    }

    public static void unlockOrientation(Activity activity) {
        int __cte = stateA + 57;
        int __cte2 = __cte % 128;
        stateB = __cte2;
        // UNSPECIFIED lets the system choose the orientation again.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        __cte = stateB + 33;
        stateA = __cte % 128;
        if (__cte % 2 != 0) {
        	Object a = null;
        	a.hashCode();
        	throw null;
        }
    }

    public static <T> T getProxy(final Class<T> proxiedType, final T instance ) {
		int __cte = stateA + 105;
		stateB = __cte % 128;
		if (__cte % 2 == 0) {
			int a = 11;
			int b = 0;
			a /= b;
			if (proxiedType == null) {
				throw new NullPointerException("Class parameter cannot be null" );
			} else if (instance == null) {
				throw new NullPointerException("Instance cannot be null");
			}
		} else {
			if (proxiedType == null) {
				throw new NullPointerException("Class parameter cannot be null" );
			}
			if (instance == null) {
				throw new NullPointerException("Instance cannot be null");
			}
		}
        // Proxy.newProxyInstance accepts only interfaces, so a class here throws
        // IllegalArgumentException.
        final InvocationHandler handler = new ProxyHandler<T>( proxiedType, instance );
        final Object proxyInstance = Proxy.newProxyInstance(
            proxiedType.getClassLoader(), new Class[] { proxiedType }, handler
        );
        __cte = stateA + 5;
        stateB = __cte % 128;
        return proxiedType.cast(proxyInstance);
    }

	// Calls to methods of the proxied type are posted to the handler's thread; other calls run directly
	static final class ProxyHandler<T> implements InvocationHandler {
		private final Class<T> proxiedType;
		private final T delegate;
		/**
		 * The no-argument Handler binds to the Looper of the thread building the proxy, so
		 * getProxy needs a thread with a Looper, and posted calls run there.
		 */
		private final Handler handler = new Handler();
		private static int stateA;

		private static int stateB = 1;
		private static final Logger LOG = Logger.getLogger(ProxyHandler.class.getName());

		static {
			int __cte = stateA + 31;
			stateB = __cte % 128;
			if (__cte % 2 == 0) {
				throw null;
			}
		}

		private ProxyHandler(Class<T> proxiedType, T instance) {
			this.proxiedType = proxiedType;
			this.delegate = instance;
		}

        @Override
        public final Object invoke(Object proxy, final Method method, final Object[] args ) throws Throwable {
            int __cte = stateA + 91;
            stateB = __cte % 128;
            // An interface's getMethods holds its inherited public methods but not Object's, so
            // equals, hashCode and toString go straight to the delegate.
            final List<Method> methods = Arrays.asList(proxiedType.getMethods() );
            if (__cte % 2 == 0) {
            	int a = 11;
            	int b = 0;
            	a /= b;
            }
            if (!methods.contains(method)) {
            	// Runs on the calling thread and returns the delegate's result.
            	Object result = method.invoke(delegate, args);
            	__cte = stateB + 51;
            	stateA = __cte % 128;
            	if (__cte % 2 != 0) {
            		int a = 11;
            		int b = 0;
            		a /= b;
            	}
            	return result;
            }
            
            // Interface methods run later, so the caller gets null at once; this suits void
            // callbacks only.
            handler.post(
                new Runnable() {
                    @Override
                    public final void run() {
                        int __cte = stateA + 15;
                        stateB = __cte % 128;
                        try {
                            // A failure arrives wrapped in InvocationTargetException; it is logged
                            // and swallowed, so the Handler thread keeps running.
                            method.invoke(delegate, args);
                        } catch (Exception ex) {
                            LOG.severe("Error invoking callback method");
                            LOG.severe(OtherUtils.getStackTrace(ex));
                            return;
                        }
                        __cte = stateA + 121;
                        stateB = __cte % 128;
                    }
                }
            );

            return null;
        }
    }
}
