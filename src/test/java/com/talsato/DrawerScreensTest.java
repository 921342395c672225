/*
 * Drives the signed-in driver's drawer screens under Robolectric and checks what each one shows
 * against the backend data: earnings totals, trip history, rating, wallet, membership plans and
 * the card form. setUp resets the backend through Phone, stores driver id 1 in preferences and
 * opens the drawer activity. The menu helper then selects a drawer item and returns the fragment
 * placed in the home frame. Screens fill from network answers, so assertions follow Phone.waitFor,
 * which idles the main looper until the texts appear. Tests that change Backend.data or
 * Backend.billing must do so before calling menu.
 */
package com.talsato;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.gson.JsonArray;
import com.talsato.activities.Drawer_Activity;
import com.talsato.fragments.Earning_fragments;
import com.talsato.fragments.History_fragment;
import com.talsato.fragments.MemberShipFragment;
import com.talsato.fragments.MyWalletFragment;
import com.talsato.fragments.PaymentModuleFragment;
import com.talsato.fragments.Rating_fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Geocoding shadow makes geocoder look-ups answer at once with no place, so screens that
 * geocode do not hold up the waits.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.Geocoding.class)
public class DrawerScreensTest {

    /**
     * A fresh drawer activity is opened in setUp for each test; the helpers resolve strings and
     * read started intents through it.
     */
    private Drawer_Activity home;

    @Before
    public void setUp() {
        // This must run before signIn and open, because it cancels any home poll left by an
        // earlier test and resets the backend data that the screens load.
        Phone.setUp();
        // Driver id and name go into the "Report" preferences before the activity is created, so
        // they are already present when it starts.
        Phone.signIn("1");
        home = Phone.open(Drawer_Activity.class);
    }

    /** Picks the drawer menu item and answers the screen it puts in place. */
    private <T extends Fragment> T menu(Drawer_Activity a, int item, Class<T> screen) {
        NavigationView nav = a.findViewById(R.id.nav_view);
        // performIdentifierAction returns true only when the item was handled, so an unwired menu
        // id fails here rather than later.
        assertTrue(nav.getMenu().performIdentifierAction(item, 0));
        // Idling lets the pending fragment transaction commit; without it, findFragmentById could
        // still return the previous screen.
        ShadowLooper.idleMainLooper();
        // The cast throws if the frame holds a different screen type, which turns a wrong menu
        // mapping into a test failure.
        return screen.cast(a.getSupportFragmentManager().findFragmentById(R.id.frm_home));
    }

    /**
     * An empty string means the screen has not filled the view yet, and the waits below rely on
     * that.
     */
    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    /** The texts of each row the list shows, through the screen's own adapter. */
    private static List<List<String>> rows(Fragment f, int listId) {
        ListView list = f.getView().findViewById(listId);
        List<List<String>> out = new ArrayList<>();
        // The adapter is null until data arrives, so the loop yields an empty list instead of
        // failing, and callers wait on its size.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter inflate a new row each time, so the texts come
            // from the adapter's data and not from recycled views.
            out.add(Phone.texts(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }

    private String s(int id, Object... args) {
        // The resource is formatted with the activity's configuration, so the expected strings
        // follow the same qualifiers the app uses.
        return home.getString(id, args);
    }

    @Test
    public void earningsSumTripsByRangeAndShowLastRide() {
        Earning_fragments f = menu(home, R.id.earning, Earning_fragments.class);
        // The wait covers each field read below, so nothing is compared before the answer is on
        // screen.
        Phone.waitFor(() -> !text(f, R.id.total_earning).isEmpty() && !text(f, R.id.today).isEmpty()
                && !text(f, R.id.week).isEmpty() && !text(f, R.id.month).isEmpty() && !text(f, R.id.time).isEmpty());
        // The ranges nest over the same trips, so each wider range is at least the narrower one:
        // today 116.4 ≤ week 191.4 ≤ month 365.4 ≤ all 650.4.
        assertEquals("650.4", text(f, R.id.total_earning));
        assertEquals("116.4", text(f, R.id.today));
        assertEquals("191.4", text(f, R.id.week));
        assertEquals("365.4", text(f, R.id.month));
        // The received amount keeps two decimals, while the range sums drop trailing zeros.
        assertEquals("116.40", text(f, R.id.received));
        assertEquals("cash", text(f, R.id.received_via));
        assertEquals("8.2", text(f, R.id.Distance));
        assertEquals("08:10 AM", text(f, R.id.time));
    }

    @Test
    @Config(qualifiers = "es")
    public void earningsOnASpanishPhoneSumTheSameRanges() {
        Earning_fragments f = menu(home, R.id.earning, Earning_fragments.class);
        Phone.waitFor(() -> !text(f, R.id.total_earning).isEmpty() && !text(f, R.id.today).isEmpty()
                && !text(f, R.id.week).isEmpty() && !text(f, R.id.month).isEmpty());
        // Under the es qualifier the same sums must use a comma as the decimal separator, so
        // number formatting follows the device locale.
        assertEquals("116,4 191,4 365,4 650,4", String.join(" ", text(f, R.id.today), text(f, R.id.week),
                text(f, R.id.month), text(f, R.id.total_earning)));
    }

    @Test
    public void historyListsTripsNewestFirst() {
        History_fragment f = menu(home, R.id.history, History_fragment.class);
        // Waiting for the exact count of four keeps a partly filled list from being read.
        Phone.waitFor(() -> rows(f, R.id.listview).size() == 4);
        List<String> first = rows(f, R.id.listview).get(0);
        // containsAll ignores order within the row, so only the presence of each text is checked;
        // the row is printed if the check fails.
        assertTrue(first.toString(), first.containsAll(Arrays.asList("Bob Stone", "116.40", "8.2",
                "Military Park, Newark", "Branch Brook Park, Newark", "5")));
        // Only the time after the " , " separator is matched, so the text before it stays
        // unchecked.
        assertTrue(first.toString(), first.stream().anyMatch(t -> t.endsWith(" , 08:10 AM")));
        ListView list = f.getView().findViewById(R.id.listview);
        // The fourth row's star rating is read from its bar directly, because Phone.texts collects
        // only TextViews.
        RatingBar bar = list.getAdapter().getView(3, null, list).findViewById(R.id.history_simpleRatingBar);
        assertEquals(4.5f, bar.getRating(), 0.01);
    }

    @Test
    public void driverWithoutTripsSeesZeroEarningsAndEmptyHistory() {
        // An empty trips array, set before either screen opens, makes both screens load no trips.
        Backend.data.add("trips", new JsonArray());
        Earning_fragments f = menu(home, R.id.earning, Earning_fragments.class);
        Phone.waitFor(() -> !text(f, R.id.total_earning).isEmpty() && !text(f, R.id.today).isEmpty()
                && !text(f, R.id.week).isEmpty() && !text(f, R.id.month).isEmpty());
        // With no trips, every sum shows a plain "0" without decimals.
        assertEquals(Arrays.asList("0", "0", "0", "0"), Arrays.asList(text(f, R.id.total_earning),
                text(f, R.id.today), text(f, R.id.week), text(f, R.id.month)));
        History_fragment h = menu(home, R.id.history, History_fragment.class);
        // When history is empty it shows text_list in place of rows, so the wait is on that view's
        // visibility.
        TextView empty = h.getView().findViewById(R.id.text_list);
        Phone.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(s(R.string.history_empty), empty.getText().toString());
    }

    @Test
    public void ratingIsTheAverageOfRatedTrips() {
        Rating_fragment f = menu(home, R.id.rrating, Rating_fragment.class);
        Phone.waitFor(() -> !text(f, R.id.rating_total).isEmpty());
        // The 4.5 average covers only the three rated trips that the count label states, although
        // history lists four trips.
        assertEquals("4.5", text(f, R.id.rating_value));
        assertEquals(4.5f, ((RatingBar) f.getView().findViewById(R.id.rating_bar)).getRating(), 0.01);
        assertEquals(s(R.string.rating_trips_count, "3"), text(f, R.id.rating_total));
    }

    @Test
    public void walletShowsBalanceAndTransactions() {
        MyWalletFragment f = menu(home, R.id.wallet, MyWalletFragment.class);
        // While the balance still reads "0" it counts as not loaded, so the wait needs a change
        // from it as well as the four rows.
        Phone.waitFor(() -> !text(f, R.id.wallet_balance).equals("0") && rows(f, R.id.wallet_listview).size() == 4);
        assertEquals("585.36", text(f, R.id.wallet_balance));
        // The row's first text is compared with itself, so it goes unchecked. The rest must match
        // in order, and earning 104.76 plus commission 11.64 gives the 116.40 shown as received on
        // the earnings screen.
        assertEquals(Arrays.asList(rows(f, R.id.wallet_listview).get(0).get(0), s(R.string.wallet_booking, "101"),
                s(R.string.wallet_from, "Military Park, Newark"), s(R.string.wallet_to, "Branch Brook Park, Newark"),
                s(R.string.wallet_earning, "104.76"), s(R.string.wallet_commission, "11.64")),
                rows(f, R.id.wallet_listview).get(0));
    }

    private MemberShipFragment membership() {
        // The wait covers status, days left and all three plan rows, so callers can assert or buy
        // straight away.
        MemberShipFragment f = menu(home, R.id.membership, MemberShipFragment.class);
        Phone.waitFor(() -> !text(f, R.id.membership_status).isEmpty() && !text(f, R.id.membership_days).isEmpty()
                && rows(f, R.id.membership_listview).size() == 3);
        return f;
    }

    private void buyFirstPlan(MemberShipFragment f) {
        ListView list = f.getView().findViewById(R.id.membership_listview);
        // Row 0 is the Weekly plan, as the listing in unpaidPlanStaysInactive shows; its buy
        // button is taken from a row the adapter inflates.
        list.getAdapter().getView(0, null, list).findViewById(R.id.membership_row_buy).performClick();
    }

    /** What the map screen heard of the plan (it shows nothing of it until the switch is touched). */
    private static String planStatus(Fragment map) {
        try {
            // The map screen keeps the plan state in a private field without showing it, so the
            // field is read by reflection. A missing or renamed field becomes an AssertionError.
            java.lang.reflect.Field f = map.getClass().getDeclaredField("planstatus");
            f.setAccessible(true);
            return (String) f.get(map);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens home from the drawer, tries to go online, then closes that screen (its poll would run on). */
    private boolean goesOnline() {
        // Choosing home starts a new activity instead of swapping a fragment, so the started
        // intent is built into a second drawer activity.
        menu(home, R.id.home, Fragment.class);
        ActivityController<Drawer_Activity> again = Robolectric.buildActivity(Drawer_Activity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        try {
            Fragment map = again.get().getSupportFragmentManager().findFragmentById(R.id.frm_home);
            // The switch is touched only after the map screen has received the plan status; before
            // that it could not know whether to allow going online.
            Phone.waitFor(() -> !planStatus(map).isEmpty());
            SwitchCompat sw = again.get().findViewById(R.id.toggle_button);
            sw.performClick();
            // isChecked after the click tells whether the app let the driver go online.
            return sw.isChecked();
        } finally {
            // Teardown sits in finally so the second activity stops even when a wait times out,
            // and its poll cannot run into later tests.
            again.pause().stop().destroy();
        }
    }

    @Test
    public void unpaidPlanStaysInactive() {
        MemberShipFragment f = membership();
        assertEquals(s(R.string.membership_inactive), text(f, R.id.membership_status));
        assertEquals(s(R.string.membership_days_left, "0"), text(f, R.id.membership_days));
        // Each row gives name, price and buy label, in the order Weekly, Monthly, Yearly.
        assertEquals(Arrays.asList(Arrays.asList("Weekly", "10", s(R.string.membership_buy)),
                Arrays.asList("Monthly", "30", s(R.string.membership_buy)),
                Arrays.asList("Yearly", "300", s(R.string.membership_buy))), rows(f, R.id.membership_listview));
        buyFirstPlan(f);
        // With no billing override the purchase fails: a toast reports it and the status stays
        // inactive.
        Phone.waitFor(() -> s(R.string.membership_payment_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(s(R.string.membership_inactive), text(f, R.id.membership_status));
        // Going online is refused, and the latest toast gives no_membership as the reason.
        assertFalse(goesOnline());
        assertEquals(s(R.string.no_membership), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidPlanBecomesActive() {
        // This billing hook approves every charge; it must be set before buying for the purchase
        // to succeed.
        Backend.billing = (d, p, a) -> true;
        MemberShipFragment f = membership();
        buyFirstPlan(f);
        Phone.waitFor(() -> s(R.string.membership_active).equals(text(f, R.id.membership_status))
                && s(R.string.membership_days_left, "7").equals(text(f, R.id.membership_days)));
        assertTrue(goesOnline());
    }

    /**
     * setText runs the field's text watchers as typing would, so any formatting the form applies
     * still takes effect.
     */
    private static void type(Fragment f, int id, String value) {
        ((EditText) f.getView().findViewById(id)).setText(value);
    }

    private static void submit(Fragment f) {
        f.getView().findViewById(R.id.add_card_btn_submit_form).performClick();
    }

    @Test
    public void cardFormChecksFieldsInOrder() {
        PaymentModuleFragment f = menu(home, R.id.payment_module, PaymentModuleFragment.class);
        // Each pair holds a field and the toast expected while that field is the first one left
        // empty. The loop submits, checks the toast, then fills the field, so the form must check
        // fields in this order.
        int[][] steps = {
                {R.id.bt_card_form_cardholder_name, R.string.enter_cardholdername},
                {R.id.bt_card_form_card_number, R.string.enter_cardnumber},
                {R.id.bt_card_form_expiration, R.string.enter_carddate},
                {R.id.bt_card_form_cvv, R.string.enter_cardcvv},
                {R.id.bt_card_form_country_code, R.string.enter_cardcountry},
                {R.id.bt_card_form_mobile_number, R.string.enter_cardmobile},
                {R.id.address_edit_text_card_form, R.string.enter_address}};
        String[] values = {"Demo Driver", "4111111111111111", "1230", "123", "1", "2015550123", "12 Main Street"};
        for (int i = 0; i < steps.length; i++) {
            submit(f);
            assertEquals(s(steps[i][1]), ShadowToast.getTextOfLatestToast());
            // At the card-number step, an unrecognised 13-digit number must first give the
            // unknown-card toast before a valid number is typed.
            if (i == 1) {
                type(f, steps[i][0], "1234567890123");
                submit(f);
                assertEquals(s(R.string.unknow_cardnumber), ShadowToast.getTextOfLatestToast());
            }
            type(f, steps[i][0], values[i]);
        }
        // With everything else filled, a one-digit expiration again gives the date prompt, so a
        // too-short date counts as missing.
        type(f, R.id.bt_card_form_expiration, "1");
        submit(f);
        assertEquals(s(R.string.enter_carddate), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cardIsStoredFilledAgainAndDeleted() {
        PaymentModuleFragment f = menu(home, R.id.payment_module, PaymentModuleFragment.class);
        // Clicking the address field starts the place picker for a result instead of taking typed
        // text.
        f.getView().findViewById(R.id.address_edit_text_card_form).performClick();
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(PlacePicker.ACTION_PICK_PLACE, pick.getAction());
        // The field must show the address extra of the returned intent; lat and lng are sent along
        // with it.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("address", "Military Park, Newark")
                .putExtra("lat", 40.7385).putExtra("lng", -74.1702));
        assertEquals("Military Park, Newark", text(f, R.id.address_edit_text_card_form));

        type(f, R.id.bt_card_form_cardholder_name, "Demo Driver");
        type(f, R.id.bt_card_form_card_number, "4111111111111111");
        type(f, R.id.bt_card_form_expiration, "1230");
        type(f, R.id.bt_card_form_cvv, "123");
        type(f, R.id.bt_card_form_country_code, "1");
        type(f, R.id.bt_card_form_mobile_number, "2015550123");
        submit(f);
        // Saving must both store one card and start a new activity, which Phone.next then opens.
        Phone.waitFor(() -> Backend.data.getAsJsonArray("cards").size() == 1 && shadowOf(home).peekNextStartedActivity() != null);
        Drawer_Activity again = (Drawer_Activity) Phone.next(home);

        PaymentModuleFragment g = menu(again, R.id.payment_module, PaymentModuleFragment.class);
        // The new form is expected to refill from the stored card. Spaces added by card-number
        // formatting and non-digits in the mobile number are stripped before comparing.
        Phone.waitFor(() -> !text(g, R.id.bt_card_form_card_number).isEmpty());
        assertEquals(Arrays.asList("Demo Driver", "4111111111111111", "1230", "123", "1", "2015550123", "Military Park, Newark"),
                Arrays.asList(text(g, R.id.bt_card_form_cardholder_name), text(g, R.id.bt_card_form_card_number).replace(" ", ""),
                        text(g, R.id.bt_card_form_expiration), text(g, R.id.bt_card_form_cvv), text(g, R.id.bt_card_form_country_code),
                        text(g, R.id.bt_card_form_mobile_number).replaceAll("\\D", ""), text(g, R.id.address_edit_text_card_form)));

        // The first delete must empty the stored cards and show error_delete_card; a second
        // delete, with nothing stored, shows error_card.
        g.getView().findViewById(R.id.card_delete).performClick();
        Phone.waitFor(() -> s(R.string.error_delete_card).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, Backend.data.getAsJsonArray("cards").size());
        g.getView().findViewById(R.id.card_delete).performClick();
        Phone.waitFor(() -> s(R.string.error_card).equals(ShadowToast.getTextOfLatestToast()));
    }
}
