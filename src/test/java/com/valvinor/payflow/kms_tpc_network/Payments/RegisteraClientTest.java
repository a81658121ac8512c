/*
 * Fills and submits the client registration screen for an agent whose number is put in the session
 * first. The tests check the start of SelectUpload and what registration stores in the session.
 * They also check that the client appears under that agent with the GPS fix sent. The other tests
 * cover the order of the eleven field checks and the portal's error replies.
 */
package com.valvinor.payflow.kms_tpc_network.Payments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.TextInputLayout;
import android.widget.ListView;

import com.valvinor.payflow.kms_tpc_network.Agent.PendingCustomer;
import com.valvinor.payflow.kms_tpc_network.AppTest;
import com.valvinor.payflow.kms_tpc_network.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisteraClientTest extends AppTest {

    /**
     * FIELDS and LAYOUTS are matched by index and follow the screen's order, top to bottom; the
     * tests rely on both.
     */
    private static final int[] FIELDS = {R.id.txtFirstName, R.id.txtLastName, R.id.txtPassportCountry,
            R.id.txtcellnumber, R.id.txtIDNumber, R.id.txtemail, R.id.txtSreetname, R.id.txtSreetNumber,
            R.id.txtSuburb, R.id.txtPostalCode, R.id.txtBusinessName};
    private static final int[] LAYOUTS = {R.id.input_layout_firstname, R.id.input_layout_lastname,
            R.id.input_layout_country, R.id.input_layout_cellnumber, R.id.input_layout_IDNumber,
            R.id.input_layout_email, R.id.input_layout_street, R.id.input_layout_streetnumber,
            R.id.input_layout_suburd, R.id.input_layout_postalcode, R.id.input_layout_business};

    private static RegisteraClient filled(String agent, String cell) {
        // commit writes synchronously, so the agent's number is in place before the screen opens.
        session().edit().putString("UserName", agent).commit();
        RegisteraClient screen = open(RegisteraClient.class, new Intent());
        String[] values = {"Thandi", "Mokoena", "South Africa", cell, "8807075009084", "thandi@example.com",
                "Main Road", "12", "Soweto", "1804", "Thandi Spaza"};
        for (int i = 0; i < FIELDS.length; i++) {
            type(screen, FIELDS[i], values[i]);
        }
        return screen;
    }

    private static RegisteraClient register(String agent, String cell) {
        RegisteraClient screen = filled(agent, cell);
        screen.findViewById(R.id.btnRegisters).performClick();
        return screen;
    }

    @Test
    public void registersAClientUnderTheAgentAndOpensSelectUpload() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-26.2041);
        fix.setLongitude(28.0473);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        // Each test uses its own agent and cell numbers, because registered clients stay in the
        // portal for the whole run.
        RegisteraClient screen = register("0820000101", "0761000001");
        assertEquals(SelectUpload.class.getName(), className(started(screen)));
        assertEquals("0761000001", session().getString("clientusername", null));
        assertEquals("Thandi", session().getString("clientName", null));
        assertTrue(session().getString("Customer_ID", "").matches("\\d+"));
        // The agent's number is the fifth path segment. The \A delimiter makes the Scanner read
        // the whole reply as one token.
        String pending = new Scanner(new URL("https://portal.example/app/pendingcust//tester/lastname/0820000101/vendor.example/password/test/")
                .openStream()).useDelimiter("\\A").next();
        assertTrue(pending, pending.contains("\"Lat\":\"-26.2041\",\"Long\":\"28.0473\""));
    }

    @Test
    public void pendingCustomersListsTheAgentsClients() throws Exception {
        // Waiting for SelectUpload makes sure the registration is stored before the list is
        // requested.
        started(register("0820000102", "0761000002"));
        PendingCustomer screen = open(PendingCustomer.class, new Intent());
        ListView list = screen.findViewById(R.id.listviewagentcustomer);
        await(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        // Each item reads "First Last", a newline, then the cell number and the business name.
        assertEquals("Thandi Mokoena\n0761000002 Thandi Spaza", list.getAdapter().getItem(0));
    }

    @Test
    public void elevenChecksRunInScreenOrderAndErrorsClearAsFieldsBecomeValid() throws Exception {
        RegisteraClient screen = open(RegisteraClient.class, new Intent());
        String[] valid = {"Thandi", "Mokoena", "South Africa", "0761000003", "8807075009084", "t@example.com",
                "Main Road", "12", "Soweto", "1804", "Thandi Spaza"};
        for (int i = 0; i < FIELDS.length; i++) {
            // Each click stops at the first invalid field. Fields already made valid show no
            // error, and later fields are not yet checked, so exactly field i has one.
            screen.findViewById(R.id.btnRegisters).performClick();
            for (int j = 0; j < LAYOUTS.length; j++) {
                assertEquals("field " + j, j == i, ((TextInputLayout) screen.findViewById(LAYOUTS[j])).getError() != null);
            }
            // Focus moves to the field that failed.
            assertTrue(screen.findViewById(FIELDS[i]).isFocused());
            type(screen, FIELDS[i], valid[i]);
            assertNull("error clears once valid", ((TextInputLayout) screen.findViewById(LAYOUTS[i])).getError());
        }
        // A nine-digit number brings the error back as soon as it is typed, without a click.
        type(screen, R.id.txtcellnumber, "761000003");
        assertEquals("Please enter a Valid Cell Number", ((TextInputLayout) screen.findViewById(R.id.input_layout_cellnumber)).getError());
    }

    @Test
    public void portalErrorsAndFailedRequestsAreShown() throws Exception {
        // The first registration must finish before the duplicate, or both might still be pending.
        started(register("0820000104", "0761000004"));
        RegisteraClient again = register("0820000104", "0761000004");
        await(() -> "Error with your registration cell number already registered".equals(toast()));
        assertNull(shadowOf(again).getNextStartedActivity());

        RegisteraClient notServed = filled("0820000104", "0761000005");
        // The portal has no none.php, so it answers 404, which the screen must report with its
        // generic error.
        notServed.RegisterURL = "https://portal.example/app/register/none.php";
        notServed.findViewById(R.id.btnRegisters).performClick();
        // Waits until pd stops showing, because this reply starts no screen to wait on.
        await(() -> !notServed.pd.isShowing());
        assertEquals("Error with your registration, please try again later", toast());

        offline();
        // 0761000005 can be used again because the 404 attempt stored nothing.
        RegisteraClient cutOff = register("0820000104", "0761000005");
        await(() -> !cutOff.pd.isShowing());
        assertNull(shadowOf(cutOff).getNextStartedActivity());
    }
}
