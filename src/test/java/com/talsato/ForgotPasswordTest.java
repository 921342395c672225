/*
 * Covers the forgot-password flow: an email asks for a verification code, the code arrives by SMS
 * and mail, it is entered in a dialog, and a new password replaces the old one. Helpers from
 * SignUpTest type into fields, click views, read field errors and log in. Backend.sms and
 * SmtpSink.messages collect what was sent, and tests read the code from them after Phone.waitFor.
 * Removing drivers from Backend.data makes driver look-ups fail, which brings up the app's failure
 * messages.
 */
package com.talsato;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.talsato.SpotsDialogLibrary.SpotsDialog;
import com.talsato.activities.ForgotPasswordActivity;
import com.talsato.activities.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.SmtpSink;

import static com.talsato.SignUpTest.click;
import static com.talsato.SignUpTest.error;
import static com.talsato.SignUpTest.logIn;
import static com.talsato.SignUpTest.s;
import static com.talsato.SignUpTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    @Before
    public void setUp() {
        // The backend is reset before each test, and unlike the drawer tests no driver is signed
        // in.
        Phone.setUp();
    }

    /** Asks for a code for the email; answers the code the SMS outbox got. */
    static String askCode(Activity forgot, String email) {
        type(forgot, R.id.etxt_email_forgot_password, email);
        click(forgot, R.id.txtv_submit_otp);
        // The wait needs both the SMS and the code dialog, since the dialog appears only after the
        // request is answered.
        Phone.waitFor(() -> !Backend.sms.isEmpty() && ShadowDialog.getLatestDialog().findViewById(R.id.edt_otp) != null);
        String sms = Backend.sms.get(0);
        assertTrue(sms, sms.startsWith("+12015550123: Your verification code is "));
        // The code is the last space-separated token: for a message ending "code is 482913",
        // lastIndexOf(' ') falls just before 482913, and +1 returns it.
        return sms.substring(sms.lastIndexOf(' ') + 1);
    }

    static void enterCode(Dialog d, String code) {
        ((EditText) d.findViewById(R.id.edt_otp)).setText(code);
        // With an empty code the field gets an error; with a wrong one a toast appears and the
        // dialog stays open.
        d.findViewById(R.id.btnVerify).performClick();
    }

    @Test
    public void codeByMailAndSmsLetsTheDriverSetANewPassword() {
        Activity login = Phone.open(LoginActivity.class);
        click(login, R.id.txt_forgot);
        Activity forgot = Phone.next(login);
        String code = askCode(forgot, "driver@example.com");
        Phone.waitFor(() -> !SmtpSink.messages.isEmpty());
        String mail = SmtpSink.messages.get(0);
        // The mail must carry the SMS code followed by a space, so a longer number that merely
        // begins with the code fails.
        assertTrue(mail, mail.contains("To: driver@example.com") && mail.contains(s(R.string.sent_otp) + code + " "));
        Dialog d = ShadowDialog.getLatestDialog();
        // The dialog must name both the email and the phone number the code went to.
        String named = ((TextView) d.findViewById(R.id.txt_sendemail)).getText().toString();
        assertTrue(named, named.contains("driver@example.com") && named.contains("+12015550123"));

        enterCode(d, code);
        // A correct code closes the dialog and shows the reset-password layout.
        assertFalse(d.isShowing());
        assertEquals(View.VISIBLE, forgot.findViewById(R.id.lay_reset_pass).getVisibility());
        type(forgot, R.id.etxt_set_password, "fresh99");
        type(forgot, R.id.etxt_re_password, "fresh99");
        forgot.findViewById(R.id.txtv_reset_password).performClick();
        // A spinner dialog shows while the reset is sent, and it must be gone once the
        // confirmation dialog with txt_reset_pass appears.
        Dialog spots = ShadowDialog.getLatestDialog();
        assertTrue(spots instanceof SpotsDialog && spots.isShowing());
        Phone.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txt_reset_pass) != null);
        assertFalse(spots.isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_reset_pass).performClick();

        Activity again = Phone.next(forgot);
        assertTrue(again instanceof LoginActivity);
        // Back on a new login screen, the old password must fail and only the new one work.
        assertFalse(logIn(again, "2015550123", "demo123"));
        assertTrue(logIn(again, "2015550123", "fresh99"));
    }

    @Test
    public void wrongEmailsCodesAndPasswordPairsAreRefused() {
        Activity forgot = Phone.open(ForgotPasswordActivity.class);
        click(forgot, R.id.txtv_submit_otp);
        // An empty email is reported as a field error, while a malformed one gets a toast.
        assertEquals(s(R.string.enter_email), String.valueOf(error(forgot, R.id.etxt_email_forgot_password)));
        type(forgot, R.id.etxt_email_forgot_password, "driver@example");
        click(forgot, R.id.txtv_submit_otp);
        assertEquals(s(R.string.enter_valid_email), ShadowToast.getTextOfLatestToast());
        type(forgot, R.id.etxt_email_forgot_password, "nobody@example.com");
        click(forgot, R.id.txtv_submit_otp);
        // An unregistered address gets a toast, and no SMS may be sent.
        Phone.waitFor(() -> (s(R.string.email_not_registered) + " in Faxi Taxi").equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Backend.sms.isEmpty());

        String code = askCode(forgot, "driver@example.com");
        Dialog d = ShadowDialog.getLatestDialog();
        enterCode(d, "");
        assertEquals(s(R.string.enter_code), String.valueOf(((EditText) d.findViewById(R.id.edt_otp)).getError()));
        enterCode(d, "000000");
        assertEquals(s(R.string.verifiaction_code_invalid), ShadowToast.getTextOfLatestToast());
        // A wrong code keeps the dialog open, so the correct code can still be entered next.
        assertTrue(d.isShowing());
        enterCode(d, code);

        // Each click meets the fields as the previous step left them: both empty, then the first
        // filled, then a mismatch. null means nothing is typed after the last check.
        int[] field = {R.id.etxt_set_password, R.id.etxt_re_password, R.id.etxt_re_password};
        String[] value = {"fresh99", "fresh98", null};
        int[] message = {R.string.set_new_password, R.string.enter_new_pass, R.string.pass_not_match};
        for (int i = 0; i < field.length; i++) {
            click(forgot, R.id.txtv_reset_password);
            assertEquals(s(message[i]), String.valueOf(error(forgot, field[i])));
            if (value[i] != null) {
                type(forgot, field[i], value[i]);
            }
        }
        // After every refusal, the stored password must be unchanged.
        assertEquals("demo123", Backend.data.getAsJsonArray("drivers").get(0).getAsJsonObject().get("password").getAsString());
    }

    @Test
    public void aFailedRequestEndsTheWaitWithAMessage() {
        Activity forgot = Phone.open(ForgotPasswordActivity.class);
        // The removed element is kept so the second half can restore it.
        JsonElement drivers = Backend.data.remove("drivers"); // the server fails on any driver look-up
        type(forgot, R.id.etxt_email_forgot_password, "driver@example.com");
        click(forgot, R.id.txtv_submit_otp);
        Dialog wait = ShadowDialog.getLatestDialog();
        // The wait dialog must still close on failure, followed by the connection toast.
        Phone.waitFor(() -> !wait.isShowing());
        assertEquals(s(R.string.check_internet), ShadowToast.getTextOfLatestToast());

        Backend.data.add("drivers", drivers);
        String code = askCode(forgot, "driver@example.com");
        enterCode(ShadowDialog.getLatestDialog(), code);
        type(forgot, R.id.etxt_set_password, "fresh99");
        type(forgot, R.id.etxt_re_password, "fresh99");
        // Removing drivers again after the code is accepted makes only the password update fail,
        // which gives updation_failed.
        Backend.data.remove("drivers");
        click(forgot, R.id.txtv_reset_password);
        Dialog spots = ShadowDialog.getLatestDialog();
        Phone.waitFor(() -> !spots.isShowing());
        assertEquals(s(R.string.updation_failed), ShadowToast.getTextOfLatestToast());
    }
}
