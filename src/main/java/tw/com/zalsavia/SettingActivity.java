/*
 * Settings menu screen with links to the notices, account and privacy policy screens. On each
 * resume it reads the notice count from shared preferences and shows it as a badge. The instance
 * publishes itself in the static settingActivity field when its views are set up and clears the
 * field when destroyed.
 */
package tw.com.zalsavia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SettingActivity extends Activity {

	/**
	 * Set in initView; onDestroy clears it only when it still points at the instance being
	 * destroyed.
	 */
	public static Activity settingActivity = null;
	private String LOG_TAG = getClass().getSimpleName();

	private RelativeLayout setting_notice = null;
	private Button setting_back = null;                 // 返回按鈕
	private Button setting_account = null;              // 個人資料設定
	private Button setting_privacy_policy = null;       // 隱私權政策
	private TextView setting_notice_count = null;       // 通知訊息筆數 Badge
	private TextView setting_app_version = null;        // 軟體版本號

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reads key NOTICE_BADGE from the private SAVE_DATA preferences; a missing key counts as
		// 0.
		int badgeCount = getSharedPreferences("SAVE_DATA", Activity.MODE_PRIVATE).getInt("NOTICE_BADGE", 0);
		// For example, 7 shows "7" and 150 shows "99+"; 0 or a negative count hides the badge.
		if (badgeCount > 0 && badgeCount <= 99) {
			setting_notice_count.setVisibility(View.VISIBLE);
			setting_notice_count.setText(badgeCount + "");
		} else if (badgeCount > 99) {
			setting_notice_count.setVisibility(View.VISIBLE);
			setting_notice_count.setText("99+");
		} else setting_notice_count.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The identity check stops an older instance from wiping the reference to a newer one.
		if (settingActivity == this) settingActivity = null;
	}

	private void initView() {
		settingActivity = this;
		setting_back = (Button) findViewById(R.id.setting_back);
		setting_notice = (RelativeLayout) findViewById(R.id.setting_notice);
		setting_account = (Button) findViewById(R.id.setting_account);
		setting_privacy_policy = (Button) findViewById(R.id.setting_privacy_policy);
		setting_notice_count = (TextView) findViewById(R.id.setting_notice_count);
		setting_app_version = (TextView) findViewById(R.id.setting_app_version);
		// The version text is fixed in code, not read from the package.
		setting_app_version.setText("App版本：" + "V1.0.22");
		setting_back.setOnClickListener(onClickListener);
		setting_notice.setOnClickListener(onClickListener);
		setting_account.setOnClickListener(onClickListener);
		setting_privacy_policy.setOnClickListener(onClickListener);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.setting_notice:
					startActivity(new Intent(SettingActivity.this, NoticeActivity.class));
					break;

				case R.id.setting_back:
					// Starts a new main screen when the static reference is null or finishing, so
					// going back does not leave the app without one.
					if (MainActivity.mainActivity == null || MainActivity.mainActivity.isFinishing()) {
						Intent in = new Intent(SettingActivity.this, MainActivity.class);
						startActivity(in);
					}
					finish();
					break;

				case R.id.setting_account:
					startActivity(new Intent(SettingActivity.this, AccountActivity.class));
					break;

				case R.id.setting_privacy_policy:
					startActivity(new Intent(SettingActivity.this, PrivacyPolicyActivity.class));
					break;
			}
		}
	};
}
