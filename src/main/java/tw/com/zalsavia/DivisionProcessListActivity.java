/*
 * Fetches divisions, subjects and services once through HTTPManager, then lists the divisions in a
 * ListView under a row of subject buttons built at runtime. Tapping a subject button swaps the
 * list adapter between the full division list and a filtered copy, and records which button is
 * selected in three shared fields. Row taps and taps on a row's inner button both read those
 * fields to index the same list the adapter shows, so a row position maps to the right division. A
 * row tap opens DivisionProcessActivity with a JSON extra, and the inner button opens a dialog
 * showing the matching service text.
 */
package tw.com.zalsavia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.zalsavia.adapter.DivisionListAdapter;
import tw.com.zalsavia.model.ReservationInfoModel;
import tw.com.zalsavia.utils.HTTPManager;
import tw.com.zalsavia.utils.OnItemClickListener;

public class DivisionProcessListActivity extends Activity {

    private String LOG_TAG = this.getClass().getSimpleName();
    private Button mBackBtn = null;
    private LinearLayout mSubjectLayout = null;
    private ListView mDivisionListView = null;
    private RelativeLayout mNoDataBackground = null;
    /**
     * Created in the request's onStart and dismissed in onFinish or onDestroy; it stays null until
     * the first request starts.
     */
    private ProgressDialog progress = null;
    private ProgressBar mRightArrowAnimation = null, mDownArrowAnimation = null;
    private View mDecorView = null;

    private DivisionListAdapter mDivisionAdapter = null;
    /**
     * Full division list from the last successful response. It is replaced by the model's own list
     * object rather than filled in place.
     */
    private ArrayList<ReservationInfoModel.Division> mDivisionList = new ArrayList<ReservationInfoModel.Division>();
    /**
     * Divisions whose subject equals the selected button's name. The list is cleared and refilled
     * on each filtered selection, and is read by index only while a button other than the first is
     * selected.
     */
    private ArrayList<ReservationInfoModel.Division> mFilterDivisionList = new ArrayList<ReservationInfoModel.Division>();
    /**
     * Index 0 is always a locally made entry named 全部, followed by the server's subjects in order,
     * so a button's index equals its index here.
     */
    private ArrayList<ReservationInfoModel.Subject> mSubjectList = new ArrayList<ReservationInfoModel.Subject>();
    /**
     * Service texts for the info dialog, matched to a division when the service's sect_no equals
     * the division's id.
     */
    private ArrayList<ReservationInfoModel.Services> mServicesList = new ArrayList<ReservationInfoModel.Services>();

    /**
     * Index into mSubjectList of the highlighted button; 0 means the full list is showing, which
     * sendDataToActivity relies on.
     */
    private int mCurrentSelectorSubjectPosition = 0;
    /**
     * The button currently drawn with its selected background; it is redrawn with its normal
     * background when another button is tapped.
     */
    private View mCurrentSelectorSubjectView = null;
    /**
     * True while the full list is showing; the info dialog uses it to choose which list its
     * position indexes.
     */
    private boolean mSelectorAllSubject = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_division_process_list);

        // Views are looked up before the request starts because the response callback writes into
        // mDivisionListView and mSubjectLayout.
        initView();
        initAllDivision();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The arrow hints reappear on every resume, not only the first, and initAnimation hides
        // them again after a delay.
        mRightArrowAnimation.setVisibility(View.VISIBLE);
        mDownArrowAnimation.setVisibility(View.VISIBLE);
        initAnimation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A request still loading when the screen goes would leave its dialog showing.
        if (progress != null) progress.dismiss();
    }

    private void initView() {
        mDecorView = getWindow().getDecorView();
        mBackBtn = (Button) findViewById(R.id.division_process_list_back);
        mSubjectLayout = (LinearLayout) findViewById(R.id.division_process_list_subject_layout);
        mRightArrowAnimation = (ProgressBar) findViewById(R.id.right_arrow_animation);
        mDownArrowAnimation = (ProgressBar) findViewById(R.id.down_arrow_animation);
        mDivisionListView = (ListView) findViewById(R.id.division_process_list_division_listView);

        mBackBtn.setOnClickListener(onClickListener);
    }

    private void initAnimation() {
        // The Handler uses the calling thread's looper, and the views are hidden 2 * 1000 ms, two
        // seconds, after each resume.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mRightArrowAnimation.setVisibility(View.GONE);
                mDownArrowAnimation.setVisibility(View.GONE);
            }
        }, 2 * 1000);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.division_process_list_back) finish();
        }
    };

    /**
     * A tap on the body of a row opens the process screen for that division.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            sendDataToActivity(position);
        }
    };

    /**
     * This is the adapter's own callback for a button inside a row; it reports the row position
     * and opens the info dialog.
     */
    OnItemClickListener onItemBtnClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            showDivisionInfoDialog(position);
        }
    };

    private void initAllDivision() {
        // onStart creates and shows the progress dialog, and onFinish dismisses it, so onFinish
        // relies on onStart having run first.
        HTTPManager.getInstance(this).getAllDivision(new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject responseObject) {
                super.onSuccess(statusCode, headers, responseObject);

                // optBoolean returns false when the key is missing, so a response without a true
                // success flag leaves every list and view as it was.
                boolean mSuccess = responseObject.optBoolean("success");
                String errCode = responseObject.optString("errCode");

                if (mSuccess && (responseObject != null)) {

                    // Clearing matters most for mSubjectList, which is appended to below. The
                    // other two lists are replaced when the response has entries and otherwise
                    // stay empty.
                    if (mDivisionList.size() > 0) {
                        mDivisionList.clear();
                    }

                    if (mSubjectList.size() > 0) {
                        mSubjectList.clear();
                    }

                    if (mServicesList.size() > 0) {
                        mServicesList.clear();
                    }

                    ReservationInfoModel mReservationInfoModel = new ReservationInfoModel(responseObject);

                    // With no divisions the ListView gets no adapter and lists nothing. Otherwise
                    // the full list shows first, matching the first subject button being selected.
                    if (mReservationInfoModel.divisionList.size() > 0) {
                        mDivisionList = mReservationInfoModel.divisionList;
                        mDivisionAdapter = new DivisionListAdapter(DivisionProcessListActivity.this, mDivisionList);
                        mDivisionAdapter.setOnItemClickListener(onItemBtnClickListener);
                        mDivisionListView.setOnItemClickListener(onItemClickListener);
                        mDivisionListView.setAdapter(mDivisionAdapter);
                    }

                    // Example: server subjects 內科 and 外科 give mSubjectList [全部, 內科, 外科] and three
                    // buttons. With no server subjects no button row is built at all.
                    if (mReservationInfoModel.subjectList.size() > 0) {

                        ReservationInfoModel.Subject mAllSubject = new ReservationInfoModel.Subject();
                        mAllSubject.su_name = "全部";
                        mSubjectList.add(mAllSubject);

                        for (int i = 0; i < mReservationInfoModel.subjectList.size(); i++) {
                            mSubjectList.add(mReservationInfoModel.subjectList.get(i));
                        }
                        setSubjectView();
                    }

                    if (mReservationInfoModel.servicesList.size() > 0) {
                        mServicesList = mReservationInfoModel.servicesList;
                    }
                }
            }

            @Override
            public void onFinish() {
                progress.dismiss();
            }

            @Override
            public void onStart() {
                progress = new ProgressDialog(DivisionProcessListActivity.this);
                progress.setMessage("loading...");
                progress.show();
            }
        });
    }

    /**
     * One button is built per entry and appended to mSubjectLayout in list order, so a button's
     * place in the row equals its index in mSubjectList. Button 0 is recorded as the selection
     * before any tap, and views already in the layout are not removed.
     */
    private void setSubjectView() {
        Log.d(LOG_TAG, "setSubjectView");

        for (int i = 0; i < mSubjectList.size(); i++) {
            Log.d(LOG_TAG, "su_name == " + mSubjectList.get(i).su_name);
            final LinearLayout mSubjectbtnLayout = addSubjectView(i);
            if (i == 0) {
                mCurrentSelectorSubjectPosition = 0;
                mCurrentSelectorSubjectView = mSubjectbtnLayout;
            }
            mSubjectLayout.addView(mSubjectbtnLayout);
        }
    }

    /**
     * Builds a 60 by 70 dp button whose background is chosen by exact subject name. The 全部 entry
     * starts with its selected (_p) drawable, each listed subject starts with its normal (_n)
     * drawable, and any other name gets no background. The click handler captures position, so it
     * always refers to the entry at that index in mSubjectList.
     */
    private LinearLayout addSubjectView(final int position) {
        final LinearLayout mSubjectbtnLayout;
        mSubjectbtnLayout = new LinearLayout(this);

        mSubjectbtnLayout.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(60), dpToPx(70)));
        if (mSubjectList.get(position).su_name.equals("全部")) mSubjectbtnLayout.setBackgroundResource(R.drawable.categories_btn_all_p);
        else if (mSubjectList.get(position).su_name.equals("家醫科")) mSubjectbtnLayout.setBackgroundResource(R.drawable.categories_btn_fm_n);
        else if (mSubjectList.get(position).su_name.equals("內科")) mSubjectbtnLayout.setBackgroundResource(R.drawable.categories_btn_general_medicine_n);
        else if (mSubjectList.get(position).su_name.equals("外科")) mSubjectbtnLayout.setBackgroundResource(R.drawable.categories_btn_general_surgery_n);
        else if (mSubjectList.get(position).su_name.equals("復健科")) mSubjectbtnLayout.setBackgroundResource(R.drawable.categories_btn_reh_n);
        else if (mSubjectList.get(position).su_name.equals("專門科")) mSubjectbtnLayout.setBackgroundResource(R.drawable.categories_btn_general_specialist_n);
        else if (mSubjectList.get(position).su_name.equals("小兒科")) mSubjectbtnLayout.setBackgroundResource(R.drawable.categories_btn_ped_n);
        else if (mSubjectList.get(position).su_name.equals("婦產科")) mSubjectbtnLayout.setBackgroundResource(R.drawable.categories_btn_gynecology_n);
        else if (mSubjectList.get(position).su_name.equals("檢驗科")) mSubjectbtnLayout.setBackgroundResource(R.drawable.categories_btn_outpatient_lab_n);
        else if (mSubjectList.get(position).su_name.equals("婦兒科")) mSubjectbtnLayout.setBackgroundResource(R.drawable.categories_btn_gynecology_n);

        // On each tap the handler draws this button as selected and draws the previous selection
        // as normal. It then rebuilds the adapter from the full or filtered list and records the
        // new selection.
        mSubjectbtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is non-null once setSubjectView has run, because button 0 is stored before
                // any tap.
                if (mCurrentSelectorSubjectView != null) {
                    if (mSubjectList.get(position).su_name.equals("全部")) mSubjectbtnLayout.setBackgroundResource(R.drawable.categories_btn_all_p);
                    else if (mSubjectList.get(position).su_name.equals("家醫科")) mSubjectbtnLayout.setBackgroundResource(R.drawable.categories_btn_fm_p);
                    else if (mSubjectList.get(position).su_name.equals("內科")) mSubjectbtnLayout.setBackgroundResource(R.drawable.categories_btn_general_medicine_p);
                    else if (mSubjectList.get(position).su_name.equals("外科")) mSubjectbtnLayout.setBackgroundResource(R.drawable.categories_btn_general_surgery_p);
                    else if (mSubjectList.get(position).su_name.equals("復健科")) mSubjectbtnLayout.setBackgroundResource(R.drawable.categories_btn_reh_p);
                    else if (mSubjectList.get(position).su_name.equals("專門科")) mSubjectbtnLayout.setBackgroundResource(R.drawable.categories_btn_general_specialist_p);
                    else if (mSubjectList.get(position).su_name.equals("小兒科")) mSubjectbtnLayout.setBackgroundResource(R.drawable.categories_btn_ped_p);
                    else if (mSubjectList.get(position).su_name.equals("婦產科")) mSubjectbtnLayout.setBackgroundResource(R.drawable.categories_btn_gynecology_p);
                    else if (mSubjectList.get(position).su_name.equals("檢驗科")) mSubjectbtnLayout.setBackgroundResource(R.drawable.categories_btn_outpatient_lab_p);
                    else if (mSubjectList.get(position).su_name.equals("婦兒科")) mSubjectbtnLayout.setBackgroundResource(R.drawable.categories_btn_gynecology_p);

                    // The position check keeps a repeat tap on the selected button from
                    // overwriting the selected drawable just set above.
                    if (mSubjectList.get(mCurrentSelectorSubjectPosition).su_name.equals("全部") && position != mCurrentSelectorSubjectPosition)
                        mCurrentSelectorSubjectView.setBackgroundResource(R.drawable.categories_btn_all_n);
                    else if (mSubjectList.get(mCurrentSelectorSubjectPosition).su_name.equals("家醫科") && position != mCurrentSelectorSubjectPosition)
                        mCurrentSelectorSubjectView.setBackgroundResource(R.drawable.categories_btn_fm_n);
                    else if (mSubjectList.get(mCurrentSelectorSubjectPosition).su_name.equals("內科") && position != mCurrentSelectorSubjectPosition)
                        mCurrentSelectorSubjectView.setBackgroundResource(R.drawable.categories_btn_general_medicine_n);
                    else if (mSubjectList.get(mCurrentSelectorSubjectPosition).su_name.equals("外科") && position != mCurrentSelectorSubjectPosition)
                        mCurrentSelectorSubjectView.setBackgroundResource(R.drawable.categories_btn_general_surgery_n);
                    else if (mSubjectList.get(mCurrentSelectorSubjectPosition).su_name.equals("復健科") && position != mCurrentSelectorSubjectPosition)
                        mCurrentSelectorSubjectView.setBackgroundResource(R.drawable.categories_btn_reh_n);
                    else if (mSubjectList.get(mCurrentSelectorSubjectPosition).su_name.equals("專門科") && position != mCurrentSelectorSubjectPosition)
                        mCurrentSelectorSubjectView.setBackgroundResource(R.drawable.categories_btn_general_specialist_n);
                    else if (mSubjectList.get(mCurrentSelectorSubjectPosition).su_name.equals("小兒科") && position != mCurrentSelectorSubjectPosition)
                        mCurrentSelectorSubjectView.setBackgroundResource(R.drawable.categories_btn_ped_n);
                    else if (mSubjectList.get(mCurrentSelectorSubjectPosition).su_name.equals("婦產科") && position != mCurrentSelectorSubjectPosition)
                        mCurrentSelectorSubjectView.setBackgroundResource(R.drawable.categories_btn_gynecology_n);
                    else if (mSubjectList.get(mCurrentSelectorSubjectPosition).su_name.equals("檢驗科") && position != mCurrentSelectorSubjectPosition)
                        mCurrentSelectorSubjectView.setBackgroundResource(R.drawable.categories_btn_outpatient_lab_n);
                    else if (mSubjectList.get(mCurrentSelectorSubjectPosition).su_name.equals("婦兒科") && position != mCurrentSelectorSubjectPosition)
                        mCurrentSelectorSubjectView.setBackgroundResource(R.drawable.categories_btn_gynecology_n);

                }

                // Selecting the first entry shows mDivisionList again through a newly created
                // adapter.
                if (mSubjectList.get(position).su_name.equals("全部")) {
                    mSelectorAllSubject = true;
                    if (mDivisionList.size() > 0) {
                        mDivisionAdapter = new DivisionListAdapter(DivisionProcessListActivity.this, mDivisionList);
                        mDivisionAdapter.setOnItemClickListener(onItemBtnClickListener);
                        mDivisionListView.setOnItemClickListener(onItemClickListener);
                        mDivisionListView.setAdapter(mDivisionAdapter);
                    }
                } else {
                    // Example: with divisions whose subjects are 內科, 外科, 內科 and the 內科 button
                    // tapped, mFilterDivisionList holds the first and third divisions, so row 1 is
                    // the third division. The match uses exact String.equals. An empty
                    // mDivisionList leaves the current adapter in place.
                    mSelectorAllSubject = false;
                    if (mDivisionList.size() > 0) {
                        mFilterDivisionList.clear();
                        for (int i = 0; i < mDivisionList.size(); i++) {
                            if (mDivisionList.get(i).subject.equals(mSubjectList.get(position).su_name)) mFilterDivisionList.add(mDivisionList.get(i));
                        }

                        mDivisionAdapter = new DivisionListAdapter(DivisionProcessListActivity.this, mFilterDivisionList);
                        mDivisionAdapter.setOnItemClickListener(onItemBtnClickListener);
                        mDivisionListView.setOnItemClickListener(onItemClickListener);
                        mDivisionListView.setAdapter(mDivisionAdapter);
                    }
                }

                // The selection is recorded last so the code above still sees the previous button
                // while resetting its drawable.
                mCurrentSelectorSubjectPosition = position;
                mCurrentSelectorSubjectView = v;
            }
        });

        return mSubjectbtnLayout;
    }

    /**
     * Uses the system display density, and the cast truncates. At density 2.625, 60 dp becomes
     * 157.5 and then 157 px, and 70 dp becomes 183.75 and then 183 px.
     */
    private int dpToPx(int dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    /**
     * The list is chosen from the selected button index: index 0 means the full list and any other
     * index the filtered one. So position must be a row of the list currently on screen.
     */
    public void sendDataToActivity(int position) {
        Intent mDivisionIntent = new Intent(this, DivisionProcessActivity.class);

        // Only the id and name are passed, as a JSON string under the "json" extra. If a put
        // fails, the stack trace is printed and the activity still starts with whatever was
        // already put.
        JSONObject tmpJson = new JSONObject();
        try {
            if (mCurrentSelectorSubjectPosition == 0) {
                tmpJson.put("division_id", mDivisionList.get(position).id);
                tmpJson.put("division", mDivisionList.get(position).name);
            } else {
                tmpJson.put("division_id", mFilterDivisionList.get(position).id);
                tmpJson.put("division", mFilterDivisionList.get(position).name);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        mDivisionIntent.putExtra("json", tmpJson.toString());
        startActivity(mDivisionIntent);
    }

    /**
     * Finds the service for the tapped row by comparing the division's id with each service's
     * sect_no. The scan does not stop at a match, so the last matching service wins. With no match
     * the title stays empty, the no-data layout shows, and the description comes from a newly made
     * Services object.
     */
    private void showDivisionInfoDialog(final int position) {
        Log.i(LOG_TAG, "showDivisionInfoDialog");

        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.UpScrollDialog);
        final AlertDialog dialog = builder.create();

        LayoutInflater inflater = LayoutInflater.from(this);

        // The view is inflated without a parent, so its layout params, read further down, exist
        // only after setContentView attaches it.
        View view = inflater.inflate(R.layout.dialog_item_division_info, null, false);

        Button mBtnClose = (Button) view.findViewById(R.id.dialog_item_division_info_close);
        TextView mTitle = (TextView) view.findViewById(R.id.dialog_item_division_info_title);
        TextView mDescription = (TextView) view.findViewById(R.id.dialog_item_division_info_content);
        RelativeLayout mRelativeNoData = (RelativeLayout) view.findViewById(R.id.dialog_item_division_info_no_data);
        String mTypeName = "";
        ReservationInfoModel.Services mSelectedServices = new ReservationInfoModel.Services();

        for (int i = 0; i < mServicesList.size(); i++) {
            if (mSelectorAllSubject) {
                if (mDivisionList.get(position).id.equals(mServicesList.get(i).sect_no)) {
                    mTypeName = mDivisionList.get(position).name;
                    mSelectedServices = mServicesList.get(i);
                }
            } else {
                if (mFilterDivisionList.get(position).id.equals(mServicesList.get(i).sect_no)) {
                    mTypeName = mFilterDivisionList.get(position).name;
                    mSelectedServices = mServicesList.get(i);
                }
            }
        }

        // An empty title means no service matched, or the matched division's name is itself empty.
        if (mTypeName.equals("")) mRelativeNoData.setVisibility(View.VISIBLE);
        else mRelativeNoData.setVisibility(View.GONE);

        mTitle.setText(mTypeName);
        mDescription.setText(mSelectedServices.service);

        mBtnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismisses the dialog first, then hides the navigation bar again.
                dialog.dismiss();
                hideNavigationBar();
            }
        });
        // setContentView comes after show because an AlertDialog installs its own content when
        // first shown, which would replace a view set earlier.
        dialog.show();
        dialog.setContentView(view);

        // Shrink the dialog's first child by the navigation bar height
        int navigationHeight = getNavigationBarHeight();
        int mViewHeight = view.getLayoutParams().height;
        ViewGroup root = (ViewGroup) view;
        int mChildViewHeight = root.getChildAt(0).getLayoutParams().height;
        // Example: a first child 1200 px tall and a 126 px navigation bar give 1074 px. The root's
        // own height is only logged.
        root.getChildAt(0).getLayoutParams().height = mChildViewHeight - navigationHeight;

        Log.v(LOG_TAG, "showSupplementsDesc navigationHeight : " + navigationHeight);
        Log.v(LOG_TAG, "showSupplementsDesc viewHeight : " + mViewHeight);
        Log.v(LOG_TAG, "showSupplementsDesc childViewHeight : " + mChildViewHeight);
    }

    /**
     * Looks up the platform's navigation_bar_height dimension by name. getIdentifier returns 0
     * when no such resource exists, so the result is then 0 and the dialog's child keeps its
     * height.
     */
    protected int getNavigationBarHeight() {
        Log.i(LOG_TAG, "getNavigationBarHeight");

        Resources resources = getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        int height = 0;
        if (resourceId > 0) {
            height = resources.getDimensionPixelSize(resourceId);
        }
        Log.i(LOG_TAG, "getNavigationBarHeight height : " + height);
        return height;
    }

    protected void hideNavigationBar() {
        Log.i(LOG_TAG, "hideNavigationBar");

        // IMMERSIVE keeps the bar hidden until the user swipes from the screen edge;
        // HIDE_NAVIGATION alone would bring it back on any touch.
        mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }
}
