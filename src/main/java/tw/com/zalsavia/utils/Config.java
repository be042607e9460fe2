/*
 * Holds the app's fixed values as public static final strings. These are the clinic-server
 * endpoint URLs, some of them String.format templates with %s slots, plus a web page URL, an
 * analytics tracking ID, key names for locally saved values, and the hospital's map location and
 * address text.
 */
package tw.com.zalsavia.utils;

public class Config {
    public static final String API_RESERVATION = "https://www.hospital.example:9095/clinic-api/api/his/reservation";
    public static final String API_CANCEL_RESERVATION = "https://www.hospital.example:9095/clinic-api/api/his/reservation/cancel";
    public static final String API_ALL_RESERVATION_DIVISION = "https://www.hospital.example:9095/clinic-api/api/his/list";
    /**
     * Has one %s slot, which HTTPManager.getReservationSchedules fills with a hisId; for example
     * "A1" gives .../api/his/A1.
     */
    public static final String API_RESERVATION_SCHEDULES = "https://www.hospital.example:9095/clinic-api/api/his/%s";
    /**
     * Has two %s slots, filled in order with hisId first and then division, giving
     * .../api/his/{hisId}/{division}.
     */
    public static final String API_RESERVATION_SCHEDULES_FROM_DOCTOR = "https://www.hospital.example:9095/clinic-api/api/his/%s/%s";
    /**
     * The %s takes a division ID; HTTPManager posts to this URL with no request body.
     */
    public static final String API_DIVISION_PROCESS = "https://www.hospital.example:9095/clinic-api/api/his/visitinglist/%s";
    public static final String API_SYNC_USER_INFO = "https://www.hospital.example:9095/clinic-api/api/member/users";
    public static final String API_CLEAR_NOTICE_BADGE = "https://www.hospital.example:9095/clinic-api/api/appPushWork/appapw";
    /**
     * The %s takes a doctor ID, filled by HTTPManager.getDoctorTeam.
     */
    public static final String API_DOCTOR_TEAM = "https://www.hospital.example:9095/clinic-api/api/about/appdoc/%s";
    public static final String API_FLOOR_INFO = "https://www.hospital.example:9095/clinic-api/api/about/appflo";
    public static final String API_RESERVLIST = "https://www.hospital.example:9095/clinic-api/api/member/reservlist";
    public static final String API_CONTACT_PHONE = "https://www.hospital.example:9095/clinic-api/api/about/apptel";
    public static final String API_PRIVACY_POLICY = "https://www.hospital.example:9095/clinic-api/api/about/apppri";
    public static final String URL_KNOWLEDGE = "http://www.hospital.example/news/news.php";
    // Define Google Analytics tracking ID
    public static final String ANALYTICS_TRACKING_ID = "UA-XXXXXXXX-X";

    /**
     * Key names for locally saved values. Every value below differs from the others, so no two
     * saved settings share a key.
     */
    public static final String SPKEY_SAVE_SEARCH_USER_INFO = "SEARCH_USER_INFO";
    public static final String SPKEY_SAVE_FIRST_START_APP = "FIRST_START_APP";
    public static final String SPKEY_SAVE_NOTICE_BADGE = "NOTICE_BADGE";
    public static final String SPKEY_SAVE_PUSH_ID = "PUSH_ID";
    public static final String SPKEY_BIND_FIRST = "BIND_FIRST";
    public static final String SPKEY_BIND = "BIND";
    public static final String SPKEY_SAVE_DATA = "SAVE_DATA";
    public static final String SPKEY_SAVE_FLOOR_INFO = "FLOOR_INFO";
    public static final String SPKEY_SAVE_CONTACT_PHONE = "CONTACT_PHONE";

    /**
     * A geo: URI rather than a bare name: the coordinates come as latitude,longitude, then a q=
     * label to show at that spot.
     */
    public static final String HOSPITAL_NAME = "geo:25.0000000,121.000000?q=範例醫院";
    public static final String HOSPITAL_ADDRESS = "地址：範例市範例區範例路1號";
}
