/*
 * Home screen that opens the app's feature screens and refreshes shared data at startup. onCreate
 * binds the buttons, asks Firebase for an instance-ID token and requests storage permission. It
 * also sends two server requests whose replies are cached in the SAVE_DATA preferences under
 * FLOOR_INFO and CONTACT_PHONE for other screens. The token callback stores PUSH_ID and syncs the
 * device ID, token and local user list with the server. onResume shows a settings prompt while
 * NOTICE_BADGE is non-zero, and the back key needs two presses within two seconds to exit the
 * process.
 */
package tw.com.zalsavia;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.zalsavia.database.UserInfoManager;
import tw.com.zalsavia.model.ContactPhoneModel;
import tw.com.zalsavia.model.FloorInfoModel;
import tw.com.zalsavia.model.UserInfoModel;
import tw.com.zalsavia.utils.HTTPManager;
import tw.com.zalsavia.utils.UtilsClass;

public class MainActivity extends Activity {
    
    private String LOG_TAG = getClass().getSimpleName();
    /**
     * Request code sent with the storage permission request.
     */
    private static final int ACCESS_INTENT_ID = 1000;
    /**
     * Static handle to the live home screen for other classes. It is set in initView and cleared
     * in onDestroy.
     */
    public static Activity mainActivity = null;
    
    private Button mReservation = null;
    private Button mProcess = null;
    private Button mKnowledge = null;
    private Button mProgress = null;
    private Button mAbout = null;
    private Button mDoctorsTeam = null;
    private Button mContactPhone = null;
    private Button mSetting = null;
    private ImageView mSettingPrompt = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // initView must run first because it binds mSettingPrompt, which onResume reads right
        // after onCreate returns. The network calls below return at once, and their replies can
        // arrive in any order.
        initView();
        initFCMToken();
        checkPermissions();
        updateLocalData();
        TESTMain();
    }
    
    public void TESTMain() {
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // NOTICE_BADGE is reset to 0 by NoticeActivity.clearNoticeBadge. Any other value, for
        // example 3, shows the settings prompt each time this screen comes back to the front.
        SharedPreferences sharedPreferences = getSharedPreferences("SAVE_DATA", MODE_PRIVATE);
        int noticeBadge = sharedPreferences.getInt("NOTICE_BADGE", 0);
        if (noticeBadge != 0) mSettingPrompt.setVisibility(View.VISIBLE);
        else mSettingPrompt.setVisibility(View.GONE);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is cleared only if it still points at this instance, so destroying an older
        // home screen does not wipe the reference held by a newer one.
        if (mainActivity == this) mainActivity = null;
    }
    
    private void initView() {
        
        mainActivity = this;

        mReservation = findViewById(R.id.main_reservation);
        mProcess = findViewById(R.id.main_process);
        mKnowledge = findViewById(R.id.main_knowledge);
        mProgress = findViewById(R.id.main_progress);
        mAbout = findViewById(R.id.main_hospital_about);
        mDoctorsTeam = findViewById(R.id.main_doctors);
        mContactPhone = findViewById(R.id.main_contact_phone);
        mSetting = findViewById(R.id.main_setting);
        mSettingPrompt = findViewById(R.id.main_setting_prompt);
        
        mReservation.setOnClickListener(onClickListener);
        mProcess.setOnClickListener(onClickListener);
        mKnowledge.setOnClickListener(onClickListener);
        mProgress.setOnClickListener(onClickListener);
        mAbout.setOnClickListener(onClickListener);
        mDoctorsTeam.setOnClickListener(onClickListener);
        mContactPhone.setOnClickListener(onClickListener);
        mSetting.setOnClickListener(onClickListener);
    }
    
    /**
     * Receives the Firebase instance-ID result, and every path ends in syncUserInfo, so the server
     * sync runs even when no token can be fetched.
     */
    OnCompleteListener<InstanceIdResult> instanceIdResultOnCompleteListener =  new OnCompleteListener<InstanceIdResult>() {
        @Override
        public void onComplete(@NonNull Task<InstanceIdResult> task) {
            if (!task.isSuccessful()) {
                Log.w(LOG_TAG, "getInstanceId failed", task.getException());
                // On failure an empty push ID is sent, and this also overwrites any PUSH_ID stored
                // earlier.
                syncUserInfo("");
                return;
            }

            // Get new Instance ID token

            String refreshedToken = task.getResult().getToken();
            Log.v(LOG_TAG, "refreshedToken == "+refreshedToken);

            // A null token also falls back to the empty string, so PUSH_ID is always stored as a
            // non-null string.
            String pushId = "";
            if (refreshedToken != null) {
                pushId = refreshedToken;
            }

            syncUserInfo(pushId);
        }
    };
    
    private void initFCMToken() {
        Log.v(LOG_TAG, "initFCMToken");
        // This call is asynchronous: it returns at once, and the result arrives in
        // instanceIdResultOnCompleteListener.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(instanceIdResultOnCompleteListener);
    }
    
    private void updateLocalData(){
        // Both requests are sent without waiting for each other, and each caches its own list
        // under its own key.
        getFloorInfo();
        getAllContactPhone();
    }
    
    private void checkPermissions() {
        Log.v(LOG_TAG, "checkPermissions");
        // Runtime permissions exist only from API 23. Below that, permissions are granted at
        // install time, so nothing is requested.
        if (Build.VERSION.SDK_INT >= 23) {
            Log.v(LOG_TAG, "Build.VERSION.SDK_INT >= 23");
            // Only WRITE_EXTERNAL_STORAGE is checked, and no request is made when it is already
            // granted.
            if (ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestLocationPermission();
            }
        } else {
            Log.v(LOG_TAG, "Build.VERSION.SDK_INT < 23");
        }
    }
    
    private void requestLocationPermission() {
        Log.v(LOG_TAG, "requestLocationPermission");
        // Both branches send the same storage request under ACCESS_INTENT_ID, so the result of the
        // rationale check does not change what happens.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, ACCESS_INTENT_ID);
        } else {
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, ACCESS_INTENT_ID);
        }
    }
    
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.main_reservation:
                    // Screens that need the server first check connectivity with
                    // UtilsClass.isNetwork. When offline they show a long toast instead of opening
                    // the screen.
                    if (UtilsClass.isNetwork(MainActivity.this)) {
                        Intent intent = new Intent(MainActivity.this, ReservationListActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(MainActivity.this, "請連接網路", Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.main_process:
                    if (UtilsClass.isNetwork(MainActivity.this)) {
                        Intent intent = new Intent(MainActivity.this, DivisionProcessListActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(MainActivity.this, "請連接網路", Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.main_knowledge:
                    if (UtilsClass.isNetwork(MainActivity.this)) {
                        Intent intent = new Intent(MainActivity.this, WebActivity.class);
                        // WebActivity receives its title and page address as one JSON string under
                        // the "json" extra.
                        JSONObject jsonObject = new JSONObject();
                        // put with non-null keys and string values does not throw here, but the
                        // checked JSONException still has to be caught.
                        try {
                            jsonObject.put("title", "衛教新知");
                            jsonObject.put("uriLink", "http://www.clinic-site.example/news/news.php");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        intent.putExtra("json", jsonObject.toString());
                        startActivity(intent);
                    } else {
                        Toast.makeText(MainActivity.this, "請連接網路", Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.main_progress:
                    if (UtilsClass.isNetwork(MainActivity.this)) {
                        Intent intent = new Intent(MainActivity.this, SearchReservationActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(MainActivity.this, "請連接網路", Toast.LENGTH_LONG).show();
                    }
                    break;
                // Hospital info, contact phone and settings open without a network check.
                case R.id.main_hospital_about:
                    Intent intent = new Intent(MainActivity.this, HospitalInfoActivity.class);
                    startActivity(intent);
                    break;
                case R.id.main_doctors:
                    if (UtilsClass.isNetwork(MainActivity.this)) {
                        Intent intentDoctorsTeam = new Intent(MainActivity.this, DoctorTeamListActivity.class);
                        startActivity(intentDoctorsTeam);
                    } else {
                        Toast.makeText(MainActivity.this, "請連接網路", Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.main_contact_phone:
                    Intent intentContactPhone = new Intent(MainActivity.this, ContactPhoneActivity.class);
                    startActivity(intentContactPhone);
                    break;
                case R.id.main_setting:
                    Intent intentSetting = new Intent(MainActivity.this, SettingActivity.class);
                    startActivity(intentSetting);
                    break;
            }
        }
    };
    
    /**
     * State for the double-back exit. isExit is true for the two seconds after a first back press,
     * and hasTask records that the shared TimerTask has already run once.
     */
    private Boolean isExit = false;
    private Boolean hasTask = false;
    private Timer tExit = new Timer();
    /**
     * Runs on the Timer's own thread after the delay and ends the exit window by resetting isExit.
     */
    private TimerTask task = new TimerTask() {
        @Override
        public void run() {
            isExit = false;
            hasTask = true;
        }
    };
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Example: a back press at 0 s shows the toast and schedules the reset for 2 s. A press at
        // 1 s exits, while a press at 3 s only shows the toast again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isExit) {
                isExit = true;
                
                Toast.makeText(this, "再按一次退出應用程式", Toast.LENGTH_SHORT).show();
                if (!hasTask) {
                    tExit.schedule(task, 2000);
                } else {
                    // task has run and can't be scheduled again, so a new TimerTask runs it.
                    tExit.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            task.run();
                        }
                    }, 2000);
                }
                
            } else {
                // Moves the task to the background, finishes this activity, then ends the whole
                // process with System.exit(0).
                moveTaskToBack(true);
                finish();
                System.exit(0);
            }
        }
        // Returns false for every key, back included, and never calls super.onKeyDown.
        return false;
        
    }
    
    private void syncUserInfo(String pushId) {
        Log.v(LOG_TAG, "syncUserInfo");
        SharedPreferences sharedPreferences = getSharedPreferences("SAVE_DATA", MODE_PRIVATE);
        // commit writes synchronously, so PUSH_ID is saved before the request starts.
        // NoticeActivity later reads it to clear the badge on the server.
        sharedPreferences.edit().putString("PUSH_ID", pushId).commit();
        
        String deviceId = UtilsClass.getUUID(this);
        // The server receives the device UUID, the push ID and every locally stored user in one
        // request.
        ArrayList<UserInfoModel> userList = UserInfoManager.defaultManager().getUserList();
        
        JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                boolean success = response.optBoolean("success");
                String errCode = response.optString("errCode");
                
            }
        };

        HTTPManager.getInstance(MainActivity.this).syncUserInfoFromActivity(this, deviceId, pushId, userList, jsonHttpResponseHandler);
    }
    
    private void getFloorInfo() {
        Log.v(LOG_TAG, "getFloorInfo");
        JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                boolean success = response.optBoolean("success");
                String errCode = response.optString("errCode");
                // The array is cached only when the reply reports success and carries a non-empty
                // hisFloorIntroductions array, so a failed or empty reply keeps the previous
                // FLOOR_INFO.
                if (success) {
                    JSONArray hisFloorIntroductions = response.optJSONArray("hisFloorIntroductions");
                    if (hisFloorIntroductions.length() > 0) {
                        SharedPreferences sharedPreferences = getSharedPreferences("SAVE_DATA", MODE_PRIVATE);
                        // HospitalInfoActivity builds its floor list from this cached string.
                        sharedPreferences.edit().putString("FLOOR_INFO", hisFloorIntroductions.toString()).commit();
                        
                        JSONArray savedArray = null;
                        try {
                            savedArray = new JSONArray(sharedPreferences.getString("FLOOR_INFO", ""));
                            if (savedArray.length() > 0) {
                                for (int i = 0; i < savedArray.length(); i++) {
                                    FloorInfoModel floorInfoModel = new FloorInfoModel(savedArray.optJSONObject(i));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        
        HTTPManager.getInstance(MainActivity.this).getFloorInfo(jsonHttpResponseHandler);
    }
    private void getAllContactPhone(){
        Log.v(LOG_TAG, "getFloorInfo");
        JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                boolean success = response.optBoolean("success");
                String errCode = response.optString("errCode");
                // Same caching rule as getFloorInfo: only a successful reply with a non-empty
                // hisTelephones array replaces CONTACT_PHONE.
                if (success) {
                    JSONArray hisContactPhones = response.optJSONArray("hisTelephones");
                    if (hisContactPhones.length() > 0) {
                        SharedPreferences sharedPreferences = getSharedPreferences("SAVE_DATA", MODE_PRIVATE);
                        sharedPreferences.edit().putString("CONTACT_PHONE", hisContactPhones.toString()).commit();
    
                        JSONArray savedArray = null;
                        try {
                            savedArray = new JSONArray(sharedPreferences.getString("CONTACT_PHONE", ""));
                            if (savedArray.length() > 0) {
                                for (int i = 0; i < savedArray.length(); i++) {
                                    ContactPhoneModel contactPhoneModel = new ContactPhoneModel(savedArray.optJSONObject(i));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
    
        // Requests the phone list, and the reply is handled asynchronously in the handler above.
        HTTPManager.getInstance(MainActivity.this).getContactPhone(jsonHttpResponseHandler);
    }
}
