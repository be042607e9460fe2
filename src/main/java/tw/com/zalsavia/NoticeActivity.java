/*
 * Lists locally stored notices, lets the user delete them one at a time, and keeps the unread
 * badge cleared. initView loads the list once from NoticeManager and marks every loaded notice
 * read. Each onResume, including the first after onCreate, zeroes the saved badge count and the
 * launcher badge. It then reports the clear to the server with the device ID, push ID and user
 * list.
 */
package tw.com.zalsavia;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONObject;

import tw.com.zalsavia.adapter.NoticeAdapter;
import tw.com.zalsavia.database.NoticeManager;
import tw.com.zalsavia.database.UserInfoManager;
import tw.com.zalsavia.model.NoticeModel;
import tw.com.zalsavia.model.UserInfoModel;
import tw.com.zalsavia.utils.HTTPManager;
import tw.com.zalsavia.utils.OnItemClickListener;
import tw.com.zalsavia.utils.UtilsClass;

public class NoticeActivity extends Activity {
    
    private String LOG_TAG = getClass().getSimpleName();
    private RelativeLayout notice_no_data = null;
    private Button notice_back = null;
    private ListView notice_listView = null;
    /**
     * Created only when notices exist, so the delete listener is reachable only when an adapter is
     * present.
     */
    private NoticeAdapter actorsAdapter = null;
    private ArrayList<NoticeModel> noticeList = new ArrayList<>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        initView();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        clearNoticeBadge();
    }
    
    private void initView() {
        notice_no_data = findViewById(R.id.notice_no_data);
        notice_back = findViewById(R.id.notice_back);
        notice_listView = findViewById(R.id.notice_listView);
        notice_back.setOnClickListener(onClickListener);
        getNoticeListView();
    }
    
    private void getNoticeListView() {
        // Replaces the initial empty list with the manager's list, which the adapter and the
        // delete listener then share.
        noticeList = NoticeManager.defaultManager().getNoticeList();
        if (noticeList.size() > 0) {
            notice_listView.setVisibility(View.VISIBLE);
            notice_no_data.setVisibility(View.GONE);
            actorsAdapter = new NoticeAdapter(this, noticeList);
            actorsAdapter.setOnItemClickListener(onItemBtnClickListener);
            notice_listView.setAdapter(actorsAdapter);
        } else {
            notice_listView.setVisibility(View.GONE);
            notice_no_data.setVisibility(View.VISIBLE);
        }
        // Runs even for an empty list and marks every loaded notice read as soon as the screen
        // opens.
        NoticeManager.defaultManager().updateNoticeReadFlag(noticeList);
    }
    
    private void clearNoticeBadge() {
        Log.v(LOG_TAG, "clearNoticeBadge");
        ArrayList<UserInfoModel> userList = UserInfoManager.defaultManager().getUserList();
        SharedPreferences sharedPreferences = getSharedPreferences("SAVE_DATA", MODE_PRIVATE);
        // Setting NOTICE_BADGE to 0 hides the settings prompt in MainActivity on its next
        // onResume. applyCount(0) removes the launcher icon badge.
        sharedPreferences.edit().putInt("NOTICE_BADGE", 0).commit();
        ShortcutBadger.applyCount(this, 0);
        // PUSH_ID is the token MainActivity.syncUserInfo stored, and it is empty when no token has
        // been saved.
        String pushId = sharedPreferences.getString("PUSH_ID", "");
        String deviceId = UtilsClass.getUUID(this);
        
        JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                boolean success = response.optBoolean("success");
                String errCode = response.optString("errCode");

            }
        };
        HTTPManager.getInstance(this).clearNoticeBadge(this, deviceId, pushId, userList, jsonHttpResponseHandler);
    }
    
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.notice_back:
                    // When no unfinished SettingActivity instance is referenced, the home screen
                    // is started first, so finishing here still leads to MainActivity.
                    if (SettingActivity.settingActivity == null || SettingActivity.settingActivity.isFinishing()) {
                        Intent intent = new Intent(NoticeActivity.this, MainActivity.class);
                        startActivity(intent);
                    }
                    finish();
                    break;
            }
            
        }
    };
    
    OnItemClickListener onItemBtnClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            // The model is read before the row is removed, because its index field, not the list
            // position, identifies the stored notice. For example, deleting position 2 removes
            // that item's stored notice, then shifts the later rows up by one.
            NoticeModel noticeModel = noticeList.get(position);
            NoticeManager.defaultManager().removeNotice(noticeModel.index);
            noticeList.remove(position);
            actorsAdapter.updateData(noticeList);
            // Removing the last row swaps the list for the no-data view, the same state set when
            // the screen opens with no notices.
            if (noticeList.size() == 0) {
                notice_listView.setVisibility(View.GONE);
                notice_no_data.setVisibility(View.VISIBLE);
            }
        }
    };
}
