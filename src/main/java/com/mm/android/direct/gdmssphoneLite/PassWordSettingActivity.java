/*
 * Lets the user switch a password lock on or off and set or change its password. Both values live
 * in the private "dss_password" preferences, under "password" and "isOpen" (0 off, 1 on). onCreate
 * reads them once into mPassword and mIsOpen, then wires the listeners. The toggle writes isOpen,
 * or shows the entry table when no password exists yet. The edit button shows or hides the
 * old-password row, the table and the save button together. The save button checks the fields,
 * writes the new password with isOpen=1, and closes the screen from a success dialog.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

/**
 * <p>概要:配置密码保护</p>
 */
public class PassWordSettingActivity extends Activity
{
    /**
     * 保存按钮
     */
    private Button mSaveBtn;
    /**
     * 密码密码功能开启标识（0：关闭，1：开启）
     */
    private int mIsOpen = 0;
    
    /**
     * 密码保存值
     */
    private String mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Keeps the keyboard hidden when the screen opens, and resizes the layout when it appears
        // so the password fields stay visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        
        setContentView(R.layout.setting_layout_password);
        
        // 标题左返回按钮
        ImageView leftBtn = (ImageView) findViewById(R.id.title_left_image);
        leftBtn.setBackgroundResource(R.drawable.title_btn_back);
        leftBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Returns RESULT_OK with no data, so the caller only learns that the screen
                // closed.
                setResult(RESULT_OK, null);
                PassWordSettingActivity.this.finish();
            }
        });
        ((TextView) findViewById(R.id.title_center)).setText(R.string.local_cfg_pwd_protect);
        
        // 密码信息的获取
        SharedPreferences sharedPreferences = getSharedPreferences("dss_password", MODE_PRIVATE);
        // A null result means no password was ever saved; the toggle and save handlers branch on
        // this to decide whether an old password must be checked.
        this.mPassword = sharedPreferences.getString("password", null);
        // A missing key gives 0, so protection starts off until something is stored.
        this.mIsOpen = sharedPreferences.getInt("isOpen", 0);
        
        // 密码修改初始界面元素的定义
        final TableLayout passWordTable = (TableLayout) findViewById(R.id.password_confirm_table);
        final TableRow re_rownt = (TableRow) findViewById(R.id.old_password_row);
        final TableRow rownt = (TableRow) findViewById(R.id.new_password_row);
        final EditText oldPassWord = (EditText) findViewById(R.id.old_password_edit);
        final EditText passWord = (EditText) findViewById(R.id.new_password_edit);
        final EditText password_confirm_edit = (EditText) findViewById(R.id.password_confirm_edit);
        
        // 对元素设置监听事件
        password_confirm_edit.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (!hasFocus)
                {
                    // Clears the mismatch error that the save handler puts on this field once the
                    // user moves to another field.
                    password_confirm_edit.setError(null);
                }
            }
        });
        final Button editPassword=(Button)findViewById(R.id.edit_password);
        editPassword.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				// The save button's visibility doubles as the open or closed state of the edit
				// panel. mSaveBtn is assigned later in onCreate, but clicks only arrive after
				// onCreate returns, so it is set by then.
				if (mSaveBtn.getVisibility() == View.GONE)
                {
					// Changing an existing password needs the old-password row, so it appears
					// together with the table and the save button.
					re_rownt.setVisibility(View.VISIBLE);
                    passWordTable.setVisibility(View.VISIBLE);
                    mSaveBtn.setVisibility(View.VISIBLE);
                }
                else
                {
                	re_rownt.setVisibility(View.GONE);
                    passWordTable.setVisibility(View.GONE);
                    mSaveBtn.setVisibility(View.GONE);
                }
			}
		});
        
        // 密码开关
        final ImageView toggleBtn = (ImageView) findViewById(R.id.toggleButton1);
        // The edit button is revealed only when the stored flag is nonzero; otherwise it keeps the
        // visibility the layout gives it.
        if (mIsOpen == 0)
        {
            toggleBtn.setSelected(false);
        }
        else
        {
            toggleBtn.setSelected(true);
            editPassword.setVisibility(View.VISIBLE);
        }
        toggleBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // An unselected toggle means protection is currently off, so this click turns it
                // on.
                if (!toggleBtn.isSelected())
                {
                    // 没有保存过密码
                    if (mPassword == null)
                    {
                        // With no saved password, isOpen cannot be stored as 1 yet. The entry
                        // fields appear, and the flag is written only when save succeeds. The
                        // new-password row takes the first-item background because it heads the
                        // table in this case.
                        passWordTable.setVisibility(View.VISIBLE);
                        mSaveBtn.setVisibility(View.VISIBLE);
                        rownt.setBackgroundResource(R.drawable.preference_first_item);
                    }
                    else
                    {
                        // A password already exists, so the flag is written at once and the edit
                        // button is offered for changing it.
                        rownt.setBackgroundResource(R.drawable.preference_item);
                        editPassword.setVisibility(View.VISIBLE);
                        SharedPreferences sharePre = getSharedPreferences("dss_password", MODE_PRIVATE);
                        SharedPreferences.Editor edit = sharePre.edit();
                        edit.putInt("isOpen", 1);
                        // commit() writes synchronously, so the flag is stored before the handler
                        // returns.
                        edit.commit();
                    }
                    toggleBtn.setSelected(true);
                }
                else
                {
                    // Turning protection off hides every edit control and writes isOpen=0, but it
                    // keeps the stored password, so turning it on again needs no new entry.
                    editPassword.setVisibility(View.GONE);
                    passWordTable.setVisibility(View.GONE);
                    mSaveBtn.setVisibility(View.GONE);
                    SharedPreferences sharePre = getSharedPreferences("dss_password", MODE_PRIVATE);
                    SharedPreferences.Editor edit = sharePre.edit();
                    edit.putInt("isOpen", 0);
                    edit.commit();
                    toggleBtn.setSelected(false);
                }
            }
        });
        
        // 密码保存按钮
        mSaveBtn = (Button) findViewById(R.id.password_save);
        mSaveBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // A first-time save needs only the new and confirm fields to match. For example,
                // "1234" twice passes; "1234" and "1243" puts an error on the confirm field and
                // stops. Two empty fields also match.
                if (mPassword == null)
                {
                    if (!passWord.getText().toString().equals(password_confirm_edit.getText().toString()))
                    {
                        password_confirm_edit.setError(getString(R.string.common_msg_pwd_modify_dif_pwd));
                        password_confirm_edit.requestFocus();
                        return;
                    }
                }
                else
                {
                    // A change needs the old field to equal the stored password exactly before the
                    // new pair is compared.
                    if (!oldPassWord.getText().toString().equals(mPassword))
                    {
                        oldPassWord.requestFocus();
                        oldPassWord.setError(getString(R.string.common_msg_pwd_modify_pwd_error));
                        return;
                    }
                    else
                    {
                        if (!passWord.getText().toString().equals(password_confirm_edit.getText().toString()))
                        {
                            password_confirm_edit.requestFocus();
                            password_confirm_edit.setError(getString(R.string.common_msg_pwd_modify_dif_pwd));
                            return;
                        }
                    }
                }
                
                SharedPreferences sharePre = getSharedPreferences("dss_password", MODE_PRIVATE);
                SharedPreferences.Editor edit = sharePre.edit();
                // The confirm field is the one stored; at this point it equals the new field,
                // because every mismatch path has already returned.
                edit.putString("password", password_confirm_edit.getText().toString());
                edit.putInt("isOpen", 1);
                edit.commit();
                // The dialog can't be cancelled, so its confirm button is the only way out, and it
                // closes the screen with RESULT_OK.
                new AlertDialog.Builder(PassWordSettingActivity.this).setTitle(R.string.common_msg_title)
                        .setMessage(R.string.common_msg_pwd_modify_success).setCancelable(false)
                        .setNegativeButton(R.string.common_confirm, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                setResult(RESULT_OK, null);
                                PassWordSettingActivity.this.finish();
                                
                            }
                        }).show();
                
            }
        });
    }
}
