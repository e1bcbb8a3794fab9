/*
 * Plain holder for one device's connection and capability settings, with only getters and setters.
 * ChannelManager.insertZeroChannel reads its id, channel count and preview flag to build the
 * device's preview channel rows.
 */
package com.mm.android.direct.db;

/**
 * Model for a row of the "devices" table. ip holds the IP address, the DDNS domain, or the serial
 * number for device types 0 and 4; port is kept as the text the user typed.
 */
public class Device {

    /**
     * Row key; insertZeroChannel uses it as the did of the channels rows it deletes and inserts,
     * so it must be set before that call.
     */
    private int id;
    private String ip;
    private String port;
    private String userName;
    private String passWord;
    private String deviceName;
    /**
     * Sizes the preview rows made by insertZeroChannel, one per group of four channels: a count of
     * 10 gives rows "01-04", "05-08" and "09-10"; a count of 0 gives none.
     */
    private int channelCount;
    private String uid;
    /**
     * A Device built in code starts with deviceType 3, previewType 1 and playbackType 2 until a
     * setter replaces them.
     */
    private int deviceType = 3;
    private int previewType = 1;
    private int playbackType = 2;
    /**
     * Defaults to false; while false, insertZeroChannel only deletes the device's old preview rows
     * and inserts no new ones.
     */
    private boolean supportPreview;
    private boolean hasVTO;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public void setChannelCount(int channelCount) {
        this.channelCount = channelCount;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getPreviewType() {
        return previewType;
    }

    public void setPreviewType(int previewType) {
        this.previewType = previewType;
    }

    public int getPlaybackType() {
        return playbackType;
    }

    public void setPlaybackType(int playbackType) {
        this.playbackType = playbackType;
    }

    public boolean isSupportPreview() {
        return supportPreview;
    }

    public void setSupportPreview(boolean supportPreview) {
        this.supportPreview = supportPreview;
    }

    public boolean isHasVTO() {
        return hasVTO;
    }

    public void setHasVTO(boolean hasVTO) {
        this.hasVTO = hasVTO;
    }
}
