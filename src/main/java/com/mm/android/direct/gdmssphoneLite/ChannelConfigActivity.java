/*
 * Lets the user view and change the video encoding of each channel on a stored network video
 * device, then writes the changes back to the device. onCreate starts a worker thread that runs
 * initData, which logs in, builds the channel name list and calls getEncodeInfoByChannel(0); that
 * method reads the channel title and encode config, keeps a device snapshot (mEncodes) and a
 * working copy (mTmpEncodes), and posts insertView to the UI thread to fill the widgets. Each
 * spinner change edits mTmpEncodes, asks AV_GetEncodeCapabilities for the options allowed by the
 * new settings, and calls insertView again. Saving validates the input, copies the widget values
 * into mTmpEncodes and sends the title and the "Encode" config from another worker thread.
 * Disconnect notices share mState and mDisconnect under the mStateFlg lock, so a dialog raised
 * while paused waits until onResume.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.company.NetSDK.AV_CFG_ChannelName;
import com.company.NetSDK.CFG_AUDIO_ENCODE_FORMAT;
import com.company.NetSDK.CFG_COLOR_INFO;
import com.company.NetSDK.CFG_COVER_INFO;
import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.CFG_OSD_INFO;
import com.company.NetSDK.CFG_RECT;
import com.company.NetSDK.CFG_RGBA;
import com.company.NetSDK.CFG_VIDEOENC_OPT;
import com.company.NetSDK.CFG_VIDEO_COVER;
import com.company.NetSDK.CFG_VIDEO_FORMAT;
import com.company.NetSDK.FinalVar;
import com.mm.android.avnetsdk.param.AV_IN_Login;
import com.mm.android.avnetsdk.param.AV_OUT_Login;
import com.mm.android.avnetsdk.utilty.ResolutionTransform;
import com.mm.android.avnewnetsdk.AVNewNetSDK;
import com.mm.android.avnewnetsdk.activity.MyActivity;
import com.mm.android.avnewnetsdk.entity.encodeconfig.EncodeCapOption;
import com.mm.android.avnewnetsdk.entity.encodeconfig.EncodeCapabilities;
import com.mm.android.avnewnetsdk.entity.encodeconfig.VideoStandar;
import com.mm.android.avnewnetsdk.param.AV_IN_GetChannelConfig;
import com.mm.android.avnewnetsdk.param.AV_IN_GetNewDevConfig;
import com.mm.android.avnewnetsdk.param.AV_IN_SetNewDevConfig;
import com.mm.android.avnewnetsdk.param.AV_OUT_GetChannelConfig;
import com.mm.android.avnewnetsdk.param.AV_OUT_GetNewDevConfig;
import com.mm.android.avnewnetsdk.param.AV_OUT_SetNewDevConfig;
import com.mm.android.direct.db.Channel;
import com.mm.android.direct.db.ChannelManager;
import com.mm.android.direct.db.Device;
import com.mm.android.direct.db.DeviceManager;
import com.mm.android.net.EncodeManger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ChannelConfigActivity extends MyActivity {
	private EditText mNameText;
	private TextView mVideoMainView;
	private TextView mVideSubView;
	private Spinner mSpinnerEncodeMode;
	private Spinner mSpinnerResolution;
	private Spinner mSpinnerFrameRate;
	private EditText mBitRateText;
	private Spinner mSpinnerBitRateType;
	private Spinner mSpinnerChannel;
	private ArrayAdapter<?> mResolutionAdapter;
	private ArrayAdapter<?> mFrameRateAdapter;
	private ArrayAdapter<?> mEncodeModeAdapter;
	private ArrayAdapter<?> mChannelAdapter;
	/**
	 * Backing lists for the spinner adapters; they are changed in place and then
	 * notifyDataSetChanged is called, so the adapters must keep these same list objects.
	 */
	private ArrayList<String> mChannelList = new ArrayList<String>();
	private ArrayList<String> mResolutionList = new ArrayList<String>();
	private ArrayList<Integer> mFrameList = new ArrayList<Integer>();
	private ArrayList<String> mEncodeList = new ArrayList<String>();
	private TableRow mTableRow;
	private ImageView mVideo;
	private ImageView mAudio;
	/**
	 * True edits the sub stream (stuExtraStream[0] and extraFormat[0]); false edits the main
	 * stream (stuMainStream[0] and mainFormat[0]).
	 */
	private boolean mIsVideSub = true;
	private ProgressDialog mProgressDialog;
	/**
	 * Set while a save is running so a second tap on save is ignored; dismissDialog clears it.
	 */
	private boolean mIsDialogShow = false;
	/**
	 * True while the shown stream uses MJPEG; the bit rate type row then ignores taps because
	 * insertView fixes that spinner at position 0.
	 */
	private boolean mIsMjpg = false;
	/**
	 * Zero means not logged in; onDestroy logs out only when it is non-zero, and onDiscont sets it
	 * to 0 when the link drops while paused.
	 */
	private long mLoginHandle;
	private Activity mActivity;
	/**
	 * Created when the activity is constructed on the main thread, so worker threads post UI work
	 * through it.
	 */
	private Handler mHandler = new Handler();
	private int mCurPosition = 0;
	private int mCurChannel = 0;
	/**
	 * Video standard passed to every capability and resolution lookup; each
	 * AV_GetEncodeCapabilities call may rewrite it through the VideoStandar holder.
	 */
	private int mVideoStandard = 0;
	/**
	 * Bit rate bounds from the current capability option; checkForInput and the bit rate clamp in
	 * insertView use them.
	 */
	private int mMinBitRate = 0;
	private int mMaxBitRate = 0;
	private Spinner mSpinnerImgQuality;
	private View mImgQualityRow;
	/**
	 * Set when a disconnect arrives while paused, so onResume can show the dialog later; mStateFlg
	 * is the lock that guards it and mState.
	 */
	private boolean mDisconnect = false;
	private byte[] mStateFlg = new byte[1];
	private ActivityState mState;
	private Broadcast mBroadcast;
	private String[] mChannelNames;
	/**
	 * Last config known to match the device; mTmpEncodes is a deep copy that the UI edits and that
	 * is sent on save.
	 */
	private CFG_ENCODE_INFO mEncodes;
	/**
	 * mEncodeCaps holds the options computed from the device snapshot; mTmpEncodeCaps is
	 * recomputed after each edit; mDSPCaps is the raw capability object from the device, passed
	 * back into each computation.
	 */
	private EncodeCapabilities mEncodeCaps;
	private Object mDSPCaps;
	private EncodeCapabilities mTmpEncodeCaps;
	private CFG_ENCODE_INFO mTmpEncodes;
	private Device mLocalDevice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		UIUtility.checkInit(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_config);
		mActivity = this;
		// The "id" extra selects the stored device; -1 is used when it is missing.
		getLocalDevice(getIntent().getIntExtra("id", -1));
		getViewElement();
		// Listens for the app-wide "disconnect" action; Broadcast unregisters itself after the
		// first one.
		IntentFilter pIntentFilter = new IntentFilter();
		pIntentFilter.addAction("disconnect");
		mBroadcast = new Broadcast();
		registerReceiver(mBroadcast, pIntentFilter);
		// This dialog stays up until getEncodeInfoByChannel or the confirm button of showMyDialog
		// calls dismissDialog.
		mProgressDialog = ProgressDialog.show(ChannelConfigActivity.this,
				getString(R.string.common_msg_wait),
				getString(R.string.common_msg_get_cfg));
		mProgressDialog.setCancelable(false);
		// Login and config reads are blocking network calls, so they run off the UI thread.
		new Thread() {
			@Override
			public void run() {
				initData();
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		// Logs out only a live session; a handle already zeroed by onDiscont is skipped.
		if (0 != mLoginHandle) {
			AVNewNetSDK.AV_Logout(mLoginHandle);
		}
		dismissDialog();
		unRegister();
		super.onDestroy();
	}

	@Override
	protected void onDiscont(long pHandle, String pIp, int pPort) {
		super.onDiscont(pHandle, pIp, pPort);
		// Reads mState and writes mDisconnect under the same lock as onPause, onResume and the
		// receiver, so a disconnect is reported once.
		synchronized (mStateFlg) {
			if (mDisconnect) {
				return;
			}
			// While paused no dialog can be shown, so the handle is dropped and mDisconnect makes
			// onResume show the dialog.
			if (mState == ActivityState.Pause) {
				mLoginHandle = 0;
				mDisconnect = true;
			} else {
				showMyDialog(R.string.dev_state_disconnected);
			}
		}
	}

	/**
	 * 处理返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back is consumed so exit can set the result and play the slide-back animation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onPause() {
		synchronized (mStateFlg) {
			mState = ActivityState.Pause;
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		synchronized (mStateFlg) {
			mState = ActivityState.Resume;
			// Shows the disconnect dialog that was held back while the screen was paused.
			if (mDisconnect) {
				showMyDialog(R.string.dev_state_disconnected);
			}
		}
		super.onResume();
	}

	private void getLocalDevice(int pId) {
		mLocalDevice = DeviceManager.instance().getDeviceByID(pId);
	}

	/**
	 * 获取控件
	 */
	private void getViewElement() {
		// Placeholder entries (one channel title, "CIF", rates 1 to 25) give the spinners content
		// before the device data arrives; insertView replaces them.
		mChannelList.add(0, getString(R.string.remote_chn_num) + " 01");
		mResolutionList.add(0, "CIF");
		mFrameList.clear();
		for (int i = 0; i < 25; i++) {
			mFrameList.add(i + 1);
		}
		mImgQualityRow = findViewById(R.id.channel_img_quality_row);
		ImageView pImg_ResBtn = (ImageView) findViewById(R.id.title_left_image);
		pImg_ResBtn.setBackgroundResource(R.drawable.title_btn_back);
		pImg_ResBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pView) {
				exit();
			}
		});
		TextView vTitle = (TextView) findViewById(R.id.title_center);
		if (mLocalDevice != null) {
			vTitle.setText(mLocalDevice.getDeviceName());
		}

		ImageView mDeviceConfig = (ImageView) findViewById(R.id.title_right_image);
		mDeviceConfig.setBackgroundResource(R.drawable.title_save_btn);
		mDeviceConfig.setVisibility(View.VISIBLE);
		mDeviceConfig.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pView) {
				// checkForInput returns -1 after setting an error on the bad field; any other
				// value is the bit rate, which saveConfig parses again from the text.
				if (checkForInput() == -1) {
					return;
				}
				if (mIsDialogShow) {
					return;
				}
				mIsDialogShow = true;
				// saveConfig runs on the UI thread before the worker starts, so mTmpEncodes
				// already holds the widget values when it is sent.
				saveConfig();
				mProgressDialog = ProgressDialog.show(
						ChannelConfigActivity.this,
						mActivity.getString(R.string.common_msg_wait),
						mActivity.getString(R.string.common_msg_save_cfg));
				mProgressDialog.setCancelable(false);
				new Thread() {
					@Override
					public void run() {
						boolean seuResult1 = false;
						AV_IN_SetNewDevConfig pCfgIn_SetChannelName = new AV_IN_SetNewDevConfig();
						pCfgIn_SetChannelName.nChannelID = mCurChannel;
						pCfgIn_SetChannelName.nCommand = FinalVar.CFG_CMD_CHANNELTITLE;
						AV_CFG_ChannelName info = new AV_CFG_ChannelName();
						byte[] szName;
						try {
							// The name is sent as UTF-8 in a zero-filled 64-byte buffer;
							// checkForInput has already limited the trimmed name to 64 bytes, so
							// the copy fits.
							szName = mNameText.getText().toString().trim()
									.getBytes("utf-8");
							byte[] szNameInput = new byte[64];
							System.arraycopy(szName, 0, szNameInput, 0,
									szName.length);
							info.szName = szNameInput;
						} catch (UnsupportedEncodingException pE) {
							pE.printStackTrace();
						}
						pCfgIn_SetChannelName.nCommandObject = info;
						AV_OUT_SetNewDevConfig pCfgOut_SetChannelName = new AV_OUT_SetNewDevConfig();
						// Both calls are made even if the first fails; the save counts as done
						// only when both succeed.
						seuResult1 = AVNewNetSDK.AV_SetNewDevConfig(
								mLoginHandle, pCfgIn_SetChannelName,
								pCfgOut_SetChannelName);
						boolean setResult2 = false;
						AV_IN_SetNewDevConfig pCfgIn_SetEncode = new AV_IN_SetNewDevConfig();
						pCfgIn_SetEncode.nChannelID = mCurChannel;
						pCfgIn_SetEncode.nCommand = "Encode";
						pCfgIn_SetEncode.nCommandObject = mTmpEncodes;
						AV_OUT_SetNewDevConfig pCfgOut_SetEncode = new AV_OUT_SetNewDevConfig();
						setResult2 = AVNewNetSDK.AV_SetNewDevConfig(
								mLoginHandle, pCfgIn_SetEncode,
								pCfgOut_SetEncode);
						final boolean config = seuResult1 && setResult2;
						dismissDialog();
						if (config) {
							// After a full save the device now matches the working copy, so the
							// snapshot is replaced by a fresh deep copy of it.
							mEncodes = copyEncode(mTmpEncodes);
						}
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// The result dialog is skipped if the user left the screen while
								// the save was running.
								if (isFinishing()) {
									return;
								}
								if (config) {
									new AlertDialog.Builder(mActivity)
											.setTitle(R.string.common_msg_title)
											.setMessage(
													R.string.common_msg_save_cfg_success)
											.setCancelable(false)
											.setPositiveButton(
													R.string.common_confirm,
													null).show();
								} else {
									new AlertDialog.Builder(mActivity)
											.setTitle(R.string.common_msg_title)
											.setMessage(
													R.string.common_msg_save_cfg_failed)
											.setCancelable(false)
											.setPositiveButton(
													R.string.common_confirm,
													null).show();
								}
							}
						});
					}
				}.start();
			}
		});
		mNameText = (EditText) findViewById(R.id.channel_config_name);
		mNameText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence pS, int pStart,
					int pBefore, int pCount) {
			}

			public void beforeTextChanged(CharSequence pS, int pStart,
					int pCount, int pAfter) {
			}

			// Keeps the per-channel name cache in step with typing, so insertView puts back the
			// edited name when it redraws the same channel.
			public void afterTextChanged(Editable pS) {
				mChannelNames[mCurChannel] = pS.toString();
			}
		});
		mVideSubView = (TextView) findViewById(R.id.video_sub);
		mVideSubView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pView) {
				changeSubAndMain(true);
			}
		});
		mVideoMainView = (TextView) findViewById(R.id.video_main);
		mVideoMainView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pView) {
				changeSubAndMain(false);
			}
		});
		mVideSubView.setSelected(true);
		mVideoMainView.setSelected(false);
		mSpinnerEncodeMode = (Spinner) findViewById(R.id.spinner_encode_type);
		mEncodeModeAdapter = new ArrayAdapter<String>(mActivity,
				R.layout.spinner_item, mEncodeList);
		mEncodeModeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerEncodeMode.setAdapter(mEncodeModeAdapter);
		mSpinnerEncodeMode
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> pArg0,
							View pArg1, int pArg2, long pArg3) {
						mBitRateText.setError(null);
						// Each spinner listener uses its tag to tell user picks from others: null
						// means the first callback after the adapter is attached, true means a
						// setSelection made by insertView; both are ignored and the tag is reset
						// to false, so only a false tag leads to an edit.
						if (mSpinnerEncodeMode.getTag() == null) {
							mSpinnerEncodeMode.setTag(false);
							return;
						} else if ((Boolean) mSpinnerEncodeMode.getTag()) {
							mSpinnerEncodeMode.setTag(false);
							return;
						}
						// The choices list the compression types first and then H.264 profile
						// entries added by insertView, so a position is looked up in the type list
						// when it falls inside it and otherwise the display string is used.
						// Example: types [H.264, MJPG] and profiles [Baseline, Main, High] give
						// [H.264, MJPEG, H.264B, H.264H]; position 2 yields "H.264B", position 1
						// yields "MJPG".
						EncodeCapOption pCompressOption = null;
						if (mIsVideSub) {
							pCompressOption = mTmpEncodeCaps.extraFormat[0];
						} else {
							pCompressOption = mTmpEncodeCaps.mainFormat[0];
						}
						List<String> compressList = pCompressOption.VideoCompressionTypes;
						String compressionType = pArg2 < compressList.size()
								? compressList.get(pArg2) : mEncodeList.get(pArg2);
						channgeEncodeMode(mCurPosition, compressionType);
					}

					public void onNothingSelected(AdapterView<?> pArg0) {
					}
				});
		findViewById(R.id.spinner_encode_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View pView) {
						mSpinnerEncodeMode.performClick();
					}
				});
		mVideo = (ImageView) findViewById(R.id.video_enable_btn);
		mAudio = (ImageView) findViewById(R.id.audio_enable_btn);
		mVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pView) {
				// Ignored until a config has been loaded; clesrView sets mTmpEncodes back to null
				// after a failed read.
				if (mTmpEncodes == null) {
					return;
				}
				mVideo.setSelected(!mVideo.isSelected());
				boolean selected = mVideo.isSelected();
				// With video off, audio is forced off and its row disabled; with video on, the
				// audio icon shows the stream's stored audio flag again.
				if (!selected) {
					mAudio.setSelected(false);
					mAudio.setEnabled(false);
					findViewById(R.id.audio_enable_row).setEnabled(false);
					if (mIsVideSub) {
						mTmpEncodes.stuExtraStream[0].bAudioEnable = false;
					} else {
						mTmpEncodes.stuMainStream[0].bAudioEnable = false;
					}
				} else {
					mAudio.setEnabled(true);
					findViewById(R.id.audio_enable_row).setEnabled(true);
					boolean audioEnable = false;
					if (mIsVideSub) {
						audioEnable = mTmpEncodes.stuExtraStream[0].bAudioEnable;
					} else {
						audioEnable = mTmpEncodes.stuMainStream[0].bAudioEnable;
					}
					mAudio.setSelected(audioEnable);
				}
				// The video flag goes straight into the working copy of the stream being edited.
				if (mIsVideSub) {
					mTmpEncodes.stuExtraStream[0].bVideoEnable = selected;
				} else {
					mTmpEncodes.stuMainStream[0].bVideoEnable = selected;
				}
			}
		});
		mAudio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pView) {
				if (mTmpEncodes == null) {
					return;
				}
				// The toggled state is stored in the working copy right away; saveConfig later
				// writes the same value from the icon.
				mAudio.setSelected(!mAudio.isSelected());
				if (mIsVideSub) {
					mTmpEncodes.stuExtraStream[0].bAudioEnable = mAudio
							.isSelected();
				} else {
					mTmpEncodes.stuMainStream[0].bAudioEnable = mAudio
							.isSelected();
				}
			}
		});
		findViewById(R.id.video_enable_row).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View pView) {
						mVideo.performClick();
					}
				});
		findViewById(R.id.audio_enable_row).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View pView) {
						mAudio.performClick();
					}
				});
		mSpinnerChannel = (Spinner) findViewById(R.id.spinner_channel);
		mChannelAdapter = new ArrayAdapter<String>(mActivity,
				R.layout.spinner_item, mChannelList);
		mChannelAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerChannel.setAdapter(mChannelAdapter);
		mSpinnerChannel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> pArg0, View pArg1,
					final int pArg2, long pArg3) {
				// See the tag rule on the encode mode spinner; user picks of a channel go past it.
				if (mSpinnerChannel.getTag() == null) {
					mSpinnerChannel.setTag(false);
					return;
				} else if ((Boolean) mSpinnerChannel.getTag()) {
					mSpinnerChannel.setTag(false);
					return;
				}
				// Both indexes follow the chosen channel; the read runs on a worker thread behind
				// a non-cancelable progress dialog.
				mCurChannel = pArg2;
				mCurPosition = pArg2;
				mProgressDialog = ProgressDialog.show(ChannelConfigActivity.this,
						ChannelConfigActivity.this.getString(R.string.common_msg_wait),
						ChannelConfigActivity.this.getString(R.string.common_msg_get_cfg));
				mProgressDialog.setCancelable(false);
				new Thread() {
					@Override
					public void run() {
						getEncodeInfoByChannel(pArg2);
					}
				}.start();
			}

			public void onNothingSelected(AdapterView<?> pArg0) {
			}
		});
		mTableRow = (TableRow) findViewById(R.id.channel_config_num);
		mTableRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pView) {
				mSpinnerChannel.performClick();
			}
		});
		mSpinnerResolution = (Spinner) findViewById(R.id.spinner_resolution);
		mResolutionAdapter = new ArrayAdapter<String>(mActivity,
				R.layout.spinner_item, mResolutionList);
		mResolutionAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerResolution.setAdapter(mResolutionAdapter);
		mSpinnerResolution
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> pArg0,
							View pArg1, int pArg2, long pArg3) {
						if (mSpinnerResolution.getTag() == null) {
							mSpinnerResolution.setTag(false);
							return;
						} else if ((Boolean) mSpinnerResolution.getTag()) {
							mSpinnerResolution.setTag(false);
							return;
						}
						// mCurPosition is the channel shown, passed on so insertView redraws that
						// channel.
						channgeResolution(mCurPosition, pArg2);
					}

					public void onNothingSelected(AdapterView<?> pArg0) {
					}
				});
		findViewById(R.id.spinner_resolution_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View pView) {
						mSpinnerResolution.performClick();
					}
				});
		mSpinnerFrameRate = (Spinner) findViewById(R.id.spinner_frame_rate);
		mFrameRateAdapter = new ArrayAdapter<Integer>(mActivity,
				R.layout.spinner_item, mFrameList);
		mFrameRateAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerFrameRate.setAdapter(mFrameRateAdapter);
		mSpinnerFrameRate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> pArg0, View pArg1,
					int pArg2, long pArg3) {
				// Any change of frame rate clears the bit rate error, since the allowed range can
				// change with the recomputed capabilities.
				mBitRateText.setError(null);
				if (mSpinnerFrameRate.getTag() == null) {
					mSpinnerFrameRate.setTag(false);
					return;
				} else {
					mBitRateText.setError(null);
					if ((Boolean) mSpinnerFrameRate.getTag()) {
						mSpinnerFrameRate.setTag(false);
						return;
					}
				}
				// Passes the list position; channgeFrame turns it into a frame rate.
				channgeFrame(mCurPosition, pArg2);
			}

			public void onNothingSelected(AdapterView<?> pArg0) {
			}
		});
		findViewById(R.id.spinner_frame_rate_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View pView) {
						mSpinnerFrameRate.performClick();
					}
				});
		mBitRateText = (EditText) findViewById(R.id.channel_bit_rate);
		mSpinnerBitRateType = (Spinner) findViewById(R.id.spinner_bit_rate_type);
		ArrayAdapter<CharSequence> pBitRateAdapter = ArrayAdapter
				.createFromResource(mActivity,
						R.array.remote_chn_bit_rate_type, R.layout.spinner_item);
		pBitRateAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerBitRateType.setAdapter(pBitRateAdapter);
		mSpinnerBitRateType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> pArg0, View pArg1,
					int pArg2, long pArg3) {
				// Position 0 hides the image quality row; any other position shows it.
				if (pArg2 == 0) {
					mImgQualityRow.setVisibility(View.GONE);
				} else {
					mImgQualityRow.setVisibility(View.VISIBLE);
				}
			}

			public void onNothingSelected(AdapterView<?> pArg0) {
			}
		});
		findViewById(R.id.spinner_bit_rate_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View pView) {
						// MJPEG streams keep the bit rate type fixed, so the picker is not opened.
						if (mIsMjpg) {
							return;
						}
						mSpinnerBitRateType.performClick();
					}
				});
		mSpinnerImgQuality = (Spinner) findViewById(R.id.spinner_ime_quality);

		ArrayAdapter<CharSequence> pImgQualityAdapter = ArrayAdapter
				.createFromResource(mActivity, R.array.remote_img_quality,
						R.layout.spinner_item);
		pImgQualityAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerImgQuality.setAdapter(pImgQualityAdapter);
		mImgQualityRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pView) {
				mSpinnerImgQuality.performClick();
			}
		});
	}

	/**
	 * 检查通道名和码流输入，合法时返回码流值，否则返回-1
	 */
	private int checkForInput() {
		int bitRate;
		// Returns the entered bit rate when the name and bit rate are valid, else -1 with an error
		// shown on the first bad field; the name must be non-blank, pass stringFilter and take at
		// most 64 UTF-8 bytes once trimmed.
		String name = mNameText.getText().toString();
		if (name == null || name.trim().length() <= 0) {
			mNameText.setError(mActivity.getString(R.string.remote_chn_chn_name_null));
			mNameText.requestFocus();
			return -1;
		}
		try {
			if (!UIUtility.stringFilter(name)) {
				mNameText.setError(mActivity.getString(R.string.common_name_invalid));
				return -1;
			}
			// The limit matches the 64-byte buffer the save thread copies the name into.
			if (name.trim().getBytes("utf-8").length > 64) {
				mNameText.setError(mActivity.getString(R.string.remote_chn_chn_name_too_long));
				mNameText.requestFocus();
				return -1;
			}
		} catch (UnsupportedEncodingException pE) {
			pE.printStackTrace();
		}
		String bitRateStr = mBitRateText.getText().toString();
		if (bitRateStr == null || bitRateStr.trim().length() <= 0) {
			mBitRateText.setError(mActivity.getString(R.string.remote_chn_bit_rate_not_null));
			mBitRateText.requestFocus();
			return -1;
		}
		// A lower bound of zero or less is raised to 1. Example: BitRateMin 0 and BitRateMax 8192
		// give the tip "1~8192", and an input of "0" or "abc" is rejected with it.
		int minBitRate = mMinBitRate > 0 ? mMinBitRate : 1;
		int maxBitRate = mMaxBitRate;
		String rangeTip = mActivity.getString(R.string.remote_chn_bit_rate_range) + " "
				+ minBitRate + "~" + maxBitRate;
		try {
			bitRate = Integer.parseInt(bitRateStr);
			if (bitRate < minBitRate || bitRate > maxBitRate) {
				mBitRateText.setError(rangeTip);
				mBitRateText.requestFocus();
				bitRate = -1;
			}
		} catch (Exception pE) {
			mBitRateText.setError(rangeTip);
			mBitRateText.requestFocus();
			bitRate = -1;
		}
		return bitRate;
	}

	/**
	 * 登录设备并初始化通道列表
	 */
	private void initData() {
		// Runs on the worker thread started in onCreate; a failed login posts the timeout dialog,
		// whose confirm closes the screen.
		login(mLocalDevice);
		String[] Names = TeleConfigListActivity.mChannelNames;
		if (Names == null) {
			// Opened without the remote-config menu's session (or its name query failed): the
			// names stored for the device.
			List<Channel> channels = ChannelManager.instance().getChannelsByDid(getIntent().getIntExtra("id", -1));
			Names = new String[channels.size()];
			for (int i = 0; i < Names.length; i++) {
				Names[i] = channels.get(i).getName();
			}
		}
		// Only the first analogChnNum channels are offered, never more than the number of names.
		// Example: 16 names and analogChnNum 8 give 8 channels.
		int analogChnNum = getIntent().getIntExtra("analogChnNum", Names.length);
		int encChnNum = Math.min(analogChnNum, Names.length);
		if (encChnNum == 0) {
			// Confirming the dialog dismisses the progress dialog and closes the screen.
			showMyDialog(R.string.common_msg_get_cfg_failed);
			return;
		}
		// A private copy sized to the channels offered; it is later indexed by channel number in
		// insertView and afterTextChanged.
		mChannelNames = new String[encChnNum];
		for (int i = 0; i < mChannelNames.length; i++) {
			mChannelNames[i] = Names[i];
		}
		// With one channel the channel row is hidden, so the placeholder title is never seen.
		if (mChannelNames.length == 1) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mTableRow.setVisibility(View.GONE);
				}
			});
		} else {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					int lChnnelCount = mChannelNames.length;
					mChannelList.clear();
					for (int i = 0; i < lChnnelCount; i++) {
						// Builds titles such as " 03" for the third channel; Locale.US keeps the
						// digits ASCII whatever the phone language.
						String index = String.format(Locale.US, " %02d", i + 1);
						String channel_title = getString(R.string.remote_chn_num) + index;
						mChannelList.add(i, channel_title);
					}
					mChannelAdapter.notifyDataSetChanged();
				}
			});
		}

		// Channel 0 is read first; the channel spinner starts there too.
		getEncodeInfoByChannel(0);
	}

	private void exit() {
		// Always reports RESULT_CANCELED, saved or not.
		setResult(RESULT_CANCELED);
		mActivity.finish();
		overridePendingTransition(R.anim.activity_right_back,
				R.anim.activity_left_back);
	}

	/**
	 * 登录设备
	 */
	private void login(Device device) {
		// Without a stored device the same timeout dialog is shown and no login is tried.
		if (device == null) {
			showMyDialog(R.string.common_msg_connect_timeout);
			return;
		}
		AV_IN_Login pLogin_In = new AV_IN_Login();
		pLogin_In.deviceType = device.getDeviceType();
		pLogin_In.strDevIP = device.getIp();
		// The stored port is a string; Integer.valueOf throws NumberFormatException if it is not
		// numeric.
		pLogin_In.nDevPort = Integer.valueOf(device.getPort());
		pLogin_In.strUsername = device.getUserName();
		pLogin_In.strPassword = device.getPassWord();
		AV_OUT_Login pLogin_Out = new AV_OUT_Login();
		mLoginHandle = AVNewNetSDK.AV_Login(pLogin_In, pLogin_Out);
		if (0 == mLoginHandle) {
			showMyDialog(R.string.common_msg_connect_timeout);
		} else {
			// Records the device type reported at login against the stored device.
			DeviceManager.instance().upDateDeviceType(pLogin_In.deviceType, pLogin_Out.nDeviceType, device.getId());
		}
	}

	private void showMyDialog(final int resid) {
		// Posted to the UI thread so worker threads can call it; the dialog is skipped once the
		// activity is finishing.
		mHandler.post(new Runnable() {
			public void run() {
				if (isFinishing()) {
					return;
				}
				try {
					// The dialog cannot be cancelled, so the only way out is the confirm button,
					// which dismisses any progress dialog and closes the screen.
					new AlertDialog.Builder(mActivity)
							.setTitle(R.string.common_msg_title)
							.setMessage(resid).setCancelable(false)
							.setPositiveButton(R.string.common_confirm,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface pDialog,
												int pWhich) {
											dismissDialog();
											exit();
										}
									}).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void channgeEncodeMode(int pPosition, String compressionType) {
		// The display string is split back into codec and profile; only the codec (element 0) is
		// written into the stream.
		String[] codec = getEncodeAndProfile(compressionType);
		if (mIsVideSub) {
			mTmpEncodes.stuExtraStream[0].stuVideoFormat.emCompression = EncodeManger.getEncodeModeIndex(codec[0]);
		} else {
			mTmpEncodes.stuMainStream[0].stuVideoFormat.emCompression = EncodeManger.getEncodeModeIndex(codec[0]);
		}
		// Capabilities depend on the current settings, so they are recomputed for the edited copy;
		// the holder may return a changed video standard.
		VideoStandar pStandard = new VideoStandar(mVideoStandard);
		mTmpEncodeCaps = AVNewNetSDK.AV_GetEncodeCapabilities(mTmpEncodes, mDSPCaps, pStandard);
		mVideoStandard = pStandard.videoStandar;
		insertView(pPosition, true);
	}

	private void channgeFrame(int pPosition, int pArgIndex) {
		// The list holds rates from 1 up, so position 14 gives 15 fps.
		int result = mFrameList.get(pArgIndex);
		if (mIsVideSub) {
			mTmpEncodes.stuExtraStream[0].stuVideoFormat.nFrameRate = result;
		} else {
			mTmpEncodes.stuMainStream[0].stuVideoFormat.nFrameRate = result;
		}
		VideoStandar pStandard = new VideoStandar(mVideoStandard);
		mTmpEncodeCaps = AVNewNetSDK.AV_GetEncodeCapabilities(mTmpEncodes,
				mDSPCaps, pStandard);
		mVideoStandard = pStandard.videoStandar;
		insertView(pPosition, true);
	}

	private void channgeResolution(int pPosition, int pArgIndex) {
		int pWidth = 0;
		int pHeight = 0;
		String str = mResolutionList.get(pArgIndex);
		// Lists show the short "5_1M" label, but the resolution lookup needs the full label, so it
		// is expanded again here.
		if (str.contains("5_1M")) {
			str = "5_1M(2560*1920)";
		}
		// Width and height come from the label and the current video standard; res[0] is width and
		// res[1] is height.
		int[] res = ResolutionTransform.GetWidthHeight(str, mVideoStandard);
		pWidth = res[0];
		pHeight = res[1];

		if (mIsVideSub) {
			mTmpEncodes.stuExtraStream[0].stuVideoFormat.nWidth = pWidth;
			mTmpEncodes.stuExtraStream[0].stuVideoFormat.nHeight = pHeight;
		} else {
			mTmpEncodes.stuMainStream[0].stuVideoFormat.nWidth = pWidth;
			mTmpEncodes.stuMainStream[0].stuVideoFormat.nHeight = pHeight;
		}
		VideoStandar val = new VideoStandar(mVideoStandard);
		mTmpEncodeCaps = AVNewNetSDK.AV_GetEncodeCapabilities(mTmpEncodes, mDSPCaps, val);
		mVideoStandard = val.videoStandar;
		insertView(pPosition, true);
	}

	private void clesrView() {
		// Resets the widgets after a failed read and shows a toast; the name still comes from the
		// cached list.
		mNameText.setText(mChannelNames[mCurChannel].toString());
		mEncodeList.clear();
		mEncodeModeAdapter.notifyDataSetChanged();
		mVideo.setSelected(false);
		mAudio.setSelected(false);

		mResolutionList.clear();
		mResolutionAdapter.notifyDataSetChanged();

		mFrameList.clear();
		mFrameRateAdapter.notifyDataSetChanged();
		mBitRateText.setText("");
		// Nulling both configs makes the video and audio toggles and the sub/main switch do
		// nothing until a read succeeds.
		mEncodes = null;
		mTmpEncodes = null;
		Toast.makeText(this, getString(R.string.common_msg_get_cfg_failed),
				Toast.LENGTH_LONG).show();
	}

	/**
	 * 获取该通道编码信息
	 * 
	 * @param pChannel
	 */
	private void getEncodeInfoByChannel(final int pChannel) {
		// Runs on a worker thread: reads the channel title, then the full channel config, and
		// posts the widget refresh to the UI thread; either failure posts clesrView and closes the
		// progress dialog.
		AV_IN_GetNewDevConfig pCfgIn_GetChannelName = new AV_IN_GetNewDevConfig();
		pCfgIn_GetChannelName.nChannelID = pChannel;
		pCfgIn_GetChannelName.nStrCommand = FinalVar.CFG_CMD_CHANNELTITLE;
		AV_OUT_GetNewDevConfig pCfgOut_GetChannelName = new AV_OUT_GetNewDevConfig();
		AV_CFG_ChannelName info = new AV_CFG_ChannelName();
		pCfgOut_GetChannelName.outData = info;
		boolean ret = AVNewNetSDK.AV_GetNewDevConfig(mLoginHandle,
				pCfgIn_GetChannelName, pCfgOut_GetChannelName);
		if (ret == false) {
			mHandler.post(new Runnable() {
				public void run() {
					clesrView();
					dismissDialog();
				}
			});
		} else {
			byte[] szName = info.szName;
			try {
				// The whole byte buffer is decoded; trim drops the trailing zero bytes too, since
				// trim removes every char at or below U+0020.
				String name = new String(szName, "utf-8");
				name = name.trim();
				mChannelNames[pChannel] = name;
			} catch (UnsupportedEncodingException pE) {
				pE.printStackTrace();
			}

			AV_IN_GetChannelConfig pArgInParam = new AV_IN_GetChannelConfig();
			AV_OUT_GetChannelConfig pArgOutParam = new AV_OUT_GetChannelConfig();
			pArgInParam.nChannelID = pChannel;
			boolean result = AVNewNetSDK.AV_GetChannelConfig(mLoginHandle,
					pArgInParam, pArgOutParam);
			if (result == false) {
				mHandler.post(new Runnable() {
					public void run() {
						clesrView();
						dismissDialog();
					}
				});
			} else {
				// The snapshot keeps the device values and the deep copy is what later edits
				// change, so insertView(false) shows the device state.
				mVideoStandard = pArgOutParam.nVideoStandard;
				mEncodes = pArgOutParam.nEncode;
				mTmpEncodes = copyEncode(mEncodes);
				mDSPCaps = pArgOutParam.nEncodeCaps;
				// Both capability sets are computed from the same inputs, so they start equal; the
				// same holder is used for both calls, so its video standard carries from the first
				// to the second.
				VideoStandar pArgStandard = new VideoStandar(mVideoStandard);
				mEncodeCaps = AVNewNetSDK.AV_GetEncodeCapabilities(mTmpEncodes,
						mDSPCaps, pArgStandard);
				mTmpEncodeCaps = AVNewNetSDK.AV_GetEncodeCapabilities(
						mTmpEncodes, mDSPCaps, pArgStandard);
				mVideoStandard = pArgStandard.videoStandar;

				mHandler.post(new Runnable() {
					public void run() {
						insertView(pChannel, false);
					}
				});
				// Dismisses the progress dialog right after posting the refresh; mIsDialogShow is
				// cleared as well.
				dismissDialog();
			}
		}
	}

	private void insertView(int position, boolean isConfig) {
		// Fills every widget from one stream of one channel: the working copy when isConfig is
		// true, otherwise the device snapshot. It also records position as mCurPosition and
		// updates the bit rate bounds.
		mCurPosition = position;

		EncodeCapOption pCompressOption = null;
		CFG_VIDEOENC_OPT pVideoIn = null;

		if (mIsVideSub) {
			if (isConfig) {
				pCompressOption = mTmpEncodeCaps.extraFormat[0];
				pVideoIn = mTmpEncodes.stuExtraStream[0];
			} else {
				pCompressOption = mEncodeCaps.extraFormat[0];
				pVideoIn = mEncodes.stuExtraStream[0];
			}
		} else {
			if (isConfig) {
				pCompressOption = mTmpEncodeCaps.mainFormat[0];
				pVideoIn = mTmpEncodes.stuMainStream[0];
			} else {
				pCompressOption = mEncodeCaps.mainFormat[0];
				pVideoIn = mEncodes.stuMainStream[0];
			}
		}
		// Only index 0 of the capability option and the stream arrays is ever shown or edited.
		List<String> compressList = pCompressOption.VideoCompressionTypes;
		List<String> H264ProfileList = pCompressOption.H264Profile;
		String str = EncodeManger.getEncodeMode(pVideoIn.stuVideoFormat.emCompression);

		// Audio is shown as off whenever video is off, whatever the stored audio flag says.
		boolean isVideoSelected = pVideoIn.bVideoEnable;
		boolean isAudioSelected = false;
		if (isVideoSelected) {
			isAudioSelected = pVideoIn.bAudioEnable;
		} else {
			isAudioSelected = false;
		}

		List<String> itemsList = pCompressOption.VideoResolutionTypes;

		String itemSelected = ResolutionTransform.getImageSizeStr(pVideoIn.stuVideoFormat.nWidth,
				pVideoIn.stuVideoFormat.nHeight);
		int lFPSMax = pCompressOption.FPSMax;
		int itemSelected2 = (int) pVideoIn.stuVideoFormat.nFrameRate;
		int itemSelected3 = pVideoIn.stuVideoFormat.emBitRateControl;
		int itemSelected4 = pVideoIn.stuVideoFormat.emImageQuality - 1;

		int bitRate = pVideoIn.stuVideoFormat.nBitRate;

		mMinBitRate = pCompressOption.BitRateMin;

		mMaxBitRate = pCompressOption.BitRateMax;

		// Setting the text fires afterTextChanged, which writes the same name back into
		// mChannelNames.
		mNameText.setText(mChannelNames[position].toString());

		mEncodeList.clear();
		for (int i = 0; i < compressList.size(); i++) {
			String encodeStr = compressList.get(i);
			// The device names MJPEG as "MJPG"; it is shown as "MJPEG", and the current codec
			// string is renamed the same way below so it matches.
			if (encodeStr.equals("MJPG")) {
				encodeStr = "MJPEG";
			}
			mEncodeList.add(encodeStr);
		}
		// "Main" is skipped because plain "H.264" already stands for the Main profile; other
		// profiles become entries such as "H.264B".
		for (int i = 0; i < H264ProfileList.size(); i++) {
			String encodeStr = H264ProfileList.get(i);
			if (!encodeStr.equals("Main")) {
				encodeStr = getEncodeModeEx(encodeStr, H264ProfileList);
				mEncodeList.add(encodeStr);
			}
		}
		mEncodeModeAdapter.notifyDataSetChanged();
		// MJPEG streams always show bit rate type 0 with the spinner disabled; other codecs show
		// the stored type, and mIsMjpg records the choice.
		if (str.equals("MJPG") || str.equals("MJPEG")) {
			str = "MJPEG";
			mSpinnerBitRateType.setSelection(0);
			mSpinnerBitRateType.setEnabled(false);
			mIsMjpg = true;
		} else {
			mSpinnerBitRateType.setEnabled(true);
			mSpinnerBitRateType.setSelection(itemSelected3);
			mIsMjpg = false;
		}
		for (int i = 0, size = mEncodeList.size(); i < size; i++) {
			if (str.equals(mEncodeList.get(i))) {
				// The tag is set only when the position really changes, because a setSelection to
				// the current position fires no callback and a left-over true tag would swallow
				// the next user pick.
				if (mSpinnerEncodeMode.getSelectedItemPosition() != i) {
					mSpinnerEncodeMode.setSelection(i);
					mSpinnerEncodeMode.setTag(true);
				}
				break;
			}
		}

		mVideo.setSelected(isVideoSelected);
		mAudio.setSelected(isAudioSelected);

		mResolutionList.clear();
		Iterator<String> iter = itemsList.iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			// Bare "720" and "1080" from the device are shown as "720P" and "1080P".
			if (key.equals("720")) {
				key = "720P";
			} else if (key.equals("1080")) {
				key = "1080P";
			}
			mResolutionList.add(key);
		}
		sortResolution(mResolutionList);
		mResolutionAdapter.notifyDataSetChanged();
		String itemSelect = null;
		// The current size is shortened the same way sortResolution shortens the list, so the two
		// strings can match.
		if (itemSelected.contains("5_1M(2560*1920)")) {
			itemSelect = "5_1M";
		} else {
			itemSelect = itemSelected;
		}
		for (int i = 0; i < mResolutionList.size(); i++) {
			if (itemSelect.equals(mResolutionList.get(i))) {
				if (mSpinnerResolution.getSelectedItemPosition() != i) {
					mSpinnerResolution.setSelection(i);
					mSpinnerResolution.setTag(true);
				}
				break;
			}
		}

		mFrameList.clear();
		for (int i = 1; i <= lFPSMax; i++) {
			mFrameList.add(i);
		}
		mFrameRateAdapter.notifyDataSetChanged();
		// The current rate is capped at FPSMax and turned into a 0-based index. Example: 30 fps
		// with FPSMax 25 selects index 24, the entry for 25.
		int selection = itemSelected2 < lFPSMax ? itemSelected2 : lFPSMax;
		if (mSpinnerFrameRate.getSelectedItemPosition() != selection - 1) {
			mSpinnerFrameRate.setSelection(selection - 1);
			mSpinnerFrameRate.setTag(true);
		}

		// emImageQuality is 1-based and the spinner 0-based; the index is capped at 5.
		if (itemSelected4 > 5) {
			itemSelected4 = 5;
		}
		mSpinnerImgQuality.setSelection(itemSelected4);

		// Only the text shown is clamped into the range. Example: 10240 with range 32 to 8192
		// shows 8192; the config is not changed until saved.
		int bitrate = bitRate;
		if (bitrate < mMinBitRate) {
			bitrate = mMinBitRate;
		}
		if (bitrate > mMaxBitRate) {
			bitrate = mMaxBitRate;
		}
		mBitRateText.setText(String.valueOf(bitrate));
	}

	private void changeSubAndMain(boolean isSub) {
		// Ignored until a channel config has loaded.
		if (mEncodes == null) {
			return;
		}
		if (isSub) {
			mIsVideSub = true;
			mVideSubView.setSelected(true);
			mVideoMainView.setSelected(false);
		} else {
			mIsVideSub = false;
			mVideSubView.setSelected(false);
			mVideoMainView.setSelected(true);
		}

		// Redraws from the working copy; the spinner edits were already written into mTmpEncodes
		// by their listeners, while bit rate text, bit rate type and image quality are read from
		// the widgets only by saveConfig.
		insertView(mSpinnerChannel.getSelectedItemPosition(), true);
	}

	private void dismissDialog() {
		// Safe to call again; mIsDialogShow is always cleared, so save can be pressed again.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		mIsDialogShow = false;
	}

	/**
	 * 断线广播接收器
	 */
	private class Broadcast extends BroadcastReceiver {
		/**
		 * Same rule as onDiscont, except the login handle is kept; the receiver unregisters after
		 * the first "disconnect".
		 */
		@Override
		public void onReceive(Context pContext, Intent pIntent) {
			String action = pIntent.getAction();
			if (action.equals("disconnect")) {
				synchronized (mStateFlg) {
					if (mDisconnect) {
						return;
					}
					if (mState == ActivityState.Pause) {
						mDisconnect = true;
					} else {
						showMyDialog(R.string.dev_state_disconnected);
					}
				}
				unRegister();
			}
		}
	}

	private void unRegister() {
		// Nulling the field makes later calls a no-op; unregisterReceiver throws
		// IllegalArgumentException for a receiver that is not registered.
		if (null != mBroadcast) {
			unregisterReceiver(mBroadcast);
			mBroadcast = null;
		}
	}

	private enum ActivityState {
		/**
		 * Written by onPause and onResume under mStateFlg; decides whether a disconnect dialog is
		 * shown now or deferred.
		 */
		Pause, Resume
	}

	/**
	 * Sorts the list in place from the largest to the smallest getPixelCount value for the current
	 * video standard, using a bubble sort. Equal values keep their order. Afterwards the long 5_1M
	 * label is shortened for display.
	 */
	private void sortResolution(ArrayList<String> list) {
		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < list.size() - i - 1; j++) {
				String a = list.get(j);
				String b = list.get(j + 1);
				int w1 = ResolutionTransform.getPixelCount(a, mVideoStandard);
				int w2 = ResolutionTransform.getPixelCount(b, mVideoStandard);
				// Swaps whenever the left entry has fewer pixels, so after pass i the i smallest
				// are at the end. Example: [CIF, 1080P, D1] becomes [1080P, D1, CIF] when their
				// pixel counts rise in the order CIF, D1, 1080P.
				if (w1 < w2) {
					list.set(j, b);
					list.set(j + 1, a);
				}
			}
		}
		// Shortening is done after sorting, so pixel counts are taken from the full label.
		for (int i = 0; i < list.size(); i++) {
			String str = list.get(i);
			if (str.contains("5_1M(2560*1920)")) {
				list.set(i, "5_1M");
			}
		}
	}

	private String[] getEncodeAndProfile(String encode) {
		String codec = encode;
		String profile = null;
		// Maps a display string to {codec, profile}. Example: "H.264H" gives {"H.264", "High"};
		// strings with no match, such as "MJPEG", pass through with a null profile.
		if (encode.equals("H.264")) {
			codec = "H.264";
			profile = "Main";
		} else if (encode.equals("H.264B")) {
			codec = "H.264";
			profile = "Baseline";
		} else if (encode.equals("H.264E")) {
			codec = "H.264";
			profile = "Extended";
		} else if (encode.equals("H.264H")) {
			codec = "H.264";
			profile = "High";
		}
		String[] listValue = { codec, profile };
		return listValue;
	}

	private String getEncodeModeEx(String str, List<String> pProfile2List) {
		String value = null;
		// Maps a profile to its display string. Example: "Baseline" gives "H.264B"; a null or
		// empty profile gives "H.264".
		if (str == null || str.equals("")) {
			value = "H.264";
		} else {
			if (str.equals("Baseline"))
				value = "H.264B";
			else if (str.equals("Main"))
				value = "H.264";
			else if (str.equals("Extended"))
				value = "H.264E";
			else if (str.equals("High"))
				value = "H.264H";
		}
		// A profile not in the device list falls back to plain "H.264". Example: "High" with the
		// list [Baseline, Main] gives "H.264".
		if (pProfile2List != null) {
			if (!pProfile2List.contains(str)) {
				value = "H.264";
			}
		}
		return value;
	}

	private String getEncodeModeStr(String pArgEncode, String pArgProfile,
			List<String> pProfile2List) {
		// Only "H.264" is refined by profile; any other codec string is returned unchanged.
		if (pArgEncode.equals("H.264")) {
			pArgEncode = getEncodeModeEx(pArgProfile, pProfile2List);
		}
		return pArgEncode;
	}

	private void saveConfig() {
		try {
			// Runs after checkForInput, so the text is a number within range.
			int bitRate = Integer.parseInt(mBitRateText.getText().toString());
			// The short "5_1M" label is expanded back to the full label before the size lookup, as
			// in channgeResolution.
			String item = mResolutionList.get(mSpinnerResolution.getSelectedItemPosition());
			if (item.contains("5_1M")) {
				item = "5_1M(2560*1920)";
			}
			int[] analyzerWandH = ResolutionTransform.GetWidthHeight(item, mVideoStandard);
			int fpsMax = mFrameList.get(mSpinnerFrameRate.getSelectedItemPosition());
			// The spinner is 0-based and the config 1-based, the reverse of insertView.
			int imageQulity = mSpinnerImgQuality.getSelectedItemPosition() + 1;
			EncodeCapOption pCompressCaps = null;
			if (mIsVideSub) {
				pCompressCaps = mTmpEncodeCaps.extraFormat[0];
			} else {
				pCompressCaps = mTmpEncodeCaps.mainFormat[0];
			}
			if (mIsVideSub) {
				// The encode spinner position is used as an index into the compression type list
				// of the current capabilities.
				mTmpEncodes.stuExtraStream[0].stuVideoFormat.emCompression = EncodeManger
						.getEncodeModeIndex(pCompressCaps.VideoCompressionTypes.get(mSpinnerEncodeMode.getSelectedItemPosition()));
				mTmpEncodes.stuExtraStream[0].bVideoEnable = mVideo.isSelected();
				mTmpEncodes.stuExtraStream[0].bAudioEnable = mAudio.isSelected();
				mTmpEncodes.stuExtraStream[0].stuVideoFormat.nWidth = analyzerWandH[0];
				mTmpEncodes.stuExtraStream[0].stuVideoFormat.nHeight = analyzerWandH[1];
				mTmpEncodes.stuExtraStream[0].stuVideoFormat.nFrameRate = fpsMax;
				mTmpEncodes.stuExtraStream[0].stuVideoFormat.emBitRateControl = mSpinnerBitRateType
						.getSelectedItemPosition();
				mTmpEncodes.stuExtraStream[0].stuVideoFormat.emImageQuality = imageQulity;
				mTmpEncodes.stuExtraStream[0].stuVideoFormat.nBitRate = bitRate;
			} else {
				mTmpEncodes.stuMainStream[0].stuVideoFormat.emCompression = EncodeManger
						.getEncodeModeIndex(pCompressCaps.VideoCompressionTypes.get(mSpinnerEncodeMode.getSelectedItemPosition()));
				mTmpEncodes.stuMainStream[0].bVideoEnable = mVideo.isSelected();
				mTmpEncodes.stuMainStream[0].bAudioEnable = mAudio.isSelected();
				mTmpEncodes.stuMainStream[0].stuVideoFormat.nWidth = analyzerWandH[0];
				mTmpEncodes.stuMainStream[0].stuVideoFormat.nHeight = analyzerWandH[1];
				mTmpEncodes.stuMainStream[0].stuVideoFormat.nFrameRate = fpsMax;
				mTmpEncodes.stuMainStream[0].stuVideoFormat.emBitRateControl = mSpinnerBitRateType
						.getSelectedItemPosition();
				mTmpEncodes.stuMainStream[0].stuVideoFormat.emImageQuality = imageQulity;
				mTmpEncodes.stuMainStream[0].stuVideoFormat.nBitRate = bitRate;
			}

		} catch (ArrayIndexOutOfBoundsException e) {
		}
	}

	private CFG_ENCODE_INFO copyEncode(CFG_ENCODE_INFO pOldEncodeInfo) {
		// Builds a new object tree so that edits to the copy do not change the source; nested
		// structures are rebuilt by the copy helpers below.
		CFG_ENCODE_INFO pNewEncodeInfo = new CFG_ENCODE_INFO();
		pNewEncodeInfo.nChannelID = pOldEncodeInfo.nChannelID;
		pNewEncodeInfo.szChnName = pOldEncodeInfo.szChnName;
		pNewEncodeInfo.dwCoverAbilityMask = pOldEncodeInfo.dwCoverAbilityMask;
		pNewEncodeInfo.dwCoverEnableMask = pOldEncodeInfo.dwCoverEnableMask;
		pNewEncodeInfo.emAudioFormat = pOldEncodeInfo.emAudioFormat;
		pNewEncodeInfo.nProtocolVer  =pOldEncodeInfo.nProtocolVer;
		// Three entries each of the extra, main and snapshot streams are copied.
		for (int i = 0; i < 3; i++) {
			pNewEncodeInfo.stuExtraStream[i] = copyEncodeOPT(pOldEncodeInfo.stuExtraStream[i]);
		}

		for (int i = 0; i < 3; i++) {
			pNewEncodeInfo.stuMainStream[i] = copyEncodeOPT(pOldEncodeInfo.stuMainStream[i]);
		}

		for (int i = 0; i < 3; i++) {
			pNewEncodeInfo.stuSnapFormat[i] = copyEncodeOPT(pOldEncodeInfo.stuSnapFormat[i]);
			// The cover, title, time and color copies are rebuilt on each pass, and the last one
			// is kept.
			pNewEncodeInfo.stuVideoCover = copyVideoCover(pOldEncodeInfo.stuVideoCover);
			pNewEncodeInfo.stuChnTitle = copyOSD(pOldEncodeInfo.stuChnTitle);
			pNewEncodeInfo.stuTimeTitle = copyOSD(pOldEncodeInfo.stuTimeTitle);
			pNewEncodeInfo.stuVideoColor = copyColor(pOldEncodeInfo.stuVideoColor);
		}
		return pNewEncodeInfo;
	}

	private CFG_VIDEOENC_OPT copyEncodeOPT(CFG_VIDEOENC_OPT pOldEncodeOPT) {
		CFG_VIDEOENC_OPT pNewEncodeOPT = new CFG_VIDEOENC_OPT();
		pNewEncodeOPT.abVideoEnable = pOldEncodeOPT.abVideoEnable;
		pNewEncodeOPT.abAudioEnable = pOldEncodeOPT.abAudioEnable;
		pNewEncodeOPT.abSnapEnable = pOldEncodeOPT.abSnapEnable;
		pNewEncodeOPT.abAudioAdd = pOldEncodeOPT.abAudioAdd;
		pNewEncodeOPT.abAudioFormat = pOldEncodeOPT.abAudioFormat;
		pNewEncodeOPT.bVideoEnable = pOldEncodeOPT.bVideoEnable;
		pNewEncodeOPT.bAudioEnable = pOldEncodeOPT.bAudioEnable;
		pNewEncodeOPT.bSnapEnable = pOldEncodeOPT.bSnapEnable;
		pNewEncodeOPT.bAudioAddEnable = pOldEncodeOPT.bAudioAddEnable;
		// A new video format object is made so the copy never shares it with the source stream.
		CFG_VIDEO_FORMAT pCompressionInfo = new CFG_VIDEO_FORMAT();
		pCompressionInfo.abCompression = pOldEncodeOPT.stuVideoFormat.abCompression;
		pCompressionInfo.abWidth = pOldEncodeOPT.stuVideoFormat.abWidth;
		pCompressionInfo.abHeight = pOldEncodeOPT.stuVideoFormat.abHeight;
		pCompressionInfo.abBitRateControl = pOldEncodeOPT.stuVideoFormat.abBitRateControl;
		pCompressionInfo.abBitRate = pOldEncodeOPT.stuVideoFormat.abBitRate;
		pCompressionInfo.abFrameRate = pOldEncodeOPT.stuVideoFormat.abFrameRate;
		pCompressionInfo.abIFrameInterval = pOldEncodeOPT.stuVideoFormat.abIFrameInterval;
		pCompressionInfo.abImageQuality = pOldEncodeOPT.stuVideoFormat.abImageQuality;
		pCompressionInfo.abFrameType = pOldEncodeOPT.stuVideoFormat.abFrameType;
		pCompressionInfo.abProfile = pOldEncodeOPT.stuVideoFormat.abProfile;

		pCompressionInfo.emCompression = pOldEncodeOPT.stuVideoFormat.emCompression;
		pCompressionInfo.nWidth = pOldEncodeOPT.stuVideoFormat.nWidth;
		pCompressionInfo.nHeight = pOldEncodeOPT.stuVideoFormat.nHeight;
		pCompressionInfo.emBitRateControl = pOldEncodeOPT.stuVideoFormat.emBitRateControl;
		pCompressionInfo.nBitRate = pOldEncodeOPT.stuVideoFormat.nBitRate;
		pCompressionInfo.nFrameRate = pOldEncodeOPT.stuVideoFormat.nFrameRate;
		pCompressionInfo.nIFrameInterval = pOldEncodeOPT.stuVideoFormat.nIFrameInterval;
		pCompressionInfo.emImageQuality = pOldEncodeOPT.stuVideoFormat.emImageQuality;
		pCompressionInfo.nFrameType = pOldEncodeOPT.stuVideoFormat.nFrameType;
		pCompressionInfo.emProfile = pOldEncodeOPT.stuVideoFormat.emProfile;
		pNewEncodeOPT.stuVideoFormat = pCompressionInfo;
		// The audio format is rebuilt in the same way, so audio edits on one side never reach the
		// other.
		CFG_AUDIO_ENCODE_FORMAT pAudioFormat = new CFG_AUDIO_ENCODE_FORMAT();
		pAudioFormat.abCompression = pOldEncodeOPT.stuAudioFormat.abCompression;
		pAudioFormat.abDepth = pOldEncodeOPT.stuAudioFormat.abDepth;
		pAudioFormat.abFrequency = pOldEncodeOPT.stuAudioFormat.abFrequency;
		pAudioFormat.abMode = pOldEncodeOPT.stuAudioFormat.abMode;
		pAudioFormat.abFrameType = pOldEncodeOPT.stuAudioFormat.abFrameType;
		pAudioFormat.abPacketPeriod = pOldEncodeOPT.stuAudioFormat.abPacketPeriod;
		pAudioFormat.emCompression = pOldEncodeOPT.stuAudioFormat.emCompression;
		pAudioFormat.nDepth = pOldEncodeOPT.stuAudioFormat.nDepth;
		pAudioFormat.nFrequency = pOldEncodeOPT.stuAudioFormat.nFrequency;
		pAudioFormat.nMode = pOldEncodeOPT.stuAudioFormat.nMode;
		pAudioFormat.nFrameType = pOldEncodeOPT.stuAudioFormat.nFrameType;
		pAudioFormat.nPacketPeriod = pOldEncodeOPT.stuAudioFormat.nPacketPeriod;
		pNewEncodeOPT.stuAudioFormat = pAudioFormat;
		return pNewEncodeOPT;
	}

	private CFG_COVER_INFO copyCoverInfo(CFG_COVER_INFO pOldCoverInfo) {
		CFG_COVER_INFO pNewCoverInfo = new CFG_COVER_INFO();
		pNewCoverInfo.abBlockType = pOldCoverInfo.abBlockType;
		pNewCoverInfo.abEncodeBlend = pOldCoverInfo.abEncodeBlend;
		pNewCoverInfo.abPreviewBlend = pOldCoverInfo.abPreviewBlend;
		pNewCoverInfo.nBlockType = pOldCoverInfo.nBlockType;
		pNewCoverInfo.nEncodeBlend = pOldCoverInfo.nEncodeBlend;
		pNewCoverInfo.nPreviewBlend = pOldCoverInfo.nPreviewBlend;
		// Rectangle and color are copied through their own helpers, so the new block shares
		// neither object with the old.
		pNewCoverInfo.stuRect = copyRECT(pOldCoverInfo.stuRect);
		pNewCoverInfo.stuColor = copyRGBA(pOldCoverInfo.stuColor);
		return pNewCoverInfo;
	}

	private CFG_COLOR_INFO copyColor(CFG_COLOR_INFO pOldColorInfo) {
		CFG_COLOR_INFO pNewColorInfo = new CFG_COLOR_INFO();
		pNewColorInfo.nBrightness = pOldColorInfo.nBrightness;
		pNewColorInfo.nContrast = pOldColorInfo.nContrast;
		pNewColorInfo.nSaturation = pOldColorInfo.nSaturation;
		pNewColorInfo.nHue = pOldColorInfo.nHue;
		pNewColorInfo.nGain = pOldColorInfo.nGain;
		pNewColorInfo.bGainEn = pOldColorInfo.bGainEn;
		return pNewColorInfo;
	}

	private CFG_RECT copyRECT(CFG_RECT pOldRect) {
		CFG_RECT pNewRect = new CFG_RECT();
		pNewRect.nLeft = pOldRect.nLeft;
		pNewRect.nTop = pOldRect.nTop;
		pNewRect.nRight = pOldRect.nRight;
		pNewRect.nBottom = pOldRect.nBottom;
		return pNewRect;
	}

	private CFG_RGBA copyRGBA(CFG_RGBA pOldRGBA) {
		CFG_RGBA pNewRGBA = new CFG_RGBA();
		pNewRGBA.nRed = pOldRGBA.nRed;
		pNewRGBA.nGreen = pOldRGBA.nGreen;
		pNewRGBA.nBlue = pOldRGBA.nBlue;
		pNewRGBA.nAlpha = pOldRGBA.nAlpha;
		return pNewRGBA;
	}

	private CFG_VIDEO_COVER copyVideoCover(CFG_VIDEO_COVER pOldVideoCover) {
		CFG_VIDEO_COVER pNewVideoCover = new CFG_VIDEO_COVER();
		pNewVideoCover.nTotalBlocks = pOldVideoCover.nTotalBlocks;
		pNewVideoCover.nCurBlocks = pOldVideoCover.nCurBlocks;
		// Sixteen cover blocks are copied, whatever nTotalBlocks or nCurBlocks say.
		for (int i = 0; i < 16; i++) {
			pNewVideoCover.stuCoverBlock[i] = copyCoverInfo(pOldVideoCover.stuCoverBlock[i]);
		}
		return pNewVideoCover;
	}

	private CFG_OSD_INFO copyOSD(CFG_OSD_INFO pOldOSDInfo) {
		CFG_OSD_INFO pOSDInfo = new CFG_OSD_INFO();
		pOSDInfo.abShowEnable = pOldOSDInfo.abShowEnable;
		pOSDInfo.bShowEnable = pOldOSDInfo.bShowEnable;
		// Both colors and the rectangle are new objects, not shared with the source.
		pOSDInfo.stuFrontColor = copyRGBA(pOldOSDInfo.stuFrontColor);
		pOSDInfo.stuBackColor = copyRGBA(pOldOSDInfo.stuBackColor);
		pOSDInfo.stuRect = copyRECT(pOldOSDInfo.stuRect);
		return pOSDInfo;
	}
}
