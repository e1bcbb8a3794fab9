/*
 * Live view request: the channel and stream, a view or a data listener as the sink, network and
 * player listeners, a user value and preview numbers.
 */
package com.mm.android.avnetsdk.param;

import com.mm.android.avplaysdk.IPlayView;

import java.util.Locale;

public class AV_IN_RealPlay {
	public int nChannelID;
	public int nSubType;				// 0 main stream, 1 sub stream
	public IPlayView playView;			// null: data goes to dataListener
	public IAV_DataListener dataListener;
	public IAV_NetWorkListener netWorkListener;
	public IAV_PlayerEventListener playerEventListener;
	public Object objUserParam;
	public int previewNo;
	public int previewType;

	/**
	 * Logs only whether a view is set, never the view object itself.
	 */
	public String toString() {
		return String.format(Locale.US, "channel:%d, subType:%d, view:%b, previewNo:%d, previewType:%d",
				nChannelID, nSubType, playView != null, previewNo, previewType);
	}
}
