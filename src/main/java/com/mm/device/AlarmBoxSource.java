package com.mm.device;

import java.util.ArrayList;

/**
 * An alarm box (protocol 2), with the parts last loaded for it.
 */
public class AlarmBoxSource extends DeviceInfo {
	private ArrayList<PartInfo> parts;

	public ArrayList<PartInfo> getParts() {
		return parts;
	}

	public void setParts(ArrayList<PartInfo> parts) {
		this.parts = parts;
	}
}
