/*
 * Shows a web page whose URL and title are passed as intent extras. The title is a string resource
 * id, and the page loads with JavaScript and file access enabled. Both the title-bar back image
 * and the hardware back key set RESULT_OK and finish. onDestroy hides and destroys the WebView.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.ui.widget.Configure;

public class WebViewActivity extends Activity {

	private WebView mWebview = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mywebview);
		Configure.init(WebViewActivity.this);
		ImageView leftBtn = (ImageView) this.findViewById(R.id.title_left_image);
		leftBtn.setBackgroundResource(R.drawable.title_btn_back);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				WebViewActivity.this.setResult(RESULT_OK, null);
				WebViewActivity.this.finish();
			}
		});
		
		// title_center holds a string resource id, not text, so setText resolves it through
		// resources.
		int titleIdCenter = this.getIntent().getIntExtra("title_center",0);
		TextView titleCenter = (TextView)this.findViewById(R.id.title_center);
		titleCenter.setText(titleIdCenter); 
		
		mWebview = (WebView) findViewById(R.id.myWebView);

		// The initial scale is a percentage: 95 times the screen density, e.g. 190 at density 2.0.
		// The density is read after Configure.init above.
		mWebview.setInitialScale((int) (95 * Configure.screenDensity));

		// 通过WebSettings类，设置WebView组件的属性。
		WebSettings mWebSettings = mWebview.getSettings();
		mWebSettings.setBuiltInZoomControls(false); /* 不显示内置的缩放按钮 */
		mWebSettings.setJavaScriptEnabled(true);  /* 允许运行JavaScript */

		/* 允许访问本地文件 */
		mWebSettings.setAllowFileAccess(true); 
		
		// The URL extra is passed unchanged to both Log.i and loadUrl.
		String url = getIntent().getStringExtra("URL");
		Log.i("web", url);
		
		mWebview.loadUrl(url);
	}
	
	@Override
	protected void onDestroy() {
		mWebview.setVisibility(View.GONE);
		mWebview.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		boolean bReturn = true;
		
		// Back is consumed by returning true, so the default back handling does not also run;
		// other keys go to Activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			WebViewActivity.this.setResult(RESULT_OK, null);
			finish();
		} else {
			bReturn = super.onKeyDown(keyCode, event);
		}
		
		return bReturn;	
	}
}
