/*
 * Covers driver sign-up under Robolectric: the personal step, the SMS code screen, the vehicle
 * step, the final login, and the field-by-field validation of both forms. setUp provides the
 * platform pieces the screens rely on. The Media provider stands in for the media store, with each
 * row backed by a file. A camera activity is registered to resolve the image-capture intent.
 * External storage points at one temporary folder. The helpers chain in order: personal fills the
 * first screen, verified submits it and types the code read from Backend.sms, and logIn signs in
 * afterwards. Results are checked in views, toasts, the "sharedpref" preferences and the backend's
 * drivers array.
 */
package com.talsato;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.google.gson.JsonObject;
import com.talsato.activities.LoginActivity;
import com.talsato.activities.Registration_page;
import com.talsato.activities.VehicleDetailAddActivity;
import com.talsato.activities.VerifyOTPActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /** A 16x16 PNG, the picture the gallery and the camera hand over. */
    static final byte[] PICTURE = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR4nGOQizpBEmIY1TCqYfhqAAB1t0AQ8w5IqQAAAABJRU5ErkJggg==");

    /**
     * Created once when the class loads and shared by every test; io turns a failure to create it
     * into an AssertionError.
     */
    static final Path STORAGE = io(() -> Files.createTempDirectory("storage"));
    /**
     * VEHICLE, VEHICLE_KEYS and VEHICLE_VALUES are parallel by index. Field i is typed with value
     * i, and the backend is expected to store that value under key i. Their order follows the
     * vehicle screen's checks, which also test the photo between the plate number and the owner
     * name.
     */
    static final int[] VEHICLE = {R.id.vehicle_brand, R.id.vehicle_model, R.id.vehicle_year, R.id.vehicle_serial_number,
            R.id.driver_licence_number, R.id.expire_driver_licence_number, R.id.vehicle_plat_number, R.id.vehicle_owner_name,
            R.id.vehicle_concesion_number};
    static final String[] VEHICLE_KEYS = {"brand", "model", "year", "vehicle_no", "license", "expire_date", "num_plate",
            "vehicle_owner", "consession_num"};
    static final String[] VEHICLE_VALUES = {"Toyota", "Prius", "2019", "SN-77", "DL-4411", "2030-01-31", "NJ 1234", "Nora Diaz", "C-9"};

    /** The phone's media store: each row a file, named in its _data column, that streams read and write. */
    public static class Media extends ContentProvider {
        /**
         * Row ids come from rows.size() + 1, so the first insert gets 1 and the second 2. Since
         * delete removes nothing, ids never repeat within one provider instance.
         */
        final Map<Long, File> rows = new HashMap<>();
        @Override public boolean onCreate() { return true; }
        /**
         * The file lives in the cache directory, named by the DATA value if given, else
         * "IMG_<id>.jpg". Stream suppliers are registered for the row's URI, so the resolver's
         * openOutputStream and openInputStream write and read that file.
         */
        @Override public Uri insert(Uri uri, ContentValues v) {
            long id = rows.size() + 1;
            File f = new File(getContext().getCacheDir(), v.containsKey(MediaStore.Images.Media.DATA)
                    ? v.getAsString(MediaStore.Images.Media.DATA) : "IMG_" + id + ".jpg");
            rows.put(id, f);
            Uri row = ContentUris.withAppendedId(uri, id);
            shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(row, () -> io(() -> new FileOutputStream(f)));
            shadowOf(getContext().getContentResolver()).registerInputStreamSupplier(row, () -> io(() -> new FileInputStream(f)));
            return row;
        }
        /**
         * Ignores projection, selection and order and returns one row holding the file path for
         * the URI's id. An id never inserted fails on the null lookup.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{rows.get(ContentUris.parseId(uri)).getPath()});
            return c;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 1; }
    }

    @Before
    public void setUp() {
        Phone.setUp();
        // Registers Media under the media store's authority, so media content URIs resolve to it.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // Gives the image-capture intent a resolvable activity, so a lookup for a camera app finds
        // one.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // one external storage for the whole run (the file provider keeps its roots), the public folders inside it as on a phone
        ShadowEnvironment.setExternalStorageDirectory(STORAGE);
        // Public folders resolve to the same temporary directory as external storage itself.
        ShadowEnvironment.setExternalStoragePublicDirectory(STORAGE);
    }

    /**
     * Rethrows any exception as an AssertionError, so I/O can run inside lambdas and static
     * initializers and still fail the test.
     */
    static <T> T io(Callable<T> c) {
        try {
            return c.call();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Reads through the application's resources, so under the "es" qualifier it returns the
     * Spanish text.
     */
    static String s(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static CharSequence error(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getError();
    }

    /**
     * Idling the main looper after the click lets work the click posted run before the next
     * assertion.
     */
    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A picture the gallery holds under the given file name. */
    static Uri picture(String name) throws IOException {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DATA, name);
        Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        try (OutputStream o = cr.openOutputStream(uri)) {
            o.write(PICTURE);
        }
        return uri;
    }

    /** Taps the photo field, chooses the gallery (1) or the camera (0) and hands the screen the result. */
    static void photo(Activity a, int opener, int which, String name) throws IOException {
        click(a, opener);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        Intent sent = shadowOf(a).getNextStartedActivity();
        Intent result = new Intent();
        if (which == 1) {
            result.setData(picture(name));
        } else {
            // The path part of the output URI is used directly as a file path.
            Uri out = sent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (FileOutputStream o = new FileOutputStream(out.getPath())) {
                o.write(PICTURE);
            }
        }
        shadowOf(a).receiveResult(sent, Activity.RESULT_OK, result);
        ShadowLooper.idleMainLooper();
    }

    /**
     * The date field reacts to a touch, not a click, so a down and an up event are dispatched to
     * open the DatePickerDialog. month is zero-based, as DatePicker takes it: month 4 shows as 5
     * in the field.
     */
    static void birthDate(Activity a, int year, int month, int day) {
        View dob = a.findViewById(R.id.dob_edit);
        long t = SystemClock.uptimeMillis();
        // Both events carry the same timestamp and position (1, 1) inside the view.
        dob.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        dob.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(year, month, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Chooses a region in the country code picker, as its list offers them. */
    static void country(Activity a, int ccp, String region) {
        // Stops at the first item containing the bracketed region and fails the test if none
        // matches.
        click(a, ccp);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(d).getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i].toString().contains("(" + region + ")")) {
                shadowOf(d).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError("no region " + region);
    }

    /**
     * Depth-first: children are searched before the view itself, and the first Button found wins;
     * null if the tree has none.
     */
    static Button button(View v) {
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            Button b = button(((ViewGroup) v).getChildAt(i));
            if (b != null) return b;
        }
        return v instanceof Button ? (Button) v : null;
    }

    /** Fills the personal step (gallery photo, picked birth date, male) with a US mobile number. */
    static Registration_page personal(String mobile) throws IOException {
        // The gallery photo is picked first, while the screen is still otherwise empty.
        Registration_page reg = Phone.open(Registration_page.class);
        photo(reg, R.id.reg_edit_profile, 1, "me.jpg");
        type(reg, R.id.edt_name, "Nora Diaz");
        country(reg, R.id.ccp_getFullNumber, "US");
        type(reg, R.id.contact, mobile);
        type(reg, R.id.email, "nora@example.com");
        type(reg, R.id.r_password, "secret7");
        type(reg, R.id.addresss, "4 Elm Road");
        type(reg, R.id.addresss_city, "Trenton");
        type(reg, R.id.addresss_state, "NJ");
        type(reg, R.id.addresss_country, "USA");
        click(reg, R.id.male);
        birthDate(reg, 1990, 4, 17);
        return reg;
    }

    /** The code in the last SMS the backend sent. */
    static String smsCode(String to) {
        String sms = Backend.sms.get(Backend.sms.size() - 1);
        assertTrue(sms, sms.matches("\\" + to + ": Your verification code is \\d{6}"));
        return sms.substring(sms.length() - 6);
    }

    /** Next on the personal step: the code goes out by SMS, and typed on the code screen it opens the vehicle step. */
    static Activity verified(Registration_page reg, String to) {
        click(reg, R.id.register);
        Phone.waitFor(reg::isFinishing);
        Activity otp = Phone.next(reg);
        type(otp, R.id.edtxt_otp, smsCode(to));
        click(otp, R.id.btn_verify_otp);
        return Phone.next(otp);
    }

    /** Logs in on the login screen with a US mobile number; answers whether the driver got in. */
    static boolean logIn(Activity login, String mobile, String password) {
        country(login, R.id.ccp_login, "US");
        type(login, R.id.username, mobile);
        type(login, R.id.password, password);
        click(login, R.id.btn_login);
        // The latest dialog after the click is taken as the login's wait dialog; success is judged
        // only once it has closed.
        Dialog wait = ShadowDialog.getLatestDialog();
        Phone.waitFor(() -> !wait.isShowing());
        return !login.getSharedPreferences("Report", Context.MODE_PRIVATE).getString("driver_id", "").isEmpty();
    }

    @Test
    public void newDriverSignsUpInTwoStepsAndLogsIn() throws IOException {
        Registration_page reg = personal("2015550199");
        // The date field shows day-month-year without zero padding and with a one-based month.
        assertEquals("17-5-1990", ((EditText) reg.findViewById(R.id.dob_edit)).getText().toString());
        click(reg, R.id.register);
        Phone.waitFor(reg::isFinishing);
        Activity otp = Phone.next(reg);
        assertTrue(otp instanceof VerifyOTPActivity);
        assertTrue(Phone.texts(otp.getWindow().getDecorView()).contains("+12015550199"));
        String first = smsCode("+12015550199");

        click(otp, R.id.btn_verify_otp);
        assertEquals(s(R.string.enter_verification_code), String.valueOf(error(otp, R.id.edtxt_otp)));
        // Types a code that cannot be the sent one: 654321 if the sent code happens to be 123456,
        // otherwise 123456.
        type(otp, R.id.edtxt_otp, "123456".equals(first) ? "654321" : "123456");
        click(otp, R.id.btn_verify_otp);
        assertEquals(s(R.string.invalide_verification_code), String.valueOf(error(otp, R.id.edtxt_otp)));

        // Resending adds a second SMS. If its code differs, the first code must now be rejected,
        // so only the newest code opens the vehicle step.
        click(otp, R.id.txt_resend_otp);
        Phone.waitFor(() -> s(R.string.code_sent_onmobile).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, Backend.sms.size());
        String code = smsCode("+12015550199");
        if (!code.equals(first)) {
            type(otp, R.id.edtxt_otp, first);
            click(otp, R.id.btn_verify_otp);
            assertEquals(s(R.string.invalide_verification_code), String.valueOf(error(otp, R.id.edtxt_otp)));
        }
        type(otp, R.id.edtxt_otp, code);
        click(otp, R.id.btn_verify_otp);
        Activity veh = Phone.next(otp);
        assertTrue(veh instanceof VehicleDetailAddActivity);
        for (int i = 0; i < VEHICLE.length; i++) {
            type(veh, VEHICLE[i], VEHICLE_VALUES[i]);
        }
        photo(veh, R.id.vehicle_image, 1, "car.jpg");
        assertEquals("car.jpg", ((EditText) veh.findViewById(R.id.vehicle_image)).getText().toString());
        click(veh, R.id.register_btn_final);
        Phone.waitFor(() -> Phone.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(s(R.string.register_complete)));

        // The new driver is index 1, after the seeded driver at index 0. The two photos arrive as
        // file names with a numeric prefix before the chosen name.
        JsonObject d = Backend.data.getAsJsonArray("drivers").get(1).getAsJsonObject();
        String[] sent = {"name", "Nora Diaz", "contact", "+12015550199", "email", "nora@example.com", "password", "secret7",
                "address", "4 Elm Road", "city", "Trenton", "state", "NJ", "country", "USA", "gender", "Male", "dob", "17-5-1990",
                "photo", "1_me.jpg", "vehicle_photo", "2_car.jpg"};
        for (int i = 0; i < sent.length; i += 2) {
            assertEquals(sent[i + 1], d.get(sent[i]).getAsString());
        }
        for (int i = 0; i < VEHICLE.length; i++) {
            assertEquals(VEHICLE_VALUES[i], d.get(VEHICLE_KEYS[i]).getAsString());
        }
        // Completing registration leaves no full number behind in the sign-up preferences.
        assertEquals("", veh.getSharedPreferences("sharedpref", Context.MODE_PRIVATE).getString("driverfullnumber", ""));

        // The completion dialog's only button leads to the login screen, where the new driver logs
        // in as id "2".
        button(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performClick();
        Activity login = Phone.next(veh);
        assertTrue(login instanceof LoginActivity);
        assertTrue(logIn(login, "2015550199", "secret7"));
        assertEquals("2", login.getSharedPreferences("Report", Context.MODE_PRIVATE).getString("driver_id", ""));
    }

    @Test
    public void personalStepNamesTheFirstMissingFieldAndTakesACameraPhoto() throws IOException {
        Registration_page reg = Phone.open(Registration_page.class);
        // field, value and message are parallel arrays. Email appears twice, first missing and
        // then malformed, and the password twice, first missing and then too short. Each click
        // must report the entry at i, and typing value i moves the next click on to the following
        // check.
        int[] field = {R.id.edt_name, R.id.contact, R.id.email, R.id.email, R.id.r_password, R.id.r_password,
                R.id.addresss, R.id.addresss_city, R.id.addresss_state, R.id.addresss_country};
        String[] value = {"Nora Diaz", "12345", "nora@example", "nora@example.com", "abc", "secret7", "4 Elm Road", "Trenton", "NJ", "USA"};
        int[] message = {R.string.enter_name, R.string.enter_mobile, R.string.enter_email, R.string.invalid_email, R.string.enter_password,
                R.string.password_length, R.string.enter_address, R.string.enter_city, R.string.enter_state, R.string.enter_country};
        for (int i = 0; i < field.length; i++) {
            click(reg, R.id.register);
            // A malformed email is reported as a toast rather than as an error on the field.
            if (message[i] == R.string.invalid_email) {
                assertEquals(s(message[i]), ShadowToast.getTextOfLatestToast());
            } else {
                assertEquals(s(message[i]), String.valueOf(error(reg, field[i])));
            }
            type(reg, field[i], value[i]);
        }
        // After the text fields come gender, then birth date, then the profile photo.
        click(reg, R.id.register);
        assertEquals(s(R.string.select_gender), ShadowToast.getTextOfLatestToast());
        click(reg, R.id.female);
        click(reg, R.id.register);
        assertEquals(s(R.string.select_dob), String.valueOf(error(reg, R.id.dob_edit)));
        birthDate(reg, 1988, 0, 2);
        click(reg, R.id.register);
        assertEquals(s(R.string.select_image), ShadowToast.getTextOfLatestToast());

        // without the storage permission the camera's photo is left aside and the permission asked for
        photo(reg, R.id.reg_edit_profile, 0, null);
        // The first permission in the last request must be read access to external storage.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(reg).getLastRequestedPermission().requestedPermissions[0]);
        // Clears the camera intent still queued and the old toast. The next assertions then see
        // only what follows the second photo attempt.
        shadowOf(reg).clearNextStartedActivities();
        ShadowToast.reset();
        click(reg, R.id.register);
        assertEquals(s(R.string.select_image), ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        photo(reg, R.id.reg_edit_profile, 0, null);

        // Five digits is now the only fault, so the mobile error appears and no screen is started;
        // eighteen digits fails the same way.
        click(reg, R.id.register);
        assertEquals(s(R.string.InvalidMobile), String.valueOf(error(reg, R.id.contact)));
        assertNull(shadowOf(reg).getNextStartedActivity());
        type(reg, R.id.contact, "987654321098765432");
        click(reg, R.id.register);
        assertEquals(s(R.string.InvalidMobile), String.valueOf(error(reg, R.id.contact)));
        type(reg, R.id.contact, "9876543210");
        click(reg, R.id.register);
        // With the picker left untouched, the stored full number carries +91 before the ten typed
        // digits.
        SharedPreferences sp = reg.getSharedPreferences("sharedpref", Context.MODE_PRIVATE);
        assertEquals("+919876543210", sp.getString("driverfullnumber", ""));
        // Month 0 of the picker is stored as 1.
        assertEquals("2-1-1988", sp.getString("driverdob", ""));
        assertEquals("Female", sp.getString("drivergender", ""));
        // The image name follows IMG_, eight digits, underscore, six digits, ".jpg". The base64
        // payload must start with bytes FF D8, the JPEG start-of-image marker.
        assertTrue(sp.getString("imagename", "").matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        byte[] jpeg = Base64.getMimeDecoder().decode(sp.getString("base64string", ""));
        assertTrue(jpeg.length > 2 && jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);
        Phone.waitFor(reg::isFinishing);
        assertTrue(Phone.next(reg) instanceof VerifyOTPActivity);
    }

    @Test
    public void cameraPhotoOutlivesTheScreensRecreation() throws IOException {
        // Grants storage read up front, since without it the camera photo is not used.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        int[] opener = {R.id.reg_edit_profile, R.id.vehicle_image};
        ActivityController<?>[] screens = {Robolectric.buildActivity(Registration_page.class).setup(),
                Robolectric.buildActivity(VehicleDetailAddActivity.class).setup()};
        for (int i = 0; i < 2; i++) {
            Activity a = (Activity) screens[i].get();
            click(a, opener[i]);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            Intent sent = shadowOf(a).getNextStartedActivity();
            // The picture is written to the camera's output file before the screen is recreated,
            // as if the camera had saved it while open.
            Files.write(new File(((Uri) sent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), PICTURE);
            screens[i].recreate(); // while the camera is open
            // The result goes to the recreated instance, which must still find the photo the old
            // instance asked for.
            shadowOf((Activity) screens[i].get()).receiveResult(sent, Activity.RESULT_OK, new Intent());
            ShadowLooper.idleMainLooper();
        }
        Activity reg = (Activity) screens[0].get();
        Drawable.ConstantState icon = reg.getDrawable(R.drawable.icon_user_profile).getConstantState();
        // The profile image must no longer be the default user icon, compared by drawable constant
        // state.
        assertNotEquals(icon, ((ImageView) reg.findViewById(R.id.profile_image_reg)).getDrawable().getConstantState());
        assertTrue(((EditText) ((Activity) screens[1].get()).findViewById(R.id.vehicle_image)).getText().toString().startsWith("IMG_"));
    }

    @Test
    public void nextArrowOpensVehicleStepAndAccountLinkOpensLogin() {
        Registration_page reg = Phone.open(Registration_page.class);
        click(reg, R.id.next_btn_img);
        assertEquals(VehicleDetailAddActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
        reg = Phone.open(Registration_page.class);
        click(reg, R.id.already_account);
        assertEquals(LoginActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "es")
    public void spanishGenderComesBackCheckedFromTheVehicleStep() throws IOException {
        Registration_page reg = personal("2015550199");
        Activity veh = verified(reg, "+12015550199");
        // Under Spanish resources the stored gender is the localized label, and going back from
        // the vehicle step must still tick male.
        assertEquals("Masculino", reg.getSharedPreferences("sharedpref", Context.MODE_PRIVATE).getString("drivergender", ""));
        click(veh, R.id.back_btn_img);
        Activity again = Phone.next(veh);
        assertEquals("Nora Diaz", ((EditText) again.findViewById(R.id.edt_name)).getText().toString());
        assertTrue(((RadioButton) again.findViewById(R.id.male)).isChecked());
        assertFalse(((RadioButton) again.findViewById(R.id.female)).isChecked());
    }

    @Test
    public void vehicleStepNamesTheFirstMissingFieldAndRefusesAKnownPhone() throws IOException {
        // The mobile already belongs to the seeded driver, so the filled vehicle step must be
        // refused.
        Activity veh = verified(personal("2015550123"), "+12015550123");
        int[] message = {R.string.enter_brand, R.string.enter_model, R.string.enter_year, R.string.enter_serial_number,
                R.string.enter_license_number, R.string.license_expire_date, R.string.enter_plat_number, R.string.vehicle_image,
                R.string.enter_owner_name, R.string.concesion_number};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // f indexes VEHICLE separately from i, because the photo check in message has no entry in
        // VEHICLE.
        for (int i = 0, f = 0; i < message.length; i++) {
            click(veh, R.id.register_btn_final);
            assertEquals(s(message[i]), ShadowToast.getTextOfLatestToast());
            if (message[i] == R.string.vehicle_image) {
                photo(veh, R.id.vehicle_image, 0, null);
                assertTrue(((EditText) veh.findViewById(R.id.vehicle_image)).getText().toString().startsWith("IMG_"));
            } else {
                type(veh, VEHICLE[f], VEHICLE_VALUES[f++]);
            }
        }
        // Clears the last validation toast, so the wait below cannot match an older message.
        ShadowToast.reset();
        click(veh, R.id.register_btn_final);
        Phone.waitFor(() -> s(R.string.already_register).equals(ShadowToast.getTextOfLatestToast()));
        // The refused sign-up adds no driver, and the stored full number is kept.
        assertEquals(1, Backend.data.getAsJsonArray("drivers").size());
        assertEquals("+12015550123", veh.getSharedPreferences("sharedpref", Context.MODE_PRIVATE).getString("driverfullnumber", ""));
    }
}
