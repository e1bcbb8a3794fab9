package com.mm.android.avnetsdk.protocolstack.classstruct;

/**
 * State of one disk, system info type 2. Sizes are in MB.
 */
public class ClassDevDiskState {
	public int dwVolume;
	public int dwFreeSpace;
	public int dwStatus;	// 0 idle, 1 active, 2 error
	public byte bDiskNum;
}
