/*
 * Opens several screens with empty intents and checks that their layouts inflate. BuyElectricity
 * and ViewOrders must also have a support action bar and a dark toolbar.
 */
package com.valvinor.payflow.kms_tpc_network;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AppCompatActivity;

import com.valvinor.payflow.kms_tpc_network.Airtime.BuyElectricity;
import com.valvinor.payflow.kms_tpc_network.Kits.ViewOrders;
import com.valvinor.payflow.kms_tpc_network.Payments.FicaID;
import com.valvinor.payflow.kms_tpc_network.Payments.SelectUpload;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class ScreensTest extends AppTest {

    @Test
    public void electricityAndOrdersScreensOpenWithTheirToolbarsDarkUnderWhiteText() {
        for (Class<? extends AppCompatActivity> screen : Arrays.asList(BuyElectricity.class, ViewOrders.class)) {
            AppCompatActivity opened = open(screen, new Intent());
            assertNotNull(opened.getSupportActionBar());
            Drawable bar = opened.findViewById(R.id.toolbar).getBackground();
            // A luminance under 0.18 counts as dark enough for white text. The cast fails if the
            // toolbar background is not a plain colour.
            assertTrue(Color.luminance(((ColorDrawable) bar).getColor()) < 0.18f);
        }
        assertNotNull(open(ViewOrders.class, new Intent()).findViewById(R.id.listvieworders));
    }

    @Test
    public void theLandingScreensOfClientRegistrationOpen() {
        for (Class<? extends Activity> screen : Arrays.asList(SelectUpload.class, FicaID.class)) {
            assertNotNull(open(screen, new Intent()).getWindow().getDecorView());
        }
    }
}
