/*
 * Finds and reconfigures devices on the LAN over multicast, with JSON payloads after a 32-byte
 * header. StartSearchLanDevice creates the multicast client and sends one search request; each
 * later client.notifyDevInfo message is decoded and reported to the search listener until
 * StopSearchLanDevice clears the searching flag. ModifyLanDevice sends a modify request. If the
 * first reply does not report success, it sends a second request that carries the encryption,
 * random and realm values from that reply. Each waiting request is kept in m_operators under the
 * device MAC, and a client.notifyCfgChange reply is matched by its mac field to fill the response
 * and wake the waiter.
 */
package com.mm.android.avnetsdk.module.devicesearch;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.CFuncMdl;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.operate.OpType;
import com.mm.android.avnetsdk.param.AV_IN_ModifyLanDevice;
import com.mm.android.avnetsdk.param.AV_IN_SearchLanDevice;
import com.mm.android.avnetsdk.param.AV_OUT_ModifyLanDevice;
import com.mm.android.avnetsdk.param.AV_OUT_SearchLanDevice;
import com.mm.android.avnetsdk.param.SearchLanDeviceListener;
import com.mm.android.avnetsdk.protocolstack.MulticastDeviceModifyFirstRequest;
import com.mm.android.avnetsdk.protocolstack.MulticastDeviceModifyFirstResponse;
import com.mm.android.avnetsdk.protocolstack.MulticastDeviceModifySecondRequest;
import com.mm.android.avnetsdk.protocolstack.MulticastDeviceModifySecondResponse;
import com.mm.android.avnetsdk.protocolstack.MulticastDeviceSearchRequest;
import com.mm.android.avnetsdk.protocolstack.MulticastDeviceSearchResponse;
import com.mm.android.tplayer.MulticastClient;
import com.mm.android.tplayer.MulticastListener;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CDeviceSearchMdl extends CFuncMdl implements MulticastListener
{	
	private SearchLanDeviceListener m_searchLanDevListener = null;
	private MulticastClient m_muticastClient = null;
	private boolean m_isSearching = false;
	/**
	 * Pending modify operations keyed by MAC. Guarded by its own monitor because onData and
	 * pushMuticastOperate both read and change it.
	 */
	private Map<String, COperate> m_operators = new HashMap<String, COperate>();
	private int mSerachId;	
	
	public CDeviceSearchMdl()
	{
		
	}
	
	/**
	 * Sends through the client created by StartSearchLanDevice, so a search must be running. Each
	 * step waits twice the configured wait time; a timeout on either step sets AV_NET_WAIT_TIMEOUT
	 * and returns false.
	 */
	public boolean ModifyLanDevice(AV_IN_ModifyLanDevice param_in, AV_OUT_ModifyLanDevice param_out)
	{
		boolean bRet = false;
		MulticastDeviceModifyFirstResponse  RespPdu = new MulticastDeviceModifyFirstResponse();
		MulticastDeviceModifyFirstRequest ReqPdu = new MulticastDeviceModifyFirstRequest();
		
		ReqPdu.lanDev = param_in.lanDevice;
		
		COperate operate = new COperate(OpType.NULL);
		operate.setSRPDU(ReqPdu, RespPdu);
		
		int nWait = CManager.instance().getNetWorkParam().nWaitTime;
		if(pushMuticastOperate(operate, 2*nWait, param_in.lanDevice.MAC) < 0) {
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
		} else {
			// A first reply without success supplies the values that the second request sends
			// back.
			if(!RespPdu.result) {
				MulticastDeviceModifySecondResponse RespSecondPdu = new MulticastDeviceModifySecondResponse();
				MulticastDeviceModifySecondRequest ReqSecondPdu = new MulticastDeviceModifySecondRequest();
				ReqSecondPdu.lanDev = param_in.lanDevice;
				ReqSecondPdu.encryption = RespPdu.encryption;
    			ReqSecondPdu.random = RespPdu.random;
    			ReqSecondPdu.realm = RespPdu.realm;
    			COperate operate2 = new COperate(OpType.NULL);
    			operate2.setSRPDU(ReqSecondPdu, RespSecondPdu);    			
    			
    			nWait = CManager.instance().getNetWorkParam().nWaitTime;
    			if(pushMuticastOperate(operate2, 2*nWait, param_in.lanDevice.MAC) < 0) {
    				CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
    			} else {
    				if(RespSecondPdu.result) {
    					bRet = true;
    				}
    			}
			} else {
				bRet = true;
			}
		}
		
		return bRet;
	}
	
	/**
	 * A null input or listener sets AV_Illegal_Param and returns false. Otherwise it replaces the
	 * client with one using the given timeout and sends one search request without waiting, since
	 * replies arrive later through onData.
	 */
	public synchronized boolean StartSearchLanDevice(AV_IN_SearchLanDevice param_in, AV_OUT_SearchLanDevice param_out)
	{
		boolean bRet = true;
		if(param_in == null || param_in.searchDeviceListener == null){
			 CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			 bRet = false;
		}else{
			 m_isSearching = true;
			 m_muticastClient = new MulticastClient(param_in.timeout);
			 mSerachId = param_in.id;
			 m_muticastClient.setListener(this, mSerachId);
			 m_searchLanDevListener = param_in.searchDeviceListener;
			 MulticastDeviceSearchRequest pdu = new MulticastDeviceSearchRequest();
			 
			 COperate operate = new COperate(OpType.NULL);
			 // No response PDU is needed because onData decodes each search reply into its own
			 // response object.
			 operate.setSRPDU(pdu, null);
			 pushMuticastOperate(operate);
		}
		
		return bRet;
	}
	
	/**
	 * Clears the flag on the client too, then drops it; onData rejects device notices from then
	 * on.
	 */
	public synchronized Object StopSearchLanDevice()
	{
		m_isSearching = false;
		if(m_muticastClient != null)
		{
			m_muticastClient.setFlag(m_isSearching);
		}
		m_muticastClient = null;
		return null;
	}

	
	@Override
	public synchronized int onData(byte[] data, int length, int lSerId)
	{
		int ret = 0;
		if(data == null || data.length < 32)
		{
			return -1;
		}
		ByteBuffer byteBuffer = ByteBuffer.wrap(data, 0, length);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		
		// The content length sits at header offset 16 and must fit after the 32-byte header; a
		// 132-byte buffer allows at most 100.
		int contentLen = byteBuffer.getInt(16);
		if(contentLen < 0 || contentLen > data.length - 32)
		{
			return -1;
		}
		String jsonRequest = null;
		try {
			jsonRequest = new String(data, 32, contentLen, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return 0;
		}
		
		// The message kind is chosen by a substring match on the JSON text.
		if(jsonRequest.contains("client.notifyDevInfo"))
		{
			if(m_isSearching == false)
			{
				ret = -1;
			}
			else
			{
				MulticastDeviceSearchResponse pdu = new MulticastDeviceSearchResponse();
				if(pdu.Deserialize(data) == false)
				{
					ret = -1;
				}
				else
				{
					m_searchLanDevListener.onFindDevice(mSerachId, pdu.lanDevice);
				}
			}
		}
		else if(jsonRequest.contains("client.notifyCfgChange"))
		{
			JSONObject jsonRoot;
			String ip;
			try{
				jsonRoot = new JSONObject(jsonRequest);
				 // getString throws JSONException when the key is absent; the catch below turns
				 // that into -1.
				 ip = jsonRoot.getString("mac");     		
				if(ip == null)
				{
					ret =  -1;
				}
				else
				{
					synchronized(m_operators)
	        		{
	        			if(!m_operators.containsKey(ip))
	        			{
	        				ret = -1;
	        			}
	        			else
	        			{
	        				COperate operate = m_operators.get(ip);
	        				// The whole buffer, header included, is decoded into the waiting
	        				// operation's response before the waiter is woken, so the reply is
	        				// ready when pushMuticastOperate returns.
	        				operate.getRecvPDU().Deserialize(data);
	        				synchronized(operate.getWaitEvent())
	        				{
	        					operate.getWaitEvent().setEvent();
	        					operate.getWaitEvent().notify();        					
	        				}
	        			}
	        		}
				}
			}catch(JSONException e)
			{
				e.printStackTrace();
				ret = -1;
			}		
		}
		else
		{
			ret = -1;
		}
		return ret;
	}
	
	@Override
	public void onSearchFinish(int type)
	{
		m_searchLanDevListener.onSearchFinish(type);
	}
	
	/**
	 * Sends the serialized request without waiting and always reports 0.
	 */
	public int pushMuticastOperate(COperate operate)
	{
		m_muticastClient.send(operate.getSendPDU().Serialize());
		return 0;
	}
	
	/**
	 * With nWaitTime 0 it only sends. Otherwise it registers the operation under mac, waits up to
	 * nWaitTime ms for onData to signal it, and returns 0 only if the event was set.
	 */
	public int pushMuticastOperate(COperate operate, int nWaitTime, String mac)
	{
		int nRet = -1;
		if(nWaitTime == 0)
		{
			if(pushMuticastOperate(operate) == 0)
			{
				nRet = 0;
			}
		}
		else
		{
			// Sending and registering while holding the event's monitor means no reply can signal
			// before wait starts, because onData must take the same monitor.
			synchronized(operate.getWaitEvent())
			{
				if(pushMuticastOperate(operate) == 0)
				{
					synchronized(m_operators)
					{
						m_operators.put(mac, operate);
					}
					try {
						operate.getWaitEvent().wait(nWaitTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// wait returns the same way on a signal and on a timeout, so bSet tells the
					// two apart.
					if(operate.getWaitEvent().bSet)
					{
						nRet = 0;
					}
				}
			}
			// The entry is removed even after a timeout, so a late reply finds no match and gets
			// -1.
			synchronized(m_operators)
			{
				m_operators.remove(mac);
			}
		}
		
		return nRet;
	}
	
}
