/*
 * Handles incoming SMS broadcasts by decoding each PDU in the "pdus" extra into a message. A
 * message whose body contains "CFXDRI" triggers a broadcast with action "VeryfyOTPAutho", whose
 * "otp" extra holds the first run of digits in the body, or "" if there are none. The fields text,
 * otp and hasKeyword are overwritten for every message and are not reset between broadcasts.
 */
package com.dortevo.sundrivers.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsReceiverBroadCast extends BroadcastReceiver {

    String text,otp;
    Boolean hasKeyword;

    private static SmsListener mListener;



    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // Each PDU is decoded and checked on its own, so a message split over several PDUs is
            // tested part by part.
            Object[] pdus = (Object[]) bundle.get("pdus");
            for (int i = 0; i < pdus.length; i++) {
                SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdus[i]);
                String phone_address = smsMessage.getDisplayOriginatingAddress();
                String smsMessageStr =smsMessage.getDisplayMessageBody();
                String address = smsMessage.getOriginatingAddress();
                Log.i("SmsReceiver", "name: " + address);
                Log.d("VerficationCode", "message received");
                try {
                    if (smsMessage.getMessageBody() == smsMessageStr) {
                        smsMessageStr = smsMessage.getMessageBody();
                    }
                    // Keeps the first run of digits, e.g. "CFXDRI code 4821 valid 10 min" gives "4821".
                    Matcher code = Pattern.compile("[0-9]+").matcher(smsMessageStr);
                    // find() returns false when there are no digits, so otp becomes "" instead of
                    // group() throwing.
                    otp = code.find() ? code.group() : "";
                    hasKeyword = smsMessageStr.contains("CFXDRI");

                    if (hasKeyword) {
                        Intent broadcastIntent = new Intent("VeryfyOTPAutho");
                        // Restricting the broadcast to this app's package keeps the code from
                        // reaching receivers in other apps.
                        broadcastIntent.setPackage(context.getPackageName());
                        broadcastIntent.putExtra("otp", otp);
                        context.sendBroadcast(broadcastIntent);
                    }
                } catch (Exception e) {
                    // A failure on one PDU is only logged, and the loop goes on to the next.
                    Log.d("VerficationCode errors",e+"");
                }

            }
        }
    }

    public static void bindListener(SmsListener listener) {
        mListener = listener;
    }
}
