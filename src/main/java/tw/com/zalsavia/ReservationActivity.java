/*
 * Collects the patient's ID number, phone and birthday for a reservation, then passes everything
 * to ReservationSuccessActivity as one JSON string. The clinic, division, doctor and slot arrive
 * as a JSON string in the launching Intent. onCreate parses that data before initView builds the
 * screen, because initView writes the parsed clinic, division, doctor and day into the title and
 * selector labels. Saved users come from UserInfoManager: picking one fills and locks the form,
 * while the appended "新增" entry unlocks it for a new person. On send, the fields are checked in a
 * fixed order; a stored user is forwarded at once, otherwise a name dialog saves a new user first
 * and then forwards.
 */
package tw.com.zalsavia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.zalsavia.adapter.UserNameAdapter;
import tw.com.zalsavia.database.UserInfoManager;
import tw.com.zalsavia.model.UserInfoModel;
import tw.com.zalsavia.utils.CalendarUtil;

public class ReservationActivity extends Activity {

    /**
     * Tag for the debug log lines written by checkPhone.
     */
    private String LOG_TAG = getClass().getSimpleName();
    //View
    private EditText mUserNoInput = null, mPhoneInput = null;
    /**
     * The birthday is split into three inputs. The send checks read them as year, month and day
     * numbers, and the date picker writes them back as the year plus a two-digit month and day.
     */
    private EditText mBirthDayYearInput = null, mBirthDayMonthInput = null, mBirthDayDayInput = null;
    private Button mBackBtn = null, mUserNameBtn = null, mBirthDayBtn = null, mCheckBarBtn = null,
            mReservationSend = null;
    private TextView mTitleBarTitleTextView = null,
            mSelectorDivisionTextView = null,
            mSelectorDoctorTextView = null,
            mSelectorDayTextView = null,
            mPolicyLinkTextView = null;
    private ProgressDialog progressDialog = null;

    //Data
    private String day = "", cid = "", clinic_name = "", division = "", dr_name = "", reservationCode = "",
            resDate = "", resShift = "", resDrId = "", room_id = "", room = "",
            userName = "", mBirthDayStr = "";
    /**
     * mSelectorYear, mSelectorMonth (1 to 12) and mSelectorDay hold the last date chosen in the
     * picker and stay 0 until it is first used. mSelectorMonthEndDay holds the last day of the
     * typed month and is recomputed on each send click.
     */
    private int mSelectorMonthEndDay = 0, mSelectorYear = 0, mSelectorMonth = 0, mSelectorDay = 0;
    /**
     * True when the privacy-consent box counts as ticked. Choosing a stored user sets it and
     * disables the box, so only new entries need an explicit tick; the send checks refuse to go on
     * while it is false.
     */
    private boolean isCheck = false;
    /**
     * Stored users followed by one "新增" entry. Row positions from the user list dialog index
     * straight into this list.
     */
    private ArrayList<UserInfoModel> mUserInfoList = new ArrayList<>();
    /**
     * Refers to the live instance from initView until that same instance is destroyed.
     */
    public static Activity reservationActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservation);
        getBundleData();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only while it still refers to this instance, so a newer instance that has
        // already replaced it is not dropped when an older one is destroyed.
        if (reservationActivity == this) reservationActivity = null;
    }

    private void initView() {

        //避免鍵盤直接彈跳
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Holds this instance in a static field until it is destroyed.
        reservationActivity = this;

        mUserNoInput = (EditText) findViewById(R.id.reservation_input_userNo);
        mPhoneInput = (EditText) findViewById(R.id.reservation_input_phone);
        mBirthDayYearInput = (EditText) findViewById(R.id.reservation_birthDay_input_year);
        mBirthDayMonthInput = (EditText) findViewById(R.id.reservation_birthDay_input_month);
        mBirthDayDayInput = (EditText) findViewById(R.id.reservation_birthDay_input_day);
        mBackBtn = (Button) findViewById(R.id.reservation_back);
        mUserNameBtn = (Button) findViewById(R.id.reservation_userName);
        mBirthDayBtn = (Button) findViewById(R.id.reservation_birthDay);
        mCheckBarBtn = (Button) findViewById(R.id.reservation_checkBar);
        mReservationSend = (Button) findViewById(R.id.reservation_send);
        mTitleBarTitleTextView = (TextView) findViewById(R.id.reservation_titleBar_title);
        mSelectorDivisionTextView = (TextView) findViewById(R.id.reservation_division);
        mSelectorDoctorTextView = (TextView) findViewById(R.id.reservation_doctor);
        mSelectorDayTextView = (TextView) findViewById(R.id.reservation_time);
        mPolicyLinkTextView = (TextView) findViewById(R.id.reservation_checkRead_prompt_link);

        //檢查使用者是否有資料，若有則設定第一筆顯示
        mUserInfoList = UserInfoManager.defaultManager().getUserList();
        // With at least one stored user, the first one is shown locked and consent counts as
        // given. Otherwise the name button reads "新增", isCheck stays false, and the inputs keep
        // the enabled state the layout gives them.
        if (mUserInfoList.size() > 0) {
            mUserNameBtn.setBackgroundResource(R.drawable.selector_reservation_name_box);

            mCheckBarBtn.setBackgroundResource(R.drawable.comfirm_icn_checkbox_d);
            mCheckBarBtn.setEnabled(false);
            isCheck = true;

            //預設選擇第一位
            setViewFromUserInfoFo(0);
        } else {
            mUserNameBtn.setText("新增");

            mUserNameBtn.setBackgroundResource(R.drawable.selector_reservation_name_box);
            mCheckBarBtn.setBackgroundResource(R.drawable.comfirm_icn_checkbox_empty);
        }

        //加入新增選項
        UserInfoModel addModel = new UserInfoModel();
        // This entry is appended after the stored users, so it is always the last row; with an
        // empty store it is the only row. setViewFromUserInfoFo recognises it by this name, and
        // its empty birthday takes the blank branch there.
        addModel.name = "新增";
        addModel.uid = "";
        addModel.phone = "";
        addModel.birthday = "";
        mUserInfoList.add(addModel);

        // These labels depend on getBundleData having already run in onCreate.
        mTitleBarTitleTextView.setText(clinic_name);
        mSelectorDivisionTextView.setText(division);
        mSelectorDoctorTextView.setText(dr_name);
        mSelectorDayTextView.setText(day);

        mBackBtn.setOnClickListener(onClickListener);
        mUserNameBtn.setOnClickListener(onClickListener);
        mBirthDayBtn.setOnClickListener(onClickListener);
        mCheckBarBtn.setOnClickListener(onClickListener);
        mReservationSend.setOnClickListener(onClickListener);
        mPolicyLinkTextView.setOnClickListener(onClickListener);

        setEditTextEvent();
    }

    /**
     * Loads the list entry at position into the form. A stored birthday must be in yyyy/MM/dd
     * form: for "1990/03/07" the substrings 0-4, 5-7 and 8-10 give "1990", "03" and "07". The "新增"
     * entry unlocks every input with black text, re-enables an empty consent box and clears
     * isCheck. Any other entry greys out and disables the inputs, the date button and the consent
     * box, and sets isCheck, so its stored details cannot be edited before sending.
     */
    private void setViewFromUserInfoFo(int position) {
        UserInfoModel mUser = mUserInfoList.get(position);
        mUserNameBtn.setText(mUser.name);
        mUserNoInput.setText(mUser.uid);
        // Kept in a field because sendBundleData sends this string rather than reading the three
        // birthday inputs.
        mBirthDayStr = mUser.birthday;
        if (!mBirthDayStr.equals("")) {
            mBirthDayYearInput.setText(mUser.birthday.substring(0, 4));
            mBirthDayMonthInput.setText(mUser.birthday.substring(5, 7));
            mBirthDayDayInput.setText(mUser.birthday.substring(8, 10));
        } else {
            mBirthDayYearInput.setText("");
            mBirthDayMonthInput.setText("");
            mBirthDayDayInput.setText("");
        }
        mPhoneInput.setText(mUser.phone);

        // The "新增" entry is recognised only by equality with its display name.
        if (mUser.name.equals("新增")) {
            mCheckBarBtn.setBackgroundResource(R.drawable.comfirm_icn_checkbox_empty);
            mCheckBarBtn.setEnabled(true);

            mUserNoInput.setEnabled(true);
            mUserNoInput.setTextColor(Color.parseColor("#000000"));
            mBirthDayYearInput.setEnabled(true);
            mBirthDayYearInput.setTextColor(Color.parseColor("#000000"));
            mBirthDayMonthInput.setEnabled(true);
            mBirthDayMonthInput.setTextColor(Color.parseColor("#000000"));
            mBirthDayDayInput.setEnabled(true);
            mBirthDayDayInput.setTextColor(Color.parseColor("#000000"));
            mBirthDayBtn.setEnabled(true);
            mBirthDayBtn.setBackgroundResource(R.drawable.selector_system_date);
            mPhoneInput.setEnabled(true);
            mPhoneInput.setTextColor(Color.parseColor("#000000"));

            isCheck = false;
        } else {
            mCheckBarBtn.setBackgroundResource(R.drawable.comfirm_icn_checkbox_d);
            mCheckBarBtn.setEnabled(false);

            mUserNoInput.setEnabled(false);
            mUserNoInput.setTextColor(Color.parseColor("#878787"));
            mBirthDayYearInput.setEnabled(false);
            mBirthDayYearInput.setTextColor(Color.parseColor("#878787"));
            mBirthDayMonthInput.setEnabled(false);
            mBirthDayMonthInput.setTextColor(Color.parseColor("#878787"));
            mBirthDayDayInput.setEnabled(false);
            mBirthDayDayInput.setTextColor(Color.parseColor("#878787"));
            mBirthDayBtn.setEnabled(false);
            mBirthDayBtn.setBackgroundResource(R.drawable.btn_choosedate_d);
            mPhoneInput.setEnabled(false);
            mPhoneInput.setTextColor(Color.parseColor("#878787"));

            isCheck = true;
        }

    }

    //接收傳入的預約資料
    private void getBundleData() {
        // optString yields an empty string for any absent key. A JSONException can only come from
        // parsing, so it leaves every field at its initial empty string.
        try {
            String jsonStr = getIntent().getStringExtra("json");
            JSONObject jsonData = new JSONObject(jsonStr);

            day = jsonData.optString("day");
            cid = jsonData.optString("cid");
            clinic_name = jsonData.optString("clinic_name");
            division = jsonData.optString("division");
            dr_name = jsonData.optString("dr_name");
            reservationCode = jsonData.optString("reservationCode");
            resDate = jsonData.optString("resDate");
            // The incoming keys "shift" and "dr_id" are stored in resShift and resDrId, and
            // sendBundleData writes them back under the same keys.
            resShift = jsonData.optString("shift");
            resDrId = jsonData.optString("dr_id");
            room_id = jsonData.optString("room_id");
            room = jsonData.optString("room");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the payload for ReservationSuccessActivity. It holds the incoming reservation keys
     * under their original names, plus source_activity, the patient's userName, userNo and phone
     * as currently typed, and birthDay from mBirthDayStr. This activity is not finished here, so
     * it stays beneath the success screen.
     */
    private void sendBundleData() {
        Intent mIntent = new Intent(this, ReservationSuccessActivity.class);
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("source_activity", this.getClass().getSimpleName());
            jsonData.put("day", day);
            jsonData.put("cid", cid);
            jsonData.put("clinic_name", clinic_name);
            jsonData.put("division", division);
            jsonData.put("dr_name", dr_name);
            jsonData.put("reservationCode", reservationCode);
            jsonData.put("userName", userName);  //病患姓名
            jsonData.put("userNo", mUserNoInput.getText().toString());
            jsonData.put("birthDay", mBirthDayStr);
            jsonData.put("phone", mPhoneInput.getText().toString());
            jsonData.put("resDate", resDate);
            jsonData.put("shift", resShift);
            jsonData.put("dr_id", resDrId);
            jsonData.put("room_id", room_id);
            jsonData.put("room", room);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mIntent.putExtra("json", jsonData.toString());
        startActivity(mIntent);
    }

    //View OnClickEvent
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves the back, name, birthday, consent, send and policy-link views,
            // dispatched on the view id.
            switch (v.getId()) {
                case R.id.reservation_back:
                    // Back only closes this screen; nothing entered is saved.
                    finish();
                    break;
                case R.id.reservation_userName:
                    showUserListDialog();
                    break;
                case R.id.reservation_birthDay:
                    showDatePickerDialog();
                    break;
                case R.id.reservation_checkBar:
                    // Choosing a stored user disables this box, so the toggle is reached only
                    // while new details are being entered.
                    if (isCheck == false) {
                        //打勾
                        mCheckBarBtn.setBackgroundResource(R.drawable.comfirm_icn_checkbox_checked);
                    } else {
                        mCheckBarBtn.setBackgroundResource(R.drawable.comfirm_icn_checkbox_empty);
                    }
                    isCheck = !(isCheck);
                    break;
                case R.id.reservation_checkRead_prompt_link:
                    startActivity(new Intent(ReservationActivity.this, PrivacyPolicyActivity.class));
                    break;
                case R.id.reservation_send:
                    // Computed before the checks so the day-range test further down uses the month
                    // typed now. That test is reached only when all three birthday inputs are
                    // non-empty, which is exactly when this block runs.
                    if (mBirthDayYearInput.getText().length() > 0 && mBirthDayMonthInput.getText().length() > 0 && mBirthDayDayInput.getText().length() > 0) {
                        int inputYear = Integer.valueOf(mBirthDayYearInput.getText().toString());
                        int inputMonth = Integer.valueOf(mBirthDayMonthInput.getText().toString());
                        mSelectorMonthEndDay = CalendarUtil.getYearMonthEndDay(inputYear, inputMonth);
                    }
                    // The checks run in a fixed order and stop at the first failure, which gets an
                    // error background and a toast. The TextWatchers in setEditTextEvent restore
                    // the normal background as soon as that field is edited.
                    if (mUserNoInput.getText().toString().length() == 0) {
                        mUserNoInput.setBackgroundResource(R.drawable.shape_reservation_input_error);
                        Toast.makeText(ReservationActivity.this, "請輸入正確的身分證字號", Toast.LENGTH_LONG).show();
                    } else if (mUserNoInput.getText().toString().length() != 10) {
                        mUserNoInput.setBackgroundResource(R.drawable.shape_reservation_input_error);
                        Toast.makeText(ReservationActivity.this, "請輸入正確的身分證字號", Toast.LENGTH_LONG).show();
                    } else if (mPhoneInput.getText().toString().length() == 0) {
                        mPhoneInput.setBackgroundResource(R.drawable.shape_reservation_input_error);
                        Toast.makeText(ReservationActivity.this, "請輸入正確的手機號碼", Toast.LENGTH_LONG).show();
                    } else if (mPhoneInput.getText().toString().length() != 10) {
                        mPhoneInput.setBackgroundResource(R.drawable.shape_reservation_input_error);
                        Toast.makeText(ReservationActivity.this, "請輸入正確的手機號碼", Toast.LENGTH_LONG).show();
                    } else if (!checkPhone(mPhoneInput.getText().toString())) {
                        mPhoneInput.setBackgroundResource(R.drawable.shape_reservation_input_error);
                        Toast.makeText(ReservationActivity.this, "請輸入正確的手機號碼", Toast.LENGTH_LONG).show();
                    } else if (mBirthDayYearInput.getText().toString().length() == 0) {
                        mBirthDayYearInput.setBackgroundResource(R.drawable.shape_reservation_input_error);
                        Toast.makeText(ReservationActivity.this, "請輸入正確的西元年份", Toast.LENGTH_LONG).show();
                    } else if (mBirthDayYearInput.getText().toString().length() != 4) {
                        mBirthDayYearInput.setBackgroundResource(R.drawable.shape_reservation_input_error);
                        Toast.makeText(ReservationActivity.this, "請輸入正確的西元年份", Toast.LENGTH_LONG).show();
                    } else if (mBirthDayMonthInput.getText().toString().length() == 0) {
                        mBirthDayMonthInput.setBackgroundResource(R.drawable.shape_reservation_input_error);
                        Toast.makeText(ReservationActivity.this, "請輸入正確的月份", Toast.LENGTH_LONG).show();
                    } else if (Integer.valueOf(mBirthDayMonthInput.getText().toString()).intValue() > 12 || Integer.valueOf(mBirthDayMonthInput.getText().toString()) < 1) {
                        mBirthDayMonthInput.setBackgroundResource(R.drawable.shape_reservation_input_error);
                        Toast.makeText(ReservationActivity.this, "請輸入正確的月份", Toast.LENGTH_LONG).show();
                    } else if (mBirthDayDayInput.getText().toString().length() == 0) {
                        mBirthDayDayInput.setBackgroundResource(R.drawable.shape_reservation_input_error);
                        Toast.makeText(ReservationActivity.this, "請輸入正確的日期", Toast.LENGTH_LONG).show();
                    } else if (Integer.valueOf(mBirthDayDayInput.getText().toString()) > mSelectorMonthEndDay || Integer.valueOf(mBirthDayDayInput.getText().toString()) < 1) {
                        mBirthDayDayInput.setBackgroundResource(R.drawable.shape_reservation_input_error);
                        Toast.makeText(ReservationActivity.this, "請輸入正確的日期", Toast.LENGTH_LONG).show();
                    } else if (isCheck == false) {
                        // A missing consent marks the box with its error drawable; the next toggle
                        // replaces that drawable.
                        mCheckBarBtn.setBackgroundResource(R.drawable.comfirm_icn_checkbox_e);
                        Toast.makeText(ReservationActivity.this, "請勾選同意隱私權條款", Toast.LENGTH_LONG).show();
                    } else {
                        // This local variable shadows the userName field. The "新增" label becomes
                        // an empty name for the lookup.
                        String userName = mUserNameBtn.getText().toString();
                        if (mUserNameBtn.getText().toString().equals("新增")) userName = "";

                        // The ID is upper-cased for the lookup. A match sends at once with the
                        // button text as the patient name; no match asks for a name and saves a
                        // new user before sending.
                        if (UserInfoManager.defaultManager().isUserExist(mUserNoInput.getText().toString().toUpperCase(), userName)) {
                            ReservationActivity.this.userName = mUserNameBtn.getText().toString();

                            sendBundleData();
                        } else {
                            showWriteUserNameDialog();
                        }
                    }
                    break;
            }
        }
    };

    //ListDialog
    private void showUserListDialog() {
        LayoutInflater inflater = LayoutInflater.from(ReservationActivity.this);
        final Dialog mDialog = new AlertDialog.Builder(ReservationActivity.this, R.style.selectorDialog).create();
        View view = inflater.inflate(R.layout.dialog_selector_user_list, null);
        ListView userListView = (ListView) view.findViewById(R.id.dialog_selector_userList);
        Button closeBtn = (Button) view.findViewById(R.id.dialog_selector_close);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        // The rows come from mUserInfoList, "新增" entry included, so a clicked position maps
        // straight onto setViewFromUserInfoFo.
        UserNameAdapter adapter = new UserNameAdapter(ReservationActivity.this, mUserInfoList);
        userListView.setAdapter(adapter);
        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setViewFromUserInfoFo(position);
                mDialog.dismiss();
            }
        });

        // show() comes before setContentView because AlertDialog installs its own layout when
        // first shown, which would replace a view set earlier.
        mDialog.show();
        mDialog.setContentView(view);
    }

    //InputDialog
    private void showWriteUserNameDialog() {
        final InputMethodManager imm = (InputMethodManager) getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
        LayoutInflater inflater = LayoutInflater.from(ReservationActivity.this);
        final AlertDialog mDialog = new AlertDialog.Builder(ReservationActivity.this).create();
        // The dialog is not cancellable, so only its cancel and confirm buttons can close it.
        mDialog.setCancelable(false);
        View view = inflater.inflate(R.layout.dialog_set_user_name, null);

        final EditText inputName = (EditText) view.findViewById(R.id.dialog_set_user_name_input);

        Button cancelBtn = (Button) view.findViewById(R.id.dialog_set_user_name_cancel);
        Button confirmBtn = (Button) view.findViewById(R.id.dialog_set_user_name_confirm);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggleSoftInput flips the keyboard state, so this hides the keyboard that was
                // forced open when the dialog appeared.
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                mDialog.dismiss();
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

                // An empty name leaves the dialog open. Otherwise the birthday is rebuilt from the
                // inputs with zero padding: year "1990", month "3" and day "7" give "1990/03/07",
                // the format setViewFromUserInfoFo slices.
                if (inputName.getText().length() > 0) {
                    String year = mBirthDayYearInput.getText().toString();
                    String month = String.format("%02d", Integer.valueOf(mBirthDayMonthInput.getText().toString()));
                    String day = String.format("%02d", Integer.valueOf(mBirthDayDayInput.getText().toString()));
                    mBirthDayStr = year + "/" + month + "/" + day;

                    // Stored in the userName field so sendBundleData forwards it. The new user is
                    // saved with relationship and main_account set to 0 before the reservation is
                    // sent.
                    userName = inputName.getText().toString();
                    UserInfoModel userInfoModel = new UserInfoModel();
                    userInfoModel.uid = mUserNoInput.getText().toString();
                    userInfoModel.name = userName;
                    userInfoModel.birthday = mBirthDayStr;
                    userInfoModel.phone = mPhoneInput.getText().toString();
                    userInfoModel.relationship = 0;
                    userInfoModel.main_account = 0;

                    UserInfoManager.defaultManager().addUser(userInfoModel);
                    sendBundleData();
                    mDialog.dismiss();
                }
            }
        });

        mDialog.show();
        mDialog.setContentView(view);
        // A transparent window background leaves only the inflated layout's own shape visible.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        //顯示鍵盤
        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // With the focus flags cleared above, focusing the name field and forcing the keyboard
        // opens the keyboard over the dialog.
        inputName.requestFocus();
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    //DatePickerDialog
    private void showDatePickerDialog() {
        // The picker opens on the last chosen date, or the first time on today's month and day ten
        // years back; mSelectorYear at 0 marks that nothing has been chosen yet. Digits typed into
        // the birthday inputs never feed back into these fields.
        Calendar calendar = Calendar.getInstance();
        if (mSelectorYear == 0) {
            mSelectorYear = calendar.get(Calendar.YEAR) - 10;
            mSelectorMonth = calendar.get(Calendar.MONTH) + 1;
            mSelectorDay = calendar.get(Calendar.DAY_OF_MONTH);
        }

        //mSelectorMonth 為 1~12，DatePickerDialog 需要 0~11
        DatePickerDialog dialog = new DatePickerDialog(this, dateSetListener, mSelectorYear, mSelectorMonth - 1, mSelectorDay);
        dialog.show();
    }

    //DatePickerDialog Setting
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // DatePicker gives months as 0 to 11, so one is added. The inputs get the year as is
            // and the month and day padded to two digits: monthOfYear 2 and dayOfMonth 5 become
            // "03" and "05". Setting the text also fires the TextWatchers, which clear any error
            // backgrounds.
            mSelectorYear = year;
            mSelectorMonth = monthOfYear + 1;
            mSelectorDay = dayOfMonth;
            mBirthDayYearInput.setText("" + mSelectorYear);
            mBirthDayMonthInput.setText(String.format("%02d", mSelectorMonth));
            mBirthDayDayInput.setText(String.format("%02d", mSelectorDay));
        }
    };

    //檢查手機號碼是否有效
    private boolean checkPhone(String phone) {
        Log.d(LOG_TAG, "checkCid : " + phone);
        // The pattern matches "09" one or more times followed by eight digits anywhere in the
        // string. The caller's earlier length-10 check turns this into a test of the whole string.
        String pattern = "(09)+[\\d]{8}";
        Pattern check = Pattern.compile(pattern);

        Matcher matcher = check.matcher(phone);
        Log.i(LOG_TAG, "-------------------------");
        return matcher.find();
    }

    /**
     * Each TextWatcher restores the normal input background on any edit, undoing the error
     * background set by the send checks. The editor-action listeners move focus from year to month
     * to day to phone when the keyboard's Done action fires.
     */
    private void setEditTextEvent() {

        //身分證
        mUserNoInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mUserNoInput.setBackgroundResource(R.drawable.shape_reservation_input);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //西元年份
        mBirthDayYearInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mBirthDayYearInput.setBackgroundResource(R.drawable.shape_reservation_input);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //月份
        mBirthDayMonthInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mBirthDayMonthInput.setBackgroundResource(R.drawable.shape_reservation_input);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //日期
        mBirthDayDayInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mBirthDayDayInput.setBackgroundResource(R.drawable.shape_reservation_input);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //手機號碼
        mPhoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mPhoneInput.setBackgroundResource(R.drawable.shape_reservation_input);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mBirthDayYearInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Returning true consumes the Done action so the keyboard's default handling is
                // skipped; other actions fall through unhandled.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    mBirthDayMonthInput.requestFocus();
                    return true;
                } else {
                    return false;
                }
            }
        });

        mBirthDayMonthInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    mBirthDayDayInput.requestFocus();
                    return true;
                } else {
                    return false;
                }
            }
        });

        mBirthDayDayInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // The last birthday field hands focus to the phone input, continuing the chain
                    // from year to month to day.
                    mPhoneInput.requestFocus();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }
}
