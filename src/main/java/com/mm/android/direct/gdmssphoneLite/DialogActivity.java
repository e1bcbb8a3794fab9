/*
 * One dialog-style activity serves several input prompts, chosen by the integer "type" extra: 5
 * and 6 for a group name, 1 for a password check, 2 for an alarm channel name, 3 for an e-map name
 * and 4 for a preset point number. onCreate fills in the title and label for that type and wires
 * its confirm and cancel buttons. A valid confirm returns RESULT_OK with an extra for the value,
 * and cancel returns RESULT_CANCELED. The name types open devicechannel.db for uniqueness checks,
 * and onDestroy closes it. A missing type reads as 0, which matches no branch, so neither button
 * gets a listener.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class DialogActivity extends Activity {
	
	/**
	 * Compared with the "type" extra; add and rename take the same branch and differ only in
	 * whether a previous name is passed in.
	 */
	public static int ADD_GROUP = 5;
	public static int RENAME_GROUP = 6;
	
	private EditText mTextName;
	private SQLiteDatabase mDB;
	private InputMethodManager mInputManager;
	/**
	 * Used to delay finishing by 200 ms after the soft keyboard is told to hide.
	 */
	private Handler mHandler = new Handler();

	/**
	 * True when no groups row has exactly this name, false when at least one does.
	 */
	private boolean volidateGroupName(String groupName) {
		boolean flag = true;
		Cursor cursor = mDB.rawQuery(
				"SELECT id FROM groups WHERE name = ?", new String[] { groupName });
		if (cursor.getCount() > 0)
			flag = false;
		cursor.close();
		return flag;
	}
	
	private boolean volidateEMapName(String emapName) {
		boolean flag = true;
		Cursor cursor = mDB.rawQuery(
				"SELECT id FROM emap WHERE name = ?", new String[] { emapName });
		if (cursor.getCount() > 0)
			flag = false;
		cursor.close();
		return flag;
	}
	
	/**
	 * Unlike the other checks, this one also writes: if no alarmchannel row for device did already
	 * has the name, it renames the row with that did and num and returns true; otherwise nothing
	 * changes and it returns false. For example, did 3, num 2, name "Door" updates channel 2 only
	 * when no channel of device 3 is called "Door". Re-entering a channel's current name returns
	 * false, since its own row matches.
	 */
	private boolean volidateAlarmName(String alarmName, int did, int num) {
		boolean flag = false;
		Cursor cursor = mDB.rawQuery(
				"SELECT id FROM alarmchannel WHERE did = ? and name = ?", new String[] { String.valueOf(did), alarmName });
		if (cursor.getCount() <= 0){
			mDB.execSQL("UPDATE alarmchannel SET name = ? WHERE did = ? and num = ?", 
					new Object[]{alarmName, did, num});
			flag = true;
		}
		cursor.close();
		return flag;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_name);
		// Defaults to 0 when the extra is missing.
		int type = this.getIntent().getIntExtra("type", 0);
		mTextName = (EditText)findViewById(R.id.groupname_edit);
		mInputManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		Button confirm = (Button)findViewById(R.id.group_confirm);
		Button cancel = (Button)findViewById(R.id.group_cancel);
		if (type == ADD_GROUP || type == RENAME_GROUP) {
			this.setTitle(getString(R.string.common_name_input));
			mDB = openOrCreateDatabase("devicechannel.db",
					SQLiteDatabase.OPEN_READWRITE, null);
			TextView dialog_text = (TextView)findViewById(R.id.dialog_text);
			dialog_text.setText(R.string.preview_group_name);
			// Null when adding. When the name is left unchanged in a rename, the uniqueness query
			// is skipped so it is accepted; with a null preName the query always runs.
			final String preName = this.getIntent().getStringExtra("groupName");
			mTextName.setText(preName);
			confirm.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					final String groupName = mTextName.getText().toString().trim();
					// Checks run in order: an empty trimmed name gives the empty-name error, a
					// name rejected by stringFilter gives the invalid-name error, and a name
					// already in groups gives the name-exists error.
					if (groupName != null && groupName.length() != 0) {
						if (!UIUtility.stringFilter(groupName)){
							mTextName.setError(getString(R.string.common_name_invalid));
						} else if (!groupName.equals(preName) && !volidateGroupName(groupName)) {
							mTextName.setError(getString(R.string.common_name_exist));
						} else {
							mInputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									Intent intent = new Intent();
									intent.putExtra("groupName", groupName);
									setResult(RESULT_OK, intent);
									finish();
								}
							}, 200);
						}
					} else {
						mTextName.setError(getString(R.string.common_name_null));
					}
				}
			});
			cancel.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					mInputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							setResult(RESULT_CANCELED);
							finish();
						}
					}, 200);
				}
			});
		} else if (type == 1) {
			mTextName.setVisibility(View.GONE);
			EditText edit = (EditText)findViewById(R.id.enter_password_edit);
			edit.setVisibility(View.VISIBLE);
			this.setTitle(getString(R.string.RC_account_enter_password));
			TextView dialog_text = (TextView)findViewById(R.id.dialog_text);
			dialog_text.setText(R.string.RC_account_password);
			// The typed text must equal this exactly, without trimming; if no password extra is
			// passed, equals always fails and every attempt shows the error.
			final String psw = this.getIntent().getStringExtra("password");
			final String msg = this.getIntent().getStringExtra("pushMsg");
			// The push message and type are only carried through and returned unchanged once the
			// password matches.
			final int nPushType = this.getIntent().getIntExtra("pushType", 0);
			final EditText passText = edit;
			confirm.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					String pass = passText.getText().toString();
					if (pass != null && pass.equals(psw)) {
						mInputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
						Intent intent = new Intent();
						intent.putExtra("pushMsg", msg);
						intent.putExtra("pushType", nPushType);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						passText.setError(getString(R.string.login_psw_error));
					}
				}
			});
			cancel.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					mInputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
					setResult(RESULT_CANCELED);
					finish();
				}
			});
		} else if (type == 2) {
			this.setTitle(getString(R.string.common_name_input));
			TextView dialog_text = (TextView)findViewById(R.id.dialog_text);
			dialog_text.setText(R.string.alarm_name);
			mDB = openOrCreateDatabase("devicechannel.db",
					SQLiteDatabase.OPEN_READWRITE, null);
			// Both default to -1 when the caller omits them.
			final int did = this.getIntent().getIntExtra("deviceId", -1);
			final int num = this.getIntent().getIntExtra("num", -1);
			confirm.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					final String groupName = mTextName.getText().toString().trim();
					if (groupName != null && groupName.length() != 0) {
						if (!UIUtility.stringFilter(groupName)){
							mTextName.setError(getString(R.string.common_name_invalid));
						} else if (!volidateAlarmName(groupName, did, num)) {
							mTextName.setError(getString(R.string.common_name_exist));
						} else {
							mInputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									Intent intent = new Intent();
									intent.putExtra("AlarmName", groupName);
									setResult(RESULT_OK, intent);
									finish();
								}
							}, 200);
						}
					} else {
						mTextName.setError(getString(R.string.common_name_null));
					}
				}
			});
			cancel.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					mInputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							setResult(RESULT_CANCELED);
							finish();
						}
					}, 200);
				}
			});
		} else if (type == 3) {
			this.setTitle(getString(R.string.common_name_input));
			TextView dialog_text = (TextView)findViewById(R.id.dialog_text);
			dialog_text.setText(R.string.emap_name);
			// Taken from the "name" extra; when the name is left unchanged, it is accepted without
			// a uniqueness query, as in the group branch.
			final String preName = this.getIntent().getStringExtra("name");
			if (preName != null) {
				mTextName.setText(preName);
			}
			mDB = openOrCreateDatabase("devicechannel.db",
					SQLiteDatabase.OPEN_READWRITE, null);
			confirm.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					final String groupName = mTextName.getText().toString().trim();
					if (groupName != null && groupName.length() != 0) {
						if (!UIUtility.stringFilter(groupName)){
							mTextName.setError(getString(R.string.common_name_invalid));
						} else if (!groupName.equals(preName) && !volidateEMapName(groupName)) {
							mTextName.setError(getString(R.string.common_name_exist));
						} else {
							mInputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									Intent intent = new Intent();
									intent.putExtra("emapName", groupName);
									setResult(RESULT_OK, intent);
									finish();
								}
							}, 200);
						}
					} else {
						mTextName.setError(getString(R.string.common_name_null));
					}
				}
			});
			cancel.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					mInputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							setResult(RESULT_CANCELED);
							finish();
						}
					}, 200);
				}
			});
		} else if (type == 4) {
			this.setTitle(getString(R.string.preview_preset_point_input));
			TextView dialog_text = (TextView)findViewById(R.id.dialog_text);
			dialog_text.setText(R.string.preview_preset_point);
			// Even with a numeric keyboard the text can be empty or too large for an int, so
			// parsing is still guarded below.
			mTextName.setInputType(InputType.TYPE_CLASS_NUMBER);
			confirm.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					int point = 0;
					try{
						// Empty, non-numeric or overflowing input lands in the catch and shows the
						// range error.
						point = Integer.parseInt(mTextName.getText().toString().trim());
					}catch(Exception e){
						mTextName.setError(getString(R.string.preview_preset_point_range));
						return;
					}
					// Accepted range is 1 to 127 inclusive: "0" or "128" shows the range error,
					// "5" returns point 5.
					if (point < 1 || point > 127) {
						mTextName.setError(getString(R.string.preview_preset_point_range));
					}else{
						mInputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
						Intent intent = new Intent();
						intent.putExtra("point", point);
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			});
			cancel.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					mInputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
					setResult(RESULT_CANCELED);
					finish();
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		// mDB is opened only for types 2, 3, 5 and 6, so it can be null here.
		if (mDB != null && mDB.isOpen()) {
			mDB.close();
			mDB = null;
		}
		super.onDestroy();
	}
}
