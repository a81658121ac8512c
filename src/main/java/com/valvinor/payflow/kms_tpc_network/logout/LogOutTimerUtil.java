package com.valvinor.payflow.kms_tpc_network.logout;

import android.content.Context;
import android.os.Handler;

/**
 * Logs the user out after a fixed period without interaction. Screens call startLogoutTimer when
 * they start and on every user interaction; each call restarts the period for the calling screen.
 */
public class LogOutTimerUtil {

    public interface LogOutListener {
        void doLogout();
    }

    /** Inactivity period, in milliseconds, after which the listener's doLogout runs. */
    public static final long LOGOUT_TIME = 5 * 60 * 1000;

    private static Handler handler;
    private static Runnable logout;

    public static synchronized void startLogoutTimer(Context context, LogOutListener logOutListener) {
        if (handler != null) {
            handler.removeCallbacks(logout);
        }
        // doLogout starts an activity, so it runs on the main thread.
        handler = new Handler(context.getMainLooper());
        logout = logOutListener::doLogout;
        handler.postDelayed(logout, LOGOUT_TIME);
    }
}
