/*
 * Lists the locally stored users and lets the user remove one after a confirmation. initView reads
 * the saved push id, wires the back button and calls getAccountList. getAccountList reloads
 * userInfoList from UserInfoManager and switches between the list and the no-data layout. A row's
 * button opens showRemoveUserDialog. Confirming there removes that user from the store, reloads
 * the list, and then sends the reloaded list, the push id and a device UUID to the server through
 * HTTPManager.
 */
package tw.com.zalsavia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONObject;

import tw.com.zalsavia.adapter.AccountAdapter;
import tw.com.zalsavia.database.UserInfoManager;
import tw.com.zalsavia.model.UserInfoModel;
import tw.com.zalsavia.utils.HTTPManager;
import tw.com.zalsavia.utils.OnItemClickListener;
import tw.com.zalsavia.utils.UtilsClass;

public class AccountActivity extends Activity {
    private String LOG_TAG = this.getClass().getSimpleName();
    private Button account_back = null;
    private RelativeLayout account_no_data = null;
    private ListView account_listView = null;
    /**
     * Holds the list last returned by UserInfoManager. getAccountList replaces the reference, and
     * positions passed to the removal dialog index into it.
     */
    private ArrayList<UserInfoModel> userInfoList = new ArrayList<>();
    /**
     * Push id saved under PUSH_ID in the SAVE_DATA preferences. It stays empty when none was
     * saved, and syncUserInfo sends it with each sync.
     */
    private String strPushId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        this.initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        // The push id is read only here, and initView runs only from onCreate, so a push id saved
        // while this screen is open is not seen until the screen is recreated.
        SharedPreferences jsonData = getSharedPreferences("SAVE_DATA", Activity.MODE_PRIVATE);
        this.strPushId = jsonData.getString("PUSH_ID", "");
        account_back = (Button) findViewById(R.id.account_back);
        account_no_data = (RelativeLayout) findViewById(R.id.account_no_data);
        account_listView = (ListView) findViewById(R.id.account_listView);
        account_back.setOnClickListener(this.onClickListener);
        this.getAccountList();
    }

    /**
     * Receives a row position from AccountAdapter, which was built from userInfoList, so the
     * position indexes that list.
     */
    OnItemClickListener onItemBtnClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            showRemoveUserDialog(position);
        }
    };

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.account_back) {
                finish();
            }
        }
    };

    private void getAccountList() {
        this.userInfoList.clear();
        this.userInfoList = UserInfoManager.defaultManager().getUserList();
        // An empty result hides the list and shows the no-data layout instead.
        if (this.userInfoList.size() > 0) {
            AccountAdapter adapter = new AccountAdapter(this, userInfoList);
            adapter.setOnItemClickListener(onItemBtnClickListener);
            account_listView.setAdapter(adapter);
            account_listView.setVisibility(View.VISIBLE);
            account_no_data.setVisibility(View.GONE);
        } else {
            account_listView.setVisibility(View.GONE);
            account_no_data.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the current userInfoList, the device UUID and the push id to the server. It runs after
     * a removal, so it must come after getAccountList has reloaded the list.
     */
    private void syncUserInfo() {
        Log.v(LOG_TAG, "syncUserInfo");
        final String uuid = UtilsClass.getUUID(this);
        HTTPManager.getInstance(this).syncUserInfoFromActivity(this, uuid, strPushId, this.userInfoList, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                boolean isSuccess = response.optBoolean("success");
                String errCode = response.optString("errCode");
            }
        });
    }

    /**
     * Builds a confirmation dialog naming the user at position. The dialog is not cancelable, so
     * only its two buttons close it.
     */
    private void showRemoveUserDialog(int position) {
        // The item is captured before the list is reloaded, so the removal below still uses this
        // user's uid and birthday.
        final UserInfoModel item = this.userInfoList.get(position);
        LayoutInflater inflater = LayoutInflater.from(this);
        final AlertDialog mDialog = new AlertDialog.Builder(this).create();
        mDialog.setCancelable(false);
        View vBackDialog = inflater.inflate(R.layout.dialog_remove_user, null);
        TextView user_name = (TextView) vBackDialog.findViewById(R.id.dialog_remove_user_name);
        Button cancel = (Button) vBackDialog.findViewById(R.id.dialog_remove_user_cancel);
        Button confirm = (Button) vBackDialog.findViewById(R.id.dialog_remove_user_confirm);
        user_name.setText(item.name);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order is store first, then reload, then sync. Reloading before the removal
                // would still show the user, and syncing before the reload would send the old
                // list.
                UserInfoManager.defaultManager().removeUserInfo(item.uid, item.birthday);
                getAccountList();
                syncUserInfo();
                mDialog.dismiss();
            }
        });
        mDialog.show();
        // The view is set after show(), because AlertDialog installs its own layout when first
        // shown and would replace a view set earlier.
        mDialog.setContentView(vBackDialog);
    }
}
