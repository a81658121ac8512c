package com.valvinor.payflow.kms_tpc_network.logout;

import android.content.Intent;
import android.os.Looper;

import com.valvinor.payflow.kms_tpc_network.Airtime.AirtimeStatement;
import com.valvinor.payflow.kms_tpc_network.AppTest;
import com.valvinor.payflow.kms_tpc_network.General.Login;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LogOutTimerUtilTest extends AppTest {

    @Test
    public void inactivityLogsOutAndEachInteractionRestartsThePeriod() throws Exception {
        session().edit().putString("UserName", "0820000001").putString("Login", "Yes").commit();
        AirtimeStatement screen = open(AirtimeStatement.class, new Intent());
        Duration period = Duration.ofMillis(LogOutTimerUtil.LOGOUT_TIME);

        shadowOf(Looper.getMainLooper()).idleFor(period.minusSeconds(1));
        screen.onUserInteraction();
        shadowOf(Looper.getMainLooper()).idleFor(period.minusSeconds(1));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("Yes", session().getString("Login", null));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Login.class.getName(), className(shadowOf(screen).getNextStartedActivity()));
        assertEquals("No", session().getString("Login", null));
        assertFalse(session().contains("UserName"));
    }
}
