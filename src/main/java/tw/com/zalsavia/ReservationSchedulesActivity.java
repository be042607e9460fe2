/*
 * Shows one division's clinic shifts from the server as a calendar of seven-entry pages, and lets
 * the user pick a shift and then a duty doctor. onCreate reads a JSON extra, builds the views,
 * then asks the server for schedules by division, or by division and doctor, depending on
 * source_activity. A successful reply is kept in static fields, and its first seven entries fill
 * the grid; the paging buttons swap in other seven-entry slices. The static methods
 * setItemSelected and the two send methods work on those static fields and views. The send methods
 * read the division that only a successful fetch sets, and the date and shift that setItemSelected
 * stores.
 */
package tw.com.zalsavia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.zalsavia.adapter.DutyDoctorAdapter;
import tw.com.zalsavia.adapter.SchedulesCalendarAdapter;
import tw.com.zalsavia.model.DivisionSchedulesModel;
import tw.com.zalsavia.model.DoctorModel;
import tw.com.zalsavia.model.SchedulesModel;
import tw.com.zalsavia.utils.HTTPManager;

public class ReservationSchedulesActivity extends Activity {
    /**
     * Tag for the Log.i calls in the two fetch methods; it is the simple class name.
     */
    private String LOG_TAG = getClass().getSimpleName();

    /**
     * Set to the live instance in initView, and cleared in onDestroy only by that same instance.
     * The static methods use it as the context for DutyDoctorAdapter and as the activity that
     * starts the next screen.
     */
    public static Activity reservationSchedulesActivity = null;
    /**
     * Result of the last successful fetch. Both send methods read its id and name as cid and
     * clinic_name, so it must be non-null before they run.
     */
    private static DivisionSchedulesModel mDivisionSchedules = null;
    /**
     * Doctor list given to every DutyDoctorAdapter. Being static, it outlives this screen. A fetch
     * whose doctor list is empty keeps whatever list an earlier fetch left here.
     */
    private static ArrayList<DoctorModel> mDoctorList = new ArrayList<>();
    /**
     * Doctor shifts of the entry the user picked last, as passed to setItemSelected.
     */
    private static ArrayList<SchedulesModel.DoctorShift> mResDoctorShift = new ArrayList<>();
    /**
     * Static so the static send methods can put it in their JSON. getBundleData writes it, so each
     * new instance overwrites the value left by the last one.
     */
    private static String division_id = "";
    /**
     * Date, shift and shift time of the picked entry, stored by setItemSelected and sent on by the
     * send methods. Only the ReservationActivity path uses the shift time.
     */
    private static String mResDate = "";
    private static String mResShift = "";
    private static String mResShiftTime = "";

    private Button mBackBtn = null;
    private Button mLastWeekBtn = null;
    private Button mNextWeekBtn = null;
    private TextView mTitleBarNameTextView = null;
    private GridView mCalendarGridView = null;
    /**
     * These two views are static so setItemSelected and the send methods can reach them. onDestroy
     * nulls them, so calling those methods after the screen is gone fails on them.
     */
    private static TextView mReservationTime = null;
    private static ListView mDutyDoctorListView = null;
    private ProgressDialog mProgressDialog = null;
    private SchedulesCalendarAdapter mCalendarAdapter = null;
    /**
     * Full shift list from the last fetch with a non-empty shift list. setDataScope cuts the page
     * slices from it.
     */
    private ArrayList<SchedulesModel> mSchedulesList = new ArrayList<>();

    private String source_activity = "";
    private String division = "";
    private String dr_id = "";

    /**
     * Index of the page on screen. Page p shows entries 7p to 7p+6. It starts at 0 and the buttons
     * move it between 0 and 12.
     */
    private int mPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservation_schedule);

        // Must run before initView, which reads division for the title and source_activity to
        // choose the request.
        getBundleData();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A request still loading when the screen goes would leave its dialog showing.
        if (mProgressDialog != null) mProgressDialog.dismiss();
        // Only the instance that registered itself clears the statics. An instance created before
        // this one is destroyed keeps its own references.
        if (reservationSchedulesActivity == this) {
            reservationSchedulesActivity = null;
            mReservationTime = null;
            mDutyDoctorListView = null;
        }
    }

    private void initView() {
        // Registers this instance for the static methods before any request can finish and call
        // back.
        reservationSchedulesActivity = ReservationSchedulesActivity.this;
        mBackBtn = (Button) findViewById(R.id.reservation_schedule_back);
        mLastWeekBtn = (Button) findViewById(R.id.reservation_schedule_lastWeek);
        mNextWeekBtn = (Button) findViewById(R.id.reservation_schedule_nextWeek);
        mTitleBarNameTextView = (TextView) findViewById(R.id.reservation_schedule_titleBar_title);
        mCalendarGridView = (GridView) findViewById(R.id.reservation_schedule_calendarGridView);
        mReservationTime = (TextView) findViewById(R.id.reservation_schedule_reservationTime);
        mDutyDoctorListView = (ListView) findViewById(R.id.reservation_schedule_dutyDoctorList);

        mTitleBarNameTextView.setText(division);
        mBackBtn.setOnClickListener(onClickListener);
        mLastWeekBtn.setOnClickListener(onClickListener);
        mNextWeekBtn.setOnClickListener(onClickListener);
        // The label stays empty until setItemSelected writes the picked date, weekday and shift.
        mReservationTime.setText("");

        // optString gives "" for a missing key. Any source other than these two sends no request,
        // so the grid stays empty and the page buttons do nothing.
        if (source_activity.equals("ReservationListActivity"))
            getReservationSchedules();
        else if (source_activity.equals("DoctorTeamInfoActivity"))
            getReservationSchedulesFromDoctor();
    }

    // Each page of the calendar shows seven schedule entries
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.reservation_schedule_back:
                    finish();
                    break;
                // Case p shows entries 7(p-1) to 7p-1 and then decrements, so mPage 3 gives
                // setDataScope(14, 21) and leaves mPage at 2. Case 1 shows the first slice and
                // sets the back button to appointment_icn_pretpage_d. At 0 no case matches and
                // nothing happens.
                case R.id.reservation_schedule_lastWeek:
                    // Until a fetch has filled the calendar there are no pages to turn.
                    if (mCalendarAdapter == null) break;
                    switch (mPage) {
                        case 13:
                            mLastWeekBtn.setBackgroundResource(R.drawable.appointment_icn_pretpage);
                            mNextWeekBtn.setBackgroundResource(R.drawable.appointment_icn_nextpage_n);
                            mCalendarAdapter.updateData(setDataScope(84, 91));
                            mPage--;
                            break;
                        case 12:
                            mLastWeekBtn.setBackgroundResource(R.drawable.appointment_icn_pretpage);
                            mNextWeekBtn.setBackgroundResource(R.drawable.appointment_icn_nextpage_n);
                            mCalendarAdapter.updateData(setDataScope(77, 84));
                            mPage--;
                            break;
                        case 11:
                            mLastWeekBtn.setBackgroundResource(R.drawable.appointment_icn_pretpage);
                            mNextWeekBtn.setBackgroundResource(R.drawable.appointment_icn_nextpage_n);
                            mCalendarAdapter.updateData(setDataScope(70, 77));
                            mPage--;
                            break;
                        case 10:
                            mLastWeekBtn.setBackgroundResource(R.drawable.appointment_icn_pretpage);
                            mNextWeekBtn.setBackgroundResource(R.drawable.appointment_icn_nextpage_n);
                            mCalendarAdapter.updateData(setDataScope(63, 70));
                            mPage--;
                            break;
                        case 9:
                            mLastWeekBtn.setBackgroundResource(R.drawable.appointment_icn_pretpage);
                            mNextWeekBtn.setBackgroundResource(R.drawable.appointment_icn_nextpage_n);
                            mCalendarAdapter.updateData(setDataScope(56, 63));
                            mPage--;
                            break;
                        case 8:
                            mLastWeekBtn.setBackgroundResource(R.drawable.appointment_icn_pretpage);
                            mNextWeekBtn.setBackgroundResource(R.drawable.appointment_icn_nextpage_n);
                            mCalendarAdapter.updateData(setDataScope(49, 56));
                            mPage--;
                            break;
                        case 7:
                            mLastWeekBtn.setBackgroundResource(R.drawable.appointment_icn_pretpage);
                            mNextWeekBtn.setBackgroundResource(R.drawable.appointment_icn_nextpage_n);
                            mCalendarAdapter.updateData(setDataScope(42, 49));
                            mPage--;
                            break;
                        case 6:
                            mLastWeekBtn.setBackgroundResource(R.drawable.appointment_icn_pretpage);
                            mNextWeekBtn.setBackgroundResource(R.drawable.appointment_icn_nextpage_n);
                            mCalendarAdapter.updateData(setDataScope(35, 42));
                            mPage--;
                            break;
                        case 5:
                            mLastWeekBtn.setBackgroundResource(R.drawable.appointment_icn_pretpage);
                            mNextWeekBtn.setBackgroundResource(R.drawable.appointment_icn_nextpage_n);
                            mCalendarAdapter.updateData(setDataScope(28, 35));
                            mPage--;
                            break;
                        case 4:
                            mLastWeekBtn.setBackgroundResource(R.drawable.appointment_icn_pretpage);
                            mNextWeekBtn.setBackgroundResource(R.drawable.appointment_icn_nextpage_n);
                            mCalendarAdapter.updateData(setDataScope(21, 28));
                            mPage--;
                            break;
                        case 3:
                            mLastWeekBtn.setBackgroundResource(R.drawable.appointment_icn_pretpage);
                            mNextWeekBtn.setBackgroundResource(R.drawable.appointment_icn_nextpage_n);
                            mCalendarAdapter.updateData(setDataScope(14, 21));
                            mPage--;
                            break;
                        case 2:
                            mLastWeekBtn.setBackgroundResource(R.drawable.appointment_icn_pretpage);
                            mNextWeekBtn.setBackgroundResource(R.drawable.appointment_icn_nextpage_n);
                            mCalendarAdapter.updateData(setDataScope(7, 14));
                            mPage--;
                            break;
                        case 1:
                            mLastWeekBtn.setBackgroundResource(R.drawable.appointment_icn_pretpage_d);
                            mNextWeekBtn.setBackgroundResource(R.drawable.appointment_icn_nextpage_n);
                            mCalendarAdapter.updateData(setDataScope(0, 7));
                            mPage--;
                            break;
                    }
                    break;
                // Case p shows entries 7(p+1) to 7p+13 and then increments, so mPage 0 gives
                // setDataScope(7, 14) and leaves mPage at 1. At 12 no case matches, so the last
                // page stays put.
                case R.id.reservation_schedule_nextWeek:
                    if (mCalendarAdapter == null) break;
                    switch (mPage) {
                        case 0:
                            mLastWeekBtn.setBackgroundResource(R.drawable.appointment_icn_pretpage);
                            mNextWeekBtn.setBackgroundResource(R.drawable.appointment_icn_nextpage);
                            mCalendarAdapter.updateData(setDataScope(7, 14));
                            mPage++;
                            break;
                        case 1:
                            mLastWeekBtn.setBackgroundResource(R.drawable.appointment_icn_pretpage);
                            mNextWeekBtn.setBackgroundResource(R.drawable.appointment_icn_nextpage);
                            mCalendarAdapter.updateData(setDataScope(14, 21));
                            mPage++;
                            break;
                        case 2:
                            mLastWeekBtn.setBackgroundResource(R.drawable.appointment_icn_pretpage);
                            mNextWeekBtn.setBackgroundResource(R.drawable.appointment_icn_nextpage);
                            mCalendarAdapter.updateData(setDataScope(21, 28));
                            mPage++;
                            break;
                        case 3:
                            mLastWeekBtn.setBackgroundResource(R.drawable.appointment_icn_pretpage);
                            mNextWeekBtn.setBackgroundResource(R.drawable.appointment_icn_nextpage);
                            mCalendarAdapter.updateData(setDataScope(28, 35));
                            mPage++;
                            break;
                        case 4:
                            mLastWeekBtn.setBackgroundResource(R.drawable.appointment_icn_pretpage);
                            mNextWeekBtn.setBackgroundResource(R.drawable.appointment_icn_nextpage);
                            mCalendarAdapter.updateData(setDataScope(35, 42));
                            mPage++;
                            break;
                        case 5:
                            mLastWeekBtn.setBackgroundResource(R.drawable.appointment_icn_pretpage);
                            mNextWeekBtn.setBackgroundResource(R.drawable.appointment_icn_nextpage);
                            mCalendarAdapter.updateData(setDataScope(42, 49));
                            mPage++;
                            break;
                        case 6:
                            mLastWeekBtn.setBackgroundResource(R.drawable.appointment_icn_pretpage);
                            mNextWeekBtn.setBackgroundResource(R.drawable.appointment_icn_nextpage);
                            mCalendarAdapter.updateData(setDataScope(49, 56));
                            mPage++;
                            break;
                        case 7:
                            mLastWeekBtn.setBackgroundResource(R.drawable.appointment_icn_pretpage);
                            mNextWeekBtn.setBackgroundResource(R.drawable.appointment_icn_nextpage);
                            mCalendarAdapter.updateData(setDataScope(56, 63));
                            mPage++;
                            break;
                        case 8:
                            mLastWeekBtn.setBackgroundResource(R.drawable.appointment_icn_pretpage);
                            mNextWeekBtn.setBackgroundResource(R.drawable.appointment_icn_nextpage);
                            mCalendarAdapter.updateData(setDataScope(63, 70));
                            mPage++;
                            break;
                        case 9:
                            mLastWeekBtn.setBackgroundResource(R.drawable.appointment_icn_pretpage);
                            mNextWeekBtn.setBackgroundResource(R.drawable.appointment_icn_nextpage);
                            mCalendarAdapter.updateData(setDataScope(70, 77));
                            mPage++;
                            break;
                        case 10:
                            mLastWeekBtn.setBackgroundResource(R.drawable.appointment_icn_pretpage);
                            mNextWeekBtn.setBackgroundResource(R.drawable.appointment_icn_nextpage);
                            mCalendarAdapter.updateData(setDataScope(77, 84));
                            mPage++;
                            break;
                        case 11:
                            mLastWeekBtn.setBackgroundResource(R.drawable.appointment_icn_pretpage);
                            mNextWeekBtn.setBackgroundResource(R.drawable.appointment_icn_nextpage_d);
                            // The last page holds entries 84 to 90, so 91 entries fill 13 weeks.
                            mCalendarAdapter.updateData(setDataScope(84, 91));
                            mPage++;
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * Reads the "json" string extra. The four fields are the ones initView and the requests use.
     */
    private void getBundleData() {
        try {
            // If parsing fails, the stack trace is printed and the fields keep "". Then initView
            // matches neither source and sends no request.
            JSONObject object = new JSONObject(getIntent().getStringExtra("json"));
            source_activity = object.optString("source_activity");
            division_id = object.optString("division_id");
            division = object.optString("division");
            dr_id = object.optString("dr_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the shift calendar for division_id. The handler fills the grid and the doctor list
     * that later selections use.
     */
    private void getReservationSchedules() {
        Log.i(LOG_TAG, "getReservationSchedules");

        HTTPManager httpMgr = HTTPManager.getInstance(ReservationSchedulesActivity.this);
        // The handler's onStart, onSuccess and onFinish do the work: show a dialog, store the
        // result, close the dialog.
        httpMgr.getReservationSchedules(division_id, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                // The dialog is made here, not earlier. onFinish dismisses this one, and the
                // library calls onStart before onFinish. A later request replaces the field with a
                // new dialog.
                mProgressDialog = new ProgressDialog(ReservationSchedulesActivity.this);
                mProgressDialog.setMessage("loading...");
                mProgressDialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Nothing is stored unless the reply's "success" flag is true. Any other reply
                // leaves the earlier state as it was.
                boolean success = response.optBoolean("success");
                String errCode = response.optString("errCode");

                if (success) {
                    JSONArray hisDivisions = response.optJSONArray("hisDivisions");
                    if (hisDivisions != null) {
                        // Only the first element of hisDivisions is used, even when the array
                        // holds more.
                        mDivisionSchedules = new DivisionSchedulesModel(hisDivisions.optJSONObject(0));
                        // An empty shift list leaves mSchedulesList, mCalendarAdapter and the grid
                        // untouched.
                        if (mDivisionSchedules.shiftList.size() > 0) {
                            mSchedulesList = mDivisionSchedules.shiftList;
                            // A new adapter starts on the first page, entries 0 to 6.
                            mCalendarAdapter = new SchedulesCalendarAdapter(ReservationSchedulesActivity.this, setDataScope(0, 7));
                            mCalendarGridView.setAdapter(mCalendarAdapter);
                        }
                        if (mDivisionSchedules.doctorList.size() > 0)
                            mDoctorList = mDivisionSchedules.doctorList;
                    }
                }
            }

            // Runs after success or failure, so the dialog closes either way. A failed request
            // changes nothing else.
            @Override
            public void onFinish() {
                mProgressDialog.dismiss();
            }
        });
    }

    /**
     * Same flow as getReservationSchedules, except the request also carries dr_id. Its reply is
     * stored the same way and fills the same grid.
     */
    private void getReservationSchedulesFromDoctor() {
        Log.i(LOG_TAG, "getReservationSchedules");

        HTTPManager httpMgr = HTTPManager.getInstance(ReservationSchedulesActivity.this);
        httpMgr.getReservationSchedulesFromDoctor(division_id, dr_id, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                mProgressDialog = new ProgressDialog(ReservationSchedulesActivity.this);
                mProgressDialog.setMessage("loading...");
                mProgressDialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                boolean success = response.optBoolean("success");
                String errCode = response.optString("errCode");

                if (success) {
                    JSONArray hisDivisions = response.optJSONArray("hisDivisions");
                    if (hisDivisions != null) {
                        // As in the division fetch, only the first hisDivisions element is read.
                        mDivisionSchedules = new DivisionSchedulesModel(hisDivisions.optJSONObject(0));
                        // An empty shift list keeps the old grid, adapter and slices.
                        if (mDivisionSchedules.shiftList.size() > 0) {
                            mSchedulesList = mDivisionSchedules.shiftList;
                            mCalendarAdapter = new SchedulesCalendarAdapter(ReservationSchedulesActivity.this, setDataScope(0, 7));
                            mCalendarGridView.setAdapter(mCalendarAdapter);
                        }
                        if (mDivisionSchedules.doctorList.size() > 0)
                            mDoctorList = mDivisionSchedules.doctorList;
                    }
                }
            }

            @Override
            public void onFinish() {
                mProgressDialog.dismiss();
            }
        });
    }

    /**
     * Returns the entries whose index lies in [start, end). Bounds past the list end don't throw;
     * they just yield fewer entries, or an empty list when start is past the end. With 88 entries,
     * setDataScope(84, 91) returns four.
     */
    private ArrayList<SchedulesModel> setDataScope(int start, int end) {
        ArrayList<SchedulesModel> SchedulesListTemp = new ArrayList<>();
        // The loop walks the whole list and keeps indices in range in their original order. Each
        // page turn therefore costs the full list length, not seven steps.
        for (int i = 0; i < mSchedulesList.size(); i++) {
            SchedulesModel msg = mSchedulesList.get(i);
            if (i >= start && i < end) {
                SchedulesListTemp.add(msg);
            }
        }
        return SchedulesListTemp;
    }

    /**
     * Stores the picked entry's date, shifts and times in the statics. It shows them in the label
     * and lists the duty doctors from doctorShiftList, matched against mDoctorList. It needs a
     * live screen, since it writes to the static views.
     */
    public static void setItemSelected(String resDate, String resWeek, String resShift, String resShiftTime,
                                       ArrayList<SchedulesModel.DoctorShift> doctorShiftList) {

        mResDoctorShift = doctorShiftList;
        mResDate = resDate;
        mResShift = resShift;
        mResShiftTime = resShiftTime;

        // Parts are joined with two spaces. resDate "D", resWeek "W" and resShift "S" give "D  W
        // S". The send methods later read this text back as "day".
        String reservationTime = resDate + "  " + resWeek + "  " + resShift;
        mReservationTime.setText(reservationTime);

        // The adapter gets the shared mDoctorList, so it sees whatever the last fetch with doctors
        // stored.
        DutyDoctorAdapter dutyDoctorAdapter = new DutyDoctorAdapter(reservationSchedulesActivity, mResDoctorShift, mDoctorList);
        mDutyDoctorListView.setAdapter(dutyDoctorAdapter);
    }

    /**
     * Starts ReservationActivity with the picked slot and doctor in one JSON string. It reads the
     * label text and the statics that setItemSelected and the fetch stored.
     */
    public static void sendDataToReservationActivity(String drDivision, String drName, String reservationCode,
                                                     String drId, String roomId, String room) {

        // The shift time is joined with no separator. Label "D  W  S" and shift time "T" give "D
        // W  ST".
        String day = mReservationTime.getText().toString() + mResShiftTime;
        String cid = mDivisionSchedules.id;
        String clinic_name = mDivisionSchedules.name;

        Intent intent = new Intent(reservationSchedulesActivity, ReservationActivity.class);
        JSONObject object = new JSONObject();
        try {
            object.put("day", day);
            object.put("cid", cid);
            object.put("clinic_name", clinic_name);
            object.put("division", drDivision);
            // division_id comes from the static field that getBundleData set, not from the
            // arguments.
            object.put("division_id", division_id);
            object.put("dr_name", drName);
            object.put("reservationCode", reservationCode);
            object.put("resDate", mResDate);
            object.put("shift", mResShift);
            object.put("dr_id", drId);
            object.put("room_id", roomId);
            object.put("room", room);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent under the "json" key, the key this class's getBundleData reads.
        intent.putExtra("json", object.toString());
        reservationSchedulesActivity.startActivity(intent);
    }

    /**
     * Starts DoctorTeamInfoActivity with the picked slot and the doctor's profile. The profile
     * fields come from doctorModel, and the slot fields come from the arguments and statics.
     */
    public static void sendDataToDoctorTeamInfoActivity(DoctorModel doctorModel, String reservationCode,
                                                        String drId, String roomId, String room, String status) {

        // Unlike sendDataToReservationActivity, the shift time is not added, so "day" is just the
        // label text.
        String day = mReservationTime.getText().toString();
        String cid = mDivisionSchedules.id;
        String clinic_name = mDivisionSchedules.name;

        Intent intent = new Intent(reservationSchedulesActivity, DoctorTeamInfoActivity.class);
        JSONObject object = new JSONObject();
        try {
            // Names this screen as the sender, as getBundleData here reads source_activity to
            // choose its request.
            object.put("source_activity", "ReservationSchedulesActivity");
            object.put("day", day);
            object.put("cid", cid);
            object.put("clinic_name", clinic_name);
            object.put("division_id", division_id);
            object.put("reservationCode", reservationCode);
            object.put("resDate", mResDate);
            object.put("shift", mResShift);
            object.put("dr_id", drId);
            object.put("room_id", roomId);
            object.put("room", room);
            object.put("status", status);
            // The doctor's division, name, position, image URL, education and info are copied from
            // doctorModel field by field.
            object.put("division", doctorModel.dr_division);
            object.put("dr_name", doctorModel.dr_name);
            object.put("dr_position", doctorModel.dr_position);
            object.put("dr_imagurl", doctorModel.dr_imagurl);
            object.put("dr_edu", doctorModel.dr_edu);
            object.put("dr_info", doctorModel.dr_info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Same "json" key as the other send method. The screen that opens gets the whole JSON as
        // one string.
        intent.putExtra("json", object.toString());
        reservationSchedulesActivity.startActivity(intent);
    }


}
