/*
 * Sends the app's requests to the clinic server and passes each reply to a JsonHttpResponseHandler
 * supplied by the caller. GET methods fill the Config URL templates with String.format; most POST
 * methods build a JSONObject body, encode it and post it to a fixed Config URL. All instances
 * share two static clients, so the retry and timeout limits set in the constructor, and any header
 * added to a client, apply across the app. Only syncUserInfoFromService uses the blocking client;
 * every other method returns at once. If building a body throws JSONException or
 * UnsupportedEncodingException, the stack trace is printed, nothing is sent and the handler is
 * never called.
 */
package tw.com.zalsavia.utils;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.zalsavia.model.UserInfoModel;

public class HTTPManager {

    /**
     * 1000 * 30 = 30,000 milliseconds, so each request attempt waits at most 30 seconds.
     */
    private static final int HTTP_TIMEOUT = 1000 * 30;
    /**
     * Passed as the maximum number of retries, so one failing request may be attempted up to three
     * times in all.
     */
    private static final int HTTP_RETRY_TIMES = 2;
    private final String LOG_TAG = this.getClass().getSimpleName();
    /**
     * Static, so one client serves every HTTPManager instance; headers and limits set on it affect
     * all later requests made through it.
     */
    private static final AsyncHttpClient mAsyncClient = new AsyncHttpClient();
    private static final SyncHttpClient mSyncClient = new SyncHttpClient();
    private Context mContext = null;

    /**
     * Reapplies the same retry and timeout values to both shared clients each time an instance is
     * made; repeating this changes nothing.
     */
    public HTTPManager(Context context) {
        mContext = context;
        mAsyncClient.setMaxRetriesAndTimeout(HTTP_RETRY_TIMES, HTTP_TIMEOUT);
        mSyncClient.setMaxRetriesAndTimeout(HTTP_RETRY_TIMES, HTTP_TIMEOUT);
    }

    /**
     * Builds a new instance on every call rather than caching one; the shared clients are still
     * reused.
     */
    public static HTTPManager getInstance(Context context) {
        return new HTTPManager(context);
    }

    public void getAllDivision(JsonHttpResponseHandler jsonHttpResponseHandler) {
        Log.d(LOG_TAG, "getAllDivision");
        // The template has no %s and no arguments are given, so the URL is returned unchanged.
        String apiUrl = String.format(Config.API_ALL_RESERVATION_DIVISION);
        mAsyncClient.get(apiUrl, jsonHttpResponseHandler);
    }

    public void getReservationSchedules(String hisId, JsonHttpResponseHandler jsonHttpResponseHandler) {
        Log.d(LOG_TAG, "getReservationSchedules");
        // hisId is inserted as given with no URL encoding, so it must contain only characters
        // valid in a path segment.
        String apiUrl = String.format(Config.API_RESERVATION_SCHEDULES, hisId);
        mAsyncClient.get(apiUrl, jsonHttpResponseHandler);
    }

    public void getReservationSchedulesFromDoctor(String hisId, String division, JsonHttpResponseHandler jsonHttpResponseHandler) {
        Log.d(LOG_TAG, "getReservationSchedulesFromDoctor");
        // The argument order matters: hisId fills the first slot and division the second.
        String apiUrl = String.format(Config.API_RESERVATION_SCHEDULES_FROM_DOCTOR, hisId, division);
        mAsyncClient.get(apiUrl, jsonHttpResponseHandler);
    }

    /**
     * The uid argument is sent as reservationCode, while userInfoModel.uid is sent as userNo. os
     * is always "1". A null userInfoModel throws NullPointerException, which the catch blocks
     * below do not handle.
     */
    public void sendReservation(Context context, String hisId, String uid, String secretUuid
            , UserInfoModel userInfoModel, String reservationDate, String reservationTime, String doctorName
            , String roomNo, String pushId, JsonHttpResponseHandler jsonHttpResponseHandler) {
        Log.d(LOG_TAG, "sendReservation");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("hisId", hisId);
            jsonObject.put("reservationCode", uid);
            jsonObject.put("secretUuid", secretUuid);
            jsonObject.put("userName", userInfoModel.name);
            jsonObject.put("userNo", userInfoModel.uid);
            jsonObject.put("birthDay", userInfoModel.birthday);
            jsonObject.put("contactNo", userInfoModel.phone);
            jsonObject.put("resDate", reservationDate);
            jsonObject.put("shift", reservationTime);
            jsonObject.put("drId", doctorName);
            jsonObject.put("roomId", roomNo);
            jsonObject.put("os", "1");
            jsonObject.put("pushId", pushId);

            // Encodes the body explicitly as UTF-8 bytes so non-ASCII names keep their characters;
            // UTF-8 is always supported, so the encoding exception cannot occur here.
            ByteArrayEntity byteArrayEntity = new ByteArrayEntity(jsonObject.toString().getBytes("UTF-8"));
            byteArrayEntity.setContentType(new BasicHeader("Content-Type", "application/json"));

            // Asynchronous: the method returns before the server answers, and the handler receives
            // the result or the failure later.
            mAsyncClient.post(context, Config.API_RESERVATION, byteArrayEntity, "application/json", jsonHttpResponseHandler);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only userNo and birthDay for each user, as {"memberList":[{"userNo":…,"birthDay":…}]}.
     * An empty list posts memberList as [], and a null list throws NullPointerException.
     */
    public void getUserClinicProgress(Context context, String secretUuid, ArrayList<UserInfoModel> users, JsonHttpResponseHandler jsonHttpResponseHandler) {
        Log.d(LOG_TAG, "getUserClinicProgress");
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {

            for (int i = 0; i < users.size(); i++) {
                JSONObject user = new JSONObject();
                user.put("userNo", users.get(i).uid);
                user.put("birthDay", users.get(i).birthday);
                jsonArray.put(user);
            }
            jsonObject.put("memberList", jsonArray);

            ByteArrayEntity byteArrayEntity = new ByteArrayEntity(jsonObject.toString().getBytes("UTF-8"));
            byteArrayEntity.setContentType(new BasicHeader("Content-Type", "application/json"));

            mAsyncClient.post(context, Config.API_RESERVLIST, byteArrayEntity, "application/json", jsonHttpResponseHandler);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * The hisId argument is sent under the key recNo, and reservationCancelCode is always sent as
     * an empty string.
     */
    public void cancelReservation(Context context, String secretUuid, String uid, String birthday, String hisId, String date, JsonHttpResponseHandler jsonHttpResponseHandler) {
        Log.d(LOG_TAG, "cancelReservation");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("secretUuid", secretUuid);
            jsonObject.put("userNo", uid);
            jsonObject.put("birthDay", birthday);
            jsonObject.put("recNo", hisId);
            jsonObject.put("reservationDate", date);
            jsonObject.put("reservationCancelCode", "");

            // Built from the String itself rather than from explicit UTF-8 bytes as in the other
            // posts, so the entity's default charset applies.
            StringEntity stringEntity = new StringEntity(jsonObject.toString());
            // addHeader stores the header on the shared static client, so it stays on every later
            // request made through mAsyncClient, GETs included.
            mAsyncClient.addHeader("Content-Type", "application/json");
            mAsyncClient.post(context, Config.API_CANCEL_RESERVATION, stringEntity, "application/json", jsonHttpResponseHandler);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * doctorId fills the single %s in API_DOCTOR_TEAM without URL encoding.
     */
    public void getDoctorTeam(String doctorId, JsonHttpResponseHandler jsonHttpResponseHandler) {
        Log.d(LOG_TAG, "getDoctorTeam");
        String apiUrl = String.format(Config.API_DOCTOR_TEAM, doctorId);
        mAsyncClient.get(apiUrl, jsonHttpResponseHandler);
    }

    public void getFloorInfo(JsonHttpResponseHandler jsonHttpResponseHandler) {
        Log.d(LOG_TAG, "getFloorInfo");
        String apiUrl = String.format(Config.API_FLOOR_INFO);
        mAsyncClient.get(apiUrl, jsonHttpResponseHandler);
    }

    public void getContactPhone(JsonHttpResponseHandler jsonHttpResponseHandler) {
        Log.d(LOG_TAG, "getContactPhone");
        String apiUrl = String.format(Config.API_CONTACT_PHONE);
        mAsyncClient.get(apiUrl, jsonHttpResponseHandler);
    }

    /**
     * Posts with no body; the only input the server receives is divisionId in the URL path.
     */
    public void getDivisionProcess(Context context, String divisionId, JsonHttpResponseHandler jsonHttpResponseHandler) {
        Log.d(LOG_TAG, "getDivisionProcess");
        String apiUrl = String.format(Config.API_DIVISION_PROCESS, divisionId);
        mAsyncClient.post(apiUrl, jsonHttpResponseHandler);
    }

    /**
     * Builds the same body as syncUserInfoFromActivity but sends it through mSyncClient. The call
     * blocks the current thread until the response is handled, and the handler's callbacks run on
     * that thread. Android rejects network work on the main thread, so this must be called from a
     * background thread.
     */
    public void syncUserInfoFromService(Context context, String secretUuid, String pushId, ArrayList<UserInfoModel> users, JsonHttpResponseHandler jsonHttpResponseHandler) {
        Log.d(LOG_TAG, "syncUserInfoFromService");
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            // Each user becomes {"userName","userNo","birthDay","contactNo"}; two users give a
            // users array of two objects alongside os, pushId and secretUuid.
            for (int i = 0; i < users.size(); i++) {
                JSONObject user = new JSONObject();
                user.put("userName", users.get(i).name);
                user.put("userNo", users.get(i).uid);
                user.put("birthDay", users.get(i).birthday);
                user.put("contactNo", users.get(i).phone);
                jsonArray.put(user);
            }
            jsonObject.put("os", "1");
            jsonObject.put("pushId", pushId);
            jsonObject.put("secretUuid", secretUuid);
            jsonObject.put("users", jsonArray);

            ByteArrayEntity byteArrayEntity = new ByteArrayEntity(jsonObject.toString().getBytes("UTF-8"));
            byteArrayEntity.setContentType(new BasicHeader("Content-Type", "application/json"));

            mSyncClient.post(context, Config.API_SYNC_USER_INFO, byteArrayEntity, "application/json", jsonHttpResponseHandler);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same payload as syncUserInfoFromService but asynchronously, so it can be called
     * from the main thread; the handler is called back later.
     */
    public void syncUserInfoFromActivity(Context context, String secretUuid, String pushId, ArrayList<UserInfoModel> users, JsonHttpResponseHandler jsonHttpResponseHandler) {
        Log.d(LOG_TAG, "syncUserInfoFromActivity");
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < users.size(); i++) {
                JSONObject user = new JSONObject();
                user.put("userName", users.get(i).name);
                user.put("userNo", users.get(i).uid);
                user.put("birthDay", users.get(i).birthday);
                user.put("contactNo", users.get(i).phone);
                jsonArray.put(user);
            }
            jsonObject.put("os", "1");
            jsonObject.put("pushId", pushId);
            jsonObject.put("secretUuid", secretUuid);
            jsonObject.put("users", jsonArray);

            ByteArrayEntity byteArrayEntity = new ByteArrayEntity(jsonObject.toString().getBytes("UTF-8"));
            byteArrayEntity.setContentType(new BasicHeader("Content-Type", "application/json"));

            mAsyncClient.post(context, Config.API_SYNC_USER_INFO, byteArrayEntity, "application/json", jsonHttpResponseHandler);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the same body shape as the user-sync methods, with os, pushId, secretUuid and the full
     * users array, but to the notice-badge endpoint.
     */
    public void clearNoticeBadge(Context context, String secretUuid, String pushId, ArrayList<UserInfoModel> users, JsonHttpResponseHandler jsonHttpResponseHandler) {
        Log.d(LOG_TAG, "clearNoticeBadge");
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < users.size(); i++) {
                JSONObject user = new JSONObject();
                user.put("userName", users.get(i).name);
                user.put("userNo", users.get(i).uid);
                user.put("birthDay", users.get(i).birthday);
                user.put("contactNo", users.get(i).phone);
                jsonArray.put(user);
            }
            jsonObject.put("os", "1");
            jsonObject.put("pushId", pushId);
            jsonObject.put("secretUuid", secretUuid);
            jsonObject.put("users", jsonArray);

            ByteArrayEntity byteArrayEntity = new ByteArrayEntity(jsonObject.toString().getBytes("UTF-8"));
            byteArrayEntity.setContentType(new BasicHeader("Content-Type", "application/json"));

            mAsyncClient.post(context, Config.API_CLEAR_NOTICE_BADGE, byteArrayEntity, "application/json", jsonHttpResponseHandler);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * The URL has no placeholders, so the constant is used directly without String.format.
     */
    public void getPrivacyPolicy(JsonHttpResponseHandler jsonHttpResponseHandler) {
        Log.d(LOG_TAG, "getPrivacyPolicy");
        mAsyncClient.get(Config.API_PRIVACY_POLICY, jsonHttpResponseHandler);
    }

}
