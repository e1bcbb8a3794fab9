/*
 * Shows a web page inside the app. The title comes from an int string-resource extra
 * "title_center" and the page from the "URL" extra. Links load inside the same view. Back, from
 * the title image or the key, finishes with RESULT_OK and the reverse animation, and onDestroy
 * hides and destroys the WebView.
 */
package com.mm.android.direct.more;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.commonmodule.widget.DisplayConfig;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphoneLite.R;

public class WebViewActivity extends BaseActivity {

  private WebView webView = null;

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.mywebview);

    // Called before DisplayConfig.density is read for the initial scale.
    DisplayConfig.init(this);
    ImageView buttonBack = (ImageView) this.findViewById(R.id.title_left_image);
    buttonBack.setBackgroundResource(R.drawable.title_btn_back);
    buttonBack.setVisibility(View.VISIBLE);
    buttonBack.setOnClickListener(
        new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            setResult(RESULT_OK, null);
            finish();
            overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
          }
        });

    // The caller must pass a valid string resource id; 0 is the value used when the extra is
    // absent.
    int titleId = getIntent().getIntExtra("title_center", 0);
    TextView title = (TextView) this.findViewById(R.id.title_center);
    title.setText(titleId);

    webView = (WebView) findViewById(R.id.myWebView);
    webView.setWebViewClient(
        new WebViewClient() {
          @Override
          public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
          }
        });

    // The scale is a percentage. For example, a density of 2.0 gives 95 × 2.0 = 190.
    webView.setInitialScale((int) (95 * DisplayConfig.density));

    WebSettings webSsettings = webView.getSettings();
    webSsettings.setBuiltInZoomControls(false);
    webSsettings.setJavaScriptEnabled(true);

    webSsettings.setAllowFileAccess(true);

    String url = getIntent().getStringExtra("URL");
    Log.i("web", url);
    webView.loadUrl(url);
  }

  @Override
  protected void onDestroy() {
    // Hides the view, then destroys it before the superclass's onDestroy runs.
    webView.setVisibility(View.GONE);
    webView.destroy();
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      setResult(RESULT_OK, null);

      this.finish();
      this.overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
      return true;
    } else {
      return super.onKeyDown(keyCode, event);
    }
  }
}
