/*
 * Builds a media-stream request in one of three packet layouts chosen by the version value. Layout
 * 0 is a fixed binary body; layouts 1 and 2 are CRLF key/value text after a 32-byte header. The
 * array constructor supplies what layout 0 reads, and the scalar constructor supplies what layouts
 * 1 and 2 read. Any other version value yields null.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.utilty.ExtByte;
import com.mm.android.avnetsdk.utilty.SequenceHelper;

import java.util.Locale;

public class MediaRequest implements IPDU {
	
	private int mIsProVersion;
	
	private byte[] m_channelNum;
	private byte[] m_mediaType;
	
	private int m_previewNo;
	private int m_previewType;
	
	private int mChannel;
	private int mState;
	private int mConnectId;
	private int mSubType;
	
	public MediaRequest(int isProVersion,int channel, int state, int connectId, int subType, int previewNum,int previewType){
		this.mIsProVersion = isProVersion;
		this.mChannel = channel;
		this.mState = state;
		this.mConnectId = connectId;
		this.mSubType = subType;
		this.m_previewNo = previewNum;
		this.m_previewType = previewType;
	}
	
	public MediaRequest(int isProVersion,byte[] channelarray, byte[] mediatypearray,int previewNo,int previenType){
		this.mIsProVersion = isProVersion;
		this.m_channelNum = channelarray;
		this.m_mediaType = mediatypearray;
		this.m_previewNo = previewNo;
		this.m_previewType = previenType;
	}

	@Override
	public boolean Deserialize(byte[] data) {
		return false;
	}

	@Override
	public byte[] Serialize() {		
    	byte[] data = null;
		int packetLen = 0;
		
		switch (mIsProVersion) {
		case 0:
			packetLen = 8 * 2;
			data = new byte[packetLen+32];
			data[0] = 0x11;
			ExtByte.DWORD(data, 4, packetLen);
			data[24] = (byte)m_previewNo;
			data[25] = (byte)m_previewType; 
			
			// The channel bytes go into the header at offset 8, and the media-type bytes start the
			// 16-byte body at 32.
			System.arraycopy(m_channelNum, 0, data, 8, m_channelNum.length); 
			System.arraycopy(m_mediaType, 0, data, 32, m_mediaType.length);
			break;
			
		case 1:
			// Example: channel 0, stream 1 and operate 1 give 52 characters, so the packet is 84
			// bytes and its length field holds 52. The length uses the character count, which
			// equals the byte count for this ASCII text.
			String strJTSendData = String.format(Locale.US, "ChannelName:%d\r\nStream:%d\r\nOperate:%d\r\nProtocol:tcp\r\n\r\n", mChannel,mSubType,mState);
			packetLen = strJTSendData.length() + 32;
			data = new byte[packetLen];
			data[0] = 0x11;
			data[26] = 8;
			System.arraycopy(strJTSendData.getBytes(), 0, data, 32, strJTSendData.length());
			ExtByte.DWORD(data, 4, strJTSendData.length());
			break;
			
		case 2:
			String str = null;
			// A preview number of -1 asks for one channel's monitor stream; any other value makes
			// a split-screen request that uses it as the split type. Each serialization draws a
			// fresh transaction ID.
			if (m_previewNo == -1) {
				
				//请求预览
				str = String.format(Locale.US, "TransactionID:%d\r\nMethod:GetParameterNames\r\n" +
						"ParameterName:Dahua.Device.Network.Monitor.General\r\n" +
						"channel:%d\r\nstate:%d\r\nConnectionID:%d\r\nstream:%d\r\n\r\n",
						SequenceHelper.getNextID(),mChannel,mState,mConnectId,mSubType);
			} else {
				
				//分屏预览
				str = String.format(Locale.US, "TransactionID:%d\r\nMethod:GetParameterNames\r\n" +
						"ParameterName:Dahua.Device.Network.Preview.General\r\n" +
						"SplitType:%d\r\nConnectionID:%d\r\nSubMode:%d\r\n\r\n",
					SequenceHelper.getNextID(),m_previewNo,
					mConnectId,m_previewType);
			}
			
			packetLen = str.length() + 32;
			data = new byte[packetLen];
			data[0] = (byte)0xf4;
			
			byte[] byTmp = str.getBytes();
			System.arraycopy(byTmp, 0, data, 32, str.length());
			ExtByte.DWORD(data, 4, str.length());
			break;
		}
		
		return data;
	}
}
