/*
 * Tests the push path: MainActivity's token handling at launch, how MyFirebaseMessagingService
 * handles a new token and incoming messages, and how the badge count is parsed. message builds a
 * payload with a fixed alert, content and type, plus an optional badge. The tests then check the
 * stored notices, the NOTICE_BADGE and PUSH_ID preferences, the posted notifications and the
 * server's device record.
 */
package tw.com.zalsavia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import tw.com.zalsavia.database.NoticeManager;
import tw.com.zalsavia.service.MyFirebaseMessagingService;
import tw.com.zalsavia.utils.UtilsClass;

public class PushTest extends AppTest {

    /**
     * A null badge leaves the key out entirely, which differs from sending an empty string or the
     * text "null".
     */
    private static RemoteMessage message(String badge) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("alert", "門診異動").addData("content", "王大明醫師明日停診").addData("type", "1");
        if (badge != null) {
            builder.addData("badge", badge);
        }
        return builder.build();
    }

    @Test
    public void launchSavesAnEmptyPushIdWhenTheTokenRequestFailsAndStillSyncsTheUsers() throws Exception {
        addUser("王小明", "A123456789", "1990/05/07");
        // Seeded with a stale value so the test can prove that launch overwrites it with an empty
        // string once the token request fails.
        prefs().edit().putString("PUSH_ID", "stale").commit();
        MainActivity main = main();
        String uuid = UtilsClass.getUUID(main);
        // The device record exists only after the launch-time sync request has reached the server.
        waitFor(() -> server.device(uuid) != null);
        assertEquals("", prefs().getString("PUSH_ID", null));
        JSONObject device = server.device(uuid);
        assertEquals("", device.getString("pushId"));
        assertEquals("A123456789", device.getJSONArray("users").getJSONObject(0).getString("userNo"));
    }

    @Test
    public void aReceivedMessageIsStoredCountedAndNotifiedOpeningTheNotices() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The badge string "7" should be stored as the integer 7.
        service.onMessageReceived(message("7"));
        assertEquals(7, prefs().getInt("NOTICE_BADGE", 0));
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("門診異動", shadowOf(posted.get(0)).getContentText().toString());
        // A pending intent can hold several intents; the last one is the screen that gets opened,
        // so that is the one checked.
        Intent[] opens = shadowOf(posted.get(0).contentIntent).getSavedIntents();
        Intent open = opens[opens.length - 1];
        assertEquals(NoticeActivity.class.getName(), open.getComponent().getClassName());

        // Opening that intent shows the notice the service stored, so saving the notice and
        // listing it are checked together.
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class, open).setup().get();
        ListView list = notices.findViewById(R.id.notice_listView);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("王大明醫師明日停診",
                ((TextView) row(list.getAdapter(), 0).findViewById(R.id.item_notice_content)).getText().toString());
    }

    @Test
    public void aNewTokenIsSavedAndTheUsersSynced() throws Exception {
        addUser("王小明", "A123456789", "1990/05/07");
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onNewToken("token-1");
        assertEquals("token-1", prefs().getString("PUSH_ID", null));
        JSONObject device = server.device(UtilsClass.getUUID(service));
        assertEquals("token-1", device.getString("pushId"));
        assertEquals("A123456789", device.getJSONArray("users").getJSONObject(0).getString("userNo"));
    }

    @Test
    public void aMissingEmptyOrNullBadgeCountsAsZero() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        for (String badge : new String[] {null, "", "null"}) {
            // Reset to 5 on every pass, so reading 0 proves this badge value cleared the count
            // rather than an earlier pass leaving it at zero.
            prefs().edit().putInt("NOTICE_BADGE", 5).commit();
            service.onMessageReceived(message(badge));
            // The badge value doubles as the failure message and prints as null for the missing
            // case.
            assertEquals(String.valueOf(badge), 0, prefs().getInt("NOTICE_BADGE", -1));
        }
        // All three messages are still stored as notices even though each badge counts as zero;
        // startServer emptied the notices before the test.
        assertEquals(3, NoticeManager.defaultManager().getNoticeList().size());
    }
}
