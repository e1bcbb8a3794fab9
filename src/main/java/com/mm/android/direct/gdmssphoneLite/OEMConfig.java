/*
 * Holds variant settings and demo data in one lazily created instance: string flags and
 * identifiers with built-in defaults, plus a list of demo devices and a default group. All values
 * are plain fields with a getter and setter each, and nothing is checked or copied on the way in
 * or out. Flags such as isSkipCheckPirate, enableVTO and isOSVersion are stored as the text "true"
 * or "false", not as booleans.
 */
package com.mm.android.direct.gdmssphoneLite;

import com.mm.android.direct.db.Group;

import java.util.List;

public class OEMConfig {
    /**
     * Created on the first call to instance() and never replaced afterwards; the setters change
     * this one object.
     */
    static private OEMConfig m_instance = null;

    /**
     * Null until setDemoDevices is called; the getter hands back the same list reference that was
     * set.
     */
    private List<DemoDevice> m_demoDevices = null;
    private Group m_defaultGroup = null;
    
    private String oemString = "none";
    private String isSkipCheckPirate = "true";
    private String sender_ID = "YOUR_SENDER_ID";
    private String apiKey = "YOUR_API_KEY";
    private String identifier = "DH";
    private String isIdentifier = "true";
    private String enableVTO = "false";
    private String isOSVersion = "false";
    
    /**
     * The first call builds the instance with the field defaults above; later calls return that
     * same object.
     */
    public static OEMConfig instance() {
        if (m_instance == null) {
            m_instance = new OEMConfig();
        }
        return m_instance;
    }
    
    public String getApiKey() {
        return apiKey;
    }
    
    public Group getDefaultGroup() {
        return m_defaultGroup;
    }
    
    public List<DemoDevice> getDemoDevices() {
        return m_demoDevices;
    }
    
    public String getEnableVTO() {
        return enableVTO;
    }
    
    public String getIdentifier() {
        return identifier;
    }
    
    public String getIsIdentifier() {
        return isIdentifier;
    }
    
    public String getIsOSVersion() {
        return isOSVersion;
    }
    
    public String getIsSkipCheckPirate() {
        return isSkipCheckPirate;
    }
    
    public String getOemString() {
        return oemString;
    }
    public String getSender_ID() {
        return sender_ID;
    }
    
    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }
    
    /**
     * The default group stays null unless it is set here.
     */
    public void setDefaultGroup(Group defaultGroup) {
        m_defaultGroup = defaultGroup;
    }
    
    public void setDemoDevices(List<DemoDevice> demoDevices) {
        m_demoDevices = demoDevices;
    }
    
    public void setEnableVTO(String enableVTO) {
        this.enableVTO = enableVTO;
    }
    
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }
    
    public void setIsIdentifier(String isIdentifier) {
        this.isIdentifier = isIdentifier;
    }
    
    public void setIsOSVersion(String isOSVersion) {
        this.isOSVersion = isOSVersion;
    }
    
    public void setIsSkipCheckPirate(String isSkipCheckPirate) {
        this.isSkipCheckPirate = isSkipCheckPirate;
    }
    
    public void setOemString(String oemString) {
        this.oemString = oemString;
    }
    
    public void setSender_ID(String sender_ID) {
        this.sender_ID = sender_ID;
    }
}
