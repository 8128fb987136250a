/*
 * Robolectric tests feed the SMS broadcast receiver hand-built GSM PDUs and check which broadcasts
 * it sends. pdu() encodes text into a single SMS-DELIVER, and receive() clears recorded
 * broadcasts, calls onReceive directly, and returns what the call sent.
 */
package com.dortevo.sundrivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.dortevo.sundrivers.Activities.SmsReceiverBroadCast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmsReceiverTest {

    /** A GSM SMS-DELIVER PDU from +919000000000 holding the text in the 7-bit alphabet (ASCII letters, digits, spaces). */
    static byte[] pdu(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00);                                   // no service centre address
        out.write(0x04);                                   // SMS-DELIVER
        out.write(12);                                     // 12 address digits
        out.write(0x91);                                   // international number
        for (byte b : new byte[]{0x19, 0x09, 0x00, 0x00, 0x00, 0x00}) {
            out.write(b);                                  // 919000000000, semi-octets swapped
        }
        out.write(0x00);                                   // protocol identifier
        out.write(0x00);                                   // GSM 7-bit
        out.write(new byte[]{0x62, 0x21, 0x71, 0x21, 0x43, 0x00, 0x00}, 0, 7); // time stamp
        // The user data length counts septets, one per character, not bytes.
        out.write(text.length());
        // Packs 7-bit characters into octets, least significant bits first, with each character
        // placed above the bits still held in acc. For example, 'A' (0x41) then 'B' (0x42) gives
        // acc = 0x41 | 0x42 << 7 = 0x2141, so 0x41 is written and 0x21 remains with 6 bits
        // pending.
        int bits = 0, acc = 0;
        for (char c : text.toCharArray()) {
            acc |= (c & 0x7f) << bits;
            bits += 7;
            while (bits >= 8) {
                out.write(acc & 0xff);
                acc >>= 8;
                bits -= 8;
            }
        }
        // Writes the last, partly filled octet.
        if (bits > 0) {
            out.write(acc & 0xff);
        }
        return out.toByteArray();
    }

    private static List<Intent> receive(Intent sms) {
        Application app = (Application) AppHost.context();
        // Cleared first so the returned list holds only what this call sent.
        shadowOf(app).clearBroadcastIntents();
        new SmsReceiverBroadCast().onReceive(app, sms);
        return shadowOf(app).getBroadcastIntents();
    }

    private static Intent sms(String text) {
        return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{pdu(text)});
    }

    @Test
    public void otpTextIsBroadcastWithItsCode() {
        List<Intent> sent = receive(sms("CFXDRI code 4821 valid 10 min"));
        assertEquals(1, sent.size());
        assertEquals("VeryfyOTPAutho", sent.get(0).getAction());
        // The broadcast is limited to this app's package and carries the code taken from the text.
        assertEquals(AppHost.context().getPackageName(), sent.get(0).getPackage());
        assertEquals("4821", sent.get(0).getStringExtra("otp"));
    }

    @Test
    public void otherTextsAndIntentsWithoutExtrasSendNothing() {
        // A lower-case prefix, text without the expected prefix, and an intent with no extras all
        // send nothing.
        assertTrue(receive(sms("cfxdri code 4821")).isEmpty());
        assertTrue(receive(sms("Your code is 4821")).isEmpty());
        assertTrue(receive(new Intent("android.provider.Telephony.SMS_RECEIVED")).isEmpty());
    }
}
