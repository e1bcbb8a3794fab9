/*
 * parseJosonObject reads params.callState into m_callState only when m_result is true; a missing
 * key is just logged, leaving m_callState unchanged.
 */
package com.mm.android.avnetsdk.protocolstack;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCallStateResponse extends RPCResponse {

    public String m_callState;

    @Override
    public void parseJosonObject(JSONObject resultJson) {
        if (m_result) {

            try {
                JSONObject paramsJson = resultJson.getJSONObject("params");
                if (paramsJson != null) {
                    m_callState = paramsJson.getString("callState");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
