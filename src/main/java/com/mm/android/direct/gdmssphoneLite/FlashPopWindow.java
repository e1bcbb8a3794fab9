/*
 * Opens a flash-light control panel for a device and pushes the user's changes back to it.
 * showPopWindow checks in turn that the device reports flash support, that the user may change
 * alarm settings, and that the "FlashLight" config can be read; only then does it bind the UI. The
 * enable toggle and the plus/minus buttons change the shared mFlashLight object and send it with
 * setFlashlight, restoring the previous value if the send fails. Errors while opening show a
 * dialog whose confirm button also dismisses the panel, while errors while sending leave it open.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_AlarmCaps;
import com.mm.android.avnetsdk.param.AV_IN_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_IN_QueryUserInfo;
import com.mm.android.avnetsdk.param.AV_OUT_AlarmCaps;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_OUT_QueryUserInfo;
import com.mm.android.avnetsdk.protocolstack.AuthType;
import com.mm.android.avnetsdk.protocolstack.entity.config.AlarmCaps;
import com.mm.android.avnetsdk.protocolstack.entity.config.FlashLight;

public class FlashPopWindow {
	private AV_HANDLE mDevice;
	private MsgHelper mHelper;
	private Context mContext;
	private View mRootView;
	private FlashLight mFlashLight;
	private ImageView mEnableBtn;
	private View mControlView;
	private AbsoluteLayout mControlParentView;
	/**
	 * Enable state before the latest toggle, kept so a failed send can roll it back.
	 */
	private Boolean oldEnable;
	/**
	 * Brightness before the latest step, restored when the send fails.
	 */
	private int oldBrightness;
	private DismissListener mListener;

	public FlashPopWindow(Context mContext, MsgHelper mHelper,
			AV_HANDLE hDevice, View mRootView,
			AbsoluteLayout mControlParentView, View mControlView) {
		this.mContext = mContext;
		this.mHelper = mHelper;
		this.mDevice = hDevice;
		this.mRootView = mRootView;
		this.mControlParentView = mControlParentView;
		this.mControlView = mControlView;
	}

	/**
	 * Requires mFlashLight to be loaded, because it reads the enable flag straight away;
	 * showPopWindow calls it only after a successful read.
	 */
	private void InitUI(View root) {
		mEnableBtn = (ImageView) root.findViewById(R.id.enable_btn);
		if (mFlashLight.enable) {
			mEnableBtn.setSelected(true);
		} else {
			mEnableBtn.setSelected(false);
		}
		mEnableBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mEnableBtn.isSelected()) {
					mEnableBtn.setSelected(false);
					mFlashLight.enable = false;
					oldEnable = true;
				} else {
					mEnableBtn.setSelected(true);
					mFlashLight.enable = true;
					oldEnable = false;
				}
				// If the send fails, the button and the config go back to the previous state, so
				// the UI keeps matching the device.
				if (!setFlashlight()) {
					if (oldEnable) {
						mEnableBtn.setSelected(true);
						mFlashLight.enable = true;
					} else {
						mEnableBtn.setSelected(false);
						mFlashLight.enable = false;
					}
				}
			}
		});

		// The control view's tag records whether it is already in the parent; it must be a Boolean
		// before the first call. Setting it to true stops later opens from adding the view a
		// second time, which Android rejects for a view that already has a parent.
		if (!(Boolean) mControlView.getTag()) {
			int height = mContext.getResources().getDimensionPixelOffset(
					R.dimen.control_view_height);
			int width = mContext.getResources().getDimensionPixelOffset(
					R.dimen.control_view_width);
			int margin = mContext.getResources().getDimensionPixelOffset(
					R.dimen.control_view_padding);

			AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
					AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0);
			// The control view is pinned to the parent's bottom-right corner, above a text strip.
			// For example, parent height 800, height 120, margin 10 and TEXTHEIGHT 30 give y = 640.
			params.y = mControlParentView.getHeight() - height - margin
					- Window_widget_module.TEXTHEIGHT;
			params.x = mControlParentView.getWidth() - width - margin;
			this.mControlParentView.addView(this.mControlView, params);
			mControlView.setTag(true);
		}

		// The buttons are rebound on every open and their icons set to the flash images.
		LinearLayout plusBtn = (LinearLayout) this.mControlView
				.findViewById(R.id.cloud_plus);
		LinearLayout minusBtn = (LinearLayout) this.mControlView
				.findViewById(R.id.cloud_minus);

		plusBtn.getChildAt(0).setBackgroundResource(R.drawable.filllight_big);
		plusBtn.setOnClickListener(new MyClickListener(true));

		minusBtn.getChildAt(0)
				.setBackgroundResource(R.drawable.filllight_narrow);
		minusBtn.setOnClickListener(new MyClickListener(false));
	}

	/**
	 * nType true steps brightness up and false steps it down.
	 */
	class MyClickListener implements View.OnClickListener {
		boolean nType = true;

		public MyClickListener(boolean t) {
			nType = t;
		}

		public void onClick(View v) {
			oldBrightness = mFlashLight.brightness;
			// Steps of 10 are clamped to 0..100: 95 plus gives 105, then 100; 5 minus gives -5,
			// then 0. At a limit the unchanged value is still sent.
			mFlashLight.brightness = nType? oldBrightness + 10
							: oldBrightness - 10;
			mFlashLight.brightness = (mFlashLight.brightness > 100) ? 100
					: mFlashLight.brightness;
			mFlashLight.brightness = (mFlashLight.brightness < 0) ? 0
					: mFlashLight.brightness;
			if (!setFlashlight()) {
				mFlashLight.brightness = oldBrightness;
			}
		}
	}

	/**
	 * Sends the whole mFlashLight object as the "FlashLight" config on channel -1. On failure it
	 * shows the SDK's last error with bFlash false, so the panel stays open, and it returns the
	 * SDK result.
	 */
	private boolean setFlashlight() {
		boolean bRet = false;
		AV_IN_NewConfigEx inParam = new AV_IN_NewConfigEx();
		AV_OUT_NewConfigEx outParam = new AV_OUT_NewConfigEx();
		inParam.strCfgName = "FlashLight";
		inParam.nChannelID = -1;
		inParam.setBuffer = mFlashLight;
		bRet = AVNetSDK.AV_SetNewDeviceConfigEx(mDevice, inParam, outParam);
		if (!bRet)
			showMyDialog(
					MsgHelper.instance().getMsg(
							CManager.instance().getLastError()), false);
		return bRet;
	}

	/**
	 * bFlash decides whether confirming the dialog also dismisses the panel.
	 */
	private void showMyDialog(int msg, final boolean bFlash) {
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.common_msg_title)
				.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton(R.string.common_confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (bFlash)
									dismiss();
							}
						}).show();
	}

	public void dismiss() {
		mRootView.setVisibility(View.GONE);
		if (mListener != null)
			mListener.OnDismiss();
	}

	public void setOnDismissLinstener(DismissListener listener) {
		this.mListener = listener;
	}

	public boolean showPopWindow() {
		boolean bRet = true;

		if (mContext == null) {
			bRet = false;
		} else {
			AV_IN_AlarmCaps inAC = new AV_IN_AlarmCaps();
			AV_OUT_AlarmCaps outAC = new AV_OUT_AlarmCaps();
			// The call's return value is ignored; support is judged only from outAC.alarmCaps.
			AVNetSDK.AV_GetAlarmCaps(mDevice, inAC, outAC);

			AlarmCaps mAlarmCaps = outAC.alarmCaps;

			// The first test already rules out null, so the condition means caps are present and
			// Flash is true.
			if (mAlarmCaps != null
					&& (mAlarmCaps != null ? mAlarmCaps.Flash : true)) {
				AV_IN_QueryUserInfo inParam = new AV_IN_QueryUserInfo();
				inParam.authTpe = AuthType.ALARMCONF;
				AV_OUT_QueryUserInfo outParam = new AV_OUT_QueryUserInfo();
				if (!AVNetSDK.AV_QuerryUserInfo(mDevice, inParam, outParam)) {
					// A failed permission query is recorded as a timeout before its message is
					// looked up.
					CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
					showMyDialog(mHelper.getMsg(CManager.instance().getLastError()), true);
					bRet = false;
				} else if (!outParam.bHasPermission) {
					showMyDialog(R.string.common_msg_no_permission, true);
					bRet = false;
				} else {
					AV_IN_NewConfigEx inParam1 = new AV_IN_NewConfigEx();
					inParam1.strCfgName = "FlashLight";
					inParam1.nChannelID = -1;
					AV_OUT_NewConfigEx outParam1 = new AV_OUT_NewConfigEx();
					if (AVNetSDK.AV_GetNewDeviceConfigEx(mDevice, inParam1, outParam1)) {
						mFlashLight = (FlashLight) outParam1.retBuffer;
						// A successful read that returns no buffer is still treated as a failure.
						if (mFlashLight == null) {
							showMyDialog(mHelper.getMsg(CManager.instance().getLastError()), true);
							bRet = false;
						} else
							InitUI(mRootView);
					} else {
						showMyDialog(mHelper.getMsg(CManager.instance().getLastError()), true);
						bRet = false;
					}
				}
			} else {
				showMyDialog(R.string.common_msg_dev_not_supported, true);
				bRet = false;
			}
		}
		return bRet;
	}

	public interface DismissListener {
		public void OnDismiss();
	}
}
