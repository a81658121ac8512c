package com.valvinor.payflow.kms_tpc_network;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.app.AppCompatActivity;

import com.valvinor.payflow.kms_tpc_network.Airtime.BuyElectricity;
import com.valvinor.payflow.kms_tpc_network.General.Login;
import com.valvinor.payflow.kms_tpc_network.Kits.ViewOrders;
import com.valvinor.payflow.kms_tpc_network.Payments.FicaID;
import com.valvinor.payflow.kms_tpc_network.Payments.SelectUpload;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class ScreensTest extends AppTest {

    @Test
    public void electricityAndOrdersScreensOpenWithTheirToolbars() {
        for (Class<? extends AppCompatActivity> screen : Arrays.asList(BuyElectricity.class, ViewOrders.class)) {
            assertNotNull(open(screen, new Intent()).getSupportActionBar());
        }
        assertNotNull(open(ViewOrders.class, new Intent()).findViewById(R.id.listvieworders));
    }

    @Test
    public void loginIsTheLauncherAndTheLandingScreensOpen() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals(Login.class.getName(), found.get(0).activityInfo.name);
        for (Class<? extends Activity> screen : Arrays.asList(Login.class, SelectUpload.class, FicaID.class)) {
            assertNotNull(open(screen, new Intent()).getWindow().getDecorView());
        }
    }
}
