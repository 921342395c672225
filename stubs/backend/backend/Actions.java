// Stand-in for the app's PHP backend: the process.php actions and scripts, answered from the in-memory data.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class Actions {

    static final DateTimeFormatter DAY = new DateTimeFormatterBuilder().parseCaseInsensitive()
            .appendPattern("dd MMM yyyy").toFormatter(Locale.ENGLISH);

    /** The answer to an action, or null for an unknown one. */
    static JsonElement answer(String action, Map<String, String> p, String dir) {
        JsonObject d = find("drivers", "id", v(p, "driver_id"));
        if (d == null) d = find("drivers", "email", v(p, "driver_email"));
        String did = s(d, "id");
        switch (action) {
            case "driver_login":
                for (JsonElement e : list("drivers")) {
                    JsonObject x = e.getAsJsonObject();
                    if (s(x, "contact").equals(v(p, "contact")) && s(x, "password").equals(v(p, "password"))) {
                        x.addProperty("logged_in", "1");
                        return profile(x, dir);
                    }
                }
                return obj("result", "Invalid contact or password");
            case "driver_signup": {
                if (find("drivers", "contact", v(p, "contact")) != null) return obj("result", "Contact already registered");
                int id = 0;
                for (JsonElement e : list("drivers")) id = Math.max(id, Integer.parseInt(s(e.getAsJsonObject(), "id")));
                JsonObject x = obj("id", String.valueOf(id + 1), "logged_in", "0", "ride_status", "free",
                        "photo", Backend.save(v(p, "image"), v(p, "image_string")),
                        "vehicle_photo", Backend.save(v(p, "veh_image"), v(p, "veh_string")));
                for (String k : new String[]{"name", "contact", "email", "password", "address", "dob", "gender", "city", "state",
                        "country", "brand", "model", "year", "vehicle_no", "license", "expire_date", "num_plate", "vehicle_owner", "consession_num"}) {
                    x.addProperty(k, v(p, k));
                }
                list("drivers").add(x);
                return obj("result", "successfully", "id", s(x, "id"));
            }
            case "fetch_membership_plans": {
                JsonArray a = new JsonArray();
                for (JsonElement e : list("plans")) {
                    JsonObject x = e.getAsJsonObject();
                    a.add(obj("id", s(x, "id"), "plan_name", s(x, "name"), "plan_charge", s(x, "charge"), "days", s(x, "days")));
                }
                return a;
            }
            case "fetch_fare": {
                JsonObject f = Backend.data.getAsJsonObject("fare");
                return obj("base_fare", s(f, "base_fare"), "per_km_charge", s(f, "per_km_charge"), "per_min_charge", s(f, "per_min_charge"));
            }
            case "insert_card_details": {
                if (v(p, "user_id").isEmpty() || v(p, "c_number").isEmpty()) return obj("result", "unsuccess");
                removeCard(v(p, "user_id"));
                list("cards").add(obj("user_id", v(p, "user_id"), "Name", v(p, "c_holder_name"), "card_number", v(p, "c_number"),
                        "month", v(p, "c_month"), "year", v(p, "c_year"), "cvv", v(p, "c_cvv_num"), "mobile", v(p, "mobile"),
                        "address", v(p, "address"), "city", v(p, "city"), "state", v(p, "state"), "zip", v(p, "zip"),
                        "card_type", v(p, "card_type"), "country_code", v(p, "country_code")));
                return obj("result", "success");
            }
            case "fetch_card_detail": {
                JsonObject c = find("cards", "user_id", v(p, "user_id"));
                if (c == null) return obj("result", "No card");
                JsonObject o = obj("result", "success");
                for (Map.Entry<String, JsonElement> e : c.entrySet()) o.add(e.getKey(), e.getValue());
                return o;
            }
            case "remove_card_detail":
                return obj("result", removeCard(v(p, "user_id")) ? "success" : "unsuccess");
            case "end_ride_notification":
                return obj("result", "Notification sent", "user_id", v(p, "user_id"));
        }
        if (d == null) {
            switch (action) {
                case "fetch_driver_detail1": return obj("result", "Email not registered");
                case "driver_logout": return obj("result", "Driver logged out");
                case "fetch_plan_status": return obj("status", "Inactive");
                case "notify_user": return obj("result", "No request", "Driver_status", "");
                case "fetch_accepted_ride": case "driver_wallet_transaction": return new JsonArray();
            }
            return known(action) ? obj("result", "Driver not found") : null;
        }
        if (riderCancelled(find("requests", "id", s(d, "booking")))) {
            d.addProperty("booking", "");
            d.addProperty("ride_status", "free");
        }
        JsonObject r = find("requests", "id", v(p, "booking_id"));
        switch (action) {
            case "fetch_driver_detail":
                return profile(d, dir);
            case "fetch_driver_detail1":
                return obj("result", "successfully", "id", did, "email", s(d, "email"), "contact", s(d, "contact"));
            case "driver_reset_pass":
                d.addProperty("password", v(p, "new_password"));
                return obj("result", "Password changed  successfully");
            case "update_driverdevice_id":
                d.addProperty("device_id", v(p, "device_id"));
                return obj("result", "successfully update");
            case "update_driver_latlong":
                d.addProperty("lat", v(p, "lat"));
                d.addProperty("long", v(p, "long"));
                return obj("result", "Update successfully");
            case "update_driver_login_status":
                d.addProperty("logged_in", "0".equals(v(p, "status")) ? "0" : "1");
                return obj("result", "Success");
            case "driver_logout":
                return obj("result", "1".equals(s(d, "logged_in")) ? "Driver logged in" : "Driver logged out");
            case "update_driver_profile":
                for (String k : new String[]{"name", "address", "email", "contact", "password"}) {
                    if (!v(p, k).isEmpty()) d.addProperty(k, v(p, k));
                }
                if (!v(p, "image_string").isEmpty()) d.addProperty("photo", Backend.save(v(p, "image"), v(p, "image_string")));
                return obj("result", "successfully update");
            case "driver_documents":
                for (String k : new String[]{"license", "carriage", "insurance", "registration"}) {
                    if (!v(p, k + "_string").isEmpty()) d.addProperty(k + "_photo", Backend.save(v(p, k), v(p, k + "_string")));
                }
                return obj("result", "Successfull");
            case "emergency_help":
                list("help").add(obj("driver_id", did, "message", v(p, "message"), "date", DAY.format(LocalDate.now())));
                return obj("result", "Sucessfully");
            case "notify_user": {
                JsonObject q = waiting(did);
                if (q == null) return obj("result", "No request", "Driver_status", s(d, "ride_status"));
                String taken = s(q, "accepted_by");
                JsonObject o = obj("id", taken.isEmpty() || taken.equals(did) ? s(q, "id") : "null", "user_id", s(q, "user_id"),
                        "User Name", s(q, "rider_name"), "User Contact", s(q, "rider_contact"), "User Email", s(q, "rider_email"),
                        "Source_Address", s(q, "source_add"), "Destinstion_add", s(q, "destination_add"), "booking_for", s(q, "booking_for"),
                        "source_lat", s(q, "source_lat"), "source_lng", s(q, "source_lng"), "destination_lat", s(q, "destination_lat"),
                        "destination_lng", s(q, "destination_lng"), "payment_mode", s(q, "payment_mode"), "Time", s(q, "time"),
                        "passed_driver_id", String.join(",", passed(q)), "status", s(q, "status"), "Driver_status", s(d, "ride_status"),
                        "name", s(q, "rider_name"), "contact", s(q, "rider_contact"), "Email", s(q, "rider_email"));
                JsonObject answer = obj("result", "Successfull");
                for (Map.Entry<String, JsonElement> e : o.entrySet()) answer.add(e.getKey(), e.getValue());
                JsonArray detail = new JsonArray();
                detail.add(o);
                answer.add("user_detail", detail);
                return answer;
            }
            case "confirm_notification":
                if (r == null) r = waiting(did);
                if (r == null || !"request".equals(s(r, "status")) || !s(r, "accepted_by").isEmpty()) return obj("result", "Booking not available");
                r.addProperty("accepted_by", did);
                r.addProperty("status", "accept");
                d.addProperty("booking", s(r, "id"));
                return obj("result", "successfully");
            case "cancle_req_notification":
                if (r == null) r = find("requests", "id", s(d, "booking"));
                if (r == null) r = waiting(did);
                if (r == null) return obj("result", "Booking not found");
                r.addProperty("reason", v(p, "message") + v(p, "reason"));
                if (did.equals(s(r, "accepted_by"))) {
                    r.addProperty("status", "cancle");
                    r.addProperty("cancelled_by", did);
                    d.addProperty("booking", "");
                    d.addProperty("ride_status", "free");
                } else {
                    addPassed(r, did);
                }
                return obj("result", "Booking Cancelled by Driver");
            case "pass_ride":
                if (r == null) r = waiting(did);
                if (r != null) {
                    for (String id : v(p, "passed_id").split(",")) addPassed(r, id.trim());
                    addPassed(r, did);
                }
                return obj("result", "successfully");
            case "driver_admin_status":
                d.addProperty("ride_status", v(p, "ride_status"));
                return obj("result", "successfully update");
            case "driver_ride_status":
                if (r == null) r = find("requests", "id", s(d, "booking"));
                if (r != null) {
                    r.addProperty("ride_status", v(p, "ride_status"));
                    if ("end_ride".equals(v(p, "ride_status"))) r.addProperty("status", "done");
                }
                return obj("result", "successfully update");
            case "insert_trip_history": {
                String bid = v(p, "booking_id").isEmpty() ? s(d, "booking") : v(p, "booking_id");
                JsonObject b = find("requests", "id", bid), t = bid.isEmpty() ? null : find("trips", "booking_id", bid);
                if (t == null) {
                    t = obj("booking_id", bid, "rating", "0", "date", DAY.format(LocalDate.now()));
                    list("trips").add(t);
                }
                String[][] fields = {{"driver_id", did}, {"user_id", v(p, "user_id"), s(b, "user_id")}, {"rider_name", s(b, "rider_name")},
                        {"fare_amount", v(p, "fare_amount")}, {"time_fare_amount", v(p, "time_fare_amount")},
                        {"total_paid_amount", v(p, "total_paid_amount"), v(p, "total_amount")}, {"distance", v(p, "distance")},
                        {"date", v(p, "date")}, {"time", v(p, "time")}, {"duration", v(p, "duration"), v(p, "total_travel_time")},
                        {"source_add", v(p, "source_add"), s(b, "source_add")}, {"destination_add", v(p, "destination_add"), s(b, "destination_add")}};
                for (String[] f : fields) {
                    for (int i = 1; i < f.length; i++) {
                        if (!f[i].isEmpty()) {
                            t.addProperty(f[0], f[i]);
                            break;
                        }
                    }
                }
                return obj("result", "Successfully");
            }
            case "fetch_accepted_ride": {
                JsonArray a = new JsonArray();
                for (JsonObject t : trips(did)) {
                    a.add(obj("booking_id", s(t, "booking_id"), "name", s(t, "rider_name"), "total_amount", s(t, "total_paid_amount"),
                            "distance", s(t, "distance"), "source_add", s(t, "source_add"), "destination_add", s(t, "destination_add"),
                            "date", s(t, "date"), "time", s(t, "time"), "rating", s(t, "rating").isEmpty() ? "0" : s(t, "rating")));
                }
                return a;
            }
            case "driver_perday_ride_earning": case "driver_perweekearning": case "driver_permonthearning": case "driver_totalearning": {
                LocalDate from = day(v(p, "date").isEmpty() ? v(p, "s_date") : v(p, "date"));
                LocalDate to = day(v(p, "date").isEmpty() ? v(p, "e_date") : v(p, "date"));
                double sum = 0;
                int n = 0;
                for (JsonObject t : trips(did)) {
                    LocalDate at = day(s(t, "date"));
                    if (at == null || (from != null && at.isBefore(from)) || (to != null && at.isAfter(to))) continue;
                    sum += num(s(t, "total_paid_amount"));
                    n++;
                }
                return obj("result", "success", "total_amount", n == 0 ? "null" : money(sum));
            }
            case "fetch_lastuser_completeride": {
                List<JsonObject> ts = trips(did);
                if (ts.isEmpty()) return obj("result", "No ride");
                JsonObject t = ts.get(0);
                return obj("result", "success", "recive", s(t, "total_paid_amount"), "distance", s(t, "distance"), "time", s(t, "time"));
            }
            case "fetch_rating_detail": {
                double sum = 0;
                int n = 0;
                for (JsonObject t : trips(did)) {
                    if (num(s(t, "rating")) > 0) {
                        sum += num(s(t, "rating"));
                        n++;
                    }
                }
                return obj("result", "success", "rating", n == 0 ? "0" : String.format(Locale.US, "%.1f", sum / n), "total_rating", String.valueOf(n));
            }
            case "fetch_balance": {
                double sum = 0;
                for (JsonObject t : trips(did)) sum += num(s(t, "total_paid_amount")) - commission(t);
                return obj("result", "success", "balance", money(sum));
            }
            case "driver_wallet_transaction": {
                JsonArray a = new JsonArray();
                for (JsonObject t : trips(did)) {
                    a.add(obj("date", s(t, "date"), "booking_id", s(t, "booking_id"), "source_add", s(t, "source_add"),
                            "destination_add", s(t, "destination_add"), "earning", money(num(s(t, "total_paid_amount")) - commission(t)),
                            "commission", money(commission(t))));
                }
                return a;
            }
            case "fetch_plan_status":
                return obj("status", daysLeft(d) > 0 ? "Active" : "Inactive");
            case "remaining_days":
                return obj("result", "success", "days", String.valueOf(daysLeft(d)));
            case "transaction_plan": {
                JsonObject plan = find("plans", "id", v(p, "plan_id"));
                if (plan == null || !Backend.billing.pay(did, v(p, "plan_id"), v(p, "amount"))) return obj("result", "unpaid");
                String id = "TXN" + (++Backend.counter);
                Backend.payments.put(id, new String[]{did, v(p, "plan_id")});
                return obj("result", "paid", "transaction_id", id);
            }
            case "insert_driver_plan": {
                String[] paid = Backend.payments.get(v(p, "transaction_id"));
                JsonObject plan = find("plans", "id", v(p, "plan_id"));
                if (paid == null || plan == null || !Arrays.equals(paid, new String[]{did, v(p, "plan_id")})) return obj("result", "failed");
                Backend.payments.remove(v(p, "transaction_id"));
                d.addProperty("plan_id", s(plan, "id"));
                d.addProperty("plan_end", LocalDate.now().plusDays((long) num(s(plan, "days")) - 1).toString());
                return obj("result", "success");
            }
        }
        return null;
    }

    private static boolean known(String action) {
        return Arrays.asList("fetch_driver_detail", "driver_reset_pass", "update_driverdevice_id", "update_driver_latlong",
                "update_driver_login_status", "update_driver_profile", "driver_documents", "emergency_help", "confirm_notification",
                "cancle_req_notification", "pass_ride", "driver_admin_status", "driver_ride_status", "insert_trip_history",
                "driver_perday_ride_earning", "driver_perweekearning", "driver_permonthearning", "driver_totalearning",
                "fetch_lastuser_completeride", "fetch_rating_detail", "fetch_balance", "remaining_days", "transaction_plan",
                "insert_driver_plan").contains(action);
    }

    /** twiliosms/smstest.php: the text goes to the SMS outbox instead of a phone. */
    static JsonObject sms(String to, String otp) {
        if (to.isEmpty()) return obj("result", "failed");
        String line = to + ": Your verification code is " + otp;
        Backend.sms.add(line);
        Backend.append(smsFile(), line + "\n");
        return obj("result", "successfully");
    }

    static String smsFile() {
        return System.getProperty("backend.sms", "target/sms-outbox.txt");
    }

    private static JsonObject profile(JsonObject d, String dir) {
        String photo = s(d, "photo");
        return obj("result", "successfully", "id", s(d, "id"), "name", s(d, "name"), "email", s(d, "email"), "contact", s(d, "contact"),
                "Image", photo.isEmpty() || photo.startsWith("http") ? photo : dir + "uploads/" + photo, "Address", s(d, "address"),
                "city", s(d, "city"), "Dob", s(d, "dob"), "vehicle_no", s(d, "vehicle_no"), "vehicle_type", s(d, "vehicle_type"),
                "pin_code", s(d, "pin_code"));
    }

    /** The request that concerns this driver: waiting for it, taken by it, or taken by another while it was offered. */
    private static JsonObject waiting(String did) {
        JsonObject takenByOther = null;
        for (JsonElement e : list("requests")) {
            JsonObject r = e.getAsJsonObject();
            String to = s(r, "driver_id"), by = s(r, "accepted_by");
            if ("done".equals(s(r, "status")) || riderCancelled(r) || did.equals(s(r, "cancelled_by")) || passed(r).contains(did)) continue;
            if (!to.isEmpty() && !to.equals(did) && !by.equals(did)) continue;
            if (by.isEmpty() || by.equals(did)) return r;
            if (takenByOther == null) takenByOther = r;
        }
        return takenByOther;
    }

    /** Cancelled by its rider: the rider app leaves the request `cancle`, with no driver's cancel on it. */
    private static boolean riderCancelled(JsonObject r) {
        return "cancle".equals(s(r, "status")) && s(r, "cancelled_by").isEmpty();
    }

    private static Set<String> passed(JsonObject r) {
        Set<String> ids = new LinkedHashSet<>(Arrays.asList(s(r, "passed").split(",")));
        ids.remove("");
        return ids;
    }

    private static void addPassed(JsonObject r, String id) {
        Set<String> ids = passed(r);
        if (!id.isEmpty() && !id.equals("null")) ids.add(id);
        r.addProperty("passed", String.join(",", ids));
    }

    private static boolean removeCard(String userId) {
        for (Iterator<JsonElement> it = list("cards").iterator(); it.hasNext(); ) {
            if (s(it.next().getAsJsonObject(), "user_id").equals(userId)) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    /** The driver's trips, newest first. */
    private static List<JsonObject> trips(String did) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : list("trips")) {
            if (did.equals(s(e.getAsJsonObject(), "driver_id"))) l.add(e.getAsJsonObject());
        }
        Collections.reverse(l);
        l.sort(Comparator.comparing((JsonObject t) -> day(s(t, "date")), Comparator.nullsFirst(Comparator.<LocalDate>naturalOrder())).reversed());
        return l;
    }

    private static double commission(JsonObject t) {
        return num(s(t, "total_paid_amount")) * num(s(Backend.data, "commission_percent")) / 100;
    }

    private static long daysLeft(JsonObject d) {
        LocalDate end = s(d, "plan_end").isEmpty() ? null : LocalDate.parse(s(d, "plan_end"));
        return end == null || end.isBefore(LocalDate.now()) ? 0 : ChronoUnit.DAYS.between(LocalDate.now(), end) + 1;
    }

    /** A dd MMM yyyy date as the server reads it: English month names only, else null. */
    static LocalDate day(String s) {
        try {
            return LocalDate.parse(s.trim(), DAY);
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s.replaceAll("[^0-9.\\-]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    private static JsonArray list(String name) {
        return Backend.data.getAsJsonArray(name);
    }

    private static JsonObject find(String list, String key, String value) {
        if (value == null || value.isEmpty()) return null;
        for (JsonElement e : list(list)) {
            if (s(e.getAsJsonObject(), key).equalsIgnoreCase(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private static String v(Map<String, String> p, String key) {
        String s = p.get(key);
        return s == null ? "" : s.trim();
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return o;
    }
}
