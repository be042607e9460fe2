/*
 * Loads divisions, subjects and services in one request at creation, then shows the divisions in a
 * ListView and adds one subject button per subject to mSubjectLayout. The first button, "全部",
 * shows every division, and any other button narrows the list to divisions whose subject matches
 * it. Tapping a row opens ReservationSchedulesActivity with a JSON string extra, and tapping the
 * button inside a row opens a dialog with that division's service text. The selected subject
 * position and the mSelectorAllSubject flag decide whether a row index points into mDivisionList
 * or mFilterDivisionList, so they must stay in step with the adapter shown. Subject buttons are
 * only built inside the success callback, after the response arrives.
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

public class ReservationListActivity extends Activity{
    /**
     * Static handle to the live instance, set in initView; onDestroy clears it only when it still
     * points to this instance, so destroying an older instance does not wipe out a newer one.
     */
    public  static ReservationListActivity reservationListActivity                                  = null;
    private String                         LOG_TAG                                                  = getClass().getSimpleName();

    private Button                         mBackBtn                                                 = null;
    private LinearLayout                   mSubjectLayout                                           = null;
    private ListView                       mDivisionListView                                        = null;
    private RelativeLayout                 mNoDataBackground                                        = null;

    private ProgressDialog                 progress                                                 = null;
    private ProgressBar                    mRightArrowAnimation                                     = null;
    private ProgressBar                    mDownArrowAnimation                                      = null;
    private View                           mDecorView                                               = null;
    private DivisionListAdapter            mDivisionAdapter                                         = null;
    /**
     * Full division list from the server; the "全部" view shows it as is, and the filtered views are
     * built from it.
     */
    private ArrayList<ReservationInfoModel.Division>    mDivisionList                               = new ArrayList<>();
    /**
     * Subset of mDivisionList for the selected subject, rebuilt on each non-"全部" tap; row
     * positions index into it while such a subject is selected.
     */
    private ArrayList<ReservationInfoModel.Division>    mFilterDivisionList                         = new ArrayList<>();
    /**
     * Index 0 is the added "全部" entry and the server subjects follow, so a button's position
     * equals its index here.
     */
    private ArrayList<ReservationInfoModel.Subject>     mSubjectList                                = new ArrayList<>();
    private ArrayList<ReservationInfoModel.Services>    mServicesList                               = new ArrayList<>();
    /**
     * Index of the highlighted subject button; 0 means "全部", and the row click handler uses this
     * to pick which list a row index refers to.
     */
    private int                            mCurrentSelectorSubjectPosition                          = 0;;
    private View                           mCurrentSelectorSubjectView                              = null;
    /**
     * Mirrors whether "全部" is selected; showDivisionInfoDialog uses it to choose between the full
     * and filtered list.
     */
    private boolean                        mSelectorAllSubject                                      = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservation_list);
        // Views must be looked up first, because the network callbacks write into
        // mDivisionListView and mSubjectLayout.
        initView();
        initAllDivision();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The arrow hints reappear on every resume and initAnimation hides them again 2000 ms
        // later.
        mRightArrowAnimation.setVisibility(View.VISIBLE);
        mDownArrowAnimation.setVisibility(View.VISIBLE);
        initAnimation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A request still loading when the screen goes would leave its dialog showing.
        if (progress != null) progress.dismiss();
        if (reservationListActivity == this) reservationListActivity = null;
    }

    private void initView(){
        reservationListActivity = this;
        mDecorView = getWindow().getDecorView();
        mBackBtn = (Button)findViewById(R.id.reservation_list_back);
        mSubjectLayout = (LinearLayout)findViewById(R.id.reservation_list_subject_layout);
        mRightArrowAnimation = (ProgressBar)findViewById(R.id.right_arrow_animation);
        mDownArrowAnimation = (ProgressBar)findViewById(R.id.down_arrow_animation);
        mDivisionListView = (ListView) findViewById(R.id.reservation_list_division_listView);

        mBackBtn.setOnClickListener(onClickListener);
    }

    private void initAnimation(){
        // A Handler made here posts to the main thread's looper, so the runnable may touch the
        // views directly.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mRightArrowAnimation.setVisibility(View.GONE);
                mDownArrowAnimation.setVisibility(View.GONE);
            }
        }, 2000);
    }

    private void initAllDivision(){
        HTTPManager.getInstance(this).getAllDivision(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // optBoolean yields false when the key is missing, so a response without "success"
                // leaves every list unchanged.
                boolean success = response.optBoolean("success");
                String errCode = response.optString("errCode");
                if(success) {
                    if(response != null){
                        // Lists are emptied before the model is read, so a response with an empty
                        // section leaves that list empty instead of holding earlier data.
                        if(mDivisionList.size() > 0){
                            mDivisionList.clear();
                        }
                        if(mSubjectList.size() > 0){
                            mSubjectList.clear();
                        }
                        if(mServicesList.size() > 0 ){
                            mServicesList.clear();
                        }
                        ReservationInfoModel reservationInfoModel = new ReservationInfoModel(response);

                        if(reservationInfoModel.divisionList.size() > 0){
                            // The model's list is taken by reference, and the adapter is built on
                            // that same list.
                            mDivisionList = reservationInfoModel.divisionList;
                            mDivisionAdapter = new DivisionListAdapter(ReservationListActivity.this, mDivisionList);
                            mDivisionAdapter.setOnItemClickListener(onItemBtnClickListener);
                            mDivisionListView.setOnItemClickListener(onItemClickListener);
                            mDivisionListView.setAdapter(mDivisionAdapter);
                        }
                        if(reservationInfoModel.subjectList.size() > 0){
                            // Only su_name is set on this entry; it is put first so the "全部"
                            // button is built at position 0, matching the initial selection.
                            ReservationInfoModel.Subject defaultSubject = new ReservationInfoModel.Subject();
                            defaultSubject.su_name = "全部";
                            mSubjectList.add(defaultSubject);
                            for(int index = 0 ; index < reservationInfoModel.subjectList.size(); index++){
                                mSubjectList.add(reservationInfoModel.subjectList.get(index));
                            }
                            // Runs only when the server sent at least one subject; otherwise no
                            // buttons are built and the full division list stays shown.
                            setSubjectView();
                        }
                        if(reservationInfoModel.servicesList.size() > 0){
                           mServicesList = reservationInfoModel.servicesList;
                        }
                    }
                }
            }

            @Override
            public void onStart() {
                // onStart fires before the request is sent; keeping the dialog in a field lets
                // onFinish and onDestroy dismiss it.
                progress = new ProgressDialog(ReservationListActivity.this);
                progress.setMessage("loading...");
                progress.show();
            }

            @Override
            public void onFinish() {
                // The loopj handler calls onFinish after success and after failure, so the dialog
                // closes either way.
                progress.dismiss();
            }
        });
    }

    private void setSubjectView(){
        Log.d(LOG_TAG, "setSubjectView");
        // Buttons are added in list order, and the first one is recorded as the current selection,
        // so the first tap on another subject resets the "全部" button.
        for(int index = 0; index < mSubjectList.size(); index++){
            Log.d(LOG_TAG, "su_name == " + mSubjectList.get(index).su_name);
            LinearLayout layout = addSubjectView(index);
            if(index == 0){
                mCurrentSelectorSubjectPosition = 0;
                mCurrentSelectorSubjectView = layout;
            }
            mSubjectLayout.addView(layout);
        }
    }

    private LinearLayout addSubjectView(final int position){
        LinearLayout layout = new LinearLayout(this);
        // Each button is 60 by 70 dp, converted to pixels by dpToPx.
        layout.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(60), dpToPx(70)));
        // "全部" starts with its pressed (_p) drawable because it begins selected; the others start
        // with normal (_n) drawables, and a name matching none of these gets no background.
        if(mSubjectList.get(position).su_name.equals("全部")){
            layout.setBackgroundResource(R.drawable.categories_btn_all_p);
        }else if(mSubjectList.get(position).su_name.equals("家醫科")){
            layout.setBackgroundResource(R.drawable.categories_btn_fm_n);
        }else if(mSubjectList.get(position).su_name.equals("內科")){
            layout.setBackgroundResource(R.drawable.categories_btn_general_medicine_n);
        }else if(mSubjectList.get(position).su_name.equals("外科")){
            layout.setBackgroundResource(R.drawable.categories_btn_general_surgery_n);
        }else if(mSubjectList.get(position).su_name.equals("復健科")){
            layout.setBackgroundResource(R.drawable.categories_btn_reh_n);
        }else if(mSubjectList.get(position).su_name.equals("專門科")) {
            layout.setBackgroundResource(R.drawable.categories_btn_general_specialist_n);
        }else if(mSubjectList.get(position).su_name.equals("小兒科")){
            layout.setBackgroundResource(R.drawable.categories_btn_ped_n);
        }else if(mSubjectList.get(position).su_name.equals("婦產科")){
            layout.setBackgroundResource(R.drawable.categories_btn_gynecology_n);
        }else if(mSubjectList.get(position).su_name.equals("檢驗科")){
            layout.setBackgroundResource(R.drawable.categories_btn_outpatient_lab_n);
        }else if(mSubjectList.get(position).su_name.equals("婦兒科")){
            layout.setBackgroundResource(R.drawable.categories_btn_gynecology_n);
        }
        // The listener captures this button's position and layout, so each button knows which
        // subject it stands for.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setSubjectView sets this to the first button, so it is non-null once the buttons
                // exist.
                if(mCurrentSelectorSubjectView != null){
                    //btn pressed
                    if (mSubjectList.get(position).su_name.equals("全部")) {
                        layout.setBackgroundResource(R.drawable.categories_btn_all_p);
                    } else if(mSubjectList.get(position).su_name.equals("家醫科")) {
                        layout.setBackgroundResource(R.drawable.categories_btn_fm_p);
                    } else if (mSubjectList.get(position).su_name.equals("內科")){
                        layout.setBackgroundResource(R.drawable.categories_btn_general_medicine_p);
                    } else if (mSubjectList.get(position).su_name.equals("外科")){
                        layout.setBackgroundResource(R.drawable.categories_btn_general_surgery_p);
                    } else if (mSubjectList.get(position).su_name.equals("復健科")){
                        layout.setBackgroundResource(R.drawable.categories_btn_reh_p);
                    } else if (mSubjectList.get(position).su_name.equals("專門科")) {
                        layout.setBackgroundResource(R.drawable.categories_btn_general_specialist_p);
                    } else if(mSubjectList.get(position).su_name.equals("小兒科")){
                        layout.setBackgroundResource(R.drawable.categories_btn_ped_p);
                    } else if(mSubjectList.get(position).su_name.equals("婦產科")){
                        layout.setBackgroundResource(R.drawable.categories_btn_gynecology_p);
                    } else if(mSubjectList.get(position).su_name.equals("檢驗科")){
                        layout.setBackgroundResource(R.drawable.categories_btn_outpatient_lab_p);
                    } else if(mSubjectList.get(position).su_name.equals("婦兒科")){
                        layout.setBackgroundResource(R.drawable.categories_btn_gynecology_p);
                    }
                    //previous Btn change background
                    if (mSubjectList.get(mCurrentSelectorSubjectPosition).su_name.equals("全部") && position != mCurrentSelectorSubjectPosition) {
                        mCurrentSelectorSubjectView.setBackgroundResource(R.drawable.categories_btn_all_n);
                    } else if (mSubjectList.get(mCurrentSelectorSubjectPosition).su_name.equals("家醫科") && position != mCurrentSelectorSubjectPosition){
                        mCurrentSelectorSubjectView.setBackgroundResource(R.drawable.categories_btn_fm_n);
                    } else if (mSubjectList.get(mCurrentSelectorSubjectPosition).su_name.equals("內科") && position != mCurrentSelectorSubjectPosition){
                        mCurrentSelectorSubjectView.setBackgroundResource(R.drawable.categories_btn_general_medicine_n);
                    } else if (mSubjectList.get(mCurrentSelectorSubjectPosition).su_name.equals("外科") && position != mCurrentSelectorSubjectPosition){
                        mCurrentSelectorSubjectView.setBackgroundResource(R.drawable.categories_btn_general_surgery_n);
                    } else if(mSubjectList.get(mCurrentSelectorSubjectPosition).su_name.equals("復健科") && position != mCurrentSelectorSubjectPosition) {
                        mCurrentSelectorSubjectView.setBackgroundResource(R.drawable.categories_btn_reh_n);
                    } else if (mSubjectList.get(mCurrentSelectorSubjectPosition).su_name.equals("專門科") && position != mCurrentSelectorSubjectPosition) {
                        mCurrentSelectorSubjectView.setBackgroundResource(R.drawable.categories_btn_general_specialist_n);
                    } else if(mSubjectList.get(mCurrentSelectorSubjectPosition).su_name.equals("小兒科") && position != mCurrentSelectorSubjectPosition){
                        mCurrentSelectorSubjectView.setBackgroundResource(R.drawable.categories_btn_ped_n);
                    } else if(mSubjectList.get(mCurrentSelectorSubjectPosition).su_name.equals("婦產科") && position != mCurrentSelectorSubjectPosition){
                        mCurrentSelectorSubjectView.setBackgroundResource(R.drawable.categories_btn_gynecology_n);
                    } else if(mSubjectList.get(mCurrentSelectorSubjectPosition).su_name.equals("檢驗科") && position != mCurrentSelectorSubjectPosition){
                        mCurrentSelectorSubjectView.setBackgroundResource(R.drawable.categories_btn_outpatient_lab_n);
                    }  else if(mSubjectList.get(mCurrentSelectorSubjectPosition).su_name.equals("婦兒科") && position != mCurrentSelectorSubjectPosition){
                        mCurrentSelectorSubjectView.setBackgroundResource(R.drawable.categories_btn_gynecology_n);
                    }
                }

                // Selecting "全部" builds a new adapter over the full list rather than reusing the
                // filtered one.
                if (mSubjectList.get(position).su_name.equals("全部")) {
                    mSelectorAllSubject = true;
                    if(mDivisionList.size() > 0){
                        mDivisionAdapter = new DivisionListAdapter(ReservationListActivity.this, mDivisionList);
                        mDivisionAdapter.setOnItemClickListener(onItemBtnClickListener);
                        mDivisionListView.setOnItemClickListener(onItemClickListener);
                        mDivisionListView.setAdapter(mDivisionAdapter);
                    }
                }else{
                    mSelectorAllSubject = false;
                    if(mDivisionList.size() > 0){
                        // Keeps only divisions whose subject string equals the tapped su_name
                        // exactly; for example, tapping "內科" keeps a division with subject "內科"
                        // and drops one with subject "外科".
                        mFilterDivisionList.clear();
                        for(int i = 0; i < mDivisionList.size(); i++){
                            if(mDivisionList.get(i).subject.equals(mSubjectList.get(position).su_name)){
                                mFilterDivisionList.add(mDivisionList.get(i));
                            }
                        }
                        // A new adapter is built on each tap, so the row positions it reports
                        // index into mFilterDivisionList.
                        mDivisionAdapter = new DivisionListAdapter(ReservationListActivity.this, mFilterDivisionList);
                        mDivisionAdapter.setOnItemClickListener(onItemBtnClickListener);
                        mDivisionListView.setOnItemClickListener(onItemClickListener);
                        mDivisionListView.setAdapter(mDivisionAdapter);
                    }
                }
                // Updated last so the reset block above still works on the button that was
                // selected before this tap.
                mCurrentSelectorSubjectPosition = position;
                mCurrentSelectorSubjectView = v;
            }
        });
        return layout;
    }

    private int dpToPx(int dp) {
        // Uses the system display density; with density 2.75, 60 dp gives 165 px and 70 dp gives
        // 192.5, truncated to 192 px by the int cast.
        float density = Resources.getSystem().getDisplayMetrics().density;
        int px = (int) (dp * density);
        return px;
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Intent intent = new Intent(ReservationListActivity.this, ReservationSchedulesActivity.class);
            JSONObject jsonObject = new JSONObject();
            try {
                // Position 0 is "全部", whose adapter shows mDivisionList, so the row index i is
                // read from that list; any other selection shows mFilterDivisionList.
                if(mCurrentSelectorSubjectPosition == 0){
                    jsonObject.put("source_activity", "ReservationListActivity");
                    jsonObject.put("division_id", mDivisionList.get(i).id);
                    jsonObject.put("division", mDivisionList.get(i).name);
                    jsonObject.put("dr_id", "");
                }else{
                    jsonObject.put("source_activity", "ReservationListActivity");
                    jsonObject.put("division_id", mFilterDivisionList.get(i).id);
                    jsonObject.put("division", mFilterDivisionList.get(i).name);
                    jsonObject.put("doctor_id", "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The target activity gets the data as one JSON string under the "json" key:
            // source_activity, division_id, division, and an empty doctor field named "dr_id" or
            // "doctor_id" depending on the branch.
            intent.putExtra("json", jsonObject.toString());
            startActivity(intent);
        }
    };

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the back button is given this listener, so it is the only id handled.
            switch (v.getId()) {
                case R.id.reservation_list_back:
                    finish();
                    break;
            }
        }
    };

    /**
     * Receives the row position from the adapter's in-row button, which indexes whichever list
     * that adapter was built on.
     */
    OnItemClickListener onItemBtnClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            showDivisionInfoDialog(position);
        }
    };

    private void showDivisionInfoDialog(int position){
        Log.i(LOG_TAG, "showDivisionInfoDialog");
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.UpScrollDialog).create();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_item_division_info, null, false);
        Button close = view.findViewById(R.id.dialog_item_division_info_close);
        TextView division = view.findViewById(R.id.dialog_item_division_info_title);
        TextView serviceContent = view.findViewById(R.id.dialog_item_division_info_content);
        RelativeLayout noDataView = view.findViewById(R.id.dialog_item_division_info_no_data);
        ReservationInfoModel.Services thisServices = new ReservationInfoModel.Services();
        String thisDivisionName = "";

        //get Services by DivisionPosition and SelectorSubjectPosition
        for(int index = 0; index < mServicesList.size(); index++){
            // Each matching service overwrites the last, so if several services share a sect_no
            // the last one in mServicesList is shown.
            if(mSelectorAllSubject){
                if(mDivisionList.get(position).id.equals(mServicesList.get(index).sect_no)){
                    thisDivisionName = mDivisionList.get(position).name;
                    thisServices = mServicesList.get(index);
                }
            }else{
                if (mFilterDivisionList.get(position).id.equals(mServicesList.get(index).sect_no)){
                    thisDivisionName = mFilterDivisionList.get(position).name;
                    thisServices = mServicesList.get(index);
                }
            }
        }
        // The division name is only set on a match, so an empty name means no service was found;
        // thisServices then stays the freshly made object, and its service field is what gets
        // shown.
        if(thisDivisionName.equals("")){
            noDataView.setVisibility(View.VISIBLE);
        }else{
            noDataView.setVisibility(View.GONE);
        }
        division.setText(thisDivisionName);
        serviceContent.setText(thisServices.service);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Closing the dialog hides the navigation bar again, since showing the dialog can
                // bring the system bars back.
                hideNavigationBar();
            }
        });
        // The dialog is shown before its content is set, and the view's layout params are read
        // only after setContentView has attached it.
        dialog.show();
        dialog.setContentView(view);
        int navigationHeight = getNavigationBarHeight();
        int viewHeight  = view.getLayoutParams().height;
        int childViewHeight  = ((ViewGroup) view).getChildAt(0).getLayoutParams().height;
        ((ViewGroup) view).getChildAt(0).getLayoutParams().height = childViewHeight - navigationHeight;
        Log.v(LOG_TAG, "showSupplementsDesc navigationHeight : "+navigationHeight);
        Log.v(LOG_TAG, "showSupplementsDesc viewHeight : "+viewHeight);
        Log.v(LOG_TAG, "showSupplementsDesc childViewHeight : "+childViewHeight);
    }

    protected int getNavigationBarHeight() {
        Log.i(LOG_TAG, "getNavigationBarHeight");
        Resources resources = getResources();
        // Looks up the platform dimension by name; when it is not found the id is 0, the height
        // stays 0, and the dialog child is not shortened.
        int resourceIdNav = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        int height = 0;
        if (resourceIdNav > 0) {
            height = resources.getDimensionPixelSize(resourceIdNav);
        }
        Log.i(LOG_TAG, "getNavigationBarHeight height : "+height);
        return height;
    }

    protected void hideNavigationBar() {
        Log.i(LOG_TAG, "hideNavigationBar");
        // HIDE_NAVIGATION with IMMERSIVE_STICKY lets a swipe reveal the bar for a moment, after
        // which it hides again on its own.
        int flag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        mDecorView.setSystemUiVisibility(flag);
    }
}
