/*
 * Shows one or more doctor cards in a swipeable pager and lets the user go on to booking. onCreate
 * reads a JSON string from the intent extra "json" into the string fields. initView then branches
 * on source_activity. Coming from the list screen, it fetches the division's team over HTTP and
 * rebuilds doctorList. Coming from the schedules screen, it builds a single doctor from the extras
 * and may disable the reservation button. The reservation button sends on either the shown
 * doctor's id or the stored booking fields, each as a JSON string in a "json" extra.
 */
package tw.com.zalsavia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.zalsavia.model.DoctorModel;
import tw.com.zalsavia.utils.HTTPManager;
import tw.com.zalsavia.view.DoctorTeamCardView;
import tw.com.zalsavia.view.ViewsPagerDoctorBookmark;

public class DoctorTeamInfoActivity extends Activity {
    private String LOG_TAG = getClass().getSimpleName();
    /**
     * Set to the current instance in initView, so it refers to the most recently created screen.
     */
    public static DoctorTeamInfoActivity doctorTeamInfoActivity;
    private Button mBackBtn = null;
    private Button mReservationBtn = null;
    private TextView mTitleBarNameTextView = null;
    private ViewsPagerDoctorBookmark mBookmarkViewsPager = null;
    private ProgressDialog mProgressDialog = null;
    /**
     * Static, and reassigned from this screen's layout each time initView runs.
     */
    public static LinearLayout mPointContainer;

    //---- Json ----
    private ArrayList<DoctorModel> doctorList = new ArrayList<DoctorModel>();
    // Values read from the intent's "json" extra
    private String source_activity = "";
    private String division_id = "";
    private String division = "";
    private String dr_id = "";
    private String day = "";
    private String cid = "";
    private String clinic_name = "";
    private String dr_name = "";
    private String reservationCode = "";
    private String resDate = "";
    private String resShift = "";
    private String room_id = "";
    private String room = "";
    /**
     * In schedules mode, only the exact value "1" keeps the reservation button enabled.
     */
    private String status = "";
    private String dr_position = "";
    private String dr_imagurl = "";
    private String dr_edu = "";
    private String dr_info = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initView, whose findViewById calls need this layout.
        setContentView(R.layout.activity_doctor_team_info);

        // Runs first because initView reads division and source_activity.
        getBundleData();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A request still loading when the screen goes would leave its dialog showing.
        if (mProgressDialog != null) mProgressDialog.dismiss();
    }

    private void initView() {
        doctorTeamInfoActivity = this;
        mBackBtn = (Button) findViewById(R.id.doctor_team_info_back);
        mReservationBtn = (Button) findViewById(R.id.doctor_team_info_reservation);
        mTitleBarNameTextView = (TextView) findViewById(R.id.doctor_team_info_titleBar_title);
        mBookmarkViewsPager = (ViewsPagerDoctorBookmark) findViewById(R.id.doctor_team_info_bookmark);
        mPointContainer = (LinearLayout) findViewById(R.id.view_doctor_bookmark_point_container);

        mBookmarkViewsPager.setCanBecircle(false);
        mTitleBarNameTextView.setText(division);
        mBackBtn.setOnClickListener(onClickListener);
        mReservationBtn.setOnClickListener(onClickListener);

        // If source_activity is empty or any other value, neither branch runs: the pager stays
        // empty and onClick ignores the reservation button.
        if (source_activity.equals("DoctorTeamListActivity")) {
            // From DoctorTeamListActivity

            getDoctorTeam();

        } else if (source_activity.equals("ReservationSchedulesActivity")) {
            // From ReservationSchedulesActivity


            // Reservation button status.
            if (!status.equals("1")) {
                // Applies to every status other than "1", including "" when the key was missing.
                mReservationBtn.setBackgroundColor(Color.parseColor("#d3d3d3"));
                mReservationBtn.setTextColor(Color.parseColor("#878787"));
                mReservationBtn.setEnabled(false);
            }

            // Built only from the intent's fields, so the pager shows exactly one card in this
            // mode.
            DoctorModel doctorModelJSonData = new DoctorModel();
            doctorModelJSonData.dr_id = dr_id;
            doctorModelJSonData.dr_name = dr_name;
            doctorModelJSonData.dr_division = division;
            doctorModelJSonData.dr_position = dr_position;
            doctorModelJSonData.dr_imagurl = dr_imagurl;
            doctorModelJSonData.dr_edu = dr_edu;
            doctorModelJSonData.dr_info = dr_info;

            doctorList.add(doctorModelJSonData);

            initDoctorsBookmark();
        }
    }

    private void getDoctorTeam() {

        Log.i(LOG_TAG, "getDoctorTeam");

        Log.i(LOG_TAG, "division_id == " + division_id);
        // The request is asynchronous; the pager fills only when onSuccess below runs.
        HTTPManager.getInstance(this).getDoctorTeam(division_id, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                // A new dialog is created for each request and kept in the field so onDestroy can
                // dismiss it.
                mProgressDialog = new ProgressDialog(DoctorTeamInfoActivity.this);
                mProgressDialog.setMessage("loading...");
                mProgressDialog.show();
            }

            @Override
            public void onFinish() {
                // onFinish follows both success and failure, so the dialog closes either way.
                mProgressDialog.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // optBoolean gives false when the key is missing or not a boolean, so such a
                // response is handled like a failure; errCode is only logged.
                boolean success = response.optBoolean("success");
                String errCode = response.optString("errCode");

                Log.i(LOG_TAG, "success == " + success);
                Log.i(LOG_TAG, "errCode == " + errCode);

                if (success) {

                    JSONArray doctorArray = response.optJSONArray("hisDoctorTeams");

                    if (doctorArray != null) {
                        Log.i(LOG_TAG, "array.length() == " + doctorArray.length());

                        // Clearing first keeps a repeated load from appending a second copy of the
                        // team.
                        if (doctorList.size() > 0) {
                            doctorList.clear();
                        }

                        for (int i = 0; i < doctorArray.length(); i++) {
                            DoctorModel doctorModelJSonData = new DoctorModel(doctorArray.optJSONObject(i));
                            doctorList.add(doctorModelJSonData);
                        }

                        // With an empty array, the pager is left as it was, and the reservation
                        // click stays a no-op because doctorList is empty.
                        if (doctorList.size() > 0) {
                            initDoctorsBookmark();
                        }
                    }


                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // A failure is only logged, so the screen stays without cards.
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i(LOG_TAG, "onFailure");
            }
        });


    }

    private void initDoctorsBookmark() {
        Log.i(LOG_TAG, "initDoctorsBookmark");
        ArrayList<View> doctorTeamViewList = new ArrayList<View>();

        // One card per doctor; for three doctors the pager gets three cards at positions 0 to 2.
        for (int i = 0; i < doctorList.size(); i++) {
            DoctorModel doctorModelJSonData = doctorList.get(i);

            DoctorTeamCardView doctorTeamCard = new DoctorTeamCardView(this);
            doctorTeamCard.setValues(doctorModelJSonData);
            doctorTeamViewList.add(doctorTeamCard);
        }
        // The full list is passed on every call, for both the single-card and the fetched-team
        // case.
        mBookmarkViewsPager.initOrUpdateViews(doctorTeamViewList);

    }

    private void getBundleData() {
        try {
            JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("json"));
            // optString returns "" for a missing key, so no field is ever null; if parsing throws,
            // all fields keep their "" defaults.
            source_activity = jsonObject.optString("source_activity");
            division_id = jsonObject.optString("division_id");
            dr_id = jsonObject.optString("dr_id");
            day = jsonObject.optString("day");
            cid = jsonObject.optString("cid");
            clinic_name = jsonObject.optString("clinic_name");
            reservationCode = jsonObject.optString("reservationCode");
            resDate = jsonObject.optString("resDate");
            // The extra's key is "shift", and sendDataToReservationActivity sends it on under the
            // same key.
            resShift = jsonObject.optString("shift");
            dr_id = jsonObject.optString("dr_id");
            room_id = jsonObject.optString("room_id");
            room = jsonObject.optString("room");
            status = jsonObject.optString("status");

            division = jsonObject.optString("division");
            dr_name = jsonObject.optString("dr_name");
            dr_position = jsonObject.optString("dr_position");
            dr_imagurl = jsonObject.optString("dr_imagurl");
            dr_edu = jsonObject.optString("dr_edu");
            dr_info = jsonObject.optString("dr_info");


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the back and reservation buttons are given this listener in initView.
            int id = v.getId();
            switch (id) {
                case R.id.doctor_team_info_back:
                    finish();
                    break;
                case R.id.doctor_team_info_reservation:
                    // In list mode there is no doctor to book until the team has loaded.
                    if (source_activity.equals("DoctorTeamListActivity")) {
                        // Without this size check, sendDataToReservationSchedulesActivity would
                        // call get on an empty list before the team has loaded.
                        if (doctorList.size() > 0) sendDataToReservationSchedulesActivity();
                    } else if (source_activity.equals("ReservationSchedulesActivity")) {
                        sendDataToReservationActivity();
                    }

                    break;
            }
        }
    };

    /**
     * if source_activity = "DoctorTeamListActivity",
     * sendDataToReservationSchedulesActivity
     */
    public void sendDataToReservationSchedulesActivity() {
        Intent intent = new Intent(this, ReservationSchedulesActivity.class);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("source_activity", "DoctorTeamInfoActivity");
            jsonObject.put("division_id", division_id);
            jsonObject.put("division", division);
            // Picks the doctor on the card now in view; for example, after swiping to the second
            // of three cards the index is 1, and doctorList.get(1).dr_id is sent.
            jsonObject.put("dr_id", doctorList.get(mBookmarkViewsPager.getCurrentIndex()).dr_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Uses the same "json" extra format that getBundleData reads here.
        intent.putExtra("json", jsonObject.toString());
        startActivity(intent);
    }

    public void sendDataToReservationActivity() {
        Intent intent = new Intent(this, ReservationActivity.class);
        JSONObject jsonObject = new JSONObject();
        try {
            // Fields are sent on as they came from the schedules screen; resDate, reservationCode
            // and the room values are not used on this screen otherwise.
            jsonObject.put("day", day);
            jsonObject.put("cid", cid);
            jsonObject.put("clinic_name", clinic_name);
            jsonObject.put("division", division);
            jsonObject.put("dr_name", dr_name);
            jsonObject.put("reservationCode", reservationCode);
            jsonObject.put("resDate", resDate);
            jsonObject.put("shift", resShift);
            jsonObject.put("dr_id", dr_id);
            jsonObject.put("room_id", room_id);
            jsonObject.put("room", room);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.putExtra("json", jsonObject.toString());
        startActivity(intent);


    }


}
