/*
 * Opens a web page in an in-app WebView with close, back, home and forward buttons. The intent's
 * "json" extra gives the title, the start address and a type. getBundleData must run before
 * initView, because initView shows the title and loads the address. The WebView setup is posted to
 * the main thread from a short-lived worker thread. Home reloads the start address, and the back
 * key closes the screen rather than going back through page history.
 */
package tw.com.zalsavia;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends Activity implements View.OnClickListener {
    private String LOG_TAG = getClass().getSimpleName();

    private WebView mWebView = null;
    private TextView web_view_titleBar_title = null;        // 網頁標題
    private Button web_view_close = null;                   // 關閉網頁
    private Button web_view_lastPage = null;                // 前頁
    private Button web_view_homePage = null;                // 首頁
    private Button web_view_nextPage = null;                // 次頁

    /**
     * These three keep their empty defaults if a field is missing from the extra.
     */
    private String title = "";          // 標題文字
    private String uriLink = "";        // 網址連結
    private String uriType = "";        // 網址型態

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        getBundleData();
        initView();
    }

    private void initView() {
        mWebView = (WebView) findViewById(R.id.webView);
        web_view_titleBar_title = (TextView) findViewById(R.id.web_view_titleBar_title);
        web_view_close = (Button) findViewById(R.id.web_view_close);
        web_view_lastPage = (Button) findViewById(R.id.web_view_lastPage);
        web_view_homePage = (Button) findViewById(R.id.web_view_homePage);
        web_view_nextPage = (Button) findViewById(R.id.web_view_nextPage);

        web_view_titleBar_title.setText(title);

        web_view_close.setOnClickListener(this);
        web_view_lastPage.setOnClickListener(this);
        web_view_homePage.setOnClickListener(this);
        web_view_nextPage.setOnClickListener(this);

        // WebView calls must happen on the main thread, so the worker only posts the setup back to
        // it.
        Thread thread = new Thread() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Enables JavaScript and zoom, uses the page's wide viewport and starts at
                        // 25 percent scale.
                        mWebView.getSettings().setJavaScriptEnabled(true);
                        mWebView.getSettings().setSupportZoom(true);
                        mWebView.getSettings().setUseWideViewPort(true);
                        mWebView.setInitialScale(25);
                        // With a WebViewClient set, followed links load inside this view instead
                        // of handing off to another app.
                        mWebView.setWebViewClient(new MyWebViewClient());
                        mWebView.loadUrl(uriLink);
                    }
                });
            }
        };
        thread.start();
    }

    private void getBundleData() {
        Log.d(LOG_TAG, "WebActivity getBundleData");
        // The extra carries the whole argument set as one JSON string.
        String jsonData = getIntent().getStringExtra("json");
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            // optString returns an empty string for an absent key.
            title = jsonObject.optString("title");
            uriLink = jsonObject.optString("uriLink");
            uriType = jsonObject.optString("uriType");

            Log.d(LOG_TAG, "TEST DATA == " + title);
            Log.d(LOG_TAG, "TEST DATA == " + uriLink);
            Log.d(LOG_TAG, "TEST DATA == " + uriType);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.web_view_close: // 關閉網頁
                finish();
                break;

            case R.id.web_view_lastPage: // 前頁
                mWebView.goBack();
                break;

            case R.id.web_view_homePage: // 首頁
                // Reloads the start address rather than moving back through history.
                mWebView.loadUrl(uriLink);
                break;

            case R.id.web_view_nextPage: // 次頁
                mWebView.goForward();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // Closes the screen at once; page history is reached only through the back and forward
            // buttons.
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The inherited result is false, so the WebView loads each requested address itself.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
