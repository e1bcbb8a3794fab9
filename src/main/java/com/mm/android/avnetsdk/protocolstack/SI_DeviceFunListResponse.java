/*
 * Parses a device function-list reply. The text after the 32-byte header is split on "&&" into
 * records and each record on ":". Records with at least three parts and a non-empty third part go
 * into mFunMap, keyed by the upper-cased first part. m_bHighVersion becomes true when the text
 * contains "Json". A nonzero byte at offset 16 sets m_success to false. Deserialize returns true.
 */
package com.mm.android.avnetsdk.protocolstack;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;

public class SI_DeviceFunListResponse implements IPDU {
    public boolean m_bHighVersion =false;
    public boolean m_success = true;
    /**
     * Example: "Alarm:x:1" stores "ALARM" -> "1". "Snap:x:" splits into only two parts, because
     * trailing empty strings are dropped, so it is skipped. Locale.US keeps upper-casing the same
     * on every device locale.
     */
    public HashMap<String, String> mFunMap = new HashMap<String, String>();
	@Override
	public boolean Deserialize(byte[] sin) {
		int datalen = sin.length-32;

		// m_success is not reset here, so once it turns false it stays false for this instance.
		m_bHighVersion = false;
		// a non-zero status byte marks the query as failed
		if(sin[16]!=0)
		{
			m_success = false;
		}
		
		String  propStr = null;
		
		try {
			propStr = new String(sin, 32,datalen,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		if(propStr.contains("Json")){
		    m_bHighVersion = true;
		}
	      
        if(propStr!=null) {
            String values[] = propStr.split("&&");
            for(int i = 0; i<values.length;i++) {
                String fun[] = values[i].split(":");
                if(fun.length > 2) {
                     if(fun[2]!=null&&!fun[2].equals("")) {
                         mFunMap.put(fun[0].toUpperCase(Locale.US), fun[2]);
                     }
                }
             }
        }
		return true;
	}

	@Override
	public byte[] Serialize() {
		return null;
	}

}
