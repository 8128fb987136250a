// Stand-in for Razorpay's checkout, a billing service: how a payment's outcome is reported.
package com.razorpay;

public interface PaymentResultListener {
    void onPaymentSuccess(String paymentId);

    void onPaymentError(int code, String description);
}
