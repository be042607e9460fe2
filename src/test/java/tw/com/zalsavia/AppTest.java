package tw.com.zalsavia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

import com.google.firebase.FirebaseApp;

import hospital.HospitalServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tw.com.zalsavia.database.NoticeManager;
import tw.com.zalsavia.database.UserInfoManager;
import tw.com.zalsavia.model.NoticeModel;
import tw.com.zalsavia.model.UserInfoModel;

/**
 * Runs the app under Robolectric against the hospital server stand-in (stubs/), started once and
 * reset before each test, with the app's own stores emptied.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static HospitalServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = new HospitalServer("127.0.0.1", HospitalServer.PORT);
        }
        server.reset();
        for (UserInfoModel user : UserInfoManager.defaultManager().getUserList()) {
            UserInfoManager.defaultManager().removeUserInfo(user.uid, user.birthday);
        }
        for (NoticeModel notice : NoticeManager.defaultManager().getNoticeList()) {
            NoticeManager.defaultManager().removeNotice(notice.index);
        }
    }

    @After
    public void clearFirebase() {
        FirebaseApp.clearInstancesForTest();
    }

    /** Runs the main looper until the condition holds (network replies arrive on it). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the screen that the given one asked for, after checking which it is. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The home screen, with its launch-time permission request taken off the started screens. */
    protected static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (shadowOf(main).getNextStartedActivity() != null) {
            continue;
        }
        return main;
    }

    /** The screen's list once its adapter is set (after the server's reply). */
    protected static ListView loaded(Activity screen, int listId) {
        ListView list = screen.findViewById(listId);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /** The app's "SAVE_DATA" preferences. */
    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SAVE_DATA", 0);
    }

    /** The row view that an adapter makes for a position, as a list shows it. */
    protected static View row(Adapter adapter, int position) {
        return adapter.getView(position, null, null);
    }

    protected static void addUser(String name, String uid, String birthday) {
        UserInfoModel user = new UserInfoModel();
        user.name = name;
        user.uid = uid;
        user.birthday = birthday;
        user.phone = "0912345678";
        UserInfoManager.defaultManager().addUser(user);
    }

    /** Books the doctor's first open shift after today straight on the server, as another device would. */
    protected static JSONObject bookOnServer(String drId, String userNo, String birthDay) throws Exception {
        String divisionId = "";
        JSONArray doctors = server.seed().getJSONArray("doctors");
        for (int i = 0; i < doctors.length(); i++) {
            if (doctors.getJSONObject(i).getString("dr_id").equals(drId)) {
                divisionId = doctors.getJSONObject(i).getString("division_id");
            }
        }
        for (int day = 1; day < 14; day++) {
            for (String shift : new String[] {"早", "午", "晚"}) {
                JSONObject booking = new JSONObject().put("hisId", divisionId).put("drId", drId).put("userName", "王小明")
                        .put("userNo", userNo).put("birthDay", birthDay).put("resDate", LocalDate.now().plusDays(day).toString())
                        .put("shift", shift);
                if (post("his/reservation", booking).optBoolean("success")) {
                    return server.reservations().get(server.reservations().size() - 1);
                }
            }
        }
        throw new AssertionError("no open shift");
    }

    protected static JSONObject post(String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://www.hospital.example:9095/clinic-api/api/" + path).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
