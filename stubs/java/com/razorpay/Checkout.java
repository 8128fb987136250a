// Stand-in for Razorpay's checkout, a billing service that is not rebuilt here. It always answers
// unpaid: open() reports a payment error to the activity. Nothing in the app can make it pay.
package com.razorpay;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

public class Checkout {
    public static final int PAYMENT_ERROR = 2;

    public static void preload(Context context) {
    }

    public void open(Activity activity, JSONObject options) {
        if (activity instanceof PaymentResultListener) {
            ((PaymentResultListener) activity).onPaymentError(PAYMENT_ERROR, "no billing service here");
        }
    }
}
