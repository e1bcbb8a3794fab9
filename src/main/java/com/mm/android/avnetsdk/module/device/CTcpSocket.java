/*
 * Splits a TCP byte stream into packets, each with a 32-byte header whose little-endian int at
 * offset 4 gives the body length. Each complete packet goes first to dealSpecialPacket, which
 * writes login and sub-channel results into m_registerAck and wakes threads waiting on
 * m_registerEvent, and then to the attached COperateData. connectWithRetry builds a socket that
 * acts as its own listener and retries the connect. Disconnects are passed on to an optional outer
 * listener.
 */
package com.mm.android.avnetsdk.module.device;

import android.util.Log;

import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.utilty.Event;
import com.mm.android.avnetsdk.utilty.ParseVersionSix;
import com.mm.android.tplayer.ITPListener;
import com.mm.android.tplayer.TPTCPClient;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CTcpSocket extends TPTCPClient implements ITPListener {

	/**
	 * Exclusive upper bound on packet length for the first branch of dealSpecialPacket.
	 */
	private static final int LOGINLIMITLEN = 200;
	private COperateData m_operateData = null;
	
	public Event m_registerEvent = new Event(false);
	/**
	 * Result bytes read by threads woken through m_registerEvent: index 9 is copied from a
	 * matching short packet, and index 8 is 0 when the sub-channel reply's FaultCode is OK,
	 * otherwise 1.
	 */
	public byte[] m_registerAck = new byte[64];    
	public int m_nRegisterLen = 0;
	
	public int m_connectID = 0;
	
	private ITPListener tpListener;
	
	public CDevice m_device = null;
	
	public int m_channel = 0;
	public CTcpSocket()
	{
		// Makes the base client deliver data and disconnect callbacks to this object's onData and
		// onDisconnect.
		super.setListener(this);
	}
	
	/**
	 * Tries up to nRetry connects and sleeps nInterval ms after each failure. With nRetry 3 and
	 * three failures, the count reaches 0 and null is returned; success on the second try leaves
	 * it at 2 and returns the socket.
	 */
	public static CTcpSocket connectWithRetry(String nDeviceIP,int nDevPort,int nRetry,int nInterval)
	{
		CTcpSocket tc = new CTcpSocket();
		while (nRetry > 0)
		{
			if (tc.connect(nDeviceIP, nDevPort, CManager.instance().getNetWorkParam().nConnTime) < 0) {				
				nRetry--;
				try {
					Thread.sleep(nInterval);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}
			break;
		}
		
		if (nRetry == 0)
			tc = null;
		
		return tc;
	}

	public void setOperateData(COperateData operateData) {
		this.m_operateData = operateData;
	}
	
	/**
	 * Chooses a case from the packet's first byte and its total length; packets matching none of
	 * the three cases are ignored here.
	 */
	private void dealSpecialPacket(byte[] data,int off, int totalLen){
	    if (-80==data[off] && totalLen >= 32 && totalLen < LOGINLIMITLEN){
			// 精简登录
			m_registerAck[9] = data[off+9]; 
		}else if (-15==data[off] && totalLen < 64){
			// Sets the event inside its monitor so a thread blocked in wait on it wakes and sees
			// the flag set.
			synchronized(m_registerEvent){
				m_registerEvent.setEvent();
				m_registerEvent.notify();
			}
		}else if (-12==data[off] && totalLen > 32){
			String codingString = null;
			try {
				// ISO-8859-1 maps each byte to one char, so the search below runs over the raw
				// packet, binary header included.
				codingString = new String(data, off, totalLen, "ISO-8859-1");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			int subChannelPos = codingString.indexOf("Dahua.Device.Network.ControlConnection.AckSubChannel");
			if (subChannelPos != -1) {
				// Parse results are stored under this socket's hash code, so the lookup on the
				// next line must use the same key.
				ParseVersionSix.getInstance().Parse(this.hashCode(), codingString);
				String ret = (String) ParseVersionSix.getInstance().getKeyVaule(this.hashCode()).get("FaultCode");
				if (ret != null && ret.equals("OK")) {
					m_registerAck[8] = 0;
				}
				else {
					m_registerAck[8] = 1;
				}
				synchronized (m_registerEvent) {
					m_registerEvent.setEvent();
					m_registerEvent.notify();
				}
			}
		}
	}

	@Override
	public int onData(int connectID, byte[] data, int len) {

		int ret = 0;
		int length = len;
		int totalLen;
		int off = 0;
		ByteBuffer byteBuffer = ByteBuffer.wrap(data);

		// Each pass needs at least a full 32-byte header; fewer bytes are left for the next call.
		while (length >= 32)
		{
			((Buffer) byteBuffer).position(off);
			byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
			// The body length plus the header gives the packet size; a body field of 100 gives 132
			// bytes.
			totalLen = byteBuffer.getInt(off + 4) + 32;

			// a corrupt length drops the whole buffer
			if (totalLen < 0 || totalLen > data.length)
			{
				Log.d("channel", "totalLen " + totalLen);
				return ret;
			}

			// A partial trailing packet stops the loop, and its bytes are counted in the returned
			// remainder.
			if (length < totalLen)
			{
				break;
			}

		
			dealSpecialPacket(data,off,totalLen);			
			
			if (m_operateData != null)
				m_operateData.processPacket(data, off, totalLen, m_channel);
			
			off += totalLen;
			length -= totalLen;
		}
						
		// Returns the unconsumed byte count: 200 bytes holding one 132-byte packet plus the start
		// of a longer one returns 68.
		return length;
	}

	@Override
	public int onDisconnect(int connectID) {
		if(tpListener != null)
			tpListener.onDisconnect(connectID);		
		return 0;
	}

	@Override
	public int onReconnect(int connectID) {
		return 0;
	}

	@Override
	public int onSendDataAck(int connectID, int len) {
		return 0;
	}

	public int getConnectID() {
		return m_connectID;
	}
	
	public void setConnectID(int mConnectID) {
		this.m_connectID = mConnectID;
	}

	public CDevice getDevice() {
		return m_device;
	}

	public void setDevice(CDevice mDevice) {
		this.m_device = mDevice;
	}

	public void setTpListener(ITPListener tpListener) {
		this.tpListener = tpListener;
	}
}
