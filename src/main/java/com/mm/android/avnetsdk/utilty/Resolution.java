/*
 * Holds a width and a height that never change; getSize multiplies them into a pixel count.
 */
package com.mm.android.avnetsdk.utilty;

public class Resolution {
	private int mWidth;
	private int mHeight;

	public Resolution(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	/**
	 * Number of pixels.
	 */
	public int getSize() {
		return mWidth * mHeight;
	}

	/**
	 * This is an overload, not an override of Object.equals, so equals(Object) and hashCode still
	 * compare by identity.
	 */
	public boolean equals(int width, int height) {
		return mWidth == width && mHeight == height;
	}
}
