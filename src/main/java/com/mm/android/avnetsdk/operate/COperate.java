/*
 * Bundles one device operation: its type, the request PDU to send, the response PDU to fill, and a
 * wait Event. After the received bytes are stored with setRecvBuf, process deserializes them into
 * the response PDU and signals the event.
 */
package com.mm.android.avnetsdk.operate;

import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.utilty.Event;

public class COperate {
	
	protected Event m_waitEvent = new Event(false);
	private IPDU m_sendPDU;
	private IPDU m_recvPDU;
	protected OpType m_opType = OpType.NULL;
	protected byte[] m_recvBuf;
	protected int m_nRecvBufLen;
	
	public  COperate() {
		
	}
	

	public COperate(OpType opType) {
		m_opType = opType;
	}


	public OpType getOpType() {
		return m_opType;
	}

	public IPDU getRecvPDU() {
		return m_recvPDU;
	}

	public IPDU getSendPDU() {
		return m_sendPDU;
	}

	public Event getWaitEvent() {
		return m_waitEvent;
	}
	
	/**
	 * Does nothing when no response PDU is set, so the event is then not signaled. The event is
	 * set and notified inside its monitor so a thread waiting on it wakes with the event already
	 * set.
	 */
	public void process(){
		if(m_recvPDU!=null){
			m_recvPDU.Deserialize(m_recvBuf);
			synchronized(m_waitEvent){
				m_waitEvent.setEvent();
				m_waitEvent.notify();
			}
		}
	}

	public void setRecvBuf(byte[] msg,int len) {
		m_recvBuf = msg;
	}

	public void setRecvPDU(IPDU m_recvPDU) {
		this.m_recvPDU = m_recvPDU;
	}
	
	public void setSRPDU(IPDU sPDU,IPDU rPDU){
		m_sendPDU = sPDU;
		m_recvPDU = rPDU;
	}
	
	public void setSendPDU(IPDU m_sendPDU) {
		this.m_sendPDU = m_sendPDU;
	}
	

}
