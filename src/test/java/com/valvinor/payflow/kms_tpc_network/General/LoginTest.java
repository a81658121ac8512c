/*
 * Drives the Login screen as the launcher starts it, against the portal that the test run serves.
 * The first test clicks Register before logging in and expects TermsOfUse. It then logs in with a
 * cell number and expects that number and "Yes" in the BLUAGENT session, and the button panel to
 * show. Each button must then start its screen. The second test checks that an empty cell number
 * only gets an error.
 */
package com.valvinor.payflow.kms_tpc_network.General;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.design.widget.TextInputLayout;
import android.view.View;

import com.valvinor.payflow.kms_tpc_network.Agent.PendingCustomer;
import com.valvinor.payflow.kms_tpc_network.Agent.Register;
import com.valvinor.payflow.kms_tpc_network.Agent.TermsOfUse;
import com.valvinor.payflow.kms_tpc_network.AppTest;
import com.valvinor.payflow.kms_tpc_network.Airtime.AirtimeStatement;
import com.valvinor.payflow.kms_tpc_network.Airtime.BuyBundle;
import com.valvinor.payflow.kms_tpc_network.Airtime.BuyElectricity;
import com.valvinor.payflow.kms_tpc_network.Kits.ViewOrders;
import com.valvinor.payflow.kms_tpc_network.Payments.RegisteraClient;
import com.valvinor.payflow.kms_tpc_network.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTest {

    /** Login as the host starts it: the activity that answers the launcher intent. */
    private static Login launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        // The activity comes from resolving the launcher intent, so a manifest that names another
        // launcher makes this test fail. asSubclass throws ClassCastException if that activity is
        // not a Login.
        return open(Class.forName(found.get(0).activityInfo.name).asSubclass(Login.class), launcher);
    }

    @Test
    public void theAgentLogsInAndReachesEachScreenWithTheirBalance() throws Exception {
        Login login = launch();
        login.findViewById(R.id.btnRegister).performClick();
        assertEquals(TermsOfUse.class.getName(), className(started(login)));
        // The panel of screen buttons stays hidden until a login succeeds.
        assertEquals(View.GONE, login.findViewById(R.id.layoutScreens).getVisibility());

        type(login, R.id.txtcellnumber, "0820000001");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("0820000001", session().getString("UserName", null));
        assertEquals("Yes", session().getString("Login", null));
        assertEquals(View.VISIBLE, login.findViewById(R.id.layoutScreens).getVisibility());

        login.findViewById(R.id.btnBuyBundle).performClick();
        // Robolectric only records startActivity, so the screen is built here from the recorded
        // intent, which carries its extras.
        BuyBundle buy = open(BuyBundle.class, started(login));
        // The balance arrives from the portal on another thread, so this waits for the prefix. For
        // "Balance: R120.50" the rest, "120.50", must parse as a positive BigDecimal; any
        // non-numeric rest throws.
        await(() -> text(buy, R.id.txtBundleBalance).startsWith("Balance: R"));
        assertTrue(new BigDecimal(text(buy, R.id.txtBundleBalance).substring("Balance: R".length())).signum() > 0);

        // Matched by index: the button at i must start the class at i in screens.
        int[] buttons = {R.id.btnStatement, R.id.btnPendingCustomers, R.id.btnRegisteraClient, R.id.btnBuyElectricity, R.id.btnOrders};
        Class<?>[] screens = {AirtimeStatement.class, PendingCustomer.class, RegisteraClient.class, BuyElectricity.class, ViewOrders.class};
        for (int i = 0; i < buttons.length; i++) {
            login.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), className(started(login)));
        }
        login.findViewById(R.id.btnUpdateDetails).performClick();
        assertEquals(Register.class.getName(), className(started(login)));
        // Update Details must also leave "0" under wms in the session.
        assertEquals("0", session().getString("wms", null));
    }

    @Test
    public void anEmptyCellNumberGetsAnErrorAndStoresNothing() throws Exception {
        Login login = launch();
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("Please enter a Cell Number", ((TextInputLayout) login.findViewById(R.id.input_layout_cellnumber)).getError());
        assertFalse(session().contains("UserName"));
        assertFalse(session().contains("Login"));
        assertEquals(View.GONE, login.findViewById(R.id.layoutScreens).getVisibility());
    }
}
