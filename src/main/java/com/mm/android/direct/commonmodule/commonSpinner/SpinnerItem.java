package com.mm.android.direct.commonmodule.commonSpinner;

import java.io.Serializable;

/**
 * An entry of CommonSpinnerActivity: its text, its id and whether it is chosen.
 */
public class SpinnerItem implements Serializable {
	private final String name;
	private final int id;
	public boolean selected;

	public SpinnerItem(String name, int id) {
		this.name = name;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}
}
