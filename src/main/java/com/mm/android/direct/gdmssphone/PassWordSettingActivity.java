/*
 * Lets the user switch a local password lock on or off and set or change its password, keeping
 * both in the "dss_password" preferences under "password" and "isOpen", the same keys
 * SplashActivity reads at start-up. onCreate loads the stored values once, then wires the toggle,
 * the edit button and the save button. These listeners share the savedPassword field and the views
 * captured as finals. The toggle writes "isOpen" directly only when a password already exists.
 * Otherwise it reveals the entry fields and leaves persisting to the save button, which validates,
 * writes both keys and closes with RESULT_OK.
 */
package com.mm.android.direct.gdmssphone;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphoneLite.R;

public class PassWordSettingActivity extends BaseActivity{
	private Button saveButton;
	/**
	 * Mirrors the stored "isOpen" flag: 0 means off and any other value means on; it is read only
	 * while onCreate builds the screen.
	 */
	private int passwordEnabled = 0;
	/**
	 * Null when no password has been saved; that decides whether enabling shows only the
	 * new-password fields and whether save demands the old password.
	 */
	private String savedPassword;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|    
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); 
		setContentView (R.layout.setting_layout_password);
		ImageView mBack = (ImageView)findViewById(R.id.title_left_image);	
		mBack.setBackgroundResource(R.drawable.title_btn_back);
		mBack.setOnClickListener (new View.OnClickListener() {
	    	 public void onClick(View v) {
	    		// -1 is Activity.RESULT_OK, so leaving by the back image reports the same code as
	    		// a successful save.
	    		setResult(-1, null);
	    		finish();
	     	 }
		});
		 TextView mCenter = (TextView)findViewById(R.id.title_center);
		 mCenter.setText(R.string.local_cfg_pwd_protect);
		SharedPreferences mPassword = getSharedPreferences("dss_password",Context.MODE_PRIVATE); 
		savedPassword = mPassword.getString("password",null);
		passwordEnabled = mPassword.getInt("isOpen",0);
		
		final TableLayout mConfirm = (TableLayout)findViewById(R.id.password_confirm_table);
		final TableRow mOldPasswordRow = (TableRow)findViewById(R.id.old_password_row);
		final TableRow mNewPasswordRow = (TableRow)findViewById(R.id.new_password_row);
		
		final EditText oldPassword = (EditText)findViewById(R.id.old_password_edit);
		final EditText newPassword = (EditText)findViewById(R.id.new_password_edit);
		final EditText passwordConfirm = (EditText)findViewById(R.id.password_confirm_edit);
		// Clears the mismatch error set by the save button once the confirm field loses focus.
		passwordConfirm.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus)
				{
					passwordConfirm.setError(null);
				}
			}
		});
		final Button mEditPassword  = (Button) findViewById(R.id.edit_password);
		mEditPassword.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) {
				// The save button's visibility doubles as the open or closed state of the edit
				// panel; saveButton is assigned further down, before any click can reach this.
				if(saveButton.getVisibility() == View.GONE)
				{
					mOldPasswordRow.setVisibility(View.VISIBLE);
					mConfirm.setVisibility(View.VISIBLE);
					saveButton.setVisibility(View.VISIBLE);
				}
				else
				{
					mOldPasswordRow.setVisibility(View.GONE);
					mConfirm.setVisibility(View.GONE);
					saveButton.setVisibility(View.GONE);
				}
			}
		});
		final ImageView mToggleButton = (ImageView) findViewById(R.id.toggleButton1);
		if(passwordEnabled==0)
		{
			mToggleButton.setSelected(false);
		}
		else 
		{
			mToggleButton.setSelected(true);
			mEditPassword.setVisibility(View.VISIBLE);
		}
		mToggleButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) {
				// Turning on with no saved password only reveals the new and confirm fields and
				// persists nothing until save succeeds; with a saved password, the flag is written
				// at once and no entry is needed.
				if(!mToggleButton.isSelected())
				{
					if(savedPassword==null)
					{
						mConfirm.setVisibility(View.VISIBLE);
						saveButton.setVisibility(View.VISIBLE);
						// With the old-password row hidden, the new-password row is the top row,
						// so it takes the first-item background instead of the centre one.
						mNewPasswordRow.setBackgroundResource(R.drawable.table_first_item);
					}
					else
					{
						mNewPasswordRow.setBackgroundResource(R.drawable.table_center_item);
						
						mEditPassword.setVisibility(View.VISIBLE);
						SharedPreferences mPassword = getSharedPreferences("dss_password",Context.MODE_PRIVATE); 
						Editor editor = mPassword.edit();//get editor
						editor.putInt("isOpen", 1);
						editor.commit();
					}
					mToggleButton.setSelected(true);
					
				}
				else
				{
					// Turning off clears only the flag; the stored password stays, so switching
					// back on later reuses it without asking.
					mEditPassword.setVisibility(View.GONE);
					mConfirm.setVisibility(View.GONE);
					saveButton.setVisibility(View.GONE);
					
					SharedPreferences mPassword = getSharedPreferences("dss_password",Context.MODE_PRIVATE); 
					Editor editor = mPassword.edit();//get editor
					editor.putInt("isOpen", 0);
					editor.commit();
					mToggleButton.setSelected(false);
				}
			}
		});
		saveButton = (Button)findViewById(R.id.password_save);
		saveButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) {
				// First password: the new and confirm texts only have to match, so two equal
				// strings, including two empty ones, pass.
				if(savedPassword==null){
					if(!newPassword.getText().toString().equals(passwordConfirm.getText().toString()))
					{
						passwordConfirm.setError(getString(R.string.common_msg_pwd_modify_dif_pwd));
						passwordConfirm.requestFocus();
						return ;
					}
				}else{		
					// Change path checks the old password before the match; each failure focuses
					// the field, shows an error and returns without writing anything.
					if(!oldPassword.getText().toString().equals(savedPassword))
					{
						oldPassword.requestFocus();
						oldPassword.setError(getString(R.string.common_msg_pwd_modify_pwd_error));
						return ;
					}
					if(!newPassword.getText().toString().equals(passwordConfirm.getText().toString()))
					{
						passwordConfirm.requestFocus();
						passwordConfirm.setError(getString(R.string.common_msg_pwd_modify_dif_pwd));
						return ;
					}
				}
				
				SharedPreferences mPassword = getSharedPreferences("dss_password",Context.MODE_PRIVATE); 
				Editor editor = mPassword.edit();
				// The confirm text equals the new text once the checks pass; setting "isOpen" to 1
				// means a successful save also turns the lock on.
				editor.putString("password", passwordConfirm.getText().toString());
				editor.putInt("isOpen", 1);
				editor.commit();
				// Non-cancelable, so the only way out is the confirm button, which returns
				// RESULT_OK and closes the screen.
				new AlertDialog.Builder(PassWordSettingActivity.this)
				.setTitle(R.string.common_msg_title).setMessage(R.string.common_msg_pwd_modify_success)
				.setCancelable(false)
				.setNegativeButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						setResult(RESULT_OK, null);
						finish();
					}
				}).show();
			}
		});	
	}
}
