/*
 * Holds one channel's image view, window parameters and selection flag; channelId starts at -1.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.widget.ImageView;

class EmapChannelElement {
    public int channelId = -1;
    public WindowParam channelParam;
    public boolean isSelected = false;
    public ImageView channelView;
}
