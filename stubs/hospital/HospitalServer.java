// Stand-in for the hospital's own clinic server, which can't be had here (README): the endpoints
// that utils/HTTPManager calls under /clinic-api/api/, doing the work on the data it keeps.
// Its seed data is seed.json beside it; doctors' photos are doctor.png. It serves HTTPS with the
// self-signed certificate for www.hospital.example that build/android.sh makes in target/hospital.p12.
package hospital;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HospitalServer {

    public static final int PORT = 9095;
    private static final String BASE_URL = "https://www.hospital.example:9095/clinic-api/";
    private static final String KEYSTORE = "target/hospital.p12";
    private static final char[] KEYSTORE_PASSWORD = "hospital".toCharArray();
    private static final String[] SHIFTS = {"早", "午", "晚"};
    private static final String[] SHIFT_TIMES = {"08:30-12:00", "13:30-17:00", "18:00-21:00"};
    private static final int[] SHIFT_START_MINUTES = {8 * 60 + 30, 13 * 60 + 30, 18 * 60};
    private static final int SCHEDULE_DAYS = 90;
    private static final int MINUTES_PER_PATIENT = 5;
    private static final DateTimeFormatter SLASHED = DateTimeFormatter.ofPattern("yyyy/MM/dd");

    private final HttpServer mServer;
    private final Random mRandom = new Random();
    private JSONObject mSeed;
    private final List<JSONObject> mReservations = new ArrayList<>();
    private final Map<String, Integer> mLastNumbers = new HashMap<>();
    private final Map<String, JSONObject> mDevices = new HashMap<>();
    private int mLastRecNo = 0;

    public HospitalServer(String host, int port) throws IOException {
        reset();
        HttpsServer server = HttpsServer.create(new InetSocketAddress(host, port), 0);
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, KEYSTORE_PASSWORD);
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, KEYSTORE_PASSWORD);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), null, null);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        mServer = server;
        mServer.createContext("/clinic-api/", this::handle);
        mServer.start();
    }

    public static void main(String[] args) throws IOException {
        new HospitalServer("127.0.0.1", PORT);
        System.out.println("Hospital server stand-in at " + BASE_URL + "api/ on 127.0.0.1 (its certificate names www.hospital.example)");
    }

    /** Back to the seed data: no reservations, no devices. */
    public synchronized void reset() throws IOException {
        try (InputStream in = HospitalServer.class.getResourceAsStream("seed.json")) {
            mSeed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        mReservations.clear();
        mLastNumbers.clear();
        mDevices.clear();
        mLastRecNo = 0;
    }

    public void stop() {
        mServer.stop(0);
    }

    public synchronized JSONObject seed() {
        return mSeed;
    }

    public synchronized List<JSONObject> reservations() {
        return new ArrayList<>(mReservations);
    }

    /** The device that synced under this secretUuid, or null. */
    public synchronized JSONObject device(String secretUuid) {
        return mDevices.get(secretUuid);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/clinic-api/".length());
        byte[] request = exchange.getRequestBody().readAllBytes();
        int status = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        if (path.startsWith("img/")) {
            try (InputStream in = HospitalServer.class.getResourceAsStream("doctor.png")) {
                body = in.readAllBytes();
            }
            type = "image/png";
        } else {
            JSONObject reply;
            try {
                JSONObject in = request.length == 0 ? new JSONObject() : new JSONObject(new String(request, StandardCharsets.UTF_8));
                synchronized (this) {
                    reply = path.startsWith("api/") ? route(path.substring(4).split("/"), in) : null;
                }
                if (reply == null) {
                    status = 404;
                    reply = refuse("404", "查無此功能");
                }
            } catch (JSONException e) {
                status = 400;
                reply = refuse("400", "資料格式錯誤");
            }
            body = reply.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject route(String[] p, JSONObject in) throws JSONException {
        String last = p[p.length - 1];
        switch (p[0] + "/" + (p.length > 1 ? p[1] : "")) {
            case "his/list":
                return divisions();
            case "his/reservation":
                return p.length == 2 ? book(in) : p.length == 3 && last.equals("cancel") ? cancel(in) : null;
            case "his/visitinglist":
                return p.length == 3 ? visitingList(last) : null;
            case "member/users":
            case "appPushWork/appapw":
                return syncDevice(in, p[0].equals("appPushWork"));
            case "member/reservlist":
                return reservationList(in.optJSONArray("memberList"));
            case "about/appdoc":
                return p.length == 3 ? doctorTeam(last) : null;
            case "about/appflo":
                return ok().put("hisFloorIntroductions", mSeed.getJSONArray("floors"));
            case "about/apptel":
                return ok().put("hisTelephones", mSeed.getJSONArray("phones"));
            case "about/apppri":
                String privacy = mSeed.optString("privacy");
                return privacy.isEmpty() ? refuse("204", "查無資料") : ok().put("hisPrivacys", new JSONArray().put(new JSONObject().put("privacy", privacy)));
            default:
                if (p[0].equals("his") && (p.length == 2 || p.length == 3)) {
                    return schedules(p[1], p.length == 3 ? p[2] : null);
                }
                return null;
        }
    }

    private JSONObject divisions() throws JSONException {
        JSONArray his = new JSONArray();
        JSONArray services = new JSONArray();
        Set<String> subjects = new LinkedHashSet<>();
        for (JSONObject division : list(mSeed.getJSONArray("divisions"))) {
            his.put(new JSONObject().put("id", division.getString("id")).put("name", division.getString("name"))
                    .put("subject", division.getString("subject")));
            subjects.add(division.getString("subject"));
            if (division.has("service")) {
                services.put(new JSONObject().put("sect_no", division.getString("id")).put("service", division.getString("service")));
            }
        }
        JSONArray hisSubject = new JSONArray();
        for (String subject : subjects) {
            hisSubject.put(new JSONObject().put("su_name", subject));
        }
        return ok().put("his", his).put("hisSubject", hisSubject).put("hisServices", services);
    }

    private JSONObject schedules(String divisionId, String drId) throws JSONException {
        JSONObject division = division(divisionId);
        if (division == null) {
            return refuse("404", "查無此科別");
        }
        JSONArray doctors = new JSONArray();
        List<JSONObject> onDuty = new ArrayList<>();
        for (JSONObject doctor : doctorsOf(divisionId)) {
            if (drId == null || doctor.getString("dr_id").equals(drId)) {
                onDuty.add(doctor);
                doctors.put(doctorModel(doctor));
            }
        }
        JSONArray schedules = new JSONArray();
        LocalDate today = LocalDate.now();
        for (int day = 0; day < SCHEDULE_DAYS; day++) {
            LocalDate date = today.plusDays(day);
            JSONArray shifts = new JSONArray();
            for (int shift = 0; shift < SHIFTS.length; shift++) {
                JSONArray drShift = new JSONArray();
                for (JSONObject doctor : onDuty) {
                    if (works(doctor, date, shift)) {
                        drShift.put(new JSONObject().put("dr_name", doctor.getString("dr_name"))
                                .put("status", status(doctor, date, shift))
                                .put("reservation_code", doctor.getString("reservation_code"))
                                .put("room", doctor.getString("room")).put("dr_id", doctor.getString("dr_id"))
                                .put("room_id", doctor.getString("room_id")));
                    }
                }
                shifts.put(new JSONObject().put("shift", SHIFTS[shift]).put("shift_time", SHIFT_TIMES[shift]).put("dr_shift", drShift));
            }
            schedules.put(new JSONObject().put("date", date.format(SLASHED)).put("shifts", shifts));
        }
        JSONObject hisDivision = new JSONObject().put("id", divisionId).put("name", division.getString("name"))
                .put("dr_list", doctors).put("schedules", schedules);
        return ok().put("hisDivisions", new JSONArray().put(hisDivision));
    }

    private JSONObject book(JSONObject in) throws JSONException {
        JSONObject doctor = doctor(in.optString("drId"));
        LocalDate date = date(in.optString("resDate"));
        int shift = List.of(SHIFTS).indexOf(in.optString("shift"));
        String userNo = in.optString("userNo").toUpperCase();
        String birthDay = in.optString("birthDay").replace('-', '/');
        if (userNo.isEmpty() || birthDay.isEmpty() || in.optString("userName").isEmpty()) {
            return refuse("400", "掛號資料不完整");
        }
        if (doctor == null || date == null || shift < 0 || !doctor.getString("division_id").equals(in.optString("hisId"))
                || date.isBefore(LocalDate.now()) || !date.isBefore(LocalDate.now().plusDays(SCHEDULE_DAYS))
                || !works(doctor, date, shift)) {
            return refuse("404", "查無此門診時段");
        }
        String status = status(doctor, date, shift);
        if (status.equals("2")) {
            return refuse("409", "此時段已額滿");
        }
        if (!status.equals("1")) {
            return refuse("403", "此時段未開放網路掛號");
        }
        for (JSONObject reservation : mReservations) {
            if (sameSlot(reservation, doctor, date, shift) && reservation.getString("userNo").equals(userNo)) {
                return refuse("409", "您已掛號此時段");
            }
        }
        int number = mLastNumbers.merge(doctor.getString("dr_id") + date + shift, 1, Integer::sum);
        String recNo = String.format("%08d", ++mLastRecNo);
        String cancelCode = String.format("%06d", mRandom.nextInt(1000000));
        JSONObject division = division(doctor.getString("division_id"));
        mReservations.add(new JSONObject().put("hisName", mSeed.getString("hospital")).put("division", division.getString("name"))
                .put("drName", doctor.getString("dr_name")).put("drId", doctor.getString("dr_id"))
                .put("userName", in.optString("userName")).put("userNo", userNo).put("birthDay", birthDay)
                .put("contactNo", in.optString("contactNo")).put("reservationDate", date.toString())
                .put("reservationDuration", SHIFT_TIMES[shift]).put("reservationDurationType", SHIFTS[shift])
                .put("reservationNo", String.valueOf(number)).put("reservationCancelCode", cancelCode)
                .put("room", doctor.getString("room")).put("recNo", recNo));
        return ok().put("reservationNo", String.valueOf(number)).put("reservationCancelCode", cancelCode).put("recNo", recNo);
    }

    private JSONObject cancel(JSONObject in) throws JSONException {
        String date = in.optString("reservationDate");
        for (JSONObject reservation : mReservations) {
            if (reservation.getString("recNo").equals(in.optString("recNo"))
                    && reservation.getString("userNo").equalsIgnoreCase(in.optString("userNo"))
                    && reservation.getString("birthDay").equals(in.optString("birthDay").replace('-', '/'))
                    && (date.isEmpty() || reservation.getString("reservationDate").equals(String.valueOf(date(date))))) {
                mReservations.remove(reservation);
                return ok();
            }
        }
        return refuse("404", "查無此掛號紀錄");
    }

    private JSONObject reservationList(JSONArray members) throws JSONException {
        JSONArray list = new JSONArray();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject member : list(members == null ? new JSONArray() : members)) {
            for (JSONObject reservation : mReservations) {
                if (reservation.getString("userNo").equalsIgnoreCase(member.optString("userNo"))
                        && reservation.getString("birthDay").equals(member.optString("birthDay").replace('-', '/'))
                        && !found.contains(reservation)) {
                    found.add(reservation);
                }
            }
        }
        found.sort(Comparator.comparing((JSONObject r) -> r.optString("reservationDate"))
                .thenComparing(r -> List.of(SHIFTS).indexOf(r.optString("reservationDurationType"))));
        for (JSONObject reservation : found) {
            JSONObject row = new JSONObject(reservation.toString());
            int shift = List.of(SHIFTS).indexOf(reservation.getString("reservationDurationType"));
            boolean today = reservation.getString("reservationDate").equals(LocalDate.now().toString());
            row.put("currentNo", today ? String.valueOf(currentNumber(doctor(reservation.getString("drId")), shift)) : "0");
            list.put(row);
        }
        return ok().put("reservationList", list);
    }

    private JSONObject visitingList(String divisionId) throws JSONException {
        JSONObject division = division(divisionId);
        if (division == null) {
            return refuse("404", "查無此科別");
        }
        JSONArray list = new JSONArray();
        LocalDate today = LocalDate.now();
        for (int shift = 0; shift < SHIFTS.length; shift++) {
            for (JSONObject doctor : doctorsOf(divisionId)) {
                if (works(doctor, today, shift)) {
                    list.put(new JSONObject().put("subjectName", division.getString("subject")).put("division", division.getString("name"))
                            .put("sect_no", divisionId).put("doctorName", doctor.getString("dr_name"))
                            .put("reservationDate", today.toString()).put("reservationDurationType", SHIFTS[shift])
                            .put("currentNo", String.valueOf(currentNumber(doctor, shift))).put("room", doctor.getString("room")));
                }
            }
        }
        return ok().put("visitingList", list);
    }

    private JSONObject syncDevice(JSONObject in, boolean clearBadge) throws JSONException {
        String secretUuid = in.optString("secretUuid");
        if (secretUuid.isEmpty()) {
            return refuse("400", "缺少裝置識別碼");
        }
        JSONObject device = mDevices.computeIfAbsent(secretUuid, k -> new JSONObject());
        device.put("os", in.optString("os")).put("pushId", in.optString("pushId"))
                .put("users", in.optJSONArray("users") == null ? new JSONArray() : in.optJSONArray("users"));
        if (clearBadge || !device.has("badge")) {
            device.put("badge", 0);
        }
        return ok();
    }

    private JSONObject doctorTeam(String divisionId) throws JSONException {
        if (division(divisionId) == null) {
            return refuse("404", "查無此科別");
        }
        JSONArray team = new JSONArray();
        for (JSONObject doctor : doctorsOf(divisionId)) {
            team.put(doctorModel(doctor));
        }
        return ok().put("hisDoctorTeams", team);
    }

    /** "0" on leave, "3" today (at the counter), "2" full, else "1" open. */
    private String status(JSONObject doctor, LocalDate date, int shift) throws JSONException {
        long day = ChronoUnit.DAYS.between(LocalDate.now(), date);
        JSONArray leave = doctor.optJSONArray("leave");
        if (leave != null && day >= leave.getInt(0) && day <= leave.getInt(1)) {
            return "0";
        }
        if (day == 0) {
            return "3";
        }
        int booked = 0;
        for (JSONObject reservation : mReservations) {
            if (sameSlot(reservation, doctor, date, shift)) {
                booked++;
            }
        }
        return booked >= doctor.getInt("limit") ? "2" : "1";
    }

    /** The number being seen now: none before the shift starts, then one every few minutes. */
    private int currentNumber(JSONObject doctor, int shift) throws JSONException {
        int minutes = LocalTime.now().toSecondOfDay() / 60 - SHIFT_START_MINUTES[shift];
        return minutes < 0 ? 0 : Math.min(doctor.getInt("limit"), minutes / MINUTES_PER_PATIENT + 1);
    }

    private boolean works(JSONObject doctor, LocalDate date, int shift) throws JSONException {
        JSONArray timetable = doctor.getJSONArray("timetable");
        for (int i = 0; i < timetable.length(); i++) {
            JSONArray slot = timetable.getJSONArray(i);
            if (slot.getInt(0) == date.getDayOfWeek().getValue() && slot.getInt(1) == shift) {
                return true;
            }
        }
        return false;
    }

    private boolean sameSlot(JSONObject reservation, JSONObject doctor, LocalDate date, int shift) throws JSONException {
        return reservation.getString("drId").equals(doctor.getString("dr_id"))
                && reservation.getString("reservationDate").equals(date.toString())
                && reservation.getString("reservationDurationType").equals(SHIFTS[shift]);
    }

    private JSONObject doctorModel(JSONObject doctor) throws JSONException {
        JSONObject division = division(doctor.getString("division_id"));
        return new JSONObject().put("dr_id", doctor.getString("dr_id")).put("dr_name", doctor.getString("dr_name"))
                .put("dr_division", division.getString("name")).put("dr_sectno", division.getString("id"))
                .put("dr_se_name", division.getString("name")).put("dr_su_name", division.getString("subject"))
                .put("dr_position", doctor.getString("dr_position")).put("dr_edu", doctor.getString("dr_edu"))
                .put("dr_info", doctor.getString("dr_info")).put("dr_imagurl", BASE_URL + "img/" + doctor.getString("dr_id") + ".png");
    }

    private JSONObject division(String id) throws JSONException {
        for (JSONObject division : list(mSeed.getJSONArray("divisions"))) {
            if (division.getString("id").equals(id)) {
                return division;
            }
        }
        return null;
    }

    private JSONObject doctor(String id) throws JSONException {
        for (JSONObject doctor : list(mSeed.getJSONArray("doctors"))) {
            if (doctor.getString("dr_id").equals(id)) {
                return doctor;
            }
        }
        return null;
    }

    private List<JSONObject> doctorsOf(String divisionId) throws JSONException {
        List<JSONObject> doctors = new ArrayList<>();
        for (JSONObject doctor : list(mSeed.getJSONArray("doctors"))) {
            if (doctor.getString("division_id").equals(divisionId)) {
                doctors.add(doctor);
            }
        }
        return doctors;
    }

    /** A date as yyyy/MM/dd or yyyy-MM-dd, or null. */
    private static LocalDate date(String text) {
        try {
            return LocalDate.parse(text.replace('/', '-'));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            items.add(array.getJSONObject(i));
        }
        return items;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("success", true);
    }

    private static JSONObject refuse(String errCode, String msg) {
        try {
            return new JSONObject().put("success", false).put("errCode", errCode).put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
