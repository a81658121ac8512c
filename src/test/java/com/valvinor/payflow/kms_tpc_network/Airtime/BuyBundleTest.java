/*
 * Tests the bundle sale from choosing a network to the balance and statement changing afterwards.
 * They also cover the checks done before a purchase and a connection cut off during one. buyBundle
 * stores a fixed agent cell number and waits for the balance line to load, so each test starts
 * with a known balance. balance parses that line so it can be compared, and purchase types a cell
 * number and clicks buy.
 */
package com.valvinor.payflow.kms_tpc_network.Airtime;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;

import com.valvinor.payflow.kms_tpc_network.AppTest;
import com.valvinor.payflow.kms_tpc_network.R;

import org.junit.Test;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BuyBundleTest extends AppTest {

    private static BuyBundle buyBundle(String bundles, String productId, String network) throws InterruptedException {
        session().edit().putString("UserName", "0820000001").commit();
        BuyBundle screen = open(BuyBundle.class, new Intent()
                .putExtra("bundles", bundles).putExtra("product_id", productId).putExtra("network", network));
        await(() -> text(screen, R.id.txtBundleBalance).startsWith("Balance: R"));
        return screen;
    }

    private static BigDecimal balance(BuyBundle screen) {
        // BigDecimal keeps the comparison exact, so a balance of 500.00 less a 99.00 bundle must
        // read exactly 401.00.
        return new BigDecimal(text(screen, R.id.txtBundleBalance).substring("Balance: R".length()));
    }

    private static void purchase(BuyBundle screen, String cell) {
        type(screen, R.id.txtCellNumber, cell);
        screen.findViewById(R.id.btnbundlePurchase).performClick();
    }

    @Test
    public void aChosenBundleIsSoldLoweringTheBalanceAndEnteringTheStatement() throws Exception {
        // Login's placeholder extras, which show the network buttons instead of a chosen bundle.
        BuyBundle pick = buyBundle("data", "", "");
        pick.findViewById(R.id.btnMTN).performClick();
        // Choosing a network hides the other network buttons.
        assertEquals(View.GONE, pick.findViewById(R.id.btnVodacom).getVisibility());
        ListView bundles = pick.findViewById(R.id.lvbundles);
        await(() -> bundles.getAdapter() != null);
        // Two MTN bundles are listed; tapping the first yields the three extras checked below.
        assertEquals(2, bundles.getAdapter().getCount());
        shadowOf(bundles).performItemClick(0);
        Intent chosen = started(pick);
        assertEquals("1GB Data R 99.00", chosen.getStringExtra("bundles"));
        assertEquals("MTN1GB", chosen.getStringExtra("product_id"));
        assertEquals("MTN", chosen.getStringExtra("network"));

        BuyBundle buy = open(BuyBundle.class, chosen);
        await(() -> text(buy, R.id.txtBundleBalance).startsWith("Balance: R"));
        assertEquals("1GB Data R 99.00", text(buy, R.id.txtamount));
        BigDecimal before = balance(buy);
        purchase(buy, "0821230001");
        await(() -> "Transaction Complete".equals(toast()));
        // The balance must fall by exactly the bundle price.
        await(() -> balance(buy).equals(before.subtract(new BigDecimal("99.00"))));

        AirtimeStatement statement = StatementTest.statement();
        assertTrue(StatementTest.ids(statement).size() > 3);
        ((SearchView) statement.findViewById(R.id.search_view)).setQuery("bundle", false);
        await(() -> StatementTest.ids(statement).size() == 2);
    }

    @Test
    public void purchaseNeedsAVoucherAProductAndAValidCellNumber() throws Exception {
        // Each screen is reused, so the order of toasts shows the order of checks. With no
        // product, a valid cell reaches the product check, while a bad cell is rejected first. The
        // cell number is therefore checked before the product.
        BuyBundle none = buyBundle("data", "", "");
        purchase(none, "0821230002");
        assertEquals("Please Select Voucher", toast());

        BuyBundle noProduct = buyBundle("1GB Data R 99.00", "", "MTN");
        purchase(noProduct, "0821230002");
        assertEquals("Please Select product", toast());
        purchase(noProduct, "082123000");
        assertEquals("Please enter a correct cell number", toast());
        purchase(noProduct, "1821230002");
        assertEquals("Please enter a correct cell number", toast());

        // A 699.00 bundle costs more than the agent holds, and the refusal must leave the balance
        // unchanged.
        BuyBundle tooDear = buyBundle("10GB Data R 699.00", "TELKOM10GB", "Telkom");
        BigDecimal before = balance(tooDear);
        purchase(tooDear, "0821230002");
        await(() -> "Insufficient balance".equals(toast()));
        assertEquals(before, balance(tooDear));
    }

    @Test
    public void aPurchaseCutOffOnTheWayIsReportedAsFailed() throws Exception {
        BuyBundle buy = buyBundle("1GB Data R 99.00", "MTN1GB", "MTN");
        offline();
        purchase(buy, "0821230003");
        await(() -> "Error with your transaction, please try again later".equals(toast()));
        // The typed cell number survives the failure, so the purchase can be retried.
        assertEquals("0821230003", text(buy, R.id.txtCellNumber));
    }
}
