/*
 * Tests the purchase screen and BillingOperation with no billing service connected: the buy
 * button, every query and every purchase update leave the app unpaid. Each outcome is read back as
 * a line under the "## BillingResponseCode" log tag. billingLog reads and then clears that tag, so
 * each assertion sees only the lines written since the last call. purchase builds Purchase objects
 * from JSON to feed onPurchasesUpdated directly.
 */
package com.meltero.nosnow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;
import java.util.*;

/** ComparisonTable and BillingOperation, and BillingOperation's response handling. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    /** BillingOperation's log lines, read and cleared. */
    static List<String> billingLog() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("## BillingResponseCode")) out.add(item.msg);
        // Clearing after reading keeps later checks from counting these lines again.
        ShadowLog.clear();
        return out;
    }

    static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    @Test
    public void purchaseScreenOpensFromTheMenuAndEndsUnpaid() throws Exception {
        MenuList menu = MenuTest.openMenu(Host.start().get());
        // Lines logged while the app and the menu started are dropped, so only the buy tap's lines
        // are compared.
        ShadowLog.clear();
        menu.findViewById(R.id.button_purchase).performClick();
        ComparisonTable table = Robolectric.buildActivity(ComparisonTable.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        table.findViewById(R.id.button_purchase).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("id :6 : Exec [Get Skus] first"), billingLog()); // no product list, no flow
        // With no product list, no purchase flow screen is started either.
        assertNull(shadowOf(table).getNextStartedActivity());

        BillingOperation billing = BillingOperation.getInstance();
        // The client is not connected, so each query logs SERVICE_DISCONNECTED under its own id
        // (4, 12, 15) instead of reaching the store.
        billing.querySkuList();
        billing.queryOwned();
        billing.queryPurchaseHistory();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("id :4 : Billing: SERVICE_DISCONNECTED", "id :12 : Billing: SERVICE_DISCONNECTED",
                "id :15 : Billing: SERVICE_DISCONNECTED"), billingLog());
        assertFalse(billing.isPaid());
    }

    static Purchase purchase(int state, boolean acknowledged) throws Exception {
        // state is the raw purchaseState field. The log below shows 4 read as pending and 0 as
        // purchased. The acknowledged flag decides whether an acknowledge is attempted.
        return new Purchase("{\"productId\":\"no_snow_paid\",\"purchaseState\":" + state
                + ",\"purchaseToken\":\"t\",\"acknowledged\":" + acknowledged + "}", "sig");
    }

    @Test
    public void purchaseUpdatesAreReportedAndNeverMakeTheAppPaid() throws Exception {
        Host.start();
        BillingOperation billing = BillingOperation.getInstance();
        ShadowLog.clear();
        // Pending, bought unacknowledged (acknowledge is tried), bought acknowledged.
        billing.onPurchasesUpdated(result(BillingResponseCode.OK),
                List.of(purchase(4, false), purchase(0, false), purchase(0, true)));
        // With a null purchase list, only the summary line picked for the response code is logged;
        // SERVICE_TIMEOUT gets the generic message.
        billing.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
        billing.onPurchasesUpdated(result(BillingResponseCode.OK), null);
        billing.onPurchasesUpdated(result(BillingResponseCode.SERVICE_TIMEOUT), null);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the unacknowledged purchase triggers an acknowledge, so a single id 10 disconnect
        // line appears. It comes before the id 8 line that lists all three purchases with their
        // states.
        assertEquals(List.of("id :10 : Billing: SERVICE_DISCONNECTED",
                "id :8 : no_snow_paid\n State=pending\nno_snow_paid\n State=purchased\nno_snow_paid\n State=purchased\n",
                "id :9 : Billing: USER CANCELED", "id :9 : Billing: OK", "id :9 : unknown error"), billingLog());
        // Even an update listing purchased items does not set isPaid.
        assertFalse(billing.isPaid());
    }
}
