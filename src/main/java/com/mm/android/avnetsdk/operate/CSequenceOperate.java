package com.mm.android.avnetsdk.operate;

/**
 * An F4/F5/F6 request whose reply is matched by the sequence number it carries.
 */
public class CSequenceOperate extends COperate {

	private int m_nSequenceID = 0;

	public CSequenceOperate() {
		super(OpType.F4_F5_F6_SEQUENCE);
	}

	public int getSequenceID() {
		return m_nSequenceID;
	}

	public void setSequenceID(int nSequenceID) {
		m_nSequenceID = nSequenceID;
	}

	/**
	 * Replies carry the sequence number as 32 bits, so only the low 32 bits are kept.
	 */
	public void setSequenceID(long nSequenceID) {
		m_nSequenceID = (int) nSequenceID;
	}
}
