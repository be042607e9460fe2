/*
 * Shows the privacy policy text. onCreate inflates the layout, and initView wires the back button
 * and immediately requests the policy through HTTPManager. The response handler shows a progress
 * dialog while the request runs. It then writes either the server's first policy entry or the
 * built-in strDefaultPolicy into the content TextView. A false success flag, a missing or empty
 * array, a JSON error and both overridden failure callbacks all fall back to the default text.
 */
package tw.com.zalsavia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.zalsavia.utils.HTTPManager;

public class PrivacyPolicyActivity extends Activity {
	private String LOG_TAG = getClass().getSimpleName();
	private Button privacy_policy_back = null;
	private TextView privacy_policy_content = null;
	private ProgressDialog progress = null;
	/**
	 * Fallback policy text, shown whenever the server reply gives no usable policy, so the screen
	 * still has content after a network or parsing failure.
	 */
	private String strDefaultPolicy = "一、隱私權保護政策的適用範圍\n隱私權保護政策內容，包括本網站如何處理在您使用網站服務時收集到的個人識別資料。隱私權保護政策不適用於本網站以外的相關連結網站，也不適用於非本網站所委託或參與管理的人員。\n\n二、個人資料的蒐集、處理及利用方式\n當您造訪本網站或使用本網站所提供之功能服務時，我們將視該服務功能性質，請您提供必要的個人資料，並在該特定目的範圍內處理及利用您的個人資料；非經您書面同意，本網站不會將個人資料用於其他用途。\n本網站在您使用服務信箱、問卷調查等互動性功能時，會保留您所提供的姓名、電子郵件地址、聯絡方式及使用時間等。\n於一般瀏覽時，伺服器會自行記錄相關行徑，包括您使用連線設備的IP位址、使用時間、使用的瀏覽器、瀏覽及點選資料記錄等，做為我們增進網站服務的參考依據，此記錄為內部應用，決不對外公佈。\n為提供精確的服務，我們會將收集的問卷調查內容進行統計與分析，分析結果之統計數據或說明文字呈現，除供內部研究外，我們會視需要公佈統計數據及說明文字，但不涉及特定個人之資料。\n三、資料之保護\n本網站主機均設有防火牆、防毒系統等相關的各項資訊安全設備及必要的安全防護措施，加以保護網站及您的個人資料採用嚴格的保護措施，只由經過授權的人員才能接觸您的個人資料，相關處理人員皆簽有保密合約，如有違反保密義務者，將會受到相關的法律處分。\n如因業務需要有必要委託其他單位提供服務時，本網站亦會嚴格要求其遵守保密義務，並且採取必要檢查程序以確定其將確實遵守。\n四、網站對外的相關連結\n本網站的網頁提供其他網站的網路連結，您也可經由本網站所提供的連結，點選進入其他網站。但該連結網站不適用本網站的隱私權保護政策，您必須參考該連結網站中的隱私權保護政策。\n\n五、與第三人共用個人資料之政策\n本網站絕不會提供、交換、出租或出售任何您的個人資料給其他個人、團體、私人企業或公務機關，但有法律依據或合約義務者，不在此限。\n\n前項但書之情形包括不限於：\n\n經由您書面同意。\n法律明文規定。\n為免除您生命、身體、自由或財產上之危險。\n與公務機關或學術研究機構合作，基於公共利益為統計或學術研究而有必要，且資料經過提供者處理或蒐集著依其揭露方式無從識別特定之當事人。\n當您在網站的行為，違反服務條款或可能損害或妨礙網站與其他使用者權益或導致任何人遭受損害時，經網站管理單位研析揭露您的個人資料是為了辨識、聯絡或採取法律行動所必要者。\n有利於您的權益。\n本網站委託廠商協助蒐集、處理或利用您的個人資料時，將對委外廠商或個人善盡監督管理之責。\n六、Cookie之使用\n為了提供您最佳的服務，本網站會在您的電腦中放置並取用我們的Cookie，若您不願接受Cookie的寫入，您可在您使用的瀏覽器功能項中設定隱私權等級為高，即可拒絕Cookie的寫入，但可能會導至網站某些功能無法正常執行 。\n\n七、隱私權保護政策之修正\n本網站隱私權保護政策將因應需求隨時進行修正，修正後的條款將刊登於網站上。";

	/**
	 * One listener for the screen's buttons, dispatching on view id; only the back button id is
	 * matched, and it just finishes the activity.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.privacy_policy_back) {
				PrivacyPolicyActivity.this.finish();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_policy);
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A request still loading when the screen goes would leave its dialog showing.
		if (progress != null) progress.dismiss();
	}
	
	private void initView() {
		privacy_policy_back = (Button)findViewById(R.id.privacy_policy_back);
		privacy_policy_content = (TextView)findViewById(R.id.privacy_policy_content);
		
		privacy_policy_back.setOnClickListener(onClickListener);
		
		// The request starts right after the views are bound, so privacy_policy_content must
		// already be assigned, because every callback writes to it.
		getPrivacyPolicy();
	}
	
	/**
	 * 隱私權
	 */
	private void getPrivacyPolicy() {
		Log.d(LOG_TAG, "getPrivacyPolicy");
		HTTPManager.getInstance(this).getPrivacyPolicy(new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// optBoolean yields false when the key is missing, so a body without a success
				// field is handled like a failed response and shows the default text.
				boolean success = response.optBoolean("success");
				String errCode = response.optString("errCode");
				
				Log.d(LOG_TAG, "onSuccess");
				if (success) {
					try {
						// Only the first entry of hisPrivacys is used; optJSONArray returns null
						// when the key is missing or is not an array, which leads to the default
						// text just like an empty array.
						JSONArray jsonArray = response.optJSONArray("hisPrivacys");
						if (jsonArray != null && jsonArray.length() > 0) {
							String content = jsonArray.getJSONObject(0).optString("privacy");
							privacy_policy_content.setText(content);
							Log.d(LOG_TAG, "onSuccess == " + content);
						} else {
							privacy_policy_content.setText(strDefaultPolicy);
						}
						
					} catch (JSONException e) {
						// getJSONObject throws when element 0 is not an object, and that case also
						// falls back to the default policy.
						privacy_policy_content.setText(strDefaultPolicy);
						e.printStackTrace();
					}
				} else {
					privacy_policy_content.setText(strDefaultPolicy);
				}
			}
			
			@Override
			public void onFinish() {
				// Runs after either success or failure, so the dialog created in onStart is closed
				// on both paths.
				progress.dismiss();
			}

			@Override
			public void onStart() {
				// The dialog is created here rather than in initView, so progress stays null until
				// the request actually starts; onDestroy checks for that.
				progress = new ProgressDialog(PrivacyPolicyActivity.this);
				progress.setMessage("loading...");
				progress.show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,	Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// The two onFailure overloads cover an error body parsed as JSON and one kept as a
				// raw string; both show the default text.
				privacy_policy_content.setText(strDefaultPolicy);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				privacy_policy_content.setText(strDefaultPolicy);
			}
			
		});
	}
}
