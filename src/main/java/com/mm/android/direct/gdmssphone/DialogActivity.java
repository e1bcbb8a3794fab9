/*
 * Serves as a small input dialog whose behaviour is picked by the integer "type" extra. Type 5
 * creates a favorites group, optionally holding one channel. Type 6 renames a group. Type 1 checks
 * a typed password against one supplied by the caller. Type 2 renames a channel of a device. Type
 * 3 asks for a map name that must be unique in the local "emap" table. Type 4 reads a preset point
 * number. onCreate wires the confirm and cancel buttons per type. Name checks write their message
 * into the edit field's error, and successful results return to the caller with setResult before
 * finishing.
 */
package com.mm.android.direct.gdmssphone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.mm.android.direct.commonmodule.utils.CommonUtils;
import com.mm.android.direct.gdmssphoneLite.R;
import com.mm.data.AnalyseRule;
import com.mm.data.ChannelManager;
import com.mm.data.FavoritesManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class DialogActivity extends Activity {

	private InputMethodManager inputMethodManager;
	private EditText nameEdit;
	private Handler handler = new Handler();
	/**
	 * Opened only for type 3 and closed in onDestroy.
	 */
	private SQLiteDatabase database;
	
	private void saveGroup(String name, int channelId) {
		AnalyseRule rule = new AnalyseRule();
		rule.setName(name);
		// -1 is the default read for "channel_id" in types 5 and 6, meaning no channel was passed,
		// so an empty group is created.
		if (channelId == -1) {
			FavoritesManager.getInstance().addGroup(rule);
		} else {
			List<Integer> channels = new ArrayList<Integer>();
			channels.add(channelId);
			FavoritesManager.getInstance().addGroupWithChannels(rule, channels);
		}
	}
	
	private boolean saveChannelName(int deviceId, int channelId) {
		String modifiedName = nameEdit.getText().toString().trim();
		// On failure the error is already shown on the field and nothing is renamed.
		if (validateChannelName(modifiedName, deviceId, channelId)) {
			ChannelManager.getInstance().renameChannel(modifiedName, deviceId, channelId);
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Checks run in order: empty, invalid characters, then name already used on this device. The
	 * first failing check sets its message and returns false.
	 */
	private boolean validateChannelName(String name, int deviceId, int channelId) {
		if (name == null || name.length() == 0) {
			nameEdit.setError(getString(R.string.common_name_null));
		} else if (!CommonUtils.isValidName(name)) {
			nameEdit.setError(getString(R.string.common_name_invalid));
		} else if (!ChannelManager.getInstance().isChannelNameAvailable(deviceId, name)) {
			nameEdit.setError(getString(R.string.common_name_exist));
		} else {
			return true;
		}
		return false;
	}
	
	private boolean validateGroupName(String oldName, String newName) {
		if (newName == null || newName.length() == 0) {
			nameEdit.setError(getString(R.string.common_name_null));
		} else if (!CommonUtils.isValidName(newName)) {
			nameEdit.setError(getString(R.string.common_name_invalid));
		} else if (newName.equals(oldName) || FavoritesManager.getInstance().isGroupNameAvailable(newName)) {
			return true;
		} else {
			nameEdit.setError(getString(R.string.common_name_exist));
		}
		return false;
	}
	
	private void renameGroup(String oldName, String newName) {
		// If no group has the old name, nothing is written, but the caller still reports success.
		AnalyseRule rule = FavoritesManager.getInstance().getGroup(oldName);
		if (rule != null) {
			rule.setName(newName);
			FavoritesManager.getInstance().updateGroup(rule);
		}
	}
	
	private boolean isEmapNameAvailable(String name) {
		Cursor cursor = database.rawQuery("SELECT id FROM emap WHERE name = ?", new String[] {name});
		// Available only when no row in emap already has this exact name.
		boolean valid = cursor.getCount() <= 0;
		cursor.close();
		return valid;
	}
	
	private static String stripIllegalChars(String input) throws PatternSyntaxException {   
		// Character class of ASCII and full-width punctuation; each match is deleted, e.g. "ab#c"
		// becomes "abc".
		String regEx = "[`~!@#$%^&*+=|{}':;',\\[\\]<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(input);
		return m.replaceAll("");
	}	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_name);
		Intent intent = getIntent();
		final String groupName;
		final int channelId;
		final int deviceId;
		final String password;
		// 0 is the default when no type is given. It matches none of the branches, so both buttons
		// stay unwired.
		final int type = intent.getIntExtra("type", 0);
		nameEdit = (EditText) findViewById(R.id.groupname_edit);
		// "input_method" is the system service name for InputMethodManager, used to hide the
		// keyboard before finishing.
		inputMethodManager = (InputMethodManager) getSystemService("input_method");
		Button confirmButton = (Button) findViewById(R.id.group_confirm);
		Button cancelButton = (Button) findViewById(R.id.group_cancel);
		if (type == 5 || type == 6) {
			setTitle(getString(R.string.common_name_input));
			groupName = intent.getStringExtra("groupName");
			channelId = intent.getIntExtra("channel_id", -1);
			nameEdit.setText(groupName);
			nameEdit.addTextChangedListener(new TextWatcher() {
				private int changeEnd = 0;
				private int previousLength = 0;

				public void afterTextChanged(Editable s) {
				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// setText below fires this listener again, but the second pass finds nothing
					// to strip, so the rewriting stops after one round.
					changeEnd = before + count;
					String editable = nameEdit.getText().toString();
					String str = DialogActivity.stripIllegalChars(editable);
					if (!editable.equals(str)) {
						nameEdit.setText(str);
						Toast.makeText(DialogActivity.this,
								R.string.common_msg_illeagl_unicode,
								Toast.LENGTH_LONG).show();
					}
					// Moves the cursor to the end after every change, including a rewrite by
					// setText.
					nameEdit.setSelection(nameEdit.length());
					changeEnd = nameEdit.length();
				}
			});
			
			confirmButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					String inputValue = nameEdit.getText().toString().trim();
					boolean valid = validateGroupName(groupName, inputValue);
					if (valid) {
						// Type 5 creates a group and type 6 renames the group named in the
						// "groupName" extra.
						if (type == 5) {
							saveGroup(inputValue, channelId);
						} else {
							renameGroup(groupName, inputValue);
						}
						inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
						final String name = inputValue;
						// Finishing 200 ms after hiding the keyboard gives the keyboard time to
						// close; the new name goes back as "groupName".
						handler.postDelayed(new Runnable() {
							public void run() {
							   Intent data = new Intent();
								data.putExtra("groupName", name);
								setResult(RESULT_OK, data);
								finish();
							}
						}, 200);
					}
				}
			});
			cancelButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {

					inputMethodManager.hideSoftInputFromWindow(
							v.getWindowToken(), 0);

					handler.postDelayed(new Runnable() {
						public void run() {
							setResult(RESULT_CANCELED);
							finish();
		
						}
					}, 200);
				}
			});
		} else if (type == 1) {
			nameEdit.setVisibility(View.GONE);
			final EditText passwordEdit = (EditText) findViewById(R.id.enter_password_edit);
			passwordEdit.setVisibility(View.VISIBLE);
			setTitle(getString(R.string.RC_account_enter_password));
			password = intent.getStringExtra("password");
			confirmButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String inputPassword = passwordEdit.getText().toString();
					// Compares the raw input, with no trimming, against the "password" extra. On a
					// match, the launching intent is returned as the result data.
					if (inputPassword == null || !inputPassword.equals(password)) {
						passwordEdit.setError(getString(R.string.login_psw_error));
					} else {
						inputMethodManager.hideSoftInputFromWindow(
								v.getWindowToken(), 0);
						setResult(RESULT_OK, getIntent());
						finish();
					}
				}
			});
			cancelButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					inputMethodManager.hideSoftInputFromWindow(
							v.getWindowToken(), 0);
					setResult(RESULT_CANCELED);
					finish();
				}
			});
		} else if (type == 2) {
			setTitle(R.string.common_name_input);
			// Both ids default to 0 here, unlike types 5 and 6, where the channel defaults to -1.
			deviceId = intent.getIntExtra("deviceId", 0);
			channelId = intent.getIntExtra("channel_id", 0);
			confirmButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					// saveChannelName both validates and renames, so the result is sent only after
					// the channel is renamed.
					boolean valid = saveChannelName(deviceId, channelId);
					if (valid) {
						inputMethodManager.hideSoftInputFromWindow(
								v.getWindowToken(), 0);
						handler.postDelayed(new Runnable() {
							public void run() {
								setResult(RESULT_OK);
								finish();
							}
						}, 200);
					}
				}
			});
			cancelButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					inputMethodManager.hideSoftInputFromWindow(
							v.getWindowToken(), 0);

					handler.postDelayed(new Runnable() {
						public void run() {
							setResult(RESULT_CANCELED);
							finish();
						}
					}, 200);
				}
			});
		} else if (type == 3) {
			setTitle(getString(R.string.common_name_input));
			groupName = intent.getStringExtra("name");
			if (groupName != null) {
				nameEdit.setText(groupName);
			}

			// Opens the app's private database file, creating it if it does not exist, so
			// isEmapNameAvailable can query the emap table.
			database = openOrCreateDatabase("devicechannel.db",
					Context.MODE_PRIVATE, null);

			this.nameEdit.addTextChangedListener(new TextWatcher() {
				private int changeEnd = 0;
				private int previousLength = 0;

				public void afterTextChanged(Editable s) {
				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					changeEnd = before + count;
					String editable = DialogActivity.this.nameEdit.getText()
							.toString();
					String str = DialogActivity.stripIllegalChars(editable);
					if (!editable.equals(str)) {
						DialogActivity.this.nameEdit.setText(str);
						Toast.makeText(DialogActivity.this,
								R.string.common_msg_illeagl_unicode,
								Toast.LENGTH_LONG).show();
					}
					DialogActivity.this.nameEdit.setSelection(nameEdit
							.length());
					changeEnd = nameEdit.length();
				}
			});

			confirmButton
					.setOnClickListener(new android.view.View.OnClickListener() {
						public void onClick(final View v) {
							// The 20-character filter is installed only on the first confirm, so
							// text typed before that is not capped by it.
							nameEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
							String inputValue = nameEdit.getText().toString()
									.trim();
							if (inputValue == null || inputValue.length() == 0) {
								nameEdit.setError(getString(R.string.common_name_null));
							} else if (inputValue.equals(groupName)
									|| isEmapNameAvailable(inputValue)) {
								inputMethodManager.hideSoftInputFromWindow(
										v.getWindowToken(), 0);
								final String newName = inputValue;
								handler.postDelayed(new Runnable() {
									public void run() {
										Intent intent = new Intent();
										// The chosen name goes back under "emapName"; this branch
										// itself stores nothing in the database.
										intent.putExtra("emapName", newName);
										setResult(RESULT_OK, intent);
										finish();
									}
								}, 200);
							} else {
								nameEdit.setError(getString(R.string.common_name_exist));
							}
						}
					});
			cancelButton
					.setOnClickListener(new android.view.View.OnClickListener() {
						public void onClick(final View v) {
							inputMethodManager.hideSoftInputFromWindow(
									v.getWindowToken(), 0);

							handler.postDelayed(new Runnable() {
								public void run() {
									setResult(RESULT_CANCELED);
									finish();
								}
							}, 200);
						}
					});
		} else if (type == 4) {
			setTitle(getString(R.string.preview_preset_point_input));
			// Numeric input type limits the keyboard, but the value is still parsed and range
			// checked on confirm.
			nameEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
			confirmButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int inputValue = -1;
					try {
						inputValue = Integer.parseInt(nameEdit.getText()
								.toString().trim());
					} catch (Exception e) {
						nameEdit.setError(getString(R.string.preview_preset_point_range));
						return;
					}
					// Accepts 1 to 127 inclusive, e.g. 0 and 128 are rejected. A valid number is
					// returned as the "point" extra.
					if (inputValue < 1 || inputValue > 127) {
						nameEdit.setError(getString(R.string.preview_preset_point_range));
					} else {
						inputMethodManager.hideSoftInputFromWindow(
								v.getWindowToken(), 0);
						Intent data = new Intent();
						data.putExtra("point", inputValue);
						setResult(RESULT_OK, data);
						finish();
					}
				}
			});
			cancelButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					inputMethodManager.hideSoftInputFromWindow(
							v.getWindowToken(), 0);
					setResult(RESULT_CANCELED);
					finish();
				}
			});
		}
		// Places the cursor after any prefilled text. For type 1 the hidden name field is normally
		// empty, giving position 0.
		String text = nameEdit.getText().toString();
		nameEdit.setSelection(text.length());
	}

	protected void onDestroy() {
		// Only type 3 opens the database, so for other types this check skips the close.
		if (database != null && database.isOpen()) {
			database.close();
			database = null;
		}
		super.onDestroy();
	}
}
