package com.mm.android.clouddisk;

public class FileEntity {
    private int     ID;       //文件ID
    private String  Path;     //文件路径
    /**
     * Kept as a long so sizes beyond the int range fit.
     */
    private long    Length;   //文件大小
    private boolean IsDir;    //是否为文件夹
    private boolean Locked;   //是否被上锁
    private String  CreateTime; //文件创建时间
}
