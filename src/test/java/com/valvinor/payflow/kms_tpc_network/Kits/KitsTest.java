/*
 * Opens the kits detail screens with an order or batch extra and waits for the portal's reply to
 * fill their fields. The order test also receives stock twice, once online and once with the
 * network cut off.
 */
package com.valvinor.payflow.kms_tpc_network.Kits;

import android.content.Intent;

import com.valvinor.payflow.kms_tpc_network.AppTest;
import com.valvinor.payflow.kms_tpc_network.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class KitsTest extends AppTest {

    @Test
    public void orderDetailsLoadAndReceivingStockUpdatesTheStatus() throws Exception {
        ViewOrdersDetails screen = open(ViewOrdersDetails.class, new Intent().putExtra("order", "ORD101"));
        // QTY is one of the last values to arrive, so the checks below read fields that are
        // already filled.
        await(() -> text(screen, R.id.txtOrderNumbermtn).equals("QTY: 5"));
        assertEquals("Batch: ORD101", text(screen, R.id.txtOrderNumber));
        assertEquals("Date:  2026-11-20", text(screen, R.id.txtOrderVodacom));
        assertEquals("Invoice Number:  INV-101", text(screen, R.id.txtOrderCellC));
        assertEquals("Order Status:  Processing", text(screen, R.id.txtOrderTelkom));
        screen.findViewById(R.id.btnReceiveStock).performClick();
        await(() -> "Order has been Received, Stock Portal".equals(toast()));
        assertEquals("Order Status:  Received", text(screen, R.id.txtOrderTelkom));
        // The second click must fail, so the failure toast appears; AppTest's @After restores the
        // network.
        offline();
        screen.findViewById(R.id.btnReceiveStock).performClick();
        await(() -> "Stock was not received, please try again".equals(toast()));
    }

    @Test
    public void batchDetailsLoadForABatchWithSlashes() throws Exception {
        ViewBatchDetails screen = open(ViewBatchDetails.class, new Intent().putExtra("batch", "B/2026/02"));
        // The batch label is set before any request and shows slashes turned into underscores, so
        // B/2026/02 becomes B_2026_02.
        assertEquals("Batch: B_2026_02", text(screen, R.id.txtBatch));
        await(() -> text(screen, R.id.txtBatchVodacom).equals("Network :  Vodacom"));
        assertEquals("Total :  250", text(screen, R.id.txtBatchMTN));
        assertEquals("Imported date :  2026-11-14", text(screen, R.id.txtBatchDate));
        assertEquals("Warehouse ID :  WH-02", text(screen, R.id.txtCellC));
    }
}
