/*
 * Tests the airtime statement list, its search filter and the statement details screen. statement
 * and ids are package-visible so BuyBundleTest can reuse them. statement stores a fixed agent cell
 * number and waits for the list adapter to appear. ids reads the transaction ID of each row that
 * currently passes the filter.
 */
package com.valvinor.payflow.kms_tpc_network.Airtime;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.valvinor.payflow.kms_tpc_network.AppTest;
import com.valvinor.payflow.kms_tpc_network.R;
import com.valvinor.payflow.kms_tpc_network.mDataObject.statementdata;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StatementTest extends AppTest {

    static AirtimeStatement statement() throws InterruptedException {
        session().edit().putString("UserName", "0820000001").commit();
        AirtimeStatement screen = open(AirtimeStatement.class, new Intent());
        ListView list = screen.findViewById(R.id.listviewstatement);
        await(() -> list.getAdapter() != null);
        return screen;
    }

    /**
     * getCount reflects the active filter, so the size of this list is how the tests observe
     * filtering.
     */
    static List<String> ids(AirtimeStatement screen) {
        ListAdapter adapter = ((ListView) screen.findViewById(R.id.listviewstatement)).getAdapter();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            ids.add(((statementdata) adapter.getItem(i)).getTransactionID());
        }
        return ids;
    }

    private static String cell(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void statementListsTheAgentsEntriesAndATappedRowOpensItsDetails() throws Exception {
        AirtimeStatement screen = statement();
        ListView list = screen.findViewById(R.id.listviewstatement);
        // Rows come in the order the portal sends them, with transaction 1001 first.
        assertEquals("1001", ids(screen).get(0));
        View row = list.getAdapter().getView(0, null, list);
        // The reference goes into txtstatref, and the amount gets its "R " prefix from the
        // adapter.
        assertEquals("1001 MTN Airtime 0831112222", cell(row, R.id.txtstatref));
        assertEquals("2026-11-28 09:12:40", cell(row, R.id.txtstatdate));
        assertEquals("R 30.00", cell(row, R.id.txtstatid));
        assertEquals("Airtime", cell(row, R.id.txttransactiontype));
        // The tapped row sends its reference, not its transaction ID, as "id".
        row.performClick();
        Intent details = started(screen);
        assertEquals(ViewStatementDetails.class.getName(), className(details));
        assertEquals("1001 MTN Airtime 0831112222", details.getStringExtra("id"));
    }

    @Test
    public void searchMatchesIdAndDateAsTypedAndTypeInAnyCase() throws Exception {
        AirtimeStatement screen = statement();
        SearchView search = screen.findViewById(R.id.search_view);
        int all = ids(screen).size();
        // Each pair is a query and the one ID expected. The ID and date must match as typed, and
        // the transaction type must match in any letter case.
        String[][] cases = {{"1002", "1002"}, {"2026-12-01", "1003"}, {"eLECTRICITY", "1002"}, {"airtime", "1001"}};
        for (String[] c : cases) {
            search.setQuery(c[0], false);
            // await is needed because the filter result arrives asynchronously.
            await(() -> ids(screen).size() == 1);
            assertEquals(c[0], c[1], ids(screen).get(0));
        }
        // An empty query restores every entry.
        search.setQuery("", false);
        await(() -> ids(screen).size() == all);
    }

    @Test
    public void detailsShowTheEntryAndShareAnElectricityToken() throws Exception {
        // The details screen receives only the reference and looks the entry up itself.
        ViewStatementDetails screen = open(ViewStatementDetails.class,
                new Intent().putExtra("id", "1002 Prepaid Electricity 04040404011"));
        await(() -> text(screen, R.id.txtAmount).equals("Amount: 150.00"));
        assertEquals("Date: 2026-11-30 10:15:02", text(screen, R.id.txtTRXDate));
        assertEquals("Reference: 1002 Prepaid Electricity 04040404011", text(screen, R.id.txtTRXID));
        assertEquals("Electricity: TKN-88120", text(screen, R.id.txtVoucherNo));
        assertEquals("Vocher: 5520 1199 3374 0021 8876", text(screen, R.id.txtSerialNo));
        View share = screen.findViewById(R.id.btnshare);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        // Share starts a chooser, so the shared text sits in the intent wrapped as its
        // EXTRA_INTENT.
        Intent offered = started(screen).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(offered.getStringExtra(Intent.EXTRA_TEXT).contains("Token 5520 1199 3374 0021 8876"));

        ViewStatementDetails airtime = open(ViewStatementDetails.class, new Intent().putExtra("id", "1001 MTN Airtime"));
        await(() -> text(airtime, R.id.txtAmount).equals("Amount: 30.00"));
        // An airtime entry has no token to share, so the share button is hidden.
        assertEquals(View.GONE, airtime.findViewById(R.id.btnshare).getVisibility());
    }
}
