package com.mm.android.direct.cctv.push;

/**
 * What a selection screen was opened for, so its result goes back to the right place: the mode
 * (0 the push type, 1 a row of the list) and the row's position.
 */
public class PushTypeSelector {
	private int mode;
	private int position;

	public PushTypeSelector(int mode, int position) {
		this.mode = mode;
		this.position = position;
	}

	public void select(int mode, int position) {
		this.mode = mode;
		this.position = position;
	}

	public int getMode() {
		return mode;
	}

	public int getPosition() {
		return position;
	}
}
