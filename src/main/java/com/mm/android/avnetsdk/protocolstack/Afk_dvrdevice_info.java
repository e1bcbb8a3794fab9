/*
 * Plain container of device attributes with public fields and no methods: counts, identifiers,
 * capability bit masks, lookup maps and the configuration protocol kind. The capability fields
 * start at -1 and the reference-typed extras start as null. Nothing in this class assigns them, so
 * those initial values stay until other code sets the fields.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.module.config.ConfigUitl;
import com.mm.android.avnetsdk.protocolstack.classstruct.ClassPrevideoCapture;

import java.util.HashMap;

public class Afk_dvrdevice_info
{
	/**
	 * Keys for kinds of device information; the constants carry no values of their own, so only
	 * their names and ordinals tell them apart.
	 */
	public enum afk_device_info_type
	{
		dit_special_cap_flag,
		dit_protocol_version,
		dit_talk_encode_type,
		dit_recordprotocol_type,
		dit_logprotocol_type,
		dit_session_id,
		dit_ether_flag,
		dit_talk_use_mode,
		dit_card_query,
		dit_alarmin_num,
		dit_talk_encode_list,
		dit_audio_alarmin_num,
		dit_dev_type,
		dit_alarm_listen_use_mode,
		dit_multiplay_flag,
		dit_heart_beat,
		dit_device_task,
		dit_execute_task,
		dit_online_flag,
		dit_config_authority_mode,
		dit_user_name,
		dit_set_callback,
		dit_asyn_timeout,
		dit_firstqueryrecord_flag,
		dit_nvd_playback_flag,
		dit_svr_alarm_flag,
		dit_ether_info,
		dit_login_device_flag,
		dit_quick_config,
		dit_cleanres_flag,
		dit_talk_channel_flag,
		dit_gently_playback_flag
	}

	public int version;
	public String szDevType;
	public int IsQuickConfig;
	public int type;
	public boolean ispreview;
	public boolean ispal;
	public int alarminputcount;
	public int enctype;
	public int channelcount;
	public int AnalogChnNum;
	public int protocol_version;
	public String strBackRandom;
	public String strRandom;
	public byte[] sessionId;  //保留
	public boolean bAutoRegister;  //保留
	public int alarmoutputcount;  //保留	
	public String strMac;
	public boolean istalk;
	public boolean istrans;
	public boolean mBCloud = false;
	/**
	 * Starts at -1 rather than 0, as do the three capability masks and the encode limits below.
	 */
	public int StreamCap = -1;

	/**
	 * bit位表示当前设备支持的编码能力:
	 * 0- CIF; 1- HD1; 2- 2CIF;
	 * 3- D1; 4- 720p; 5- 1080p;
	 * 6-1080i
	 */
	public int ImageSizeMask = -1;

	/**
	 * bit位表示当前设备支持的编码能力:
	 * 0- DPT; 1- H264; 2- MPEG4;
	 * 3- MJPEG; 4- MPEG2
	 */
	public int EncodeModeMask = -1;

	/**
	 * bit位表示当前设备支持的编码能力:
	 * 0- CIF; 1- HD1; 2- 2CIF;
	 * 3- D1; 4- 720p; 5- 1080p;
	 * 6-1080i 每一个值代表一个通道支持的bit位
	 */
	public int[] ImageSizeMask_Assi = null;

	public int MaxEncodePower = -1;
	public int MaxSupportChannel = -1;
	public int mbEncodeCap = -1;//每一bit位表示是否支持某种语音编码格式
	public ClassPrevideoCapture[] mPreCapture = null;
	/**
	 * Both Integer-to-Integer maps are left null here, so a map must be created or assigned before
	 * anything is put into it.
	 */
	public HashMap<Integer, Integer> mExtraMap = null;
	public HashMap<Integer, Integer> mMainMap = null;
	/**
	 * Holds one of the ProtocolType constants and is null until assigned.
	 */
	public ProtocolType config_vresion = null;
	public HashMap<String, String> mMethodMap = null;
	public HashMap<String, String> mConfigMemberNames = null;
	public ConfigUitl.DeviceVersion mVersion = null;

	/**
	 * Four kinds, one of them error; nothing in this class chooses among them.
	 */
	public enum ProtocolType
	{
		binary,
		f5,
		f6,
		error,
	}
}
