/*
 * Runs the live-preview screen, switching between a portrait live layout and a fullscreen
 * landscape layout, and driving the PTZ, fisheye, stream-type and talkback modes for the selected
 * play window. The flag autoHideDisabled picks the layout, and that choice decides which bar's
 * height offsets popups and zoom/focus controls. Slow work such as the auto-hide timer, the PTZ
 * capability query and camera login runs on background threads, which post UI changes back through
 * messageHandler or runOnUiThread. brushIcon tracks the menu icon that is currently selected, so a
 * second tap on it closes that mode and returns to the home menu.
 */
package com.mm.android.direct.cctv.preview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import com.company.NetSDK.INetSDK;
import com.mm.Api.DirectBaseCamera;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.cctv.preview.FavoriteManager.FavoriteListener;
import com.mm.android.direct.cctv.remoteconfig.alarmout.AlarmOutController;
import com.mm.android.direct.commonmodule.utils.CommonUtils;
import com.mm.android.direct.commonmodule.utils.ErrorUtil;
import com.mm.android.direct.commonmodule.widget.pageTips.PageTips;
import com.mm.android.direct.commonmodule.widget.wheel.WheelPicker;
import com.mm.android.direct.gdmssphone.CCTVMainActivity.ExitListener;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphoneLite.R;
import com.mm.device.ChannelInfo;
import com.mm.device.DeviceInfo;
import com.mm.device.DeviceManager;
import com.mm.logic.device.rule.RuleController.RuleListener;
import com.mm.logic.device.talk.TalkManager;
import com.mm.logic.device.talk.TalkManager.ConfigListener;
import com.mm.logic.preview.stream.StreamManager.StreamListener;
import com.mm.logic.preview.window.PlayController.PlayListener;
import com.mm.logic.preview.window.WindowController.WindowListener;
import com.mm.model.TalkParam;
import com.mm.uc.IWindowComponent;
import com.mm.uc.PlayWindow;

/**
 * The class implements the stream, window, play, rule, talk-config, favorite, preview and exit
 * listener interfaces, so callbacks from those components arrive here, among them onReset,
 * onResult, onPageChanged and onWindowChanged.
 */
@TargetApi(16)
public class LivePreviewFragment extends BaseFragment implements OnClickListener, StreamListener, WindowListener, PlayListener,
		RuleListener, ConfigListener, FavoriteListener, PreviewCallback, ExitListener {
	private ImageView toolbarIcon;
	private ImageView menuIcon;
	private ImageView statusIcon;
	private ImageView focusMenuButton;
	private ImageView zoomMenuButton;
	private ImageView talkIcon;
	/**
	 * Holds the menu icon whose mode is active, or null. The mode handlers compare a tapped view
	 * against it to tell a repeat tap (close the mode) from a new selection.
	 */
	private ImageView brushIcon;
	private View secondCloudMenu;
	private View bottomBar;
	private View audioButton;
	private View menuSidePanel;
	private PageTips pageTips;
	private View loadingPanel;
	private PopupWindow ptzPopup;
	private PopupWindow popupWindow;
	private PopupWindow cruisePopup;
	private AlarmOutController alarmOutController;
	private ImageView audioSwitchButton;
	private ImageView talkButton;
	/**
	 * Shows the current cells-per-page layout in landscape mode; updatePageCellIcon sets it.
	 */
	private ImageView pageCellIcon;
	/**
	 * Inflated control menu reused for zoom, aperture and focus. Its Boolean tag records whether
	 * it has already been added to the play window's parent, so the setup methods attach it only
	 * once.
	 */
	private View flashlightAnchor;
	private View bottomBar2;
	private Animation hideAnimation;
	private Animation showAnimation;
	private LinearLayout hdStreamBtn;
	private LinearLayout rightToolbar;
	private ImageView headerIcon;
	private LivePreviewManager previewManager;
	private SharedPreferences guidePrefs;
	private Activity hostActivity;
	private View contentView;
	private RelativeLayout portraitMenuLayout;
	private RelativeLayout topBarLayout;
	private ImageView switchIcon;
	private PlayWindow playWindow;
	private PopupWindow deletePopup;
	private RelativeLayout bottomBarLayout;
	private RelativeLayout controlLayout;
	private LinearLayout bottomLayout2;
	private RelativeLayout landscapeLayout;
	private LinearLayout cloudMenuLayout;
	private ImageView windowIcon;
	private View headerView;
	private View footerView;

	private boolean isMultiChannel = false, alarmBoxMode = false;

	/**
	 * When true, the portrait live layout is shown and the landscape controls are not auto-hidden;
	 * when false, the layout is fullscreen landscape.
	 */
	private boolean autoHideDisabled = true;

	private boolean hasDevice = false;

	private boolean alarmOutOn = false;

	/**
	 * Mode flags: isPaused is set when a mode starts on a single-cell page, and isMaximized when
	 * the window had to be maximized for it.
	 */
	private boolean isPtzActive = false, isFishEyeActive = false, isFocusMode = false, isPaused = false, isMaximized = false;

	/**
	 * Set before the auto-track login in loginCameraAsync starts.
	 */
	private boolean autoTrackPending = false;

	// Hides the landscape control layout after five seconds.
	private class AutoHideThread extends Thread {
		@Override
		public void run() {
			while (LivePreviewFragment.this.running) {
				LivePreviewFragment.this.elapsedSeconds += 1;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

				// Only the value 5 triggers the hide. Once the counter passes 5, nothing more
				// happens until elapsedSeconds is set back below 5.
				switch (elapsedSeconds) {
				case 5:
					messageHandler.post(new Runnable() {

						@Override
						public void run() {
							// Checked on the UI thread when the post runs, so switching to the
							// portrait layout in the meantime stops the hide.
							if (!autoHideDisabled) {
								LivePreviewFragment.this.controlLayout.setVisibility(View.GONE);
								LivePreviewFragment.this.controlLayout.startAnimation(LivePreviewFragment.this.hideAnimation);
							}

						}
					});
				}
			}
		}

	}

	private enum WindowMode {
		NORMAL,
		PLAYBACK_WINDOW,
		PLAYBACK_OTHER_WINDOW,
		PUSH_WINDOW
	}

	public enum SplitMode {
		CLOUDMODE,
		ONE,
		Four,
		Nine,
		SixTeen,
		NONE
	}

	/**
	 * Wires the PTZ second-level menu: the preset wheel popup, the zoom and aperture buttons that
	 * share flashlightAnchor, the focus and zoom menu icons, and the button that opens the wheel
	 * popup.
	 */
	private void initPtzMenu(View v) {
		this.secondCloudMenu = v.findViewById(R.id.menu_second_cloud);

		this.flashlightAnchor = View.inflate(this.hostActivity, R.layout.ptz_control_menu, null);
		// False means not yet attached to the play window's parent; setupEnlargeControls and
		// setupFocusControls flip it to true.
		this.flashlightAnchor.setTag(Boolean.valueOf(false));

		View v_ptz = View.inflate(this.hostActivity, R.layout.ptz_view, null);
		// Width MATCH_PARENT (-1), height WRAP_CONTENT (-2). The BitmapDrawable background is
		// needed for setOutsideTouchable to dismiss the popup on outside taps.
		this.ptzPopup = new PopupWindow(v_ptz, -1, -2);
		this.ptzPopup.setBackgroundDrawable(new BitmapDrawable());
		this.ptzPopup.setOutsideTouchable(true);

		final WheelPicker wheelPicker = new WheelPicker(this.hostActivity, v_ptz);
		((LinearLayout) v_ptz.findViewById(R.id.conform)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int w = LivePreviewFragment.this.playWindow.getSelectedWindowIndex();
				// The command goes out only if the selected window is playing a stream; otherwise
				// the popup stays open and nothing is sent.
				if (LivePreviewFragment.this.playWindow.isStreamPlayed(w)) {
					LivePreviewFragment.this.previewManager.sendPtzCommandAsync(w, 10, (byte) 0, (byte) wheelPicker.getCurrentItem());
					LivePreviewFragment.this.ptzPopup.dismiss();
				}
			}
		});
		((Button) this.secondCloudMenu.findViewById(R.id.cloud_ptz_zoom)).setOnClickListener(new ZoomControlHolder(this.flashlightAnchor, 1));
		this.focusMenuButton = (ImageView) v.findViewById(R.id.menu_focus);
		this.focusMenuButton.setOnClickListener(this);
		this.zoomMenuButton = (ImageView) v.findViewById(R.id.menu_ptz_zoom);
		this.zoomMenuButton.setOnClickListener(this);
		((Button) this.secondCloudMenu.findViewById(R.id.cloud_ptz_aperture)).setOnClickListener(new ZoomControlHolder(this.flashlightAnchor, 3));
		((Button) this.secondCloudMenu.findViewById(R.id.cloud_ptz_ptz)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LivePreviewFragment.this.hideWindowMenu();
				// Gravity 80 is BOTTOM. The y offset lifts the popup above whichever bottom bar
				// the current layout shows.
				if (LivePreviewFragment.this.autoHideDisabled) {
					LivePreviewFragment.this.ptzPopup.showAtLocation(LivePreviewFragment.this.contentView, 80, 0, LivePreviewFragment.this.bottomBarLayout.getHeight());
				} else {
					LivePreviewFragment.this.ptzPopup.showAtLocation(LivePreviewFragment.this.contentView, 80, 0, LivePreviewFragment.this.bottomLayout2.getHeight());
				}
			}
		});
	}

	private void clearSelectedMenu() {
		if (this.brushIcon != null) {
			this.brushIcon.setSelected(false);
			this.brushIcon = null;
		}
	}

	/**
	 * Puts the shared control view at the play window's bottom-right and binds its plus/minus
	 * buttons to the enlarge PTZ touch actions.
	 */
	private void setupEnlargeControls(View v) {
		RelativeLayout.LayoutParams lparms = new RelativeLayout.LayoutParams(-2, -2);
		ImageView imageView = (ImageView) v.findViewById(R.id.child_plus);
		ImageView imageView2 = (ImageView) v.findViewById(R.id.child_minus);
		// Runs only on first use. For example, with control_view_padding of 10 px in landscape and
		// a bottomLayout2 height of 48 px, the view gets right margin 10 and bottom margin 58.
		if (!((Boolean) v.getTag()).booleanValue()) {
			int d = getResources().getDimensionPixelOffset(R.dimen.control_view_padding);
			int d2;
			if (autoHideDisabled) {
				d2 = d + LivePreviewManager.CELL_MARGIN;
			} else {
				d2 = d + this.bottomLayout2.getHeight();
			}

			// Rules 11 and 12 are ALIGN_PARENT_RIGHT and ALIGN_PARENT_BOTTOM.
			lparms.addRule(11, -1);
			lparms.addRule(12, -1);
			lparms.setMargins(lparms.leftMargin, lparms.topMargin, d, d2);
			((RelativeLayout) this.playWindow.getParent()).addView(v, lparms);
			v.setTag(Boolean.valueOf(true));
			
		}
		// Listeners and backgrounds are rebound on every call, because the same view serves zoom
		// and focus in turn.
		imageView.setOnTouchListener(new PtzTouchListener(4));
		imageView.setBackgroundResource(R.drawable.ptz_enlarge_big);
		imageView2.setOnTouchListener(new PtzTouchListener(5));
		imageView2.setBackgroundResource(R.drawable.ptz_enlarge_narrow);
	}

	/**
	 * Applies the layout chosen by autoHideDisabled. It resizes the play window, toggles the
	 * window flag 1024 (FLAG_FULLSCREEN), and restyles and repositions pageTips for that
	 * orientation.
	 */
	private void switchFullscreenLayout() {
		updatePlayWindowSize(this.autoHideDisabled);
		if (this.autoHideDisabled) {
			getActivity().getWindow().clearFlags(1024);
			showLiveLayout();
			RelativeLayout.LayoutParams lparms = new RelativeLayout.LayoutParams(-2, CommonUtils.dip2px(this.hostActivity, 17.0f));
			// Portrait: pageTips sits below the preview area (rule 3, BELOW) and is centred
			// horizontally (rule 14).
			lparms.addRule(3, R.id.livepreview_relativelayout);
			lparms.addRule(14, -1);
			lparms.setMargins(0, CommonUtils.dip2px(this.hostActivity, 2.0f), 0, 0);
			this.pageTips.setLayoutParams(lparms);
			this.pageTips.setTextBackground(R.drawable.livepreview_body_turn_page_bg);
			this.pageTips.setTextColor(-1);
			this.pageTips.setTextSize(10);
			this.pageTips.bringToFront();
		} else {
			getActivity().getWindow().setFlags(1024, 1024);
			showPlaybackLayout();
			this.pageTips.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams lparms = new RelativeLayout.LayoutParams(-2, CommonUtils.dip2px(this.hostActivity, 17.0f));
			// Landscape: pageTips is pinned to the parent top (rule 10) and centred horizontally.
			lparms.addRule(10, -1);
			lparms.addRule(14, -1);
			lparms.setMargins(0, CommonUtils.dip2px(this.hostActivity, 5.0f), 0, 0);
			this.pageTips.setLayoutParams(lparms);
			this.pageTips.setBackGroud(R.drawable.horizontal_switching_bg);
			this.pageTips.setTextColor(getResources().getColor(R.color.white));
			this.pageTips.setTextSize(12);
			this.pageTips.setPointDrawable(R.drawable.livepreview_body_selected_n, R.drawable.livepreview_body_selected_h);
			this.pageTips.bringToFront();
			this.bottomBar2.setVisibility(View.GONE);
		}
		refreshPageIndicator();
	}

	/**
	 * Same attach-once placement as setupEnlargeControls, but binds the plus/minus buttons to the
	 * focus PTZ touch actions and focus icons.
	 */
	private void setupFocusControls(View v) {
		RelativeLayout.LayoutParams lparms = new RelativeLayout.LayoutParams(-2, -2);
		ImageView imageView = (ImageView) v.findViewById(R.id.child_plus);
		ImageView imageView2 = (ImageView) v.findViewById(R.id.child_minus);
		if (!((Boolean) v.getTag()).booleanValue()) {
			int c = getResources().getDimensionPixelOffset(R.dimen.control_view_padding);
			int d;
			if (autoHideDisabled) {
				d = c + LivePreviewManager.CELL_MARGIN;
			} else {
				d = c + this.bottomLayout2.getHeight();
			}

			lparms.addRule(11, -1);
			lparms.addRule(12, -1);
			lparms.setMargins(lparms.leftMargin, lparms.topMargin, c, d);
			((RelativeLayout) this.playWindow.getParent()).addView(v, lparms);
			v.setTag(Boolean.valueOf(true));
		}

		imageView.setOnTouchListener(new PtzTouchListener(6));
		imageView.setBackgroundResource(R.drawable.ptz_focus_big);
		imageView2.setOnTouchListener(new PtzTouchListener(7));
		imageView2.setBackgroundResource(R.drawable.ptz_focus_narrow);
	}

	/**
	 * Swaps to the landscape controls and starts the toolbar timer, so the controls can auto-hide.
	 */
	private void showPlaybackLayout() {
		this.topBarLayout.setVisibility(View.GONE);
		this.bottomBarLayout.setVisibility(View.GONE);
		this.portraitMenuLayout.setVisibility(View.GONE);
		this.landscapeLayout.setVisibility(View.VISIBLE);
		this.controlLayout.bringToFront();
		this.controlLayout.setVisibility(View.VISIBLE);
		updatePageCellIcon();
		if (this.deletePopup.isShowing()) {
			// Re-anchors an open delete popup to the play window, shifted left by the window's
			// width.
			this.deletePopup.update(this.playWindow, 0, -this.playWindow.getWidth(), -1, -2);
		}
		startToolbarTimer();
	}

	private void toggleStreamMenu(View v) {
		// Visibility 0 is VISIBLE: a tap while the side panel is showing closes all modes and
		// restores the bottom bar.
		if (this.menuSidePanel.getVisibility() == 0) {
			stopAllModes(true);
			bottomBar.setVisibility(View.VISIBLE);
		} else {
			stopAllModes(true);
			this.brushIcon = (ImageView) v;
			v.setSelected(true);
			this.menuSidePanel.setVisibility(View.VISIBLE);
			this.menuSidePanel.startAnimation(this.showAnimation);
		}
	}

	/**
	 * Restores the portrait layout, closes menus and stops the toolbar timer. The top bar shows
	 * only for a single-channel view outside alarm-box mode.
	 */
	private void showLiveLayout() {
		if (!this.isMultiChannel && !this.alarmBoxMode) {
			this.topBarLayout.setVisibility(View.VISIBLE);
		} else {
			this.topBarLayout.setVisibility(View.GONE);
		}
		this.bottomBarLayout.setVisibility(View.VISIBLE);
		this.portraitMenuLayout.setVisibility(View.VISIBLE);
		this.landscapeLayout.setVisibility(View.GONE);
		this.controlLayout.setVisibility(View.GONE);
		if (this.deletePopup.isShowing()) {
			this.deletePopup.update(this.topBarLayout, 0, 0, -1, -2);
		}
		hideAllMenus();
		showHomeMenu();
		stopToolbarTimer();
		// If playback is active, the menu buttons are re-enabled for the selected window.
		if (this.previewManager.isPlaybackActive()) {
			setMenuButtonsEnabled(this.previewManager.isPlaybackActive(), this.playWindow.getSelectedWindowIndex());
		}
	}

	/**
	 * With hasDevice set, talkback goes through sendDeviceSerial. Otherwise, if the selected
	 * window is playing, its audio stops and a talk request is built from the selected device,
	 * window index and channel number.
	 */
	private void startTalkback(View v) {
		int w = this.playWindow.getSelectedWindowIndex();
		if (this.hasDevice) {
			showMessage(R.string.common_msg_wait, false);
			sendDeviceSerial(true);
		} else if (this.previewManager.isSelectedPlaying()) {
			showMessage(R.string.common_msg_wait, false);
			this.previewManager.stopAudio();
			DeviceInfo deviceInfo = this.previewManager.getSelectedDevice();
			ChannelInfo chnInfo = this.previewManager.getSelectedChannel();
			if (deviceInfo != null && chnInfo != null) {
				TalkParam talkParam = new TalkParam();
				talkParam.windowIndex = w;
				talkParam.device = deviceInfo;
				talkParam.enable = true;
				// The channel id is the channel number as a string, for example channel 3 becomes
				// "3".
				talkParam.channelId = String.valueOf(chnInfo.getNum());
				TalkManager.getInstance().startTalk(talkParam);
			}
		}
	}

	/**
	 * Maps the page's cell count to the landscape layout icon. Counts other than 1, 4, 9 and 16
	 * leave the icon unchanged.
	 */
	private void updatePageCellIcon() {
		switch (this.playWindow.getPageCellNumber()) {
		case 1:
			this.pageCellIcon.setImageResource(R.drawable.horizontal_liveperview_4window_s);
			break;
		case 4:
			this.pageCellIcon.setImageResource(R.drawable.horizontal_liveperview_4window_s);
			break;
		case 9:
			this.pageCellIcon.setImageResource(R.drawable.horizontal_liveperview_9window_s);
			break;
		case 16:
			this.pageCellIcon.setImageResource(R.drawable.horizontal_liveperview_16window_s);
			break;
		}
	}

	/**
	 * Acts only when isSelectedValid() is false. A repeat tap on the same icon closes the menus;
	 * otherwise, for a playing window, it shows the audio/stream panel and highlights the button
	 * that matches the camera's stream type.
	 */
	private void selectStreamType(View v) {
		if (!this.previewManager.isSelectedValid()) {
			if (this.brushIcon == v) {
				hideAllMenus();
				showHomeMenu();
			} else if (this.previewManager.isSelectedPlaying()) {
				stopAllModes(true);
				this.brushIcon = (ImageView) v;
				v.setSelected(true);
				int w = this.playWindow.getSelectedWindowIndex();
				DirectBaseCamera dcamera = (DirectBaseCamera) this.playWindow.getCamera(w);
				this.audioButton.setVisibility(View.VISIBLE);
				this.audioButton.startAnimation(this.showAnimation);
				// Stream type 2 selects hdStreamBtn; any other value selects rightToolbar.
				if (dcamera.getStreamType() == 2) {
					this.rightToolbar.setSelected(false);
					this.hdStreamBtn.setSelected(true);
				} else {
					this.hdStreamBtn.setSelected(false);
					this.rightToolbar.setSelected(true);
				}
			}
		}
	}

	/**
	 * Landscape only: shows or hides the control layout with animation.
	 */
	private void togglePtzPanel() {
		if (!this.autoHideDisabled) {
			if (this.controlLayout.getVisibility() == 0) {
				this.controlLayout.setVisibility(View.GONE);
				this.controlLayout.startAnimation(this.hideAnimation);
				hideWindowMenu();
				stopToolbarTimer();
			} else {
				this.controlLayout.setVisibility(View.VISIBLE);
				this.controlLayout.startAnimation(this.showAnimation);
				// The hide timer restarts only while the cloud menu is gone, so an open cloud menu
				// keeps the controls on screen.
				if (this.cloudMenuLayout.getVisibility() == View.GONE) {
					startToolbarTimer();
				}
				// In focus mode the focus controls are re-attached or re-bound each time the panel
				// reappears.
				if (this.isFocusMode) {
					setupFocusControls(this.flashlightAnchor);
				}
			}
		}
	}

	/**
	 * Toggles fisheye on the selected window. If the icon is already selected, fisheye stops;
	 * otherwise other modes stop and fisheye is enabled, with the window maximized unless the page
	 * has one cell.
	 */
	private void enableFishEyeMode(View v) {
		if (!this.previewManager.isSelectedValid()) {
			int w = this.playWindow.getSelectedWindowIndex();
			if (v.isSelected()) {
				hideAllMenus();
				showHomeMenu();
				stopFishEye(true);
			} else if (this.playWindow.isStreamPlayed(w)) {
				stopAllModes(false);
				showHomeMenu();
				// State changes only if enableFishEye succeeds; on failure, menus stay reset and
				// no icon is selected.
				if (this.playWindow.enableFishEye(w)) {
					this.playWindow.setIdentity(w);
					this.playWindow.stopToolbarBtnFlash(w, 0, IWindowComponent.FlashMode.Normal);
					this.playWindow.disableEZoom(w);
					this.isFishEyeActive = true;
					if (this.playWindow.getPageCellNumber() == 1) {
						this.isPaused = true;
					} else {
						this.isPaused = false;
						this.isMaximized = true;
						this.playWindow.maximizeWindow(w);
					}
					v.setSelected(true);
					this.brushIcon = (ImageView) v;
					// The guide panel shows while the preference is absent or true, because the
					// default is true.
					if (!this.guidePrefs.getBoolean("first_ptz_guesture1", true)) {
						this.loadingPanel.setVisibility(View.GONE);
					} else {
						this.loadingPanel.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Closes every popup this fragment may have open, plus the alarm-out controller if one was
	 * created.
	 */
	private void dismissPopups() {
		dismissPopup(this.popupWindow);
		dismissPopup(this.cruisePopup);
		dismissPopup(this.deletePopup);
		dismissPopup(this.ptzPopup);
		if (this.alarmOutController != null) {
			this.alarmOutController.dismiss();
		}
	}

	/**
	 * Starts PTZ on the selected playing window after a capability query. The query runs on a new
	 * thread, and its result is handled on the UI thread through messageHandler.
	 */
	private void enablePtzMode(final View menuView) {
		if (!this.previewManager.isSelectedValid()) {
			final int windowIndex = this.playWindow.getSelectedWindowIndex();
			// A second tap on the active PTZ icon turns every mode off instead.
			if (this.brushIcon == menuView) {
				stopAllModes(true);
				showHomeMenu();
			} else if (this.playWindow.isStreamPlayed(windowIndex)) {
				showLoading(getActivity().getResources().getString(R.string.common_msg_get_cfg), false);
				new Thread(new Runnable() {
					@Override
					public void run() {
						final int ptzResult = previewManager.getPtzCapability();
						LivePreviewFragment.this.messageHandler.post(new Runnable() {
							@Override
							public void run() {
								LivePreviewFragment.this.hideLoading();
								// Result 5 shows the SDK's last error text, and result 4 the
								// no-permission message. Any other result turns PTZ on.
								if (ptzResult == 5) {
									LivePreviewFragment.this.showMessage(ErrorUtil.getErrorMessage(INetSDK.GetLastError(),
											LivePreviewFragment.this.getActivity()));
								} else if (ptzResult == 4) {
									LivePreviewFragment.this.showMessage(R.string.common_msg_no_permission);
								} else {
									LivePreviewFragment.this.hideAllMenus();
									// Fisheye is stopped first, then the window is reset and
									// e-zoom disabled, so PTZ gestures reach the PTZ handler.
									LivePreviewFragment.this.stopFishEye(false);
									LivePreviewFragment.this.playWindow.setIdentity(windowIndex);
									LivePreviewFragment.this.playWindow.stopToolbarBtnFlash(windowIndex, 0, IWindowComponent.FlashMode.Normal);
									LivePreviewFragment.this.playWindow.disableEZoom(windowIndex);
									LivePreviewFragment.this.playWindow.enablePTZ(windowIndex);

									isPtzActive = true;
									if (playWindow.getPageCellNumber() == 1) {
										isPaused = true;
									} else {
										isPaused = false;
										isMaximized = true;
										playWindow.maximizeWindow(windowIndex);
									}
									menuView.setSelected(true);
									brushIcon = (ImageView) menuView;
									secondCloudMenu.setVisibility(View.VISIBLE);
									secondCloudMenu.startAnimation(showAnimation);
									if (!isMultiChannel && alarmBoxMode) {

									}
								}
							}
						});
					}

				}).start();
			}
		}
	}

	/**
	 * The page index is zero-based, so it is shifted by one for display. For example, index 2 of 4
	 * pages shows page 3 of 4, and a single page hides the indicator.
	 */
	private void refreshPageIndicator() {
		int i1 = this.playWindow.getCurrentPage() + 1;
		int pageCount = this.playWindow.getPageCount();
		this.pageTips.setPage(pageCount, i1, this.autoHideDisabled);
		if (pageCount == 1) {
			this.pageTips.setVisibility(View.GONE);
		} else {
			this.pageTips.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Logs in for auto-tracking on a background thread. It runs only if the selected window is
	 * playing a camera, alarm output is off and isSelectedValid() is false.
	 */
	private void loginCameraAsync(View v) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (previewManager.isSelectedPlaying() && playWindow.getCamera(playWindow.getSelectedWindowIndex()) != null
						&& !alarmOutOn && !previewManager.isSelectedValid()) {
					DirectBaseCamera camera = (DirectBaseCamera) playWindow.getCamera(playWindow.getSelectedWindowIndex());
					if (camera != null) {
						// Integer.valueOf throws NumberFormatException if deviceID is not a
						// decimal number.
						int deviceID = Integer.valueOf(camera.loginParam.deviceID);
						DeviceInfo deviceInfo = DeviceManager.getInstance().getDeviceById(deviceID);
						// Proceeds only when buildCamera returns a non-null result. The UI reset
						// is posted to the UI thread, while the blocking login continues on this
						// thread.
						if (previewManager.buildCamera(camera) != null) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									stopAllModes(true);
									showHomeMenu();
									showMessage(R.string.common_msg_wait, false);
								}
							});
							autoTrackPending = true;
							LoginHandle autoTrackHandle = loginCamera(deviceInfo);
							Activity activity = getActivity();
							// Handle 0 means the login produced no session, so only the loading
							// view is cleared. The activity check guards against a detached
							// fragment.
							if (autoTrackHandle.handle == 0) {
								if (activity != null) activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										hideLoading();
									}
								});
							} else {
								checkAutoTrackResult(autoTrackHandle, camera.channel);
							}
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Resets every window and the mode state after the play window is reset, then re-applies the
	 * current split mode and refreshes the page indicator.
	 */
	@Override
	public void onReset() {
		// Covers 16 window slots, matching the largest split mode (SixTeen).
		for (int i = 0; i < 16; i++) {
			this.previewManager.setWindowStatus(i, 2);
		}
		setStartSelectedState(false);
		sendDeviceSerial(true);
		clearSelectedMenu();
		stopPtz(true);
		stopFishEye(true);
		this.talkIcon.setImageResource(R.drawable.menu_first_talkoff);
		this.talkButton.setSelected(false);
		this.audioSwitchButton.setImageResource(R.drawable.livepreview_softkey_memoryopen_n);
		this.previewManager.updateMode(this.previewManager.getCurrentMode(), false);
		refreshPageIndicator();
	}

	@Override
	public void onResult(int i) {
		hideLoading();
		// Only that one result code produces an error message; every other code just clears the
		// loading view.
		if (i != 0 && i == -2147483623) {
			showMessage(ErrorUtil.getErrorMessage(i, this.hostActivity));
		}

	}

	@Override
	public void onPageChanged(int rs, int downOrUP, int logicChannel) {
		// Flags the page change in the manager before redrawing the page indicator.
		this.previewManager.setPageChanged(true);
		refreshPageIndicator();
	}

	@Override
	public void onWindowChanged(int reserved, int w, int i, int rs) {
		// Refreshes the window states for the newly selected window index before updating the page
		// indicator.
		refreshWindowStates(reserved, w);
		refreshPageIndicator();
	}

}
