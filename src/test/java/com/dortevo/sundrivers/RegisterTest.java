/*
 * Robolectric tests of the customer registration screen. Each test opens the screen with an intent
 * whose extras choose plain or social sign-up, fills the form, clicks register, and checks what
 * follows: the next started activity, toasts, the user row stored by DataHelper, or a request for
 * the SMS permission. The stub backend prepared in setUp supplies server answers, and one test
 * points the backend setting at an unreachable port to get a network failure. A nested
 * ContentProvider answers contact queries so the emergency-contact picker can be tested.
 */
package com.dortevo.sundrivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.TextView;

import com.dortevo.sundrivers.Activities.MainActivity;
import com.dortevo.sundrivers.Activities.RegisterActivity;
import com.dortevo.sundrivers.Activities.TermsAndConditionsActivity;
import com.dortevo.sundrivers.Activities.VerifyOTPActivity;
import com.dortevo.sundrivers.Database.DataHelper;
import com.dortevo.sundrivers.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.Loopback;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Before
    public void setUp() {
        // Called for its effect of preparing the backend; the returned handle is not needed here.
        AppHost.backend();
    }

    /**
     * Extras come as name, value pairs (extras[0] is a key, extras[1] its value, and so on); an
     * odd count throws on the last key.
     */
    private static RegisterActivity open(String... extras) {
        // referralCode defaults to empty, and a later pair can override it, as the social-login
        // test does.
        Intent intent = new Intent(AppHost.context(), RegisterActivity.class).putExtra("referralCode", "");
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // setup() takes the activity through create, start, resume and visible, so its views are
        // ready to fill.
        return Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
    }

    private static void fill(Activity screen, String firstName, String email, String mobile, boolean terms) {
        ((EditText) screen.findViewById(R.id.input_firstname)).setText(firstName);
        ((EditText) screen.findViewById(R.id.input_email)).setText(email);
        ((EditText) screen.findViewById(R.id.input_mobile)).setText(mobile);
        if (terms) {
            // performClick toggles the box, so ticking twice on the same screen unticks it again.
            screen.findViewById(R.id.termsCheckBox).performClick();
        }
    }

    @Test
    public void registeringStoresTheNewCustomerAndOpensHome() {
        RegisterActivity screen = open();
        fill(screen, "Meera", "meera@example.com", "9000000077", true);
        screen.findViewById(R.id.btn_register).performClick();

        // waitForStart returns the intent of the next activity started.
        assertEquals(MainActivity.class.getName(), AppHost.waitForStart().getComponent().getClassName());
        Cursor user = new DataHelper(screen).getUser();
        assertTrue(user.moveToFirst());
        // getUser columns: 1 id, 2 email, 3 password, 4 mobile, 5 first name, and 6, which begins
        // with the upper-cased first name.
        assertTrue(user.getString(1).startsWith("cust-"));
        assertEquals("meera@example.com", user.getString(2));
        assertEquals("9000000077", user.getString(4));
        assertEquals("Meera", user.getString(5));
        assertTrue(user.getString(6).startsWith("MEERA"));
        // Each account gets its own password, not the seed customer's fixed one.
        assertNotEquals("123", user.getString(3));
    }

    @Test
    public void aRegistrationAnsweredAfterTheScreenIsGoneStillStoresTheCustomer() {
        // Built by hand rather than through open() so the controller can destroy the screen while
        // the request is still outstanding.
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class,
                new Intent(AppHost.context(), RegisterActivity.class).putExtra("referralCode", "")).setup();
        fill(controller.get(), "Meera", "meera@example.com", "9000000077", true);
        controller.get().findViewById(R.id.btn_register).performClick();
        // The screen is destroyed before the backend's answer is handled.
        controller.pause().stop().destroy();

        assertEquals(MainActivity.class.getName(), AppHost.waitForStart().getComponent().getClassName());
        // Exactly one user is stored: the late answer is still handled, and only once.
        assertEquals(1, new DataHelper(AppHost.context()).getUserCount());
    }

    @Test
    public void missingFieldsUntickedTermsAndServerErrorsAreShown() {
        RegisterActivity screen = open();
        // An empty first name fails the local checks before any request is sent.
        fill(screen, "", "meera@example.com", "9000000077", true);
        screen.findViewById(R.id.btn_register).performClick();
        assertEquals("Please Provide the Required Fields", ShadowToast.getTextOfLatestToast());

        screen = open();
        // Unticked terms also fail locally.
        fill(screen, "Meera", "meera@example.com", "9000000077", false);
        screen.findViewById(R.id.btn_register).performClick();
        assertEquals("Please Provide the Required Fields", ShadowToast.getTextOfLatestToast());

        // Reset so waitForToast sees only the server's message.
        ShadowToast.reset();
        // Same screen, so ticking now leaves the box ticked; the blank mobile passes the local
        // checks, and the server's validation message is shown.
        fill(screen, "Meera", "meera@example.com", "", true);
        screen.findViewById(R.id.btn_register).performClick();
        assertEquals("The Customer instance is not valid: mobile can't be blank", AppHost.waitForToast());

        ShadowToast.reset();
        screen = open();
        fill(screen, "Asha", "asha@example.com", "9000000099", true);
        screen.findViewById(R.id.btn_register).performClick();
        // The backend refuses this user as existing, and no activity is started.
        assertEquals("User Already Exist", AppHost.waitForToast());
        assertNull(AppHost.nextStarted());
    }

    @Test
    public void socialLoginAsksForSmsPermissionThenRequestsTheOtp() {
        // Social-login extras: the flag's value equals its key, email and mobile come prefilled,
        // and referralCode overrides the empty default.
        RegisterActivity screen = open("GoogleLogin", "GoogleLogin", "email", "g@example.com", "MobileNo", "9000000055",
                "referralCode", "ASHA01");
        ((EditText) screen.findViewById(R.id.input_firstname)).setText("Gita");
        screen.findViewById(R.id.termsCheckBox).performClick();
        screen.findViewById(R.id.btn_register).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // Register first asks for RECEIVE_SMS.
        assertEquals(Manifest.permission.RECEIVE_SMS, asked.requestedPermissions[0]);

        // Denied for good: the screen says why instead of asking again.
        screen.onRequestPermissionsResult(123, new String[]{Manifest.permission.RECEIVE_SMS},
                new int[]{PackageManager.PERMISSION_DENIED});
        // assertSame shows that no new permission request was made.
        assertSame(asked, shadowOf(screen).getLastRequestedPermission());
        assertEquals("Sms Receive permission is necessary to read one time password!!!", ShadowToast.getTextOfLatestToast());

        // Drains the activities started so far, so the next waitForStart sees only what follows
        // the grant.
        while (AppHost.nextStarted() != null) {
            // the platform's permission request
        }
        // Grants the permission on the application before reporting success, so a later permission
        // check also passes.
        shadowOf((android.app.Application) AppHost.context()).grantPermissions(Manifest.permission.RECEIVE_SMS);
        screen.onRequestPermissionsResult(123, new String[]{Manifest.permission.RECEIVE_SMS},
                new int[]{PackageManager.PERMISSION_GRANTED});

        Intent verify = AppHost.waitForStart();
        assertEquals(VerifyOTPActivity.class.getName(), verify.getComponent().getClassName());
        // The OTP request succeeded: the verify screen receives a four-digit code along with the
        // form's details.
        assertTrue(verify.getStringExtra("otp").matches("\\d{4}"));
        assertEquals("9000000055", verify.getStringExtra("mobile"));
        assertEquals("Gita", verify.getStringExtra("firstName"));
        assertEquals("g@example.com", verify.getStringExtra("email"));
        assertEquals("ASHA01", verify.getStringExtra("referredByCode"));
    }

    @Test
    public void socialLoginNeedsTheTermsAndTheNetwork() {
        // Granted up front so the permission step does not interrupt the flow.
        shadowOf((android.app.Application) AppHost.context()).grantPermissions(Manifest.permission.RECEIVE_SMS);
        RegisterActivity screen = open("FacebookLogin", "FacebookLogin", "email", "f@example.com", "MobileNo", "9000000056");
        screen.findViewById(R.id.btn_register).performClick();
        // With the terms unticked, the click is refused before any request.
        assertEquals("Read and Accept our Terms & Conditions", ShadowToast.getTextOfLatestToast());

        // Saves the backend address so the finally block restores it for the rest of the test.
        String backend = System.getProperty(Loopback.SETTING);
        // Points requests at local port 1 so they fail with a connection error.
        System.setProperty(Loopback.SETTING, "http://127.0.0.1:1");
        try {
            // Ticks the terms box, and it stays ticked for the later click.
            screen.findViewById(R.id.termsCheckBox).performClick();
            ShadowToast.reset();
            screen.findViewById(R.id.btn_register).performClick();
            assertEquals("Network Error", AppHost.waitForToast());
        } finally {
            System.setProperty(Loopback.SETTING, backend);
        }

        // The server refuses to send a code: the screen says so and stays.
        ((EditText) screen.findViewById(R.id.input_mobile)).setText("12345");
        ShadowToast.reset();
        screen.findViewById(R.id.btn_register).performClick();
        assertEquals("Error Occurred.", AppHost.waitForToast());
        // No activity is started after the refusal.
        assertNull(AppHost.nextStarted());
    }

    /** The phone's contacts, as the contacts picker's answer points at them. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every query returns one row with one phone-number column, so any picked contact
            // resolves to this number.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            cursor.addRow(new Object[]{"9000000123"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The other operations answer null or zero.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void pickedContactBecomesTheEmergencyContactAndTermsOpen() {
        // Registers the provider under the contacts authority so the screen's query on the picked
        // URI reaches it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        RegisterActivity screen = open();
        screen.findViewById(R.id.input_emergencyContact).performClick();
        // Tapping the emergency-contact field starts a pick that expects a result.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The id 7 is arbitrary because query ignores the URI.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "7")));
        assertEquals("9000000123", ((TextView) screen.findViewById(R.id.input_emergencyContact)).getText().toString());

        screen.findViewById(R.id.readTermsTxtView).performClick();
        // Tapping the terms text opens the terms screen.
        assertEquals(TermsAndConditionsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
