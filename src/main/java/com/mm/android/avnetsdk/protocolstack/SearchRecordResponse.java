/*
 * Decodes a record-search reply into DIRINFO2 entries through NativeProtocolHelper. Header byte 16
 * chooses between two directory layouts, each with its own struct size and parser.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.classstruct.DIRINFO2;

public class SearchRecordResponse implements IPDU
{
	public DIRINFO2[] m_searchResult = null;

	@Override
	public boolean Deserialize(byte[] pData)
	{
		if (pData == null || pData.length < 32)
			return false;
		int length = pData.length;
		
		// This is the body size after the header. The entry count is this divided by the struct
		// size, dropping any remainder, so 100 body bytes with a 40-byte struct give 2 entries.
		int nCount = length - 32;
		
		if (pData[16] == 0x0F) // 0x0F 时使用另一种目录结构解析
		{
			m_searchResult = new DIRINFO2[nCount / (NativeProtocolHelper.getStructSize(6))];
			NativeProtocolHelper.getDirInfo3(pData, 32, nCount, m_searchResult);
		} else
		{
			m_searchResult = new DIRINFO2[nCount / (NativeProtocolHelper.getStructSize(5))];
			NativeProtocolHelper.getDirInfo(pData, 32, nCount, m_searchResult);
		}
		
		return true;
	}

	@Override
	public byte[] Serialize()
	{
		return null;
	}


}
