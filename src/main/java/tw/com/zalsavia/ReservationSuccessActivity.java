/*
 * Shows the details of one clinic booking and, depending on which screen opened it, either submits
 * that booking to the server or offers to cancel it. onCreate reads every value from a JSON string
 * in the intent and fills the text views. setView then picks the mode from source_activity: a new
 * booking is sent at once, while a booking looked up from the search screen gets cancel and back
 * buttons. Both network calls go through HTTPManager with a handler that shows a shared progress
 * dialog from onStart to onFinish. Error and cancel-confirm dialogs use custom layouts, and the
 * closing paths finish this screen along with other screens reached through their static instance
 * fields.
 */
package tw.com.zalsavia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.zalsavia.model.UserInfoModel;
import tw.com.zalsavia.utils.HTTPManager;
import tw.com.zalsavia.utils.UtilsClass;

public class ReservationSuccessActivity extends Activity implements View.OnClickListener {

    /**
     * Tag for the Log calls; getClass() gives the runtime class, so the tag is this activity's
     * simple name.
     */
    private String LOG_TAG = getClass().getSimpleName();

    /**
     * Made visible only when sendReservation gets a success answer.
     */
    private TextView reservation_success_prompt = null;
    private TextView reservation_success_reservationNo = null;  //預約號碼
    private TextView reservation_success_clinicName = null; //院區名稱
    private TextView reservation_success_userName = null;   //姓名
    private TextView reservation_success_userNo = null;     //ID
    private TextView reservation_success_birthDay = null;   //生日
    private TextView reservation_success_division = null;  //科別
    private TextView reservation_success_room = null;  //掛號診別
    private TextView reservation_success_doctorName = null; //醫生
    private TextView reservation_success_time = null;       //看診日期

    /**
     * The back, close and cancel buttons are shown by setView or by the request handlers,
     * according to the mode; all four clickable views share the onClick below.
     */
    private Button reservation_success_back = null;
    private Button reservation_success_titleBar_close = null;
    private Button reservation_success_cancelReservation = null;
    private RelativeLayout reservation_success_reservationAgain = null;

    /**
     * Name of the screen that opened this one, read from the intent JSON. setView and onKeyDown
     * compare it with exact strings, so any other value turns on neither mode, including the empty
     * string left when parsing fails.
     */
    private String source_activity = "";

    /**
     * Booking values copied from the intent JSON; optString gives an empty string for a missing
     * key, so after getBundleData none of these is ever null.
     */
    private String day = "";
    private String cid = ""; //院所編號
    private String clinic_name = ""; //院區名稱
    private String division = ""; //科別
    private String dr_name = ""; //醫生名稱
    private String reservationCode = ""; //掛號別
    private String userName = ""; //姓名
    private String userNo = ""; //身分證
    private String birthDay = ""; //生日
    private String phone = ""; //電話
    /**
     * Along with reservationCancelCode and recNo, this is overwritten by the server answer when
     * sendReservation succeeds, so a later cancel uses the new recNo rather than the one passed
     * in.
     */
    private String reservationNo = ""; //預約單號
    private String reservationCancelCode = ""; //預約取消碼
    private String resDate = ""; //預約日期
    private String shift = ""; //時段
    private String dr_id = "";
    private String room_id = "";
    private String room = "";
    private String recNo = "";

    /**
     * Filled in getBundleData from the user fields; sendReservation sends it whole, and
     * cancelReservation takes its uid and birthday.
     */
    private UserInfoModel userInfo = new UserInfoModel();

    /**
     * Set each time showCancelReservationDialog runs. The cancel request handlers dismiss it, and
     * it is never null there, because cancelReservation is reached only from this dialog's confirm
     * button.
     */
    private Dialog mCancelReservationDialog = null; //取消預約 功能
    /**
     * Shared by both requests: each onStart replaces it with a new non-cancelable dialog, and the
     * matching onFinish dismisses it.
     */
    private ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservation_success);
        // The bundle must be read before initView, because initView copies these fields into the
        // views and setView branches on source_activity.
        getBundleData();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A request still loading when the screen goes would leave its dialog showing.
        if (progressDialog != null) progressDialog.dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only a back press in the search flow closes the screen here; the method returns false
        // for every key, which reports the event as not consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//返回鍵

            if (source_activity.equals("SearchReservationActivity")) {

                reservation_success_back.setVisibility(View.VISIBLE);
                finish();
            }
        }
        return false;
    }

    private void initView() {

        reservation_success_prompt = (TextView) findViewById(R.id.reservation_success_prompt);
        reservation_success_reservationNo = (TextView) findViewById(R.id.reservation_success_reservationNo);
        reservation_success_clinicName = (TextView) findViewById(R.id.reservation_success_clinicName);
        reservation_success_userName = (TextView) findViewById(R.id.reservation_success_userName);
        reservation_success_userNo = (TextView) findViewById(R.id.reservation_success_userNo);
        reservation_success_birthDay = (TextView) findViewById(R.id.reservation_success_birthDay);
        reservation_success_division = (TextView) findViewById(R.id.reservation_success_division);
        reservation_success_room = (TextView) findViewById(R.id.reservation_success_room);
        reservation_success_doctorName = (TextView) findViewById(R.id.reservation_success_doctorName);
        reservation_success_time = (TextView) findViewById(R.id.reservation_success_time);

        reservation_success_back = (Button) findViewById(R.id.reservation_success_back);
        reservation_success_titleBar_close = (Button) findViewById(R.id.reservation_success_titleBar_close);
        reservation_success_cancelReservation = (Button) findViewById(R.id.reservation_success_cancelReservation);
        reservation_success_reservationAgain = (RelativeLayout) findViewById(R.id.reservation_success_reservationAgain);

        reservation_success_back.setOnClickListener(this);
        reservation_success_cancelReservation.setOnClickListener(this);
        reservation_success_reservationAgain.setOnClickListener(this);
        reservation_success_titleBar_close.setOnClickListener(this);

        reservation_success_clinicName.setText(clinic_name);
        reservation_success_userName.setText(userName);
        reservation_success_userNo.setText(userNo);
        reservation_success_birthDay.setText(birthDay);
        reservation_success_division.setText(division);
        reservation_success_room.setText(room);
        reservation_success_doctorName.setText(dr_name);
        reservation_success_reservationNo.setText(reservationNo);
        reservation_success_time.setText(day);

        setView();
    }

    private void setView() {

        // A new booking from ReservationActivity is sent as soon as the screen opens. Until then
        // the views show only intent values, and the reservation number is filled in on success.
        if (source_activity.equals("ReservationActivity")) {

            reservation_success_titleBar_close.setVisibility(View.VISIBLE);
            sendReservation();

        } else if (source_activity.equals("SearchReservationActivity")) {

            // An existing booking from the search screen is not sent again; it only gets the
            // cancel and back buttons.
            reservation_success_cancelReservation.setVisibility(View.VISIBLE);
            reservation_success_back.setVisibility(View.VISIBLE);
        }
    }


    private void getBundleData() {

        try {
            // Everything arrives as one JSON string under the extra "json". A malformed string
            // throws JSONException before any field is set, and the exception is only printed, so
            // every field keeps its empty default.
            JSONObject bundleJSONObject = new JSONObject(getIntent().getStringExtra("json"));
            source_activity = bundleJSONObject.optString("source_activity");
            day = bundleJSONObject.optString("day");
            cid = bundleJSONObject.optString("cid");
            clinic_name = bundleJSONObject.optString("clinic_name");
            division = bundleJSONObject.optString("division");
            dr_name = bundleJSONObject.optString("dr_name");
            reservationCode = bundleJSONObject.optString("reservationCode");
            userName = bundleJSONObject.optString("userName");
            userNo = bundleJSONObject.optString("userNo");
            birthDay = bundleJSONObject.optString("birthDay");
            phone = bundleJSONObject.optString("phone");
            reservationNo = bundleJSONObject.optString("reservationNo");
            reservationCancelCode = bundleJSONObject.optString("reservationCancelCode");
            resDate = bundleJSONObject.optString("resDate");
            shift = bundleJSONObject.optString("shift");
            dr_id = bundleJSONObject.optString("dr_id");
            room_id = bundleJSONObject.optString("room_id");
            room = bundleJSONObject.optString("room");
            recNo = bundleJSONObject.optString("recNo");

            // Copied into userInfo because both requests read the user from it rather than from
            // these fields.
            userInfo.name = userName;
            userInfo.uid = userNo;
            userInfo.birthday = birthDay;
            userInfo.phone = phone;

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void sendReservation() {

        Log.d(LOG_TAG, "sendReservation");

        // The push id saved under PUSH_ID in the SAVE_DATA preferences goes with the booking; if
        // none was saved, an empty string is sent.
        SharedPreferences pref = getSharedPreferences("SAVE_DATA", MODE_PRIVATE);
        String push_id = pref.getString("PUSH_ID", "");

        String uuid = UtilsClass.getUUID(this);
        HTTPManager.getInstance(this).sendReservation(this, cid, reservationCode, uuid, userInfo, resDate, shift, dr_id, room_id, push_id, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                progressDialog = new ProgressDialog(ReservationSuccessActivity.this);
                progressDialog.setMessage("loading...");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // optBoolean gives false when the key is absent, so a reply without "success" is
                // handled as a refusal and its msg is shown.
                boolean success = response.optBoolean("success");
                String msg = response.optString("msg");
                Log.d(LOG_TAG, "sendReservation success == " + success);

                if (success) {

                    // The prompt and cancel button appear only on success, so a booking can be
                    // cancelled straight after it is made.
                    reservation_success_prompt.setVisibility(View.VISIBLE);
                    reservation_success_cancelReservation.setVisibility(View.VISIBLE);
                    reservation_success_titleBar_close.setVisibility(View.VISIBLE);

                    reservationNo = response.optString("reservationNo");
                    //預約成功後顯示預約單號
                    reservation_success_reservationNo.setText(reservationNo);

                    reservationCancelCode = response.optString("reservationCancelCode");
                    recNo = response.optString("recNo");

                } else {

                    // On refusal the close button stays available, and the error dialog's confirm
                    // button finishes this screen and the reservation screen.
                    reservation_success_titleBar_close.setVisibility(View.VISIBLE);
                    showErrorDialog(msg);
                }

            }

            @Override
            public void onFinish() {
                // onFinish runs after either onSuccess or onFailure, so the dialog made in onStart
                // is closed on every outcome.
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Any transport or parse failure shows the same busy message. It points the user
                // to the search screen to check the booking, since the request may still have gone
                // through.
                showErrorDialog("目前系統忙碌中，稍候可至「查詢掛號」功能確認是否掛號成功。");
            }
        });
    }

    private void cancelReservation() {

        String uuid = UtilsClass.getUUID(this);
        // The booking is identified by the user's ID and birthday from the intent, plus recNo and
        // resDate; recNo is the server's value if this screen made the booking.
        HTTPManager.getInstance(this).cancelReservation(this, uuid, userInfo.uid, userInfo.birthday, recNo, resDate, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {

                progressDialog = new ProgressDialog(ReservationSuccessActivity.this);
                progressDialog.setMessage("loading...");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                boolean success = response.optBoolean("success");
                String msg = response.optString("msg");
                Log.d(LOG_TAG, "cancelReservation success == " + success);

                // The confirm dialog is closed on any server answer, success or refusal, and by
                // onFailure.
                mCancelReservationDialog.dismiss();

                if (success) {

                    Toast.makeText(ReservationSuccessActivity.this, "已取消預約", Toast.LENGTH_LONG).show();
                    // performClick runs the close handler, which finishes this screen and any
                    // booking screens still alive.
                    reservation_success_titleBar_close.performClick();

                } else {

                    reservation_success_titleBar_close.setVisibility(View.VISIBLE);
                    showErrorDialog(msg);
                }

            }

            @Override
            public void onFinish() {

                progressDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                mCancelReservationDialog.dismiss();
                showErrorDialog("目前系統忙碌中，稍候可至「查詢掛號」功能確認是否掛號成功。");
            }
        });
    }

    private void showErrorDialog(String errorMsg) {

        final LayoutInflater inflater = LayoutInflater.from(this);
        // The dialog is non-cancelable, so its confirm button is the only way out, and that button
        // always closes this screen too.
        final Dialog mDialog = new android.app.AlertDialog.Builder(this, R.style.selectorDialog).create();
        final View view = inflater.inflate(R.layout.dialog_error_prompt, null);
        TextView dialog_error_prompt = (TextView) view.findViewById(R.id.dialog_error_prompt);
        Button dialog_error_confirm = (Button) view.findViewById(R.id.dialog_error_confirm);
        dialog_error_prompt.setText(errorMsg);
        dialog_error_confirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDialog.dismiss();
                // ReservationActivity exposes its live instance through a static field; it is
                // finished here only when that field is non-null.
                if (ReservationActivity.reservationActivity != null) {
                    ReservationActivity.reservationActivity.finish();
                }
                ReservationSuccessActivity.this.finish();
            }
        });
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        mDialog.show();
        // The custom view is set after show(), because an AlertDialog builds its own content when
        // first shown and would replace a view set earlier.
        mDialog.setContentView(view);
    }

    private void showCancelReservationDialog() {

        final LayoutInflater inflater = LayoutInflater.from(this);
        mCancelReservationDialog = new android.app.AlertDialog.Builder(this, R.style.selectorDialog).create();
        final View view = inflater.inflate(R.layout.dialog_cancel_reservation, null);
        TextView dialog_cancel_reservation_prompt = (TextView) view.findViewById(R.id.dialog_cancel_reservation_prompt);
        Button dialog_cancel_reservation_cancel = (Button) view.findViewById(R.id.dialog_cancel_reservation_cancel);
        Button dialog_cancel_reservation_confirm = (Button) view.findViewById(R.id.dialog_cancel_reservation_confirm);
        dialog_cancel_reservation_prompt.setText("是否取消預約？");

        dialog_cancel_reservation_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Cancel only closes the prompt; no request is sent.
                mCancelReservationDialog.dismiss();
            }
        });

        dialog_cancel_reservation_confirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Confirm leaves this dialog open behind the progress dialog; the request's
                // success or failure handler dismisses it once the server answers or the call
                // fails.
                cancelReservation();
            }
        });

        mCancelReservationDialog.setCanceledOnTouchOutside(false);
        mCancelReservationDialog.setCancelable(false);
        mCancelReservationDialog.show();
        mCancelReservationDialog.setContentView(view);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.reservation_success_back:

                // Back only closes this screen; the screens opened before it stay as they are.
                finish();
                break;

            case R.id.reservation_success_cancelReservation:

                showCancelReservationDialog();
                break;

            case R.id.reservation_success_reservationAgain:

                // Booking again closes this screen and ReservationActivity, leaving the screens
                // below them in place.
                if (ReservationActivity.reservationActivity != null) {
                    ReservationActivity.reservationActivity.finish();
                }
                finish();
                break;

            case R.id.reservation_success_titleBar_close:

                // Close unwinds the whole booking flow: each of the five screens is finished only
                // if its static instance field is non-null, and this screen is finished last. The
                // cancel success handler also reaches this case, through performClick.
                if (DoctorTeamListActivity.doctorTeamListActivity != null) {
                    DoctorTeamListActivity.doctorTeamListActivity.finish();
                }

                if (DoctorTeamInfoActivity.doctorTeamInfoActivity != null) {
                    DoctorTeamInfoActivity.doctorTeamInfoActivity.finish();
                }

                if (ReservationActivity.reservationActivity != null) {
                    ReservationActivity.reservationActivity.finish();
                }

                if (ReservationSchedulesActivity.reservationSchedulesActivity != null) {

                    ReservationSchedulesActivity.reservationSchedulesActivity.finish();
                }

                if (ReservationListActivity.reservationListActivity != null) {

                    ReservationListActivity.reservationListActivity.finish();
                }

                finish();
                break;
        }
    }
}
