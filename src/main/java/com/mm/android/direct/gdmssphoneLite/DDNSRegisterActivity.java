/*
 * Runs a sign-up screen for a DDNS or P2P account, chosen by the "ddnsType" intent extra. It opens
 * with a terms dialog (a WebView of a bundled HTML page) that the user must accept or leave. It
 * then collects user and company details and checks them in checkInput. regisiterDDNS sends them
 * to DDNSHelper on a worker thread, which maps the result code to a toast and, on success, saves
 * the credentials to the "dss_config" preferences. The dialog and WebView are torn down by clear,
 * both from exit and from onDestroy.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.ddns.DDNSHelper;
import com.mm.android.ddns.DDNSUser;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DDNSRegisterActivity extends Activity{

	private EditText mUserName;
	private EditText mPassword;
	private EditText mPdConfirm;
	private EditText mRealName;
	private EditText mComName;
	private EditText mComAddress;
	private EditText mPhone;
	
	private CheckBox mCheckBox;
	private Button mDeclareBtn;
	private Button mResetBtn;
	private Spinner mCountry;
	private TextView countryText;
	private TableRow countryRow;
	
	/**
	 * Built once, on first display, and reused by later calls to showDeclareDialog until clear
	 * sets it back to null.
	 */
	private AlertDialog mDeclareDialog = null;
	private ProgressDialog mProgressDialog;
	
	private Toast mToast;
	
	private TextView mUserTextView;
	private WebView mWebView;
	private static final String URL = "file:///android_asset/declare/ddnsDeclare.html";
	private static final String URL_EN = "file:///android_asset/declare/ddnsDeclare_en.html";
	private static final String URL_P2P = "file:///android_asset/declare/p2pDeclare.html";
    private static final String URL_P2P_EN = "file:///android_asset/declare/p2pDeclare_en.html";
	
	// 0 = P2P account, anything else = e-mail based DDNS account
	private int mDDNSDeviceType = 0;
	/**
	 * Index into the R.array.ddns_country list, set only by the dialog in ddnsCountry;
	 * registration reads this value, not the spinner's selection.
	 */
	private int CountryIndex = 0;
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Marks the result as cancelled for every back key event, both press and release, then
		// lets the default handling close the activity.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			setResult(Activity.RESULT_CANCELED);
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		UIUtility.checkInit(this);
		// Resizes the layout for the keyboard and keeps the keyboard hidden until a field is
		// touched.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ddns_register);

		Bundle data = this.getIntent().getExtras();
		mDDNSDeviceType = data.getInt("ddnsType", 0);
		
		// initUI must run first, because it creates the mWebView that the terms dialog shows as
		// its content.
		initUI();
		
		showDeclareDialog();
	}

	private void initUI() {
		
		countryText = (TextView) findViewById(R.id.ddns_country_text);
		countryRow = (TableRow) findViewById(R.id.ddns_country_row);
		countryRow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ddnsCountry();
			}
		});
		
		((TextView)findViewById(R.id.title_center)).setText(R.string.ddns_register);
		ImageView back = (ImageView) findViewById(R.id.title_left_image);
		back.setBackgroundResource(R.drawable.title_manage_back_btn);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				exit();
			}
		});
		
		mCheckBox = (CheckBox)findViewById(R.id.ddns_agree);
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {	
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Registration is only possible while the agreement box is checked.
				mDeclareBtn.setEnabled(isChecked);
			}
		});
		
		mUserName = (EditText)findViewById(R.id.ddns_username);
		mUserName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		mPassword = (EditText)findViewById(R.id.ddns_password);
		mPdConfirm = (EditText)findViewById(R.id.ddns_password_confirm);
		mRealName = (EditText)findViewById(R.id.ddns_realname);
		mComName = (EditText)findViewById(R.id.ddns_companyName);
		mComAddress = (EditText)findViewById(R.id.ddns_companyAddress);
		mPhone = (EditText)findViewById(R.id.ddns_phone);
		
		mDeclareBtn = (Button)findViewById(R.id.ddns_register);
		mDeclareBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {				
				if(checkInput()){					
					regisiterDDNS();
				}
			}
		});
		
		mResetBtn = (Button)findViewById(R.id.ddns_reset);
		mResetBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				mUserName.setText("");
				mPassword.setText("");
				mPdConfirm.setText("");
				mRealName.setText("");
				mComName.setText("");
				mComAddress.setText("");
				mPhone.setText("");
			}
		});
		
		String currentCountry = Locale.getDefault().getCountry();
		
		mWebView = new WebView(this);
		// Picks the terms page by the device's region and account type: for example, region "CN"
		// with type 0 loads the P2P page, while any other region with type 1 loads the English
		// DDNS page.
		if (currentCountry.equals("CN"))
		{        	
			if(mDDNSDeviceType == 0){
				mWebView.loadUrl(URL_P2P);
			}else{
				mWebView.loadUrl(URL);
			}
			
		} else
		{
			if(mDDNSDeviceType == 0){
				mWebView.loadUrl(URL_P2P_EN);
			}else{
				mWebView.loadUrl(URL_EN);
			}
			
		}
		
		mCountry = (Spinner)findViewById(R.id.ddns_spinner_country);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, 
											android.R.layout.simple_spinner_item, 
												this.getResources().getStringArray(R.array.ddns_country));
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    mCountry.setAdapter(adapter);
	    // Shows the default first country (index 0) until the user picks another.
	    countryText.setText(getResources().getStringArray(R.array.ddns_country)[CountryIndex]);
		
		TextView mDeclare = (TextView)findViewById(R.id.ddns_declare);
		mDeclare.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				showDeclareDialog();
			}
		});
		
		mUserTextView = (TextView)findViewById(R.id.ddns_username_text);
		setUserNameStyle();
	}
	
	private void setUserNameStyle(){
		// P2P user names are capped at 30 characters with no hint, while e-mail names are capped
		// at 40 and show an address hint.
		switch(mDDNSDeviceType){
		case 0:
			mUserTextView.setText(getString(R.string.ddns_register_username_user));
			mUserName.setHint("");
			mUserName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
			break;

		default:
			mUserTextView.setText(getString(R.string.ddns_register_username));
			mUserName.setHint("xxx@xxx.com");
			mUserName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
			break;
		}
	}
	
	private void ddnsCountry(){
		AlertDialog.Builder mDialog = new AlertDialog.Builder(this);
		// Opens a single-choice list with the current index preselected; picking a row stores its
		// index, updates the label and closes the dialog.
		mDialog.setTitle(R.string.ddns_country)
		.setSingleChoiceItems(getResources().getStringArray(R.array.ddns_country),
				CountryIndex,new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				CountryIndex = which;
				countryText.setText(getResources().getStringArray(R.array.ddns_country)[which]);
				
				dialog.dismiss();
			}
		})
		.show();
		
	}
	
	private void regisiterDDNS(){	
		final String phoneLanguage = Locale.getDefault().getLanguage();
		// Non-cancelable progress dialog; it blocks input until the worker thread dismisses it.
		mProgressDialog = ProgressDialog.show(this, getString(R.string.common_msg_wait), getString(R.string.common_msg_connecting));
		mProgressDialog.setCancelable(false);
		
		new Thread(){
			@Override
			public void run() {
				DDNSUser user = new DDNSUser();
				user.companyAddress = mComAddress.getText().toString();
				user.companyName = mComName.getText().toString();
				// The stored index is zero-based while the value sent is one-based, so the first
				// country in the list is sent as 1.
				user.country = (CountryIndex+1);
				user.enableStat = 1;
				user.isSendEmail = 1;
				user.password = mPassword.getText().toString();
				user.phone = mPhone.getText().toString();
				user.realName = mRealName.getText().toString();
				user.userName = mUserName.getText().toString();
				
				// Maps the phone's language to a locale tag: "zh" gives "zh_CN", "es" gives
				// "es_ES", and anything else falls back to "en_US".
				String language = "en_US";
				if(phoneLanguage.equals("zh")){
					language = "zh_CN";
				}else if(phoneLanguage.equals("es")){
					language = "es_ES";
				}
				
				int ret = DDNSHelper.getInstance().userRegister(user, language, 1, mDDNSDeviceType);
				
				// Starts as the success message, which tells e-mail accounts to check their mail;
				// the switch below replaces it for any nonzero result.
				int errorCode;
				if(mDDNSDeviceType == 0){
					errorCode = R.string.ddns_register_success;
				}else{
					errorCode = R.string.ddns_register_success_check_email;
				}
				
				switch (ret) {
				case 1:
					errorCode = R.string.ddns_register_psw_null;
					break;
				case 2:
					errorCode = R.string.ddns_register_username_exist;
					break;
				case 3:
					errorCode = R.string.common_username_too_long;
					break;
				case 4:
					errorCode = R.string.common_msg_pwd_modify_pwd_not_null;
					break;
				case 5:
					errorCode = R.string.ddns_register_psw_invalid;
					break;
				case 6:
					errorCode = R.string.ddns_register_country_null;
					break;
				case 7:
					errorCode = R.string.ddns_register_not_agree;
					break;
				// On success, saves name, password and type so that other screens reading
				// "dss_config" can use the new account.
				case 0:
					
					SharedPreferences userInfo = getSharedPreferences("dss_config", MODE_PRIVATE);
					SharedPreferences.Editor editor = userInfo.edit();
					editor.putString("ddnsName", user.userName);
					editor.putString("ddnsPassword", user.password);
					editor.putInt("ddnsType", mDDNSDeviceType);
					editor.commit();
					
					break;
				default:
					errorCode = R.string.ddns_register_failed;
					break;
				}
				
				// showToast moves the message onto the UI thread, since this code runs on the
				// worker thread.
				showToast(errorCode);
				mProgressDialog.dismiss();
			}
		}.start();
	}
	
	
	private boolean checkInput(){
		
		// Checks run in order and stop at the first failure, which gets an inline error and focus.
		String name =  mUserName.getText().toString().trim();
		if (mUserName.getText().toString().trim().length() == 0) {
			mUserName.setError(getString(R.string.dev_msg_username_null));
			mUserName.requestFocus();
			return false;
		}
		// P2P names shorter than six characters are rejected: "abc12" fails, while "abc123"
		// passes.
		if(mDDNSDeviceType == 0 && mUserName.getText().toString().trim().length() < 6){
			mUserName.setError(getString(R.string.ddns_register_p2p_username_invalid));
			mUserName.requestFocus();
			return false;
		}
		
		boolean isMatch = false;
		switch(mDDNSDeviceType){
		case 0:
			// A P2P name passes only if it contains no character outside ASCII letters and digits,
			// so "abc_123" fails on the underscore. Any other type needs only an "@", so "a@b"
			// passes.
			Pattern pattern = Pattern.compile("[^A-Za-z0-9]");
			Matcher m = pattern.matcher(name);
			isMatch = !m.find();
			break;
			
		default:
			isMatch = name.contains("@")? true:false;
			break;
		}
		
		
		if(!isMatch){
			mUserName.setError(getString(R.string.common_name_invalid));
			mUserName.requestFocus();
			return false;
		}
		
		String password = mPassword.getText().toString();
		String passConfirm = mPdConfirm.getText().toString();
		// Passwords are compared untrimmed, and the match check comes before the length check: a
		// mismatch is reported first, even when both are too short.
		if (!password.equals(passConfirm)) {
			mPdConfirm.setError(getString(R.string.common_msg_pwd_modify_dif_pwd));
			mPdConfirm.requestFocus();
			return false;
		}
		
		// Both passwords are equal at this point, so checking one is enough: "12345" is rejected
		// and "123456" passes.
		if(password.length() < 6){
		    mPassword.setError(getString(R.string.ddns_register_psw_invalid));
		    mPassword.requestFocus();
		    return false;
		}
		
		return true;
	}
	
	
	private void showDeclareDialog(){
		// The dialog cannot be dismissed by back or outside touch. Cancel leaves the activity,
		// while Agree has an empty handler and so only closes the dialog.
		if(mDeclareDialog == null){
			mDeclareDialog = new AlertDialog.Builder(this)
									.setView(mWebView)
									.setTitle(R.string.ddns_declare)
									.setCancelable(false)
									.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
										
										public void onClick(DialogInterface dialog, int which) {
											exit();
										}
									})
									.setPositiveButton(R.string.ddns_agree, new DialogInterface.OnClickListener() {
										
										public void onClick(DialogInterface dialog, int which) {
										}
									})
									.show();
		}else{
			mDeclareDialog.show();
		}
	}
	
	private void showToast(final int stringId) {
		// Skips the toast once the activity is finishing, since the worker thread may report after
		// the user has left.
		if(!this.isFinishing()){
			runOnUiThread(new Runnable() {
				
				public void run() {
					// One Toast is reused, so a new message replaces the text of one still showing
					// instead of queuing behind it.
					if (mToast == null) {
						mToast = Toast.makeText(DDNSRegisterActivity.this, stringId, Toast.LENGTH_SHORT);
					}
					mToast.setText(stringId);
					mToast.show();
				}
			});
		}
	}
	
	private void clear(){
		// Detaches the WebView from the dialog before the WebView is destroyed below.
		if(mDeclareDialog != null){
			mDeclareDialog.dismiss();
			mDeclareDialog.setView(null);
			mDeclareDialog = null;
		}
		
		// The null checks make a second call harmless: exit calls this, and onDestroy calls it
		// again after finish.
		if(mWebView != null){
			mWebView.setVisibility(View.GONE);
			mWebView.destroy();
			mWebView = null;
		}
	}
	
	private void exit(){
		clear();
		finish();
	}
	
	
	@Override
	protected void onDestroy() {
		clear();
		super.onDestroy();
	}
	
	
}
