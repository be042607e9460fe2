/*
 * Shows the reservations for the saved users and reloads them from the server every minute while
 * the screen is in the foreground. onResume starts the cycle and onPause stops it. The runnable
 * reschedules itself and then calls getUserClinicProgress, which rebuilds reservationInfoList from
 * the response. The list view's adapter reads that same list, so a tapped row's position picks the
 * entry that sendBundleData packs as JSON for the success screen. The back button and the back key
 * both reopen the main screen when it is gone before closing this one.
 */
package tw.com.zalsavia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.zalsavia.adapter.ReservationInfoAdapter;
import tw.com.zalsavia.database.UserInfoManager;
import tw.com.zalsavia.model.UserInfoModel;
import tw.com.zalsavia.model.UserReservationInfoModel;
import tw.com.zalsavia.utils.CalendarUtil;
import tw.com.zalsavia.utils.HTTPManager;
import tw.com.zalsavia.utils.UtilsClass;

public class SearchReservationActivity extends Activity {
	private String LOG_TAG = getClass().getSimpleName();

	private Button mBackBtn = null;
	private Button mRefreshTimeBtn = null;
	private Button mSearchOtherBtn = null;	// 查詢其他掛號紀錄

	private TextView search_reservation_autoUpdateTime = null;	// 是否自動更新時間
	private TextView search_reservation_update_prompt = null;	// 掛號清單更新時間原則說明
	private ListView search_reservation_progressList = null;	// 掛號清單
	private ProgressDialog progressDialog = null; 				// 等待頁面
	private RelativeLayout search_reservation_no_data = null;	// 無掛號清單

	/**
	 * Emptied and refilled on each successful response; list positions index straight into it, so
	 * it must match what the adapter shows.
	 */
	private ArrayList<UserReservationInfoModel> reservationInfoList = new ArrayList<>();
	/**
	 * Replaced in initView with the stored user list; its size decides whether a request is sent
	 * at all.
	 */
	private ArrayList<UserInfoModel> userInfoList = new ArrayList<>();

	/**
	 * Schedules both the polling cycle and the refresh button's re-enable, all on the main thread
	 * that created the activity.
	 */
	private Handler mHandler = new Handler();
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			// Rescheduling before the work keeps the 60-second cycle going whichever branch
			// follows; only removeCallbacks in onPause or the refresh handler stops it.
			mHandler.postDelayed(mRunnable, 60000);		// 定時呼叫
			if (userInfoList.size() > 0) {
				getUserClinicProgress();
			} else {
				// With no saved users nothing is requested and the empty-state view is shown
				// instead.
				search_reservation_progressList.setVisibility(View.INVISIBLE);
				search_reservation_no_data.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_reservation);
		initView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Removes the pending poll so no request is made while the screen is hidden; the separate
		// re-enable runnable is not removed here.
		mHandler.removeCallbacks(mRunnable);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first fetch comes 200 ms after the screen shows; later ones come from the runnable
		// itself, and onPause removes it so only one copy stays scheduled.
		mHandler.postDelayed(mRunnable, 200);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A request still loading when the screen goes would leave its dialog showing.
		if (progressDialog != null) progressDialog.dismiss();
	}

	private void initView() {
		mBackBtn = (Button) findViewById(R.id.search_reservation_back);
		mRefreshTimeBtn = (Button) findViewById(R.id.search_reservation_refresh);
		mSearchOtherBtn = (Button) findViewById(R.id.search_reservation_other);

		search_reservation_autoUpdateTime = (TextView) findViewById(R.id.search_reservation_autoUpdate);
		search_reservation_update_prompt = (TextView) findViewById(R.id.search_reservation_update_prompt);
		search_reservation_no_data = (RelativeLayout) findViewById(R.id.search_reservation_no_data);
		search_reservation_progressList = (ListView) findViewById(R.id.search_reservation_progressList);

		mBackBtn.setOnClickListener(onClickListener);
		mRefreshTimeBtn.setOnClickListener(onClickListener);
		mSearchOtherBtn.setOnClickListener(onClickListener);

		search_reservation_progressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				sendBundleData(i);
			}
		});

		// Read once at creation; resuming does not reread it.
		userInfoList = UserInfoManager.defaultManager().getUserList();
	}

	/**
	 * position must be a valid index into reservationInfoList, which holds because the adapter is
	 * built over that list.
	 */
	private void sendBundleData(int position) {

		Intent intent = new Intent(this, ReservationSuccessActivity.class);
		JSONObject jsonObject = new JSONObject();
		UserReservationInfoModel userReservationInfoModel = reservationInfoList.get(position);
		String reservationDate = CalendarUtil.getWeek(userReservationInfoModel.reservationDate);
		String reservationDay = userReservationInfoModel.reservationDate;
		// The stored date's dashes become slashes for display, while the raw value is still sent
		// as resDate.
		String showDay1 = reservationDay.replace("-", "/");
		String showDay2 = reservationDate;
		String showDay3 = userReservationInfoModel.reservationDurationType;

		try {
			// Tells the receiving screen which screen opened it.
			jsonObject.put("source_activity", "SearchReservationActivity");
			// Display line made of the slash date, the getWeek result and the duration type,
			// joined by single spaces.
			jsonObject.put("day", showDay1 + " " + showDay2 + " " + showDay3);
			jsonObject.put("clinic_name", userReservationInfoModel.hisName);
			jsonObject.put("division", userReservationInfoModel.division);
			jsonObject.put("dr_name", userReservationInfoModel.drName);
			jsonObject.put("userName", userReservationInfoModel.userName);
			jsonObject.put("userNo", userReservationInfoModel.userNo);
			jsonObject.put("birthDay", userReservationInfoModel.birthDay);
			jsonObject.put("reservationNo", userReservationInfoModel.reservationNo);
			jsonObject.put("reservationCancelCode", userReservationInfoModel.reservationCancelCode);
			jsonObject.put("room", userReservationInfoModel.room);
			jsonObject.put("arrivalTime", userReservationInfoModel.arrivalTime);
			jsonObject.put("recNo", userReservationInfoModel.recNo);
			jsonObject.put("resDate", userReservationInfoModel.reservationDate);


		} catch (JSONException e) {
			// On failure the keys already put are still sent, so the next screen may get a partial
			// object.
			e.printStackTrace();
		}
		// The whole record travels as one JSON string in the "json" extra.
		intent.putExtra("json", jsonObject.toString());
		startActivity(intent);
	}

	private void getUserClinicProgress() {
		// The device identifier is sent with the full user list in one request.
		String imei = UtilsClass.getUUID(this);
		HTTPManager.getInstance(this).getUserClinicProgress(this, imei, userInfoList, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				// A new dialog is made for each request and overwrites the field; onDestroy
				// dismisses whichever one it holds last.
				progressDialog = new ProgressDialog(SearchReservationActivity.this);
				progressDialog.setMessage("loading...");
				progressDialog.show();
			}

			@Override
			public void onFinish() {
				// Called after both success and failure, so the dialog closes either way.
				progressDialog.dismiss();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// optBoolean gives false when the key is missing, so such a response changes
				// nothing on screen.
				boolean ok = response.optBoolean("success");
				String errCode = response.optString("errCode");

				if (ok) {
					// 顯示更新時間
					SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
					Date date = new Date(System.currentTimeMillis());
					String monitorTime = format.format(date);
					// The timestamp is the local time the response arrived, not a time sent by the
					// server.
					search_reservation_autoUpdateTime.setVisibility(View.VISIBLE);
					search_reservation_autoUpdateTime.setText("更新時間: " + monitorTime + " (1分鐘自動更新一次)");

					JSONArray jsonArray = response.optJSONArray("reservationList");
					// Cleared before refilling so entries from the previous poll do not remain.
					reservationInfoList.clear();
					if (jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							// Each array element becomes one model, in server order.
							UserReservationInfoModel userReservationInfoModel = new UserReservationInfoModel(jsonArray.optJSONObject(i));
							reservationInfoList.add(userReservationInfoModel);
						}
					}

					// 依有無掛號清單切換顯示
					if (reservationInfoList.size() > 0) {
						// A fresh adapter is built over the same list on each refresh.
						ReservationInfoAdapter reservationAdapter = new ReservationInfoAdapter(SearchReservationActivity.this, reservationInfoList, true, false);
						search_reservation_progressList.setAdapter(reservationAdapter);
						search_reservation_progressList.setVisibility(View.VISIBLE);
						search_reservation_update_prompt.setVisibility(View.VISIBLE);
						search_reservation_no_data.setVisibility(View.GONE);
					} else {
						// An empty result hides the list and the update-rule note and shows the
						// no-data layout.
						search_reservation_progressList.setVisibility(View.INVISIBLE);
						search_reservation_update_prompt.setVisibility(View.INVISIBLE);
						search_reservation_no_data.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	/**
	 * Assigned as a field initializer, so it is already set when onCreate calls initView.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.search_reservation_back:
					// If the static main-screen reference is null or finishing, a new main screen
					// is started so closing this one still leaves it to return to.
					if (MainActivity.mainActivity == null || MainActivity.mainActivity.isFinishing()) {
						Intent in = new Intent(SearchReservationActivity.this, MainActivity.class);
						startActivity(in);
					}
					finish();
					break;

				case R.id.search_reservation_refresh:
					// Disabled for one second so rapid taps cannot queue a burst of requests.
					mRefreshTimeBtn.setEnabled(false);
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mRefreshTimeBtn.setEnabled(true);
						}
					}, 1000);
					// The pending poll is removed first so only one cycle exists; the fetch runs
					// after 500 ms and the 60-second cycle restarts from there.
					mHandler.removeCallbacks(mRunnable);
					mHandler.postDelayed(mRunnable, 500);
					break;

				case R.id.search_reservation_other:
					startActivity(new Intent(SearchReservationActivity.this, SearchOtherReservationActivity.class));
					break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event is handled (repeat count 0); it follows the same path as
		// the back button and returns true to consume the key.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (MainActivity.mainActivity == null || MainActivity.mainActivity.isFinishing()) {
				Intent in = new Intent(SearchReservationActivity.this, MainActivity.class);
				startActivity(in);
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
