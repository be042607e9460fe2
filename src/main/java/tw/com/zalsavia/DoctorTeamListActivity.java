/*
 * Loads the division list from the server and hands a tapped division on to the doctor screen.
 * onCreate inflates the layout, then wires the back button and row taps in initView, then starts
 * the request. The reply handler replaces mDivisionList and builds a new DivisionListAdapter over
 * it, so the click listener indexes the same list the rows came from. A progress dialog covers the
 * request from onStart to onFinish. onDestroy dismisses that dialog and clears the static screen
 * handle.
 */
package tw.com.zalsavia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.zalsavia.adapter.DivisionListAdapter;
import tw.com.zalsavia.model.ReservationInfoModel;
import tw.com.zalsavia.utils.HTTPManager;

/**
 * Lists the divisions; a tapped row opens that division's doctors in DoctorTeamInfoActivity.
 */
public class DoctorTeamListActivity extends Activity {

    /**
     * ReservationSuccessActivity finishes this screen through it when a booking flow closes.
     */
    public static Activity doctorTeamListActivity = null;
    private String LOG_TAG = getClass().getSimpleName();

    private Button mBackBtn = null;
    private ListView mDivisionListView = null;
    private ProgressDialog progress = null;
    /**
     * Replaced rather than filled when the reply arrives; row taps read positions from it, so it
     * must remain the list the adapter was given.
     */
    private ArrayList<ReservationInfoModel.Division> mDivisionList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_team_list);
        initView();
        // initView must run first, because the reply handler sets an adapter on mDivisionListView,
        // which is null until initView looks it up.
        initAllDivision();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A request still loading when the screen goes would leave its dialog showing.
        if (progress != null) progress.dismiss();
        // Compared with this so that destroying an older instance does not clear a handle that a
        // newer instance has already set in its initView.
        if (doctorTeamListActivity == this) doctorTeamListActivity = null;
    }

    private void initView() {
        // Each new instance overwrites the static handle, so only the latest screen can be reached
        // through it.
        doctorTeamListActivity = this;
        mBackBtn = (Button) findViewById(R.id.doctor_team_list_back);
        mDivisionListView = (ListView) findViewById(R.id.doctor_team_list_division_listView);
        mBackBtn.setOnClickListener(onClickListener);
        mDivisionListView.setOnItemClickListener(onItemClickListener);
    }

    private void initAllDivision() {
        HTTPManager.getInstance(this).getAllDivision(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // A missing or false "success" leaves the adapter unset, so the list stays empty
                // and no message is shown.
                if (response.optBoolean("success")) {
                    mDivisionList = new ReservationInfoModel(response).divisionList;
                    mDivisionListView.setAdapter(new DivisionListAdapter(DoctorTeamListActivity.this, mDivisionList));
                }
            }

            @Override
            public void onStart() {
                // A new dialog is made for each request, and onDestroy dismisses whichever dialog
                // is current.
                progress = new ProgressDialog(DoctorTeamListActivity.this);
                progress.setMessage("loading...");
                progress.show();
            }

            @Override
            public void onFinish() {
                // onFinish runs after both success and failure, so the dialog closes either way.
                progress.dismiss();
            }
        });
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.doctor_team_list_back) {
                finish();
            }
        }
    };

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Intent intent = new Intent(DoctorTeamListActivity.this, DoctorTeamInfoActivity.class);
            // The next screen gets a single JSON string extra named "json". source_activity tells
            // it which screen sent it, and position i indexes mDivisionList directly because the
            // adapter rows were built from that list.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("source_activity", "DoctorTeamListActivity");
                jsonObject.put("division_id", mDivisionList.get(i).id);
                jsonObject.put("division", mDivisionList.get(i).name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            intent.putExtra("json", jsonObject.toString());
            startActivity(intent);
        }
    };
}
