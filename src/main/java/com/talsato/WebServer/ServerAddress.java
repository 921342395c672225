/*
 * Builds each backend endpoint URL by joining ROOT_URL1 with a relative path when the class
 * initializes; most paths call process.php with an action query parameter, while a few name their
 * own PHP script. Static fields initialize in textual order, so ROOT_URL1 is resolved first, and
 * changing the talsato.server property after the class has loaded alters no URL. Because each
 * process.php URL already contains a question mark, further query parameters must be joined with
 * an ampersand.
 */
package com.talsato.WebServer;

public class ServerAddress {

    /**
     * Every URL below is this prefix plus a relative path, so it must keep its trailing
     * slash. The setting talsato.server chooses another backend root.
     */
    public static final String ROOT_URL1 = System.getProperty("talsato.server", "https://server.example/faxiadmin/");

    /**
     * The directions service root; the setting talsato.directions chooses another.
     */
    public static final String DirectionsRootURL = System.getProperty("talsato.directions", "https://maps.googleapis.com/maps/");

    /**
     * These are not final, so any code can reassign them.
     */
    public static String FetchDriverDetailURL=ROOT_URL1+"process.php?action=fetch_driver_detail";
    /**
     * A reassigned value is seen by every later read of that field, while a string already read
     * elsewhere keeps the old address.
     */
    public static String UpdateDriverProfileURL=ROOT_URL1+"process.php?action=update_driver_profile";
    public static String DriverRideStatusURL=ROOT_URL1+"process.php?action=driver_ride_status";
    public static String DriverAdminStatusURL=ROOT_URL1+"process.php?action=driver_admin_status";
    public static String NotifyUserURL=ROOT_URL1+"process.php?action=notify_user";
    /**
     * ConfirmNotificationURL, CancleReqNotificationURL and EndRideNotificationURL name standalone
     * scripts with no query string, so their first parameter would start with a question mark.
     */
    public static String ConfirmNotificationURL=ROOT_URL1+"confirm_notification.php";
    public static String CancleReqNotificationURL=ROOT_URL1+"cancle_req_notification.php";
    public static String PassRideURL=ROOT_URL1+"process.php?action=pass_ride";
    public static String EndRideNotificationURL=ROOT_URL1+"end_ride_notification.php";
    /**
     * AdminLogoutURL uses the driver_logout action, whereas DriverLogoutURL below uses
     * update_driver_login_status, so the two reach different server actions.
     */
    public static String AdminLogoutURL=ROOT_URL1+"process.php?action=driver_logout";


    /**
     * From here on every field is final, fixed once ROOT_URL1 is resolved.
     */
    public static final String RateCardURL= ROOT_URL1+"process.php?action=fetch_fare";
    public static final String FetchAcceptRideURL= ROOT_URL1+"process.php?action=fetch_accepted_ride";
    public static final String DriverLogoutURL= ROOT_URL1+"process.php?action=update_driver_login_status";
    public static final String DriverLoginURL= ROOT_URL1+"process.php?action=driver_login";
    public static final String DriverRegisterURL= ROOT_URL1+"process.php?action=driver_signup";
    public static final String DriverPercentageURL= ROOT_URL1+"process.php?action=driver_percentage";
    public static final String UpdateDeviceIdURL = ROOT_URL1+"process.php?action=update_driverdevice_id";
    public static final String ResetPasswordURL = ROOT_URL1+"process.php?action=driver_reset_pass";
    public static final String FutureBookingsURL = ROOT_URL1+"process.php?action=driver_future_bookings";
    public static final String FetchRatingDetailURL = ROOT_URL1+"process.php?action=fetch_rating_detail";
    public static final String DriverDocumentsURL = ROOT_URL1+"process.php?action=driver_documents";
    /**
     * Differs from FetchDriverDetailURL only by the action name fetch_driver_detail1, and unlike
     * it cannot be reassigned.
     */
    public static final String FetchDriverDetailURL1 = ROOT_URL1+"process.php?action=fetch_driver_detail1";
    public static final String InsertTripHistoryURL = ROOT_URL1+"process.php?action=insert_trip_history";
    public static final String DriverLastRideURL = ROOT_URL1+"process.php?action=fetch_lastuser_completeride";
    public static final String EmergencyHelpURL = ROOT_URL1+"process.php?action=emergency_help";
    public static final String CancelRideDriverURL = ROOT_URL1+"process.php?action=cancelBookingDriver";
    /**
     * The four earning URLs differ only in action: per-day rides, per week, per month and total.
     */
    public static final String DriverPerDayEarningURL = ROOT_URL1+"process.php?action=driver_perday_ride_earning";
    public static final String DriverPerWeekEarningURL = ROOT_URL1+"process.php?action=driver_perweekearning";
    public static final String DriverPerMonthEarningURL = ROOT_URL1+"process.php?action=driver_permonthearning";
    public static final String DriverTotalEarningURL = ROOT_URL1+"process.php?action=driver_totalearning";
    public static final String FetchWalletTransactionURL = ROOT_URL1+"process.php?action=driver_wallet_transaction";
    public static final String UpdateDriverLatLongURL = ROOT_URL1+"process.php?action=update_driver_latlong";


    /**
     * Names in this group mix lower and upper camel case, so the action string is the steadier way
     * to match a field to its server action.
     */
    public static final String fetchmembershipplanurl = ROOT_URL1+"process.php?action=fetch_membership_plans";
    public static final String ActiveMemberShipURL = ROOT_URL1+"process.php?action=insert_driver_plan";
    public static final String PaymentURL = ROOT_URL1+"process.php?action=transaction_plan";
    public static final String planRemainingdaysURL = ROOT_URL1+"process.php?action=remaining_days";
    public static final String MemberShipStatusURL = ROOT_URL1+"process.php?action=fetch_plan_status";
    public static final String fetchBalanceURL = ROOT_URL1+"process.php?action=fetch_balance";
    public static final String fetchcarddetailurl = ROOT_URL1+"process.php?action=fetch_card_detail";
    public static final String deletecarddetailurl = ROOT_URL1+"process.php?action=remove_card_detail";
    public static final String carddetailinserturl = ROOT_URL1+"process.php?action=insert_card_details";
    public static final String deleteBookingsURL = ROOT_URL1+"process.php?action=delete_bookings";

    /**
     * The only path under a subfolder; ROOT_URL1's trailing slash is what keeps it apart from the
     * folder name.
     */
    public static final String twiliosmsURL = ROOT_URL1+"twiliosms/smstest.php";

}
