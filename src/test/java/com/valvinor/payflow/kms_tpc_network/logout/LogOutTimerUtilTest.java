/*
 * Checks the inactivity logout by moving the main looper's clock, without real waiting. A screen
 * must start Login once LOGOUT_TIME passes with no user interaction. The logout also sets Login to
 * "No" and removes UserName.
 */
package com.valvinor.payflow.kms_tpc_network.logout;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.valvinor.payflow.kms_tpc_network.Agent.PendingCustomer;
import com.valvinor.payflow.kms_tpc_network.Airtime.AirtimeStatement;
import com.valvinor.payflow.kms_tpc_network.AppTest;
import com.valvinor.payflow.kms_tpc_network.General.Login;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LogOutTimerUtilTest extends AppTest {

    @Test
    public void inactivityLogsOutAndEachInteractionRestartsThePeriod() throws Exception {
        session().edit().putString("UserName", "0820000001").putString("Login", "Yes").commit();
        AirtimeStatement screen = open(AirtimeStatement.class, new Intent());
        // LOGOUT_TIME is read as milliseconds.
        Duration period = Duration.ofMillis(LogOutTimerUtil.LOGOUT_TIME);

        shadowOf(Looper.getMainLooper()).idleFor(period.minusSeconds(1));
        screen.onUserInteraction();
        // Two times the period, minus 2s, have passed in all, which would time out without the
        // interaction in between. So no logout here means the interaction restarted the period.
        shadowOf(Looper.getMainLooper()).idleFor(period.minusSeconds(1));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("Yes", session().getString("Login", null));

        // This completes a full period since the last interaction, so the logout fires now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertLoggedOut(screen);
        assertEquals("No", session().getString("Login", null));
        assertFalse(session().contains("UserName"));

        PendingCustomer pending = open(PendingCustomer.class, new Intent());
        // A newly opened screen gets a whole period of its own, starting when it opens.
        shadowOf(Looper.getMainLooper()).idleFor(period);
        assertLoggedOut(pending);
    }

    /** Login opened in place of every screen, so that Back can't bring the session's data back. */
    private static void assertLoggedOut(Activity screen) {
        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals(Login.class.getName(), className(login));
        int clears = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Both flags must be set; the mask ignores any other flags on the intent.
        assertEquals(clears, login.getFlags() & clears);
        assertTrue(screen.isFinishing());
    }
}
