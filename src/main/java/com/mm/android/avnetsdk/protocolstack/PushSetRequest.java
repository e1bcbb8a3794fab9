/*
 * Builds a "configManager.setConfig" JSON-RPC request that stores one push-notification entry and
 * wraps it behind a 32-byte binary header. Callers fill the public fields, directly or through the
 * seven-argument constructor, before calling Serialize. The constructor leaves the server
 * addresses, ports and device name and id unset. Serialize first assembles the nested JSON, then
 * encodes it as UTF-8 and copies it after the header. Deserialize parses nothing and returns
 * false.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.utilty.ExtByte;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushSetRequest implements IPDU{
    public int m_nSequenceID;
    /**
     * Session bytes, which need at least four entries. Serialize reads the first four as a
     * little-endian int for the JSON "session" field and also copies those same four raw bytes to
     * header offset 24.
     */
    public byte[]	    m_session;
    public String m_registerId;
    public long    m_periodOfValidity;
    public String m_email;
    public String m_passWord;
    /**
     * Maps each subscription code to its index list. The constructor replaces this default empty
     * map with the caller's map by reference, so later changes to that map show up in the next
     * Serialize.
     */
    public HashMap<String, ArrayList<Integer> > m_pushList = new HashMap<String, ArrayList<Integer>>();

    public String m_strAuthServerAddr;
    public int    m_nAuthServerPort;
    public String m_strPushServerAddr;
    public int  m_nPushServerPort;
    public String m_strPushServerAddrMain;
    public int    m_nPushServerPortMain;
    public String m_strDevName;
    public String m_strDevID;

    public PushSetRequest()
    {
    }
    
    /**
     * Stores the arguments as given. The auth and push server addresses and ports and the device
     * name and id keep their defaults until set separately.
     */
    public PushSetRequest(String strRegisterId, long periodOfValidity, String strEmail, String strPassword, final HashMap<String, ArrayList<Integer> > pushList,
            int nSequenceID, byte[]	 session)
    {
        m_nSequenceID = nSequenceID;
        m_session = session;
        m_registerId = strRegisterId;
        m_periodOfValidity = periodOfValidity;
        m_email = strEmail;
        m_passWord = strPassword;
        m_pushList = pushList;
    }

    @Override
    public byte[] Serialize()
       {
           byte[]		tmpByte;
           byte[]		sendByte = null;
           String		strCfg;
           JSONObject root;

           try
           {
            // Holds the fields of the single entry. Certificate and SecretKey are always sent as
            // empty strings.
            JSONObject pushConfiguration = new JSONObject();
            pushConfiguration.put("ServerType", "Android");
            pushConfiguration.put("PeriodOfValidity", m_periodOfValidity);
            pushConfiguration.put("AuthServerAddr", m_strAuthServerAddr);
            pushConfiguration.put("AuthServerPort", m_nAuthServerPort);
            pushConfiguration.put("PushServerAddr", m_strPushServerAddr);
            pushConfiguration.put("PushServerPort", m_nPushServerPort);
            
            JSONObject serverMain = new JSONObject();
            serverMain.put("Address", m_strPushServerAddrMain);
            serverMain.put("Port", m_nPushServerPortMain);
            
            pushConfiguration.put("PushServerMain", serverMain);
            
            pushConfiguration.put("User", m_email);
            pushConfiguration.put("Password", m_passWord);
            pushConfiguration.put("Certificate", "");
            pushConfiguration.put("SecretKey", "");
            pushConfiguration.put("DevName", m_strDevName);
            pushConfiguration.put("DevID", m_strDevID);
            JSONArray pushSubscribes = new JSONArray();
            // Each map entry becomes one {"Code", "Indexs"} object in Subscribes, in HashMap
            // iteration order, which is not insertion order.
            Iterator<Map.Entry<String, ArrayList<Integer>>> posiIter = m_pushList.entrySet().iterator();
            
            while (posiIter.hasNext()) {
                Map.Entry<String, ArrayList<Integer>> entry = posiIter.next();
                JSONObject subObj = new JSONObject();
                subObj.put("Code", entry.getKey());
                // A non-null list is wrapped in a JSONArray. A null list is passed to put as null
                // instead of being wrapped.
                if (entry.getValue() == null) {
                    subObj.put("Indexs", null);   
                } else {
                    subObj.put("Indexs", new JSONArray(entry.getValue()));
                }
                pushSubscribes.put(subObj);
            }
            
            pushConfiguration.put("Subscribes", pushSubscribes);
            
            // The entry sits at params.table[m_registerId], with the config name fixed and channel
            // sent as -1.
            JSONObject pushList = new JSONObject();
            pushList.put(m_registerId, pushConfiguration);         
            JSONObject params = new JSONObject();
            params.put("table", pushList); 
            params.put("name", "MobilePushNotification");
            params.put("channel", -1);
            
            // Example: session bytes {0x01,0x00,0x00,0x00} give sessionValue 1. The raw bytes
            // copied at offset 24 carry the same id.
            ByteBuffer bb = ByteBuffer.wrap(m_session);
            bb.order(ByteOrder.LITTLE_ENDIAN);         
            int sessionValue = bb.getInt(0);          
            
            root = new JSONObject();
            root.put("method", "configManager.setConfig");
            root.put("params", params);   
            root.put("session",sessionValue);
            root.put("id", m_nSequenceID);
           }catch (JSONException e) {
            e.printStackTrace();
            return null;
           }
           
           // The body length goes to offsets 4 and 16 and the sequence id to offset 8 through
           // ExtByte.DWORD. Header bytes not written stay zero. Example: a 200-byte body yields a
           // 232-byte array with the JSON starting at offset 32.
           try
           {
               strCfg = root.toString();
               // The length is taken from the encoded bytes, not the string, because non-ASCII
               // characters take several bytes in UTF-8.
               tmpByte = strCfg.getBytes("utf-8");
               int totallen = tmpByte.length;

               byte[] b = new byte[totallen+32];
               sendByte = b;
               
               b[0] = (byte) 0xF6;
               ExtByte.DWORD(b,4,totallen);
               ExtByte.DWORD(b,8,m_nSequenceID);
               ExtByte.DWORD(b,16,totallen);
               System.arraycopy(m_session,0,b,24,4);
               System.arraycopy(tmpByte, 0, b, 32, totallen);              
           }catch (UnsupportedEncodingException e) {
               e.printStackTrace();
               return null;
           }
          
           return  sendByte;
       }
    
    /**
     * This PDU is send-only, so a reply is never parsed here.
     */
    @Override
    public boolean Deserialize(byte[] sin) {
        return false;
    }

}
