/*
 * Robolectric tests that drive the account screens (help, documents, settings, about, terms) and
 * the ride request and active bookings fragments against Backend, whose JSON data the tests both
 * read and edit. Each test signs the demo driver in by writing the "Report" preferences. It then
 * opens a screen through the drawer's account menu or directly with Phone.open, acts on the views,
 * and waits with Phone.waitFor until the asynchronous work shows. Results are checked on screen,
 * in toasts and dialogs, in Backend.data and in the preferences. Removing or changing entries of
 * Backend.data is how tests make the server refuse or fail.
 */
package com.talsato;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talsato.activities.CancelRide;
import com.talsato.activities.Drawer_Activity;
import com.talsato.fragments.AboutUS;
import com.talsato.fragments.ActiveBookingsFragment;
import com.talsato.fragments.Document_fragment;
import com.talsato.fragments.Help_fragment;
import com.talsato.fragments.Notification_fragment;
import com.talsato.fragments.Setting_fragment;
import com.talsato.fragments.TermsNConditiond_fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ContentHandler;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Both shadows replace framework classes for every test here. Native graphics mode makes bitmaps
 * really encode and decode, so a picture's width survives the trip through upload and download.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {Phone.Geocoding.class, AccountScreensTest.Gallery.class})
public class AccountScreensTest {

    /** The phone's media store: the picture behind a Uri, decoded (Robolectric's own answers a blank 100x100 one). */
    @Implements(MediaStore.Images.Media.class)
    public static class Gallery {
        /**
         * Decodes the stream the test registered for the Uri, so the app gets the picked picture's
         * real width. The try-with-resources closes that stream afterwards.
         */
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    @Before
    public void setUp() {
        Phone.setUp();
        // A content handler factory can be set only once per JVM; a second call throws an Error,
        // which is caught below.
        try {
            // as on the phone, URL.getContent() hands an image over as its stream
            URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
                @Override
                public Object getContent(URLConnection c) throws IOException {
                    return c.getInputStream();
                }
            });
        } catch (Error alreadySet) {
            // set by an earlier test in this JVM
        }
    }

    // The same preferences file the screens read the signed-in driver from.
    private static SharedPreferences report() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Report", Context.MODE_PRIVATE);
    }

    // The first driver record; the tests read its stored fields after each update.
    private static JsonObject driver() {
        return Backend.data.getAsJsonArray("drivers").get(0).getAsJsonObject();
    }

    /** The demo driver signed in, with the profile the sign-in keeps. */
    private static void signedIn() {
        // commit() writes synchronously, so the values are there before any screen opens.
        // driver_image points at driver1.png, which the settings test expects to load 16 pixels
        // wide.
        report().edit().putString("driver_id", "1").putString("driver_name", "Demo Driver")
                .putString("driver_email", "driver@example.com").putString("driver_contact", "+12015550123")
                .putString("driver_password", "demo123").putString("driver_address", "12 Main Street")
                .putString("driver_image", Backend.root() + "uploads/driver1.png")
                .putString("driver_vehicle_no", "NJ 4821").commit();
    }

    /** Home, drawer item "account", then the given row of the Account screen. */
    private static Activity account(int row) {
        Drawer_Activity home = Phone.open(Drawer_Activity.class);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.account, 0);
        // Runs the work posted by the menu action, so the account rows are in place before one is
        // clicked.
        ShadowLooper.idleMainLooper();
        // Each call removes one started activity from the queue; the empty loop throws away
        // everything started so far, so Phone.next below sees only what the row click starts.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the home's own requests (location permission)
        }
        home.findViewById(row).performClick();
        return Phone.next(home);
    }

    private static void clickItem(int position) {
        // The picture dialogs may be support or framework AlertDialogs, so both kinds are handled
        // when fetching the list.
        Dialog d = ShadowDialog.getLatestDialog();
        ListView list = d instanceof android.support.v7.app.AlertDialog
                ? ((android.support.v7.app.AlertDialog) d).getListView() : ((android.app.AlertDialog) d).getListView();
        // In the picture dialogs, position 0 leads to the camera, 1 to the gallery chooser, and 2
        // closes the dialog without starting anything, as the document test shows.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Lets the click handler's posted work run before the test goes on.
        ShadowLooper.idleMainLooper();
    }

    private static byte[] png(int size) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank square PNG; its width is the marker the tests follow through the upload.
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The gallery hands back a content Uri of an image, as the picker would. */
    private static void pickFromGallery(Activity screen, String name, int size) {
        // The app starts a chooser that wraps the ACTION_GET_CONTENT pick intent.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri uri = Uri.parse("content://media/external/images/media/" + name);
        // Registering the PNG under this Uri is what lets the Gallery shadow decode it when the
        // app asks.
        shadowOf(screen.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png(size)));
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** The camera hands back its thumbnail in the "data" extra. */
    private static void takePhoto(Activity screen, int size) {
        Intent capture = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The result is delivered to the screen as if the camera returned a thumbnail of the given
        // size.
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void helpSendsTheMessageAndHomeOpens() {
        signedIn();
        Activity help = account(R.id.linearLayout_help);
        assertTrue(help instanceof Help_fragment);
        // Both the cancel and the emergency buttons send the typed text; the backend appends each
        // message to "help" in order.
        type(help, R.id.ride_status, "Flat tyre on Broad Street");
        help.findViewById(R.id.cancel).performClick();
        Phone.waitFor(help::isFinishing);
        // Once the message is sent, the screen finishes and opens the home.
        assertTrue(Phone.next(help) instanceof Drawer_Activity);
        assertEquals("Flat tyre on Broad Street", Backend.data.getAsJsonArray("help").get(0).getAsJsonObject().get("message").getAsString());

        // The second send opens the help screen directly; its message is expected at index 1.
        help = Phone.open(Help_fragment.class);
        type(help, R.id.ride_status, "Emergency");
        help.findViewById(R.id.emergency).performClick();
        Phone.waitFor(help::isFinishing);
        assertEquals("Emergency", Backend.data.getAsJsonArray("help").get(1).getAsJsonObject().get("message").getAsString());
    }

    @Test
    public void helpThatCannotBeSentSaysSo() {
        signedIn();
        Backend.data.remove("help"); // the server fails on the message
        Help_fragment help = Phone.open(Help_fragment.class);
        type(help, R.id.ride_status, "Flat tyre");
        help.findViewById(R.id.cancel).performClick();
        // Waits until the network_error toast appears.
        Phone.waitFor(() -> help.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
        // After the failure no dialog stays up and the help screen stays open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing() || help.isFinishing());
    }

    /** The size of an image the backend keeps, as the app would fetch it. */
    private static int uploaded(String name) {
        // The width is used as an identity: each picture in a test has its own size, so the width
        // shows which one the backend stored.
        try (InputStream in = new URL(Backend.root() + "uploads/" + name).openStream()) {
            return BitmapFactory.decodeStream(in).getWidth();
        } catch (IOException e) {
            // Turns an I/O failure into a test failure, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    private static String field(String key) {
        return driver().get(key).getAsString();
    }

    @Test
    public void documentsFromCameraAndGalleryAreUploaded() {
        signedIn();
        Activity docs = account(R.id.linearLayout_document);
        assertTrue(docs instanceof Document_fragment);
        // Opening the picture dialog and choosing position 2 only closes it; the checks below
        // confirm nothing was started.
        docs.findViewById(R.id.license_front).performClick();
        clickItem(2);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(docs).getNextStartedActivity());
        docs.findViewById(R.id.license_front).performClick();
        clickItem(0);
        // Sizes 8, 9, 10 and 11 go to the four documents in order, so the width checks at the end
        // prove each picture landed in its own field.
        takePhoto(docs, 8);
        docs.findViewById(R.id.carriage_permit).performClick();
        clickItem(1);
        pickFromGallery(docs, "11", 9);
        docs.findViewById(R.id.insurance_certificate).performClick();
        clickItem(1);
        pickFromGallery(docs, "12", 10);
        docs.findViewById(R.id.registration).performClick();
        clickItem(0);
        takePhoto(docs, 11);
        docs.findViewById(R.id.continue_button).performClick();
        Phone.waitFor(docs::isFinishing);
        assertTrue(Phone.next(docs) instanceof Drawer_Activity);
        // camera pictures are named dd-MM-yyyy hh:mm:ss.jpg, gallery ones ddMMyyyyhhmmss.jpg
        assertTrue(field("license_photo").matches("\\d+_\\d\\d-\\d\\d-\\d{10}\\.jpg"));
        // Gallery names are digits, an underscore and exactly fourteen digits.
        assertTrue(field("carriage_photo").matches("\\d+_\\d{14}\\.jpg"));
        assertTrue(field("insurance_photo").matches("\\d+_\\d{14}\\.jpg"));
        assertTrue(field("registration_photo").matches("\\d+_\\d\\d-\\d\\d-\\d{10}\\.jpg"));
        // Width 8 here means the license field holds the camera picture taken first.
        assertEquals(8, uploaded(field("license_photo")));
        assertEquals(9, uploaded(field("carriage_photo")));
        assertEquals(10, uploaded(field("insurance_photo")));
        assertEquals(11, uploaded(field("registration_photo")));
    }

    @Test
    public void unreadablePictureIsSkippedAndAFailedUploadSaysSo() {
        signedIn();
        Document_fragment docs = Phone.open(Document_fragment.class);
        docs.findViewById(R.id.carriage_permit).performClick();
        clickItem(1);
        // No stream was registered for this file Uri, so the picture cannot be read, yet the
        // upload still goes ahead.
        shadowOf(docs).receiveResult(shadowOf(docs).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("file:///sdcard/removed.jpg")));
        Backend.data.remove("drivers"); // the server fails on every request
        docs.findViewById(R.id.continue_button).performClick();
        // The documents screen reports the failure with this literal toast text.
        Phone.waitFor(() -> "Document not send....".equals(ShadowToast.getTextOfLatestToast()));
        Setting_fragment settings = Phone.open(Setting_fragment.class);
        settings.findViewById(R.id.btn_update_profile).performClick();
        // The profile update fails the same way and shows try_again.
        Phone.waitFor(() -> settings.getString(R.string.try_again).equals(ShadowToast.getTextOfLatestToast()));
        // Neither screen finishes after a failure.
        assertFalse(docs.isFinishing() || settings.isFinishing());
    }

    @Test
    public void settingsUpdateTheProfileWithTheCurrentPhoto() {
        signedIn();
        // Set beforehand; the end of the test checks that the id is kept and a vehicle type of
        // "Sedan" is stored next to it.
        report().edit().putString("driver_vehicle_id", "7").commit();
        Activity settings = account(R.id.linearLayout_setting);
        assertTrue(settings instanceof Setting_fragment);
        ImageView photo = settings.findViewById(R.id.update_profile_image);
        // Waits until driver1.png from driver_image is loaded into the profile image, 16 pixels
        // wide.
        Phone.waitFor(() -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 16);
        // The form is prefilled from the sign-in values in the preferences.
        assertEquals(Arrays.asList("Demo Driver", "driver@example.com", "+12015550123", "demo123", "12 Main Street"),
                Arrays.asList(text(settings, R.id.update_edt_name), text(settings, R.id.update_email),
                        text(settings, R.id.update_contact), text(settings, R.id.update_password), text(settings, R.id.update_addresss)));
        // The contact number field cannot be edited.
        assertFalse(settings.findViewById(R.id.update_contact).isEnabled());
        type(settings, R.id.update_edt_name, "Dana Driver");
        type(settings, R.id.update_addresss, "7 Park Place");
        type(settings, R.id.update_password, "secret9");
        settings.findViewById(R.id.btn_update_profile).performClick();
        Phone.waitFor(settings::isFinishing);
        assertEquals(settings.getString(R.string.profile_update_success), ShadowToast.getTextOfLatestToast());
        // The backend now holds the edited values, and the email is unchanged.
        assertEquals(Arrays.asList("Dana Driver", "7 Park Place", "secret9", "driver@example.com"),
                Arrays.asList(field("name"), field("address"), field("password"), field("email")));
        // The new photo name is digits, an underscore, eight digits, an underscore and six digits.
        assertTrue(field("photo").matches("\\d+_\\d{8}_\\d{6}\\.jpg"));
        // Width 16 means the photo already on screen was sent again, since no new picture was
        // picked.
        assertEquals(16, uploaded(field("photo")));
        // The preferences follow the update, and driver_image is rebuilt as root plus "uploads/"
        // plus the new name.
        assertEquals(Arrays.asList("Dana Driver", "7 Park Place", "secret9", Backend.root() + "uploads/" + field("photo")),
                Arrays.asList(report().getString("driver_name", ""), report().getString("driver_address", ""),
                        report().getString("driver_password", ""), report().getString("driver_image", "")));
        Activity home = Phone.next(settings);
        assertTrue(home instanceof Drawer_Activity);
        // The drawer shows the new name, while the phone and car number keep their sign-in values.
        assertEquals("Dana Driver", text(home, R.id.nav_tv_drivername));
        assertEquals("+12015550123", text(home, R.id.nav_driverphone));
        assertEquals("NJ 4821", text(home, R.id.nav_drivercar_no));
        assertEquals(Arrays.asList("7", "Sedan"), Arrays.asList(report().getString("driver_vehicle_id", ""),
                report().getString("driver_vehicle_type", "")));
    }

    @Test
    public void settingsSendANewPhotoAndCheckTheFieldsInOrder() {
        signedIn();
        Setting_fragment settings = Phone.open(Setting_fragment.class);
        type(settings, R.id.update_edt_name, "");
        type(settings, R.id.update_addresss, "");
        type(settings, R.id.update_password, "");
        // The fields are checked in the order name, address, password. Each click marks only the
        // first empty field, so address has no error yet.
        settings.findViewById(R.id.btn_update_profile).performClick();
        assertEquals(settings.getString(R.string.enter_name), error(settings, R.id.update_edt_name));
        assertNull(error(settings, R.id.update_addresss));
        type(settings, R.id.update_edt_name, "Dana Driver");
        settings.findViewById(R.id.btn_update_profile).performClick();
        assertEquals(settings.getString(R.string.enter_address), error(settings, R.id.update_addresss));
        assertNull(error(settings, R.id.update_password));
        type(settings, R.id.update_addresss, "7 Park Place");
        settings.findViewById(R.id.btn_update_profile).performClick();
        assertEquals(settings.getString(R.string.enter_password), error(settings, R.id.update_password));
        // Validation failed each time, so nothing was sent and the stored photo is still the
        // original.
        assertEquals("driver1.png", field("photo"));

        type(settings, R.id.update_password, "secret9");
        settings.findViewById(R.id.update_profile_image).performClick();
        // Position 1 opens the gallery, and a 12-pixel picture is picked.
        clickItem(1);
        pickFromGallery(settings, "21", 12);
        settings.findViewById(R.id.btn_update_profile).performClick();
        Phone.waitFor(settings::isFinishing);
        // Width 12 shows that the newly picked picture replaced the old photo.
        assertEquals(12, uploaded(field("photo")));
    }

    @Test
    public void settingsSayWhenTheUpdatedProfileCannotBeReadBack() {
        signedIn();
        // AsyncTask work runs inline on the calling thread instead of on a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Setting_fragment settings = Phone.open(Setting_fragment.class);
        settings.findViewById(R.id.btn_update_profile).performClick();
        driver().addProperty("id", "9"); // gone once the update is in, before the profile is read back
        // The failed read-back ends in the try_again toast. No dialog is left showing and the
        // screen stays open.
        Phone.waitFor(() -> settings.getString(R.string.try_again).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing() || settings.isFinishing());
    }

    @Test
    public void aboutAndTermsShowTheirTexts() {
        signedIn();
        Activity about = account(R.id.linearLayout_about);
        assertTrue(about instanceof AboutUS);
        // Phone.texts gathers the texts under the window's decor view; both the title and the body
        // must appear.
        assertTrue(Phone.texts(about.getWindow().getDecorView()).containsAll(
                Arrays.asList(about.getString(R.string.about_title), about.getString(R.string.about_text))));
        Activity terms = account(R.id.linearLayout_terms);
        assertTrue(terms instanceof TermsNConditiond_fragment);
        assertTrue(Phone.texts(terms.getWindow().getDecorView()).containsAll(
                Arrays.asList(terms.getString(R.string.terms_title), terms.getString(R.string.terms_text))));
    }

    private static <F extends Fragment> AppCompatActivity host(F fragment) {
        // A bare AppCompatActivity serves as host for a fragment under test.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views can be found as soon as this
        // returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    @Test
    public void requestScreenAcceptsAndTheActiveBookingShowsIt() {
        signedIn();
        AppCompatActivity host = host(new Notification_fragment());
        // Accept stays disabled until the waiting request has been loaded into the views.
        assertFalse(host.findViewById(R.id.button_accept).isEnabled());
        Phone.waitFor(() -> text(host, R.id.user_name).length() > 0);
        assertTrue(host.findViewById(R.id.button_accept).isEnabled());
        assertEquals(Arrays.asList("Alice Rider", "+12015550188", "Newark Penn Station, Newark", "Newark Liberty Airport, Newark"),
                Arrays.asList(text(host, R.id.user_name), text(host, R.id.user_contact),
                        text(host, R.id.text_dialoge), text(host, R.id.text_dialoge_destinaton)));
        host.findViewById(R.id.button_accept).performClick();
        // Waits until the host finishes and the driver's ride_status in the backend turns "busy".
        Phone.waitFor(() -> host.isFinishing() && "busy".equals(field("ride_status")));
        JsonObject request = Backend.data.getAsJsonArray("requests").get(0).getAsJsonObject();
        // The request records driver id 1 as the one who accepted it.
        assertEquals("1", request.get("accepted_by").getAsString());
        // The accepted rider's id, 51, is kept in the preferences.
        assertEquals("51", report().getString("user_id", ""));
        assertTrue(Phone.next(host) instanceof Drawer_Activity);

        AppCompatActivity bookings = host(new ActiveBookingsFragment());
        // The active booking lists the accepted rider and both addresses, and the empty text is
        // hidden.
        assertEquals(Arrays.asList("Alice Rider", "Newark Penn Station, Newark", "Newark Liberty Airport, Newark"),
                Phone.texts(bookings.findViewById(R.id.lay_active_booking)));
        assertEquals(View.GONE, bookings.findViewById(R.id.tv_no_result_active).getVisibility());
    }

    @Test
    public void acceptRefusedOrAnsweredAfterLeavingChangesNothing() {
        signedIn();
        AppCompatActivity host = host(new Notification_fragment());
        Phone.waitFor(() -> text(host, R.id.user_name).length() > 0);
        JsonObject request = Backend.data.getAsJsonArray("requests").get(0).getAsJsonObject();
        // Marking the request as taken by driver 2 makes this driver's accept get refused.
        request.addProperty("accepted_by", "2");
        host.findViewById(R.id.button_accept).performClick();
        // Lets one second of real time pass so a late reply would have had time to act.
        long until = System.currentTimeMillis() + 1000;
        Phone.waitFor(() -> System.currentTimeMillis() > until);
        assertFalse(host.isFinishing());
        // After the refusal the driver is still "free" and no user_id was stored.
        assertEquals("free", field("ride_status"));
        assertEquals("", report().getString("user_id", ""));

        // The request is open again, so the next accept succeeds on the backend side.
        request.remove("accepted_by");
        ActivityController<AppCompatActivity> left = Robolectric.buildActivity(AppCompatActivity.class).setup();
        left.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new Notification_fragment()).commitNow();
        Phone.waitFor(() -> text(left.get(), R.id.user_name).length() > 0);
        left.get().findViewById(R.id.button_accept).performClick();
        // The host is destroyed right after the click, before any reply arrives.
        left.pause().stop().destroy();
        // the reply comes to a screen that is gone
        Phone.waitFor(() -> request.has("accepted_by"));
        // Another second passes so the reply reaches the destroyed screen while the test is still
        // running.
        long later = System.currentTimeMillis() + 1000;
        Phone.waitFor(() -> System.currentTimeMillis() > later);
    }

    @Test
    public void requestScreenCancelsOrShowsThatNoneWaits() {
        signedIn();
        AppCompatActivity host = host(new Notification_fragment());
        Phone.waitFor(() -> text(host, R.id.user_name).length() > 0);
        // Cancel opens the CancelRide activity and leaves the request screen open.
        host.findViewById(R.id.button_cancel).performClick();
        assertEquals(CancelRide.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertFalse(host.isFinishing());

        // With the only request marked "done", no request waits, so the fragment shows nodata and
        // hides data.
        Backend.data.getAsJsonArray("requests").get(0).getAsJsonObject().addProperty("status", "done");
        AppCompatActivity none = host(new Notification_fragment());
        Phone.waitFor(() -> none.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.findViewById(R.id.data).getVisibility());
    }

    @Test
    public void activeBookingsShowTheEmptyTextWithoutABooking() {
        signedIn();
        AppCompatActivity host = host(new ActiveBookingsFragment());
        // With no accepted ride, the content holds only the no_active_booking text.
        assertEquals(Arrays.asList(host.getString(R.string.no_active_booking)), Phone.texts(host.findViewById(android.R.id.content)));
    }

    @Test
    public void withoutNetworkHelpAndSettingsSendNothing() {
        signedIn();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the screens treat as being offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        Help_fragment help = Phone.open(Help_fragment.class);
        type(help, R.id.ride_status, "Flat tyre");
        help.findViewById(R.id.cancel).performClick();
        // The screen only shows a toast; the help message is not sent.
        assertEquals(help.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        Setting_fragment settings = Phone.open(Setting_fragment.class);
        settings.findViewById(R.id.btn_update_profile).performClick();
        assertEquals(settings.getString(R.string.nointernet), ShadowToast.getTextOfLatestToast());
        // Runs up to five seconds of queued main-looper work, so any send that had been queued
        // would have reached the backend.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // The "help" array stays empty, proving nothing was sent.
        assertEquals(0, Backend.data.getAsJsonArray("help").size());
        assertFalse(help.isFinishing() || settings.isFinishing());
    }

    @Test
    public void refusedDocumentsAndProfileKeepTheScreenWithAMessage() {
        signedIn();
        // Driver id 9 does not match the stored driver, so both the documents upload and the
        // profile update are refused.
        report().edit().putString("driver_id", "9").commit();
        Document_fragment docs = Phone.open(Document_fragment.class);
        docs.findViewById(R.id.continue_button).performClick();
        Phone.waitFor(() -> "Document not send....".equals(ShadowToast.getTextOfLatestToast()));
        Setting_fragment settings = Phone.open(Setting_fragment.class);
        settings.findViewById(R.id.btn_update_profile).performClick();
        Phone.waitFor(() -> settings.getString(R.string.try_again).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(docs.isFinishing() || settings.isFinishing());
        // After the refused update the stored name in the preferences is unchanged.
        assertEquals("Demo Driver", report().getString("driver_name", ""));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String error(Activity screen, int id) {
        // Returns null when the field has no error set; otherwise the error text.
        CharSequence e = ((EditText) screen.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }
}
