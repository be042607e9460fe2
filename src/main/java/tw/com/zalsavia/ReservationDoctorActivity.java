/*
 * Bookmark screen that binds its back button, reservation area and title bar text, then fills a
 * ViewsPagerDoctorBookmark pager. initView switches the pager's circular mode off before passing
 * it the list built by getView.
 */
package tw.com.zalsavia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import tw.com.zalsavia.view.ViewsPagerDoctorBookmark;

/**
 * 書籤頁面
 */
public class ReservationDoctorActivity extends Activity {
	private String LOG_TAG = getClass().getSimpleName();
	private Button mBackBtn = null; // 回上頁
	private RelativeLayout mReservationBtn = null; // 前往預約
	private TextView mTitleTextView = null;
	private ViewsPagerDoctorBookmark mBookmarkViewPager = null;

	private int mCurrentSelectorSubjectPosition = 0;
	private View mCurrentSelectorSubjectView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reservation_doctor);
		
		initView();
	}
	
	/**
	 * 顯示畫面
	 */
	private void initView() {
		mBackBtn = (Button) findViewById(R.id.reservation_doctor_back);
		mReservationBtn = (RelativeLayout) findViewById(R.id.reservation_doctor_reservation);
		mTitleTextView = (TextView)findViewById(R.id.reservation_doctor_titleBar_title);
		
		mBookmarkViewPager = (ViewsPagerDoctorBookmark)findViewById(R.id.reservation_doctor_bookmark);
		// Set before initOrUpdateViews so the pager already has its mode when the views arrive.
		mBookmarkViewPager.setCanBecircle(false);
		ArrayList<View> mlistView = getView();
		mBookmarkViewPager.initOrUpdateViews(mlistView);
	}
	
	/**
	 * Allocates a new list on every call and returns it as is; no views are added to it here.
	 */
	private ArrayList<View> getView() {
		ArrayList<View> mViewList = new ArrayList<View>();
		return mViewList;
	}
}
