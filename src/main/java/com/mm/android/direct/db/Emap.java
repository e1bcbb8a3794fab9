/*
 * Plain holder for one row of the emap table, with the table and column names as constants that
 * EmapManager uses when it maps query results.
 */
package com.mm.android.direct.db;

public class Emap {
    public static final String TAB_NAME = "emap";

    public static final String COL_ID = "id";    //地图ID 1...N
    public static final String COL_NAME = "name"; //地图名称 地图名称
    public static final String COL_PATH = "path"; //地图路径 地图保存路径
    public static final String COL_DESC = "desc"; //地图描述 地图描述

    public Emap() {

    }

    /**
     * Leaves emapId at the int default 0; an id is set only through setEmapId, as EmapManager does
     * when it reads a row back.
     */
    public Emap(String emapName, String emapPath, String emapDesc) {
        this.emapName = emapName;
        this.emapPath = emapPath;
        this.emapDesc = emapDesc;
    }

    private int emapId;
    private String emapName;
    private String emapPath;
    private String emapDesc;

    public String getEmapDesc() {
        return emapDesc;
    }

    public int getEmapId() {
        return emapId;
    }

    public String getEmapName() {
        return emapName;
    }

    public String getEmapPath() {
        return emapPath;
    }

    public void setEmapDesc(String emapDesc) {
        this.emapDesc = emapDesc;
    }

    public void setEmapId(int emapId) {
        this.emapId = emapId;
    }

    public void setEmapName(String emapName) {
        this.emapName = emapName;
    }

    public void setEmapPath(String emapPath) {
        this.emapPath = emapPath;
    }
}
