/*
 * Reads only the return code at byte 12 of a sixth-generation response header and sets bOK when it
 * is zero; the response classes below extend it and reuse its fields for the parsed body.
 */
package com.mm.android.avnetsdk.protocolstack;

/**
 * Description:针对第六代协议的通用响应消息类,只解析响应头中的返回码
 */

public class F6CommonResponse implements IPDU {
    public byte nRetCode;

    public Object value;

    public boolean bOK = false;
    public boolean bRetResult = false;

    public F6CommonResponse() {
        bOK = false;
        nRetCode = 0;
        bRetResult = false;
    }

    public boolean Deserialize(byte[] pData) {
        nRetCode = pData[12];
        if (nRetCode == 0)
            this.bOK = true;
        else
            this.bOK = false;

        return true;
    }

    public byte[] Serialize() {
        return null;
    }
}
