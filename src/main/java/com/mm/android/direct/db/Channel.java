package com.mm.android.direct.db;

/**
 * Model for a row of the "channels" table. num is the 0-based channel number on the device; a
 * negative num is a preview (zero) channel showing split group -num-1, and its previewNo is the
 * split type. Ordinary channels have previewNo -1. The stream type is kept in memory only.
 */
public class Channel {

    private int id;
    private int dId;
    private int num;
    private String name;
    private int isFavorite;
    private int previewNo = -1;
    private boolean isVTO;
    private int streamType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getdId() {
        return dId;
    }

    public void setdId(int dId) {
        this.dId = dId;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(int isFavorite) {
        this.isFavorite = isFavorite;
    }

    public int getPreviewNo() {
        return previewNo;
    }

    public void setPreviewNo(int previewNo) {
        this.previewNo = previewNo;
    }

    public boolean isVTO() {
        return isVTO;
    }

    public void setVTO(boolean isVTO) {
        this.isVTO = isVTO;
    }

    public int getStreamType() {
        return streamType;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }
}
