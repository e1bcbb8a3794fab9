/*
 * Builds the password-change request: account name, old, new and confirmation passwords joined by
 * colons as a UTF-8 body behind a 32-byte header. Byte 0 is 0xA6 and the type is at byte 8.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.utilty.ExtByte;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class UAModifyUserPWRequest implements IPDU
{
	public String accountName;
	public String oldPassword;
	public String newPassword;
	public String checkPassword;
	public int mType;
    
    /**
     * The type is later written as one byte, so only its low 8 bits reach the frame.
     */
    public UAModifyUserPWRequest(int type)
    {
    	this.mType = type;
    }

	@Override
	public boolean Deserialize(byte[] pData)
	{
		return false;
	}

	@Override
	public byte[] Serialize()
	{
		byte[] pData = null;
		
		// Null fields are written as "null". For example, "admin:a:b:b" is 11 bytes, giving a
		// 43-byte frame.
		String content = String.format(Locale.US, "%s:%s:%s:%s", accountName, oldPassword, newPassword, checkPassword);
	
		try
		{
			pData = content.getBytes("utf-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		
		int bodyLen = pData.length;
		byte[] data = new byte[8 * 4 + bodyLen];
		data[0] = (byte) 0xA6;
		data[8] = (byte) mType;
		ExtByte.DWORD(data, 4, bodyLen);
		
		System.arraycopy(pData, 0, data, 8*4, bodyLen);
		return data;
	}

}
