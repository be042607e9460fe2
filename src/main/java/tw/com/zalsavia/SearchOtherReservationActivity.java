/*
 * Lets the user look up another person's reservation progress by entering a ten-character user
 * number and a birthday, then shows the list the server returns. The fields are filled by typing
 * or from a date picker. The search button checks each field in turn and calls
 * getUserClinicProgress, which sends a single UserInfoModel through HTTPManager. On success it
 * saves the query to SharedPreferences so initView can refill the form next time. A Handler runs a
 * one-minute refresh loop by clicking the search button again; the refresh button starts or
 * restarts it, while onPause and every edit to a field cancel it.
 */
package tw.com.zalsavia;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.zalsavia.adapter.ReservationInfoAdapter;
import tw.com.zalsavia.model.UserInfoModel;
import tw.com.zalsavia.model.UserReservationInfoModel;
import tw.com.zalsavia.utils.CalendarUtil;
import tw.com.zalsavia.utils.HTTPManager;
import tw.com.zalsavia.utils.UtilsClass;

public class SearchOtherReservationActivity extends Activity {
    private String LOG_TAG = getClass().getSimpleName();
    //UI
    private Button mBackBtn = null;
    private Button mRefreshTimeBtn = null;
    private Button mCleanFormBtn = null;
    private Button mSearchBtn = null;
    private Button mUserBirthDayBtn = null;
    private EditText mUserNoInput = null;
    private EditText mBirthDayYearInput = null;
    private EditText mBirthDayMonthInput = null;
    private EditText mBirthDayDayInput = null;
    private TextView search_reservation_autoUpdateTime = null;
    private ListView search_reservation_progressList = null;
    private ProgressDialog progressDialog = null;
    private RelativeLayout search_reservation_no_data = null;
    private LinearLayout search_other_reservation_update_prompt_root = null;
    //Param
    private ArrayList<UserReservationInfoModel> reservationInfoList = new ArrayList<>();
    /**
     * Holds at most one entry, the query last sent, because getUserClinicProgress clears it before
     * adding. Whether it is non-empty is what mRunnable uses to decide if a search has been made.
     */
    private ArrayList<UserInfoModel> userInfoList = new ArrayList<>();
    private SharedPreferences sharedPreferences = null;
    /**
     * Last day of the typed year and month, recomputed by the search button only when all three
     * birthday fields are filled. It is the upper bound for the day check.
     */
    private int mSelectorMonthEndDay = 0;
    /**
     * Starting date for the date picker, with a 1-based month (1 to 12) while DatePickerDialog
     * uses 0 to 11; a year of 0 means no date has been saved or picked yet.
     */
    private int mSelectorYear = 0;
    private int mSelectorMonth = 0;
    private int mSelectorDay = 0;
    /**
     * Binds to the looper of the thread that creates the activity, so posted runnables run on the
     * UI thread and can touch the views.
     */
    private Handler mHandler = new Handler();
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposts itself before doing the work, so the 60 000 ms cycle keeps going whichever
            // branch runs, until removeCallbacks(mRunnable) is called by onPause, the refresh
            // button or a field edit.
            mHandler.postDelayed(mRunnable, 60000);
            // userInfoList is empty until the first getUserClinicProgress call, so this size check
            // marks whether a search has been made yet. The search button checks the fields again
            // before they are sent, as they may have been cleared meanwhile.
            if (userInfoList.size() > 0) {
                mSearchBtn.performClick();
            } else {
                // With no search made yet there is nothing to refresh, so the update-time prompt
                // is hidden.
                search_other_reservation_update_prompt_root.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * One listener shared by all five buttons, branching on the clicked view's id.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.search_other_reservation_back:
                    finish();
                    break;
                case R.id.search_other_reservation_refresh: {
                    // Disabling the button for 1000 ms limits rapid taps.
                    mRefreshTimeBtn.setEnabled(false);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRefreshTimeBtn.setEnabled(true);
                        }
                    }, 1000);
                    // Removing before reposting keeps a single chain; without it each tap would
                    // start another 60 s loop running alongside the others.
                    mHandler.removeCallbacks(mRunnable);
                    // The short 200 ms delay makes the first refresh happen almost at once, and
                    // the loop repeats from there.
                    mHandler.postDelayed(mRunnable, 200);
                }
                break;
                case R.id.search_other_reservation_clean:
                    // Clearing the fields fires their TextWatchers, which also reset the error
                    // backgrounds and cancel the pending auto refresh.
                    mUserNoInput.setText("");
                    mBirthDayYearInput.setText("");
                    mBirthDayMonthInput.setText("");
                    mBirthDayDayInput.setText("");
                    break;
                case R.id.search_other_reservation_search:
                    UtilsClass.hideKeyboard(SearchOtherReservationActivity.this);
                    // The day check below is reached only when all three birthday fields are
                    // non-empty, because each empty field stops the chain first. So
                    // mSelectorMonthEndDay is always computed on the same click that uses it.
                    if (mBirthDayYearInput.getText().length() > 0 && mBirthDayMonthInput.getText().length() > 0 && mBirthDayDayInput.getText().length() > 0) {
                        int selectYear = Integer.valueOf(mBirthDayYearInput.getText().toString());
                        int selectMonth = Integer.valueOf(mBirthDayMonthInput.getText().toString());
                        //計算此年月份有幾天
                        mSelectorMonthEndDay = CalendarUtil.getYearMonthEndDay(selectYear, selectMonth);
                    }
                    // Checks run in a fixed order: user number, year, month, day. Only the first
                    // failing field gets the error background and a toast; for example, a
                    // 9-character user number stops here even if the birthday is also wrong.
                    if (mUserNoInput.getText().toString().length() == 0) {
                        mUserNoInput.setBackgroundResource(R.drawable.shape_reservation_input_error);
                        Toast.makeText(SearchOtherReservationActivity.this, "請輸入正確的身分證字號", Toast.LENGTH_LONG).show();
                    } else if (mUserNoInput.getText().toString().length() != 10) {
                        mUserNoInput.setBackgroundResource(R.drawable.shape_reservation_input_error);
                        Toast.makeText(SearchOtherReservationActivity.this, "請輸入正確的身分證字號", Toast.LENGTH_LONG).show();
                    } else if (mBirthDayYearInput.getText().toString().length() == 0) {
                        mBirthDayYearInput.setBackgroundResource(R.drawable.shape_reservation_input_error);
                        Toast.makeText(SearchOtherReservationActivity.this, "請輸入正確的西元年份", Toast.LENGTH_LONG).show();
                    } else if (mBirthDayYearInput.getText().toString().length() != 4) {
                        mBirthDayYearInput.setBackgroundResource(R.drawable.shape_reservation_input_error);
                        Toast.makeText(SearchOtherReservationActivity.this, "請輸入正確的西元年份", Toast.LENGTH_LONG).show();
                    } else if (mBirthDayMonthInput.getText().toString().length() == 0) {
                        mBirthDayMonthInput.setBackgroundResource(R.drawable.shape_reservation_input_error);
                        Toast.makeText(SearchOtherReservationActivity.this, "請輸入正確的月份", Toast.LENGTH_LONG).show();
                    } else if (Integer.valueOf(mBirthDayMonthInput.getText().toString()) > 12 || Integer.valueOf(mBirthDayMonthInput.getText().toString()) < 1) {
                        mBirthDayMonthInput.setBackgroundResource(R.drawable.shape_reservation_input_error);
                        Toast.makeText(SearchOtherReservationActivity.this, "請輸入正確的月份", Toast.LENGTH_LONG).show();
                    } else if (mBirthDayDayInput.getText().toString().length() == 0) {
                        mBirthDayDayInput.setBackgroundResource(R.drawable.shape_reservation_input_error);
                        Toast.makeText(SearchOtherReservationActivity.this, "請輸入正確的日期", Toast.LENGTH_LONG).show();
                    } else if (Integer.valueOf(mBirthDayDayInput.getText().toString()) > mSelectorMonthEndDay || Integer.valueOf(mBirthDayDayInput.getText().toString()) < 1) {
                        mBirthDayDayInput.setBackgroundResource(R.drawable.shape_reservation_input_error);
                        Toast.makeText(SearchOtherReservationActivity.this, "請輸入正確的日期", Toast.LENGTH_LONG).show();
                    } else {
                        getUserClinicProgress();
                    }
                    break;
                case R.id.search_other_reservation_birthDay:
                    // Resets the error look on all three birthday fields before the picker opens.
                    mBirthDayYearInput.setBackgroundResource(R.drawable.shape_reservation_input);
                    mBirthDayMonthInput.setBackgroundResource(R.drawable.shape_reservation_input);
                    mBirthDayDayInput.setBackgroundResource(R.drawable.shape_reservation_input);
                    //顯示DatePicker 選擇生日
                    showDatePickerDialog();
                    break;
            }
        }
    };

    /**
     * The picker reports a 0-based month. Picking March 5 in 1990 arrives as (1990, 2, 5) and is
     * shown as "1990", "03", "05".
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
            //月份必須要 +1 !!!!!!
            mSelectorYear = year;
            mSelectorMonth = month + 1;
            mSelectorDay = dayOfMonth;
            //顯示在畫面上
            mBirthDayYearInput.setText("" + mSelectorYear);
            mBirthDayMonthInput.setText(String.format("%02d", mSelectorMonth));
            mBirthDayDayInput.setText(String.format("%02d", mSelectorDay));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_other_reservation);
        initView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the refresh loop while the screen is not visible. onResume does not post it again;
        // only the refresh button starts it.
        mHandler.removeCallbacks(mRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A request still loading when the screen goes would leave its dialog showing.
        if (progressDialog != null) progressDialog.dismiss();
    }

    private void initView() {
        // Under SEARCH_USER_INFO this store keeps a JSON object with userNo and birthday, written
        // by getUserClinicProgress after a successful search.
        sharedPreferences = getSharedPreferences("SAVE_DATA", MODE_PRIVATE);
        mBackBtn = (Button) findViewById(R.id.search_other_reservation_back);
        mRefreshTimeBtn = (Button) findViewById(R.id.search_other_reservation_refresh);
        mCleanFormBtn = (Button) findViewById(R.id.search_other_reservation_clean);
        mSearchBtn = (Button) findViewById(R.id.search_other_reservation_search);
        mUserBirthDayBtn = (Button) findViewById(R.id.search_other_reservation_birthDay);
        mUserNoInput = (EditText) findViewById(R.id.search_other_reservation_input_userNo);
        mBirthDayYearInput = (EditText) findViewById(R.id.search_other_reservation_birthDay_input_year);
        mBirthDayMonthInput = (EditText) findViewById(R.id.search_other_reservation_birthDay_input_month);
        mBirthDayDayInput = (EditText) findViewById(R.id.search_other_reservation_birthDay_input_day);
        search_reservation_autoUpdateTime = (TextView) findViewById(R.id.search_other_reservation_autoUpdate);
        search_reservation_no_data = (RelativeLayout) findViewById(R.id.search_other_reservation_no_data);
        search_other_reservation_update_prompt_root = (LinearLayout) findViewById(R.id.search_other_reservation_update_prompt_root);
        search_reservation_progressList = (ListView) findViewById(R.id.search_other_reservation_progressList);
        try {
            // When nothing has been saved, the default value cannot be parsed as a JSON object,
            // and the catch branch clears the form.
            JSONObject mySearchUserInfo = new JSONObject(sharedPreferences.getString("SEARCH_USER_INFO", ""));
            if (!mySearchUserInfo.optString("birthday").equals("")) {
                // The saved birthday has the "yyyy/MM/dd" form built in getUserClinicProgress, so
                // characters 0-4, 5-7 and 8-10 give year, month and day: "1990/03/05" yields
                // "1990", "03", "05".
                mBirthDayYearInput.setText(mySearchUserInfo.optString("birthday").substring(0, 4));
                mBirthDayMonthInput.setText(mySearchUserInfo.optString("birthday").substring(5, 7));
                mBirthDayDayInput.setText(mySearchUserInfo.optString("birthday").substring(8, 10));
                // Seeds the picker so it opens on the saved birthday rather than the default date.
                mSelectorYear = Integer.valueOf(mBirthDayYearInput.getText().toString());
                mSelectorMonth = Integer.valueOf(mBirthDayMonthInput.getText().toString());
                mSelectorDay = Integer.valueOf(mBirthDayDayInput.getText().toString());
            } else {
                mBirthDayYearInput.setText("");
                mBirthDayMonthInput.setText("");
                mBirthDayDayInput.setText("");
            }
            mUserNoInput.setText("" + mySearchUserInfo.optString("userNo"));
        } catch (JSONException e) {
            e.printStackTrace();
            mBirthDayYearInput.setText("");
            mBirthDayMonthInput.setText("");
            mBirthDayDayInput.setText("");
            mUserNoInput.setText("");
        }

        mBackBtn.setOnClickListener(onClickListener);
        mRefreshTimeBtn.setOnClickListener(onClickListener);
        mCleanFormBtn.setOnClickListener(onClickListener);
        mSearchBtn.setOnClickListener(onClickListener);
        mUserBirthDayBtn.setOnClickListener(onClickListener);
        // The watchers are attached only after the saved values are written above, so filling the
        // form at startup does not trigger their reset and cancel logic.
        setEditTextEvent();
    }

    private void getUserClinicProgress() {

        // Clearing first keeps the list to just this query, which the save step later reads at
        // index 0.
        if (userInfoList.size() > 0) {
            userInfoList.clear();
        }

        // Month and day are parsed and zero-padded, so year "1990", month "3", day "5" become
        // "1990/03/05". This is the same form initView cuts apart with substrings.
        String birthday = mBirthDayYearInput.getText().toString() + "/" + String.format("%02d", Integer.valueOf(mBirthDayMonthInput.getText().toString())) + "/" + String.format("%02d", Integer.valueOf(mBirthDayDayInput.getText().toString()));
        UserInfoModel mUserInfoModel = new UserInfoModel();
        mUserInfoModel.birthday = birthday;
        // The uid sent is trimmed of surrounding spaces.
        mUserInfoModel.uid = mUserNoInput.getText().toString().trim();
        userInfoList.add(mUserInfoModel);

        // The device UUID from UtilsClass is sent along with the one-entry user list.
        String UUid = UtilsClass.getUUID(SearchOtherReservationActivity.this);
        HTTPManager.getInstance(this).getUserClinicProgress(this, UUid, userInfoList, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Only a true success flag changes the screen; otherwise the result is ignored
                // apart from the dialog closing in onFinish.
                boolean successesValue = response.optBoolean("success");
                String errCode = response.optString("errCode");
                if (successesValue) {
                    //查詢成功,存成自己成功搜尋過的(顯示用戶)
                    try {
                        // The query is stored only after the server reports success, so initView
                        // refills the form with the last search that worked.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("userNo", userInfoList.get(0).uid);
                        jsonObject.put("birthday", userInfoList.get(0).birthday);
                        sharedPreferences.edit().putString("SEARCH_USER_INFO", jsonObject.toString()).commit();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The shown update time is the local clock at the moment the response is
                    // handled.
                    SimpleDateFormat s = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                    String currentTime = s.format(new Date(System.currentTimeMillis()));
                    search_other_reservation_update_prompt_root.setVisibility(View.VISIBLE);
                    search_reservation_autoUpdateTime.setText("更新時間: " + currentTime + " (1分鐘自動更新一次)");
                    JSONArray reservationArray = response.optJSONArray("reservationList");
                    // Cleared before refilling so the list reflects only the latest response, not
                    // earlier refreshes.
                    reservationInfoList.clear();
                    if (reservationArray.length() > 0) {
                        for (int i = 0; i < reservationArray.length(); i++) {
                            UserReservationInfoModel mUserReservationInfoModel = new UserReservationInfoModel(reservationArray.optJSONObject(i));
                            reservationInfoList.add(mUserReservationInfoModel);
                        }
                        if (reservationInfoList.size() > 0) {
                            // A new adapter is built over the rebuilt list on each successful
                            // response, replacing the previous one.
                            ReservationInfoAdapter mReservationInfoAdapter = new ReservationInfoAdapter(SearchOtherReservationActivity.this, reservationInfoList, true, true);
                            search_reservation_progressList.setAdapter(mReservationInfoAdapter);
                            search_reservation_progressList.setVisibility(View.VISIBLE);
                            search_reservation_no_data.setVisibility(View.GONE);
                        } else {
                            search_reservation_progressList.setVisibility(View.GONE);
                            search_reservation_no_data.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // An empty reservation array shows the no-data view instead of the list.
                        search_reservation_progressList.setVisibility(View.GONE);
                        search_reservation_no_data.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFinish() {
                progressDialog.dismiss();
            }

            @Override
            public void onStart() {
                // A fresh dialog is made for each request; the field keeps the latest one so
                // onDestroy can dismiss it.
                progressDialog = new ProgressDialog(SearchOtherReservationActivity.this);
                progressDialog.setMessage("loading...");
                progressDialog.show();
            }
        });
    }

    private void showDatePickerDialog() {
        Calendar ca = Calendar.getInstance();
        // With no saved or picked date, the picker opens ten years before today on the same month
        // and day. If today is day 15 of month 6 in year Y, it opens at Y-10, month 6, day 15.
        if (mSelectorYear == 0) {
            mSelectorYear = ca.get(Calendar.YEAR) - 10;
            mSelectorMonth = ca.get(Calendar.MONTH) + 1; //從0開始 0~11
            mSelectorDay = ca.get(Calendar.DATE);
        }
        // The month is converted back to the 0-based form DatePickerDialog expects.
        DatePickerDialog dp = new DatePickerDialog(this, dateSetListener, mSelectorYear, mSelectorMonth - 1, mSelectorDay);
        dp.show();
    }

    /**
     * Each of the four watchers does the same two things on any edit: it restores the normal
     * background and cancels the pending auto refresh. The loop therefore never resubmits
     * half-edited values, and it resumes only when the refresh button is pressed.
     */
    private void setEditTextEvent() {
        mUserNoInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mUserNoInput.setBackgroundResource(R.drawable.shape_reservation_input);
                mHandler.removeCallbacks(mRunnable);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mBirthDayYearInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mBirthDayYearInput.setBackgroundResource(R.drawable.shape_reservation_input);
                mHandler.removeCallbacks(mRunnable);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mBirthDayMonthInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mBirthDayMonthInput.setBackgroundResource(R.drawable.shape_reservation_input);
                mHandler.removeCallbacks(mRunnable);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mBirthDayDayInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mBirthDayDayInput.setBackgroundResource(R.drawable.shape_reservation_input);
                mHandler.removeCallbacks(mRunnable);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Done on the year field moves focus to the month field, and Done on the month field moves
        // it to the day field. Returning true marks the action as handled, so the default Done
        // handling is skipped.
        mBirthDayYearInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    mBirthDayMonthInput.requestFocus();
                    return true;
                }
                return false;
            }
        });
        mBirthDayMonthInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    mBirthDayDayInput.requestFocus();
                    return true;
                }
                return false;
            }
        });
    }


}
