/*
 * Routes each packet received on a device connection to whatever is waiting for it. Outgoing
 * operations are registered by addOperate, keyed by OpType or, for F4/F5/F6 sessions, by sequence
 * ID. processPacket reads the command byte, and for some commands the byte at offset 8, to choose
 * an OpType, then removes the matching operation and hands it the reply. Stream data goes instead
 * to per-channel realplay, playback and capture objects and to the talk and GPS objects, which
 * callers register and remove here. Each map is guarded by synchronizing on itself.
 */
package com.mm.android.avnetsdk.module.device;

import android.util.Log;

import com.mm.android.avnetsdk.module.alarmSubscibe.CGpsSubscibe;
import com.mm.android.avnetsdk.module.capturePicture.CCapture;
import com.mm.android.avnetsdk.module.playback.CPlayBack;
import com.mm.android.avnetsdk.module.realplay.CRealPlay;
import com.mm.android.avnetsdk.module.talk.CTalk;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.operate.CSequenceOperate;
import com.mm.android.avnetsdk.operate.OpType;
import com.mm.android.avnetsdk.param.IAV_NotifyProcess;
import com.mm.android.dahua.utility.LogHelper;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class COperateData {

    /**
     * At most one pending operation per OpType: a second registration of the same type replaces
     * the first, and a reply goes to whichever is stored when it arrives.
     */
    private Map<OpType, COperate> m_mapCmdOp = new HashMap<OpType, COperate>();

    /**
     * Pending F4/F5/F6 operations keyed by sequence ID; each entry is removed once its reply is
     * matched.
     */
    private Map<Integer, COperate> m_mapSequenceOp = new HashMap<Integer, COperate>();

    /**
     * Keyed by getChannelID; processPacket also looks up key -1 when a packet's channel equals the
     * device's channel count.
     */
    private Map<Integer, CRealPlay> m_mapRealPlay = new HashMap<Integer, CRealPlay>();

    /**
     * processPacket looks these up with its computed channel minus 1.
     */
    private Map<Integer, CPlayBack> m_mapPlayBack = new HashMap<Integer, CPlayBack>();

    private Map<Integer, CCapture> m_mapCapture = new HashMap<Integer, CCapture>();

    private CTalk m_talk = null;

    private CGpsSubscibe m_gps = null;

    private IAV_NotifyProcess m_NotifyProcess = null;
    /**
     * Must be set, as the CDevice constructor does through setDevice, before processPacket handles
     * playback or stream packets, which read its device info.
     */
    private CDevice m_device = null;

    /**
     * One capture per channel; a later one for the same channel replaces the earlier.
     */
    public void addCapture(CCapture capture) {
        if (null != m_mapCapture) {
            synchronized (m_mapCapture) {
                m_mapCapture.put(capture.getChannelId(), capture);
            }
        }
    }

    /**
     * NULL operations are not stored, so no reply can be matched to them; F4_F5_F6_SEQUENCE
     * operations must be CSequenceOperate instances because they are cast to read the sequence ID.
     */
    public void addOperate(COperate pOperate) {
        OpType opType = pOperate.getOpType();
        switch (opType) {
            case NULL:
                // 无操作事件
                break;
            case F4_F5_F6_SEQUENCE: {
                // 按序列号保存
                synchronized (m_mapSequenceOp) {
                    m_mapSequenceOp.put(((CSequenceOperate) pOperate).getSequenceID(), pOperate);
                }
            }
            break;
            default: {
                // 有命令对象
                synchronized (m_mapCmdOp) {
                    m_mapCmdOp.put(pOperate.getOpType(), pOperate);
                }
            }
            break;
        }
    }

    public void addPlayback(CPlayBack playback) {
        if (null != m_mapPlayBack) {
            synchronized (m_mapPlayBack) {
                m_mapPlayBack.put(playback.getChannelID(), playback);
            }
        }
    }

    public void addRealplay(CRealPlay realplay) {
        if (null != m_mapRealPlay) {
            synchronized (m_mapRealPlay) {
                m_mapRealPlay.put(realplay.getChannelID(), realplay);
            }
        }
    }

    /**
     * Returns null when nothing is registered for the channel; the same holds for getPlayback and
     * getRealplay.
     */
    public CCapture getCapture(int channelId) {
        return m_mapCapture.get(channelId);
    }

    public CPlayBack getPlayback(int channelId) {
        return m_mapPlayBack.get(channelId);
    }

    public CRealPlay getRealplay(int channelId) {
        return m_mapRealPlay.get(channelId);
    }

    /**
     * Capture and GPS objects and pending operations are left as they are, and no map is cleared.
     */
    public void onDisConnect() {
        // 关闭所有的操作
        // 实时预览
        if (null != m_mapRealPlay) {
            synchronized (m_mapRealPlay) {
                for (Integer pKey : m_mapRealPlay.keySet()) {
                    m_mapRealPlay.get(pKey).onDisconnect(0);
                }
            }
        }

        // 回放
        if (null != m_mapPlayBack) {
            synchronized (m_mapPlayBack) {
                for (Integer pKey : m_mapPlayBack.keySet()) {
                    m_mapPlayBack.get(pKey).onDisConnect();
                }
            }
        }

        // 语音对讲
        CTalk talk = m_talk;
        if (null != talk) {
            synchronized (talk) {
                talk.onDisConnect();
            }

        }
    }

    /**
     * Invalid bounds or an empty packet return silently. pData is copied from nStart, so an offset
     * relative to nStart in pPacket is the same offset in pData. nDataTag gives the channel for
     * playback and realplay when the device protocol version is 6 or higher.
     */
    public void processPacket(byte[] pPacket, int nStart, int nLen, int nDataTag) {
        if (null == pPacket || nStart < 0 || nLen <= 0 || nLen > pPacket.length - nStart) {
            return;
        }

        // Handlers receive an array that starts at index 0 and is separate from the caller's
        // buffer.
        byte[] pData = new byte[nLen];
        System.arraycopy(pPacket, nStart, pData, 0, nLen);

        // 获取命令类型
        byte mainCmd = pPacket[nStart];
        OpType opType = OpType.NULL;

        switch (mainCmd) {
            case (byte) 0xC0:           // 语音对讲请求
                opType = OpType.REQ_AUDIO_TALK;
                break;
            case (byte) 0xB0:           // 登陆
                opType = OpType.REQ_LOGIN;
                break;
            case (byte) 0xC1:           // cfg设置
                opType = OpType.REQ_CFG_SET;
                break;
            case (byte) 0xB4:           // 设备信息获取
                // Packets of 8 bytes or fewer use 0, which matches no case, so the type stays NULL
                // and no stored operation is found.
                byte subCmd = nLen > 8 ? pPacket[nStart + 8] : 0;
                switch (subCmd) {
                    case (byte) 0x04:           // 视频基本信息
                        opType = OpType.REQ_SI_VIDEO_PROPERTY;
                        break;
                    case (byte) 0x08:           // 硬件版本、内核版本和型号信息
                        opType = OpType.REQ_SI_DEVICE_VERSION;
                        break;
                    case (byte) 0x0A:           // 获取设备支持的语音对讲格式
                        opType = OpType.REQ_SI_AUDIO_TALK_FORMAT;
                        break;
                    case (byte) 0x19:
                        opType = OpType.REQ_SI_DEVICE_PICTURE;
                        break;
                    case (byte) 0x20:           // 前端抓拍能力
                        opType = OpType.REQ_SI_FRONT_CAPTURE;
                        break;
                    case (byte) 0x01:       // 设备信息
                        opType = OpType.REQ_SI_DEVICE_ATTR;
                        break;
                    case (byte) 0x02:           // 设备磁盘信息
                        opType = OpType.REQ_SI_DEVICE_DISK;
                        break;
                    case (byte) 0x07:        // 设备ID
                        opType = OpType.REQ_SI_DEVICE_ID;
                        break;
                    case (byte) 0x1A:           // 设备功能列表
                        opType = OpType.REQ_SI_DEVICE_FUN_LIST;
                        break;
                    default:
                        break;
                }
                break;
            case (byte) 0xB3:           // 编码配置获取
                opType = OpType.REQ_CFG_GET_ENCODE;
                break;
            case (byte) 0xB6:           // 录像搜索
                opType = OpType.REQ_SEARCH_RECORD;
                break;
            case (byte) 0xB8:           // 通道配置
                opType = OpType.REQ_CFG_GET_CHANNEL_NAME;
                break;
            case (byte) 0xB5:           // 账号控制命令
                // Account replies are told apart by length: above 32 bytes the offset-8 byte
                // selects auth list or user account, otherwise only 0x0a maps to password
                // modification.
                if (nLen > 32) {
                    subCmd = pPacket[nStart + 8];
                    switch (subCmd) {
                        case (byte) 0x01: {
                            Log.d("permission","get AuthList data");
                            opType = OpType.REQ_UA_AUTH_LIST;
                        }
                        break;
                        case (byte) 0x09: {
                            Log.d("permission","get UserAccount data");
                            opType = OpType.REQ_UA_USER_ACCOUNT;
                        }
                        break;
                        default:
                            break;
                    }
                }
                else {
                    subCmd = nLen > 8 ? pPacket[nStart + 8] : 0;
                    switch (subCmd) {
                        case (byte) 0x0a: {
                            opType = OpType.REQ_UA_USER_MODIFYPW;
                        }
                        break;
                        default:
                            break;
                    }
                }
                break;
            case (byte) 0xE3:           // 报警搜索
                opType = OpType.REQ_ALARM_SEARCH;
                break;
            case (byte) 0xbb: {             // 回放信息
                // At least 19 bytes are needed because the state is read as a 4-byte little-endian
                // int at offset 15, covering bytes 15 to 18.
                if (nLen < 19) {
                    return;
                }
                int nChannelID = 0;
                // From version 6 the channel is nDataTag+1, before that the unsigned byte at
                // offset 8; the map key is that value minus 1, so nDataTag 2 or a packet byte of 3
                // both reach the playback keyed 2.
                if (m_device.getDevInfo().protocol_version >= 6) {
                    nChannelID = nDataTag + 1;
                } else {
                    nChannelID = (0x000000ff) & pPacket[nStart + 8];
                }


                CPlayBack playback;
                synchronized (m_mapPlayBack) {
                    playback = m_mapPlayBack.get(nChannelID - 1);
                }
                if (null != playback) {
                    ByteBuffer buffer = ByteBuffer.wrap(pData, 0, nLen);
                    buffer.order(ByteOrder.LITTLE_ENDIAN);
                    int nRet = buffer.getInt(4);
                    int nPlayBackState = buffer.getInt(15);
                    // A result int of 0 at offset 4, or a state of 18 at offset 15, is reported as
                    // event 0; anything else is passed on as playback data.
                    if (0 == nRet || 18 == nPlayBackState) {
                        playback.OnEvent(0, null);
                    } else {
                        playback.onData(pData, nLen);
                    }
                }
            }
            return;
            case (byte) 0xbc: {     // 实时预览/抓拍数据
                // More than 24 bytes are needed because the capture flag is read at offset 24.
                if (nLen <= 24) {
                    return;
                }
                // Byte 2 is the high byte and byte 8 the low byte, e.g. 0x01 and 0x05 give 261.
                int nChannelID = ((pPacket[nStart + 2] & 0x000000FF) << 8) + (pPacket[nStart + 8] & 0x000000FF);
                // Capture lookup always uses the combined channel, even on protocol version 6 or
                // higher.
                if ((pPacket[nStart + 24] & 0x000000FF) == 0x0A) {
                    // 抓拍
                    CCapture capture;
                    synchronized (m_mapCapture) {
                        capture = m_mapCapture.get(nChannelID);
                    }
                    if (null != capture) {
                        capture.onData(pData, nLen);
                    }

                    return;
                }

                // 旧协议使用包内通道号，新协议使用数据标识
                if (m_device.getDevInfo().protocol_version >= 6) {
                    nChannelID = nDataTag;
                }

                // On a 4-channel device, for example, channel 4 selects the realplay registered
                // under -1.
                if (nChannelID == m_device.getDevInfo().channelcount) {
                    nChannelID = -1;
                }

                CRealPlay realPlay;
                synchronized (m_mapRealPlay) {
                    realPlay = m_mapRealPlay.get(nChannelID);
                }
                if (null != realPlay) {
                    // A 0x01 at offset 16 is reported as missing rights, and the data is not
                    // delivered.
                    if ((pPacket[nStart + 16] & 0x000000FF) == 0x01) {
                        realPlay.onHasNoRight();
                    } else {
                        realPlay.onData(pData, nLen);

                    }
                }
            }
            return;
            case (byte) 0x1D:           // 语音对讲数据
                CTalk talk = m_talk;
                if (null != talk) {
                    // Exactly 32 bytes reports a status change with false; longer packets pass the
                    // bytes after the 32-byte header.
                    if (pData.length == 32) {
                        talk.onTalkStatusNotify(false);
                    } else if (nLen > 32) {
                        talk.onData(pData, 32, nLen - 32);
                    }
                }
                return;
            case (byte) 0xF4:           // F4、F5、F6命令会话
            case (byte) 0xF5:
            case (byte) 0xF6:
                opType = OpType.F4_F5_F6_SEQUENCE;
                break;
            case (byte) 0x83:
                opType = OpType.REQ_MEDIA_ABILITY;
                break;
            case (byte) 0x69:           // GPS 订阅
            {
                subCmd = nLen > 8 ? pPacket[nStart + 8] : 0;
                switch (subCmd) {
                    case (byte) 0x02:
                        if (null != m_gps) {
                            // Forwarded only for sub-command 0x02 with more than 32 bytes and a
                            // zero byte at offset 16, skipping the 32-byte header.
                            if (nLen > 32 && pPacket[nStart + 16] == 0) {
                                m_gps.onData(pData, 32, nLen - 32);
                            }
                        }

                        break;
                    default:
                        break;
                }
            }
            return;
        }

        // 定位到发出的操作
        COperate operate = null;
        int sequenceID = 0;

        // F4、F5、F6命令会话，处理之前，需要获取到SequenceID
        if (opType == OpType.F4_F5_F6_SEQUENCE) {
            // Sequence replies need the full 32-byte header, since the body starts at offset 32.
            if (nLen < 32) {
                return;
            }

            ByteBuffer buffer;
            // F5 and F6 carry the sequence ID as a little-endian int at offset 8. The body is also
            // parsed as JSON: a client.notifyCallState method sends params.state.State to the
            // notify listener with the talk object and device. A parse failure is only printed,
            // and the lookup still runs with the ID already read.
            if ((pPacket[nStart] & 0x000000FF) == 0xF5 || (pPacket[nStart] & 0x000000FF) == 0xF6) {
                buffer = ByteBuffer.wrap(pData, 0, nLen);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                sequenceID = buffer.getInt(8);
                String response = null;
                try {
                    response = new String(pPacket, nStart + 32, nLen - 32, "utf-8");
                    Log.d("F6 Response:", response);
                    JSONObject result = new JSONObject(response);
                    if (result.has("method")) {
                        LogHelper.d("door", "VTO挂断通知：" + response, null);
                        String method = result.getString("method");
                        if (null != method && method.equals("client.notifyCallState")) {
                            JSONObject params = result.getJSONObject("params");
                            JSONObject state = params.getJSONObject("state");
                            String strState = state.getString("State");

                            if (null != m_NotifyProcess) {
                                m_NotifyProcess.onNotify(m_talk, strState, m_device);
                            }
                        }
                    }


                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if ((pPacket[nStart] & 0x000000FF) == 0xF4) {
                try {
                    String response = new String(pPacket, nStart + 32, nLen - 32, "utf-8");
                    String[] split = response.split("\r\n");
                    String[] fields = split[0].split(":");
                    if (fields.length < 2) {
                        return;
                    }
                    String sequence = fields[1];
                    sequenceID = Integer.parseInt(sequence);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return;
                }

            }

            // Each match is removed, so a second reply with the same key finds nothing.
            synchronized (m_mapSequenceOp) {
                if (m_mapSequenceOp.containsKey(sequenceID)) {
                    operate = m_mapSequenceOp.get(sequenceID);
                    m_mapSequenceOp.remove(sequenceID);
                }
            }
        } else {
            // 定位
            synchronized (m_mapCmdOp) {
                if (m_mapCmdOp.containsKey(opType)) {
                    operate = m_mapCmdOp.get(opType);
                    m_mapCmdOp.remove(opType);
                }
            }
        }

        // The operation gets the copied packet and process is called on this thread.
        if (null != operate) {
            operate.setRecvBuf(pData, nLen);
            operate.process();
        }


    }

    /**
     * Removes by the object's channel, so whatever capture is registered for that channel goes,
     * even if it is another object; the same holds for removePlayback and removeRealplay.
     */
    public void removeCapture(CCapture capture) {
        if (null != m_mapCapture) {
            synchronized (m_mapCapture) {
                m_mapCapture.remove(capture.getChannelId());
            }
        }
    }

    public void removePlayback(CPlayBack playback) {
        if (null != m_mapPlayBack) {
            synchronized (m_mapPlayBack) {
                m_mapPlayBack.remove(playback.getChannelID());
            }
        }
    }

    public void removeRealplay(CRealPlay realplay) {
        if (null != m_mapRealPlay) {
            synchronized (m_mapRealPlay) {
                m_mapRealPlay.remove(realplay.getChannelID());
            }
        }
    }

    public void removeTalk() {
        m_talk = null;
    }

    public void setDevice(CDevice device) {
        m_device = device;
    }

    /**
     * GPS packets are dropped while this is null.
     */
    public void setGps(CGpsSubscibe gps) {
        m_gps = gps;
    }

    /**
     * Also replaces the device set through setDevice.
     */
    public void setNotifyListener(CDevice device, IAV_NotifyProcess notifyProcess) {
        m_device = device;
        m_NotifyProcess = notifyProcess;
    }

    public void setTalk(CTalk talk) {
        m_talk = talk;
    }
}
