package com.mm.android.direct.cctv.emap;

import android.widget.ImageView;

/**
 * A channel's marker on the map: its icon, the channel id (-1 while unbound) and its position.
 */
public class ChannelMarker {
	public ImageView view;
	public int channelId;
	public MarkerPosition position;
}
