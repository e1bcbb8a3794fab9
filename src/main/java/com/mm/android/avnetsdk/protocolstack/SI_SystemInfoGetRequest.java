package com.mm.android.avnetsdk.protocolstack;

public class SI_SystemInfoGetRequest implements IPDU {
	/**
	 * 模式ID
	 */
	public byte m_nSubType;
	
	/**
	 * 数据类型
	 */
	public byte m_nType;
	
	@Override
	public boolean Deserialize(byte[] sin) 
	{
		return false;
	}

	@Override
	public byte[] Serialize() 
	{
		// A header-only request of 32 bytes, with the type at offset 8, the sub type at offset 12
		// and no body.
		byte[] bRet = new byte[32];
		bRet[0] = (byte) 0xA4;
		
		bRet[8] = m_nType;
		bRet[12] = m_nSubType;
		
		// type 4 always goes out with sub type 0xFF
		if( 4 == m_nType)
		{
			bRet[12] = (byte) 0xFF;
		}
		
		return bRet;
	}
}
