/*
 * Receives push messages and refreshed messaging tokens. The data map of each message becomes a
 * JSON object. That object is stored as a NoticeModel stamped with the current time, and its
 * "badge" value is saved under NOTICE_BADGE in the SAVE_DATA preferences and shown on the launcher
 * icon. The message is then posted as a notification that opens NoticeActivity. A new token is
 * saved under PUSH_ID in the same preferences and sent to the server with the device UUID and the
 * stored user list.
 */
package tw.com.zalsavia.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONObject;

import tw.com.zalsavia.NoticeActivity;
import tw.com.zalsavia.R;
import tw.com.zalsavia.database.NoticeManager;
import tw.com.zalsavia.database.UserInfoManager;
import tw.com.zalsavia.model.NoticeModel;
import tw.com.zalsavia.model.UserInfoModel;
import tw.com.zalsavia.utils.HTTPManager;
import tw.com.zalsavia.utils.UtilsClass;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private String LOG_TAG = this.getClass().getSimpleName();

    /**
     * Set to this service on each message before createNotification uses it for the badge and the
     * NoticeActivity intent.
     */
    private Context mContext = null;

    public MyFirebaseMessagingService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        mContext = this;

        Map<String, String> map = remoteMessage.getData();
        // Each data key becomes a JSON field, so the notice fields are read only from the data
        // payload.
        JSONObject jsonObject = new JSONObject(map);
        Log.d("JSON_OBJECT", jsonObject.toString());
        createNotification(jsonObject);
    }


    private void createNotification(JSONObject jsObj) {

        String strTitle = null;
        String strMessage = null;
        String strBadge = null;
        // The title is always the app name, and only the body text comes from the message's
        // "alert" value.
        strTitle = getResources().getString(R.string.app_name);
        strMessage = jsObj.optString("alert");
        jsObj.optString("content");
        strBadge = jsObj.optString("badge");

        NoticeModel noticeModel = new NoticeModel(jsObj);
        // Epoch milliseconds are set here because NoticeModel does not read a time from JSON, and
        // the notice is stored before the badge is handled.
        noticeModel.time = String.valueOf(Calendar.getInstance().getTimeInMillis());
        NoticeManager.defaultManager().addNotice(noticeModel);

        int iBadge = 0;
        // A missing badge gives an empty string, and a literal "null" is also skipped, so both
        // leave iBadge at 0, which is saved and applied. A badge of "3" gives 3. Text that is not
        // a number makes Integer.valueOf throw, after the notice is already stored.
        if (strBadge != null && !strBadge.equals("") && !strBadge.equals("null")) {
            iBadge = Integer.valueOf(strBadge);
        }
        SharedPreferences preferences = this.getSharedPreferences("SAVE_DATA", MODE_PRIVATE);
        // commit writes synchronously, so the stored count is in place before the badge is
        // applied.
        preferences.edit()
                .putInt("NOTICE_BADGE", iBadge)
                .commit();

        ShortcutBadger.applyCount(mContext, iBadge);

        PendingIntent pendingIntent;
        Intent intent = new Intent(mContext, NoticeActivity.class);
        // The back stack holds only this single NoticeActivity intent.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntent(intent);

        // The same id serves as the request code and as the notification id. Each new message
        // therefore replaces the earlier notification, and FLAG_UPDATE_CURRENT refreshes the
        // existing pending intent instead of creating another.
        int iMsgID = 2020013010;
        pendingIntent = stackBuilder.getPendingIntent(iMsgID, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // From Android O a channel is required. Its id and name are the class's simple name, so
        // creating it again on every message reuses the same channel instead of adding another.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(this.getClass().getSimpleName(), this.getClass().getSimpleName(),
                    NotificationManager.IMPORTANCE_HIGH);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
            Notification.Builder builder = new Notification.Builder(this, this.getClass().getSimpleName());
            builder.setSmallIcon(R.drawable.ic_stat_notify);
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.app_icon));
            builder.setContentTitle(strTitle);
            builder.setContentText(strMessage);
            builder.setAutoCancel(true);
            builder.setSound(defaultSoundUri);
            builder.setContentIntent(pendingIntent);
            builder.setChannelId(this.getClass().getSimpleName());
            notificationManager.notify(iMsgID, builder.build());

        } else {
            // Before O, the support builder makes the same notification with no channel.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setSmallIcon(R.drawable.ic_stat_notify);
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.app_icon));
            builder.setContentTitle(strTitle);
            builder.setContentText(strMessage);
            builder.setAutoCancel(true);
            builder.setSound(defaultSoundUri);
            builder.setContentIntent(pendingIntent);
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(iMsgID, builder.build());
        }
    }

    @Override
    public void onNewToken(String token) {
        // Called when the messaging token changes. The token is stored and synced at once.
        syncUserInfo(token);
    }

    /**
     * The push ID is saved before the request, so it stays stored whatever the request's outcome.
     * The request carries the device UUID, the push ID and the user list from UserInfoManager.
     */
    private void syncUserInfo(String pushID) {
        Log.v(LOG_TAG, "syncUserInfo");
        String strUUID = UtilsClass.getUUID(this);
        SharedPreferences preferences = this.getSharedPreferences("SAVE_DATA", MODE_PRIVATE);
        preferences.edit().putString("PUSH_ID", pushID).commit();

        ArrayList<UserInfoModel> list = UserInfoManager.defaultManager().getUserList();
        HTTPManager.getInstance(this).syncUserInfoFromService(this, strUUID, pushID, list, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsObj) {
                super.onSuccess(statusCode, headers, jsObj);
                jsObj.optBoolean("success");
                jsObj.optString("errCode");
            }
        });
    }

}
