/*
 * Shows the live visiting progress of one clinic division and refreshes it every minute while the
 * screen is visible. onCreate reads the division id and name from the intent's JSON extra, and
 * initView then sets the title and today's date and wires the buttons. onResume starts mRunnable,
 * which reposts itself and calls getUserClinicProgress; onPause removes it, so polling stops in
 * the background. Each request shows a progress dialog and stamps the update time. It then
 * rebuilds the list from visitingList or shows the no-data view.
 */
package tw.com.zalsavia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.zalsavia.adapter.DivisionInfoAdapter;
import tw.com.zalsavia.model.DivisionInfoModel;
import tw.com.zalsavia.utils.CalendarUtil;
import tw.com.zalsavia.utils.HTTPManager;

public class DivisionProcessActivity extends Activity {
    private String LOG_TAG = this.getClass().getSimpleName();
    /**
     * Replaced in each request's onStart and dismissed in onFinish and onDestroy. It stays null
     * until the first request starts.
     */
    private ProgressDialog progressDialog = null;
    private Button mBackBtn = null;
    private Button mRefreshTimeBtn = null;
    private TextView division_process_titleBar_title = null;
    private TextView division_process_autoUpdateTime = null;
    private TextView division_process_todayTime = null;
    private ListView division_process_progressList = null;
    private RelativeLayout division_process_no_data = null;
    /**
     * Cleared and refilled on each successful response, then wrapped in a fresh
     * DivisionInfoAdapter.
     */
    private ArrayList<DivisionInfoModel> reservationInfoList = new ArrayList<>();
    /**
     * Both stay empty if the intent's JSON cannot be parsed. The empty id is then still sent with
     * each request.
     */
    private String mDivisionId = "";
    private String mDivision = "";
    /**
     * Created on the main thread, so posted runnables and the UI updates they make run there.
     */
    private Handler mHandler = new Handler();
    // Reschedules itself every minute, then refreshes the progress
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Posting before the fetch keeps the one-minute cycle going even when a request fails.
            mHandler.postDelayed(mRunnable, 60000);
            getUserClinicProgress();
        }
    };

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.division_process_back) {
                finish();
            } else if (id == R.id.division_process_refresh) {
                // The button stays disabled for 1000 ms, so repeated taps start at most one
                // refresh per second.
                mRefreshTimeBtn.setEnabled(false);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshTimeBtn.setEnabled(true);
                    }
                }, 1000);
                // Removing first leaves a single pending mRunnable. A tap at time t fetches at
                // t+500 ms and restarts the cycle, so the next automatic fetch comes at t+60500
                // ms.
                mHandler.removeCallbacks(mRunnable);
                mHandler.postDelayed(mRunnable, 500);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_division_process);
        this.getBundleData();
        this.initView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Without this, the runnable would keep reposting and fetching after the screen leaves the
        // foreground.
        mHandler.removeCallbacks(mRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Polling starts 200 ms after each resume. onPause removed the earlier callback, so
        // repeated resumes do not stack cycles.
        mHandler.postDelayed(mRunnable, 200);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A request still loading when the screen goes would leave its dialog showing.
        if (progressDialog != null) progressDialog.dismiss();
    }

    /**
     * Expects a string extra named json holding division_id and division. optString yields an
     * empty string for a missing key.
     */
    private void getBundleData() {
        Intent intent = getIntent();
        String jsonStr = intent.getStringExtra("json");
        try {
            JSONObject json = new JSONObject(jsonStr);
            this.mDivisionId = json.optString("division_id");
            this.mDivision = json.optString("division");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        mBackBtn = (Button) findViewById(R.id.division_process_back);
        mRefreshTimeBtn = (Button) findViewById(R.id.division_process_refresh);
        division_process_titleBar_title = (TextView) findViewById(R.id.division_process_titleBar_title);
        division_process_autoUpdateTime = (TextView) findViewById(R.id.division_process_autoUpdate);
        division_process_todayTime = (TextView) findViewById(R.id.division_process_todayTime);
        division_process_no_data = (RelativeLayout) findViewById(R.id.division_process_no_data);
        division_process_progressList = (ListView) findViewById(R.id.division_process_progressList);

        division_process_titleBar_title.setText(this.mDivision);
        Calendar calendar = Calendar.getInstance();
        // The date is set only once here, so it does not roll over if the screen stays open past
        // midnight. CalendarUtil supplies the weekday shown in parentheses.
        String today = new SimpleDateFormat("yyyy/MM/dd").format(calendar.getTimeInMillis());
        String week = CalendarUtil.getWeek(today);
        division_process_todayTime.setText(today + "(" + week + ")");

        mBackBtn.setOnClickListener(this.onClickListener);
        mRefreshTimeBtn.setOnClickListener(this.onClickListener);
    }

    private void getUserClinicProgress() {
        Log.d(LOG_TAG, "getUserClinicProgress");
        HTTPManager.getInstance(this).getDivisionProcess(this, this.mDivisionId, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                boolean isSuccess = response.optBoolean("success");
                String errCode = response.optString("errCode");
                Log.d(LOG_TAG, "getClinicSchedules success == " + isSuccess);
                Log.d(LOG_TAG, "getClinicSchedules errCode == " + errCode);
                long systemTime = System.currentTimeMillis();
                // The stamp records when this response arrived. It is set before success is
                // checked, so unsuccessful results update it too.
                String updateTime = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(systemTime));
                division_process_autoUpdateTime.setText("更新時間: " + updateTime + " (1分鐘自動更新一次)");
                division_process_autoUpdateTime.setVisibility(View.VISIBLE);
                if (isSuccess) {
                    JSONArray visitingList = response.optJSONArray("visitingList");
                    // Cleared only inside the success branch, so an unsuccessful result keeps the
                    // old rows in memory while the no-data view hides them.
                    reservationInfoList.clear();
                    // A missing visitingList and an empty one both count as no data, since
                    // optJSONArray returns null when the key is absent or not an array.
                    if (visitingList != null && visitingList.length() > 0) {
                        Log.d(LOG_TAG, "array.length()" + visitingList.length());
                        for (int i = 0; i < visitingList.length(); i++) {
                            JSONObject data = visitingList.optJSONObject(i);
                            DivisionInfoModel clinicSchedules = new DivisionInfoModel(data);
                            Log.d(LOG_TAG, "clinicSchedules" + clinicSchedules.currentNo);
                            Log.d(LOG_TAG, "clinicSchedules" + clinicSchedules.division);
                            Log.d(LOG_TAG, "clinicSchedules" + clinicSchedules.recNo);
                            Log.d(LOG_TAG, "clinicSchedules" + clinicSchedules.reservationDate);
                            reservationInfoList.add(clinicSchedules);
                        }
                        // A new adapter per response rebuilds the visible rows from the refreshed
                        // list.
                        DivisionInfoAdapter adapter = new DivisionInfoAdapter(DivisionProcessActivity.this, reservationInfoList);
                        division_process_progressList.setAdapter(adapter);
                        division_process_progressList.setVisibility(View.VISIBLE);
                        division_process_no_data.setVisibility(View.GONE);
                    } else {
                        division_process_progressList.setVisibility(View.GONE);
                        division_process_no_data.setVisibility(View.VISIBLE);
                    }
                } else {
                    division_process_progressList.setVisibility(View.GONE);
                    division_process_no_data.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStart() {
                // Each request creates its own dialog and overwrites the field. onFinish then
                // dismisses whichever dialog the field holds at that moment.
                progressDialog = new ProgressDialog(DivisionProcessActivity.this);
                progressDialog.setMessage("loading...");
                progressDialog.show();
            }

            @Override
            public void onFinish() {
                progressDialog.dismiss();
            }

            // Only the JSONObject error variant is overridden. It hides the list, but the update
            // time keeps its previous value.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.d(LOG_TAG, "onFailure");
                division_process_progressList.setVisibility(View.GONE);
                division_process_no_data.setVisibility(View.VISIBLE);
            }
        });
    }

}
