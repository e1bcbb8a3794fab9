/*
 * Channel id and an int info type that select the media ability.
 */
package com.mm.android.avnetsdk.param;

public class CFG_MediaAbility {
	public int nChannelID;
	public int nInfoType;
}
