/*
 * Robolectric tests of the terms-of-use and Register screens, built on AppTest's helpers open,
 * type, text, started, toast, await, session and offline. The tests fill fields and click, then
 * check the started intent, the toast, each field's error and the session preferences. form opens
 * a Register and types its values into FIELDS from the first onward, so form() gives an empty
 * form. Several tests rely on an earlier step in the same test, such as registering a customer
 * first so a later update finds it.
 */
package com.valvinor.payflow.kms_tpc_network.Agent;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Spinner;

import com.valvinor.payflow.kms_tpc_network.AppTest;
import com.valvinor.payflow.kms_tpc_network.General.Login;
import com.valvinor.payflow.kms_tpc_network.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterTest extends AppTest {

    /**
     * LAYOUTS and FIELDS are parallel: index i of each is the input layout and the edit text of
     * one field, in the order Register checks them. Index 2 is the country.
     */
    private static final int[] LAYOUTS = {R.id.input_layout_firstname, R.id.input_layout_laststname,
            R.id.input_layout_country, R.id.input_layout_cellnumber, R.id.input_layout_id, R.id.input_layout_email};
    private static final int[] FIELDS = {R.id.txtFirstName, R.id.txtlastname, R.id.txtPassportCountry,
            R.id.txtcellnumber, R.id.txtIDNumber, R.id.txtemail};

    /**
     * More than six values would run past FIELDS.
     */
    private static Register form(String... values) {
        Register screen = open(Register.class, new Intent());
        for (int i = 0; i < values.length; i++) {
            type(screen, FIELDS[i], values[i]);
        }
        return screen;
    }

    /**
     * A null result means that layout shows no error.
     */
    private static CharSequence error(Register screen, int layout) {
        return ((TextInputLayout) screen.findViewById(layout)).getError();
    }

    /**
     * Both buttons are clicked on one terms screen, so each started call must return the intent
     * from its own click.
     */
    @Test
    public void termsOfUseBackOpensLoginAndNextOpensRegister() throws Exception {
        TermsOfUse screen = open(TermsOfUse.class, new Intent());
        screen.findViewById(R.id.btnBack).performClick();
        assertEquals(Login.class.getName(), className(started(screen)));
        screen.findViewById(R.id.btnNext).performClick();
        assertEquals(Register.class.getName(), className(started(screen)));
    }

    /**
     * A complete valid form returns to Login with the success toast.
     */
    @Test
    public void registersACustomerAndOpensLogin() throws Exception {
        Register screen = form("Sipho", "Dlamini", "South Africa", "0711000001", "8001015009087", "sipho@example.com");
        screen.findViewById(R.id.btnRegisters).performClick();
        assertEquals(Login.class.getName(), className(started(screen)));
        assertEquals("Registration successful, you can now log in", toast());
    }

    @Test
    public void updateModeLoadsTheCustomerAndUpdatesIt() throws Exception {
        Register first = form("Lerato", "Nkosi", "South Africa", "0711000002", "8502025009081", "lerato@example.com");
        first.findViewById(R.id.btnRegisters).performClick();
        started(first);
        // These are the keys Login's update-details button leaves behind, and they put Register
        // into update mode for this cell number.
        session().edit().putString("UserName", "0711000002").putString("wms", "0").commit();

        Register screen = open(Register.class, new Intent());
        // The customer loads asynchronously, so the test waits for the button to read "Update"
        // before checking the fields.
        await(() -> text(screen, R.id.btnRegisters).equals("Update"));
        assertEquals("Please fill in the form and click Update", text(screen, R.id.txtFill));
        assertEquals("Lerato", text(screen, R.id.txtFirstName));
        assertEquals("0711000002", text(screen, R.id.txtcellnumber));
        type(screen, R.id.txtFirstName, "Lindiwe Joy");
        screen.findViewById(R.id.btnRegisters).performClick();
        assertEquals(Login.class.getName(), className(started(screen)));
        assertEquals("Your details have been updated", toast());
        // After an update the session is cleared as a logout would: both keys are removed and
        // "Login" becomes "No".
        assertFalse(session().contains("UserName"));
        assertFalse(session().contains("wms"));
        assertEquals("No", session().getString("Login", null));

        // Reopening in update mode shows the new first name was saved by the portal, not only
        // typed on screen.
        session().edit().putString("UserName", "0711000002").putString("wms", "0").commit();
        Register again = open(Register.class, new Intent());
        await(() -> text(again, R.id.txtFirstName).equals("Lindiwe Joy"));
    }

    /**
     * For each field i, a click on a form that is valid up to i must flag only field i and focus
     * it. Typing the valid value clears that error, so the next click stops at field i+1.
     */
    @Test
    public void checksRunInScreenOrderAndOnlyTheFirstFailureGetsItsError() throws Exception {
        // With "ID" chosen the country is filled, so it passes; idHides... checks its place.
        Register screen = form();
        String[] valid = {"Thabo", "Mokoena", "South Africa", "0711000003", "8001015009087", "thabo@example.com"};
        for (int i = 0; i < FIELDS.length; i++) {
            if (i == 2) {
                continue;
            }
            screen.findViewById(R.id.btnRegisters).performClick();
            for (int j = 0; j < LAYOUTS.length; j++) {
                // The message carries j so a failure names the layout that was wrong.
                assertEquals("field " + j, j == i, error(screen, LAYOUTS[j]) != null);
            }
            assertTrue(screen.findViewById(FIELDS[i]).isFocused());
            type(screen, FIELDS[i], valid[i]);
            assertNull("error clears once valid", error(screen, LAYOUTS[i]));
        }
    }

    @Test
    public void cellNumberIsTenCharactersStartingWithZero() {
        Register screen = form();
        for (String bad : new String[]{"821234567", "1821234567", "08212345678"}) {
            type(screen, R.id.txtcellnumber, bad);
            assertEquals(bad, "Please enter a Valid Cell Number", error(screen, R.id.input_layout_cellnumber));
        }
        type(screen, R.id.txtcellnumber, "0821234567");
        assertNull(error(screen, R.id.input_layout_cellnumber));
    }

    @Test
    public void idHidesAndFillsTheCountryWhilePassportClearsAndShowsIt() {
        Register screen = form();
        // Position 0 of this spinner is the ID choice, which hides the country and fills "South
        // Africa"; position 1 shows it empty.
        Spinner ids = screen.findViewById(R.id.spnationality);
        View country = screen.findViewById(R.id.txtPassportCountry);
        assertEquals(View.GONE, country.getVisibility());
        assertEquals("South Africa", text(screen, R.id.txtPassportCountry));
        ids.setSelection(1);
        // Idling the main looper delivers the spinner's selection callback before the visibility
        // is read.
        shadowOf(screen.getMainLooper()).idle();
        assertEquals(View.VISIBLE, country.getVisibility());
        assertEquals("", text(screen, R.id.txtPassportCountry));
        type(screen, R.id.txtFirstName, "Thabo");
        type(screen, R.id.txtlastname, "Mokoena");
        // With both names set and the country empty, the click stops at the country, so the empty
        // cell number gets no error.
        screen.findViewById(R.id.btnRegisters).performClick();
        assertTrue("country is checked before the cell number", country.isFocused());
        assertNull(error(screen, R.id.input_layout_cellnumber));
        ids.setSelection(0);
        shadowOf(screen.getMainLooper()).idle();
        assertEquals(View.GONE, country.getVisibility());
        assertEquals("South Africa", text(screen, R.id.txtPassportCountry));
    }

    /**
     * Walks five failure paths, each ending in a toast or in no screen being started.
     */
    @Test
    public void portalErrorsAndUnexpectedRepliesAreShown() throws Exception {
        Register first = form("Ayanda", "Zulu", "South Africa", "0711000004", "9003035009082", "ayanda@example.com");
        first.findViewById(R.id.btnRegisters).performClick();
        started(first);

        // A second registration with the same cell and ID number is refused.
        Register duplicate = form("Ayanda", "Zulu", "South Africa", "0711000004", "9003035009082", "ayanda@example.com");
        duplicate.findViewById(R.id.btnRegisters).performClick();
        await(() -> "This cell or ID number is already registered".equals(toast()));

        Register unexpected = form("Musa", "Khumalo", "South Africa", "0711000005", "9104045009083", "musa@example.com");
        // An endpoint whose reply is not a registration result must produce the generic error
        // toast.
        unexpected.RegisterURL = "https://portal.example/app/getbundles//tester/lastname/MTN/agent.example/username/test/";
        unexpected.findViewById(R.id.btnRegisters).performClick();
        await(() -> "Error with your registration, please try again later".equals(toast()));

        // Update mode for a cell number that was never registered: loading reports it, and the
        // update click reports nothing to update and stays put.
        session().edit().putString("UserName", "0711999999").putString("wms", "0").commit();
        Register unknown = form();
        await(() -> "Unknown customer 0711999999".equals(toast()));
        for (int i = 0; i < FIELDS.length; i++) {
            type(unknown, FIELDS[i], new String[]{"A", "B", "South Africa", "0711999999", "1", "a@example.com"}[i]);
        }
        unknown.findViewById(R.id.btnRegisters).performClick();
        await(() -> "No customer 0711999999 to update".equals(toast()));
        assertNull(shadowOf(unknown).getNextStartedActivity());

        // Removing "wms" returns to register mode; an address that serves no page ends in the
        // generic error once the dialog closes.
        session().edit().remove("wms").commit();
        Register notServed = form("Musa", "Khumalo", "South Africa", "0711000005", "9104045009083", "musa@example.com");
        notServed.RegisterURL = "https://portal.example/app/register/none.php";
        notServed.findViewById(R.id.btnRegisters).performClick();
        await(() -> !notServed.pd.isShowing());
        assertEquals("Error with your registration, please try again later", toast());

        // With the connection cut, only the closed dialog and the absence of navigation are
        // checked.
        offline();
        Register cutOff = form("Musa", "Khumalo", "South Africa", "0711000005", "9104045009083", "musa@example.com");
        cutOff.findViewById(R.id.btnRegisters).performClick();
        await(() -> !cutOff.pd.isShowing());
        assertNull(shadowOf(cutOff).getNextStartedActivity());
    }
}
