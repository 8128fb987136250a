/*
 * Drives the two payment screens under Robolectric and checks what each hands to checkout, which
 * screen it starts next and what lands in the backend given by AppHost.backend(). PaymentActivity
 * pays for an order: its checkout options are read back from the log, and a success callback
 * records a wallet-history row and leads to PaymentsActivity. PayAmountActivity settles a ride by
 * cash, by wallet or online, and each path ends on RatingActivity; the wallet and online paths
 * each tag it with a caseType. setUp registers the seed customer before any screen is built.
 */
package com.dortevo.sundrivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.dortevo.sundrivers.Activities.PayAmountActivity;
import com.dortevo.sundrivers.Activities.PaymentActivity;
import com.dortevo.sundrivers.Activities.PaymentsActivity;
import com.dortevo.sundrivers.Activities.RatingActivity;
import com.dortevo.sundrivers.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /**
     * The same backend AppHost returns, so rows the screens write during a test are read back here
     * through rows(table).
     */
    private StubBackend backend;

    @Before
    public void setUp() {
        backend = AppHost.backend();
        AppHost.registerSeedCustomer();
    }

    /**
     * Builds PaymentActivity through the full setup() lifecycle with a fixed order ORD-1006 for
     * customer cust-1; only the amount varies, passed as text exactly as the screen receives it.
     */
    private static PaymentActivity order(String amount) {
        Intent intent = new Intent(AppHost.context(), PaymentActivity.class).putExtra("amount", amount).putExtra("orderid", "ORD-1006")
                .putExtra("carid", "car-1").putExtra("carname", "Sedan").putExtra("totalprice", "250").putExtra("userid", "cust-1");
        return Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
    }

    /**
     * Builds PayAmountActivity for a 240 fare on trip-1006 with driver drv-1; the booking id is
     * the one value each test chooses, and the rating screen must carry it on.
     */
    private static PayAmountActivity ride(String bookingId) {
        Intent intent = new Intent(AppHost.context(), PayAmountActivity.class).putExtra("totalFare", "240").putExtra("orderId", "ORD-1006")
                .putExtra("bookingId", bookingId).putExtra("TripId", "trip-1006").putExtra("DriverId", "drv-1");
        return Robolectric.buildActivity(PayAmountActivity.class, intent).setup().get();
    }

    /** What the app handed the checkout. */
    private static JSONObject paymentOptions() throws Exception {
        // Takes the last entry under the tag, so an earlier pay press in the same test is ignored;
        // with nothing logged, get(-1) throws instead of returning stale options.
        List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag("paymentOptions");
        return new JSONObject(logged.get(logged.size() - 1).msg);
    }

    /**
     * The caller must have made the screen show its confirmation dialog first, since this reads
     * the status line of the most recent one.
     */
    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_confiram_status)).getText().toString();
    }

    private static void confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_con_firm_payment).performClick();
    }

    @Test
    public void payingForAnOrderRecordsThePayment() throws Exception {
        PaymentActivity screen = order("250");
        assertEquals("₹250", ((TextView) screen.findViewById(R.id.pricetext)).getText().toString());
        assertEquals("Order #ORD-1006", ((TextView) screen.findViewById(R.id.order_id)).getText().toString());

        screen.findViewById(R.id.btn_pay).performClick();
        JSONObject options = paymentOptions();
        // The 250 rupees go to checkout as 25000, the amount in paise (times 100).
        assertEquals(25000.0, options.getDouble("amount"), 0);
        assertEquals("asha@example.com", options.getJSONObject("prefill").getString("email"));
        assertEquals("9000000001", options.getJSONObject("prefill").getString("contact"));
        // Pressing pay alone ends in the failure toast here; success is then simulated by calling
        // onPaymentSuccess directly with a payment id.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Payment failed: "));

        screen.onPaymentSuccess("pay_order_1");
        // The recorded row keeps the intent's order id and customer id, and the amount in rupees
        // (250), not the 25000 sent to checkout.
        assertEquals(PaymentsActivity.class.getName(), AppHost.waitForStart().getComponent().getClassName());
        JSONObject recorded = backend.rows("CustomerWalletHistories").getJSONObject(0);
        assertEquals("ORD-1006", recorded.getString("orderId"));
        assertEquals("cust-1", recorded.getString("customerId"));
        assertEquals(250.0, recorded.getDouble("amount"), 0);

        // Clearing toasts first means the wait below can only be met by a toast from the repeated
        // callback with the same payment id.
        ShadowToast.reset();
        screen.onPaymentSuccess("pay_order_1");
        AppHost.idleUntil(() -> "This payment is already recorded".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anAmountWithPaiseIsChargedInWholePaise() throws Exception {
        order("19.99").findViewById(R.id.btn_pay).performClick();
        // 19.99 times 100 in double arithmetic is 1998.9999999999998, so the charge must be
        // rounded, not truncated to 1998, and sent with no fractional part.
        assertEquals("1999", paymentOptions().getString("amount"));
    }

    @Test
    public void cashGoesStraightToRating() {
        PayAmountActivity screen = ride("bk-completed");
        // The fare extra is shown with an Rs prefix; paying cash starts RatingActivity at once,
        // passing the trip, driver and booking ids straight through.
        assertEquals("Rs 240", ((TextView) screen.findViewById(R.id.amounttV)).getText().toString());
        screen.findViewById(R.id.payCashBtn).performClick();
        Intent rating = AppHost.nextStarted();
        assertEquals(RatingActivity.class.getName(), rating.getComponent().getClassName());
        assertEquals("trip-1006", rating.getStringExtra("TripId"));
        assertEquals("drv-1", rating.getStringExtra("DriverId"));
        assertEquals("bk-completed", rating.getStringExtra("bookingId"));
    }

    @Test
    public void anUnpaidRideGoesToRatingAsWallet() {
        PayAmountActivity screen = ride("bk-completed");
        screen.findViewById(R.id.payWalletBtn).performClick();
        // With no payment made, the wallet button reports failure in a dialog, and only confirming
        // it moves on to rating tagged as wallet.
        assertEquals("Payment failed.", dialogText());
        confirmDialog();
        Intent rating = AppHost.nextStarted();
        assertEquals(RatingActivity.class.getName(), rating.getComponent().getClassName());
        assertEquals("wallet", rating.getStringExtra("caseType"));
    }

    @Test
    public void aPaidRideNotifiesTheDriverThenGoesToRating() throws Exception {
        PayAmountActivity screen = ride("bk-completed");
        screen.onPaymentSuccess("pay_ride_1");
        // A successful ride payment sets the status flag in the PendingPayment preferences and
        // shows the success dialog; confirming leads to rating tagged online, and the
        // OnlinePayments row pairs the payment id with the customer and the booking.
        assertTrue(screen.getSharedPreferences("PendingPayment", Context.MODE_PRIVATE).getBoolean("status", false));
        assertEquals("Payment Successful", dialogText());
        confirmDialog();
        Intent rating = AppHost.waitForStart();
        assertEquals(RatingActivity.class.getName(), rating.getComponent().getClassName());
        assertEquals("online", rating.getStringExtra("caseType"));
        JSONObject recorded = backend.rows("OnlinePayments").getJSONObject(0);
        assertEquals("pay_ride_1", recorded.getString("transactionId"));
        assertEquals("cust-1", recorded.getString("customerId"));
        assertEquals("bk-completed", recorded.getString("bookingsId"));
    }

    @Test
    public void aPaidRideTheServerRefusesShowsItsMessage() {
        // With the app database deleted before the screen opens, the backend refuses the online
        // payment, and its message, Unknown customer, must reach a toast once the dialog is
        // confirmed.
        AppHost.context().deleteDatabase("sundrivers.db");
        PayAmountActivity screen = ride("bk-completed");
        screen.onPaymentSuccess("pay_ride_2");
        confirmDialog();
        assertEquals("Unknown customer", AppHost.waitForToast());
    }
}
