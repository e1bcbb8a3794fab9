package com.mm.android.clouddisk;

/**
 * A row of the cloud file list: the file, and whether it is downloaded and selected.
 */
public class CloudFileItem {
	public String path;
	public String name;
	public long size;
	public boolean directory;
	public boolean downloaded;
	public boolean selected;
}
