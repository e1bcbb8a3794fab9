package com.mm.android.net;

import java.util.List;

/**
 * A channel stream's encode capabilities as EncodeManger.getCapOption fills them: resolution
 * names (largest first), frame rates "1".."max", and the bit rate range in kbps.
 */
public class SimpleEncodeAbility {
	public List<String> resolutions;
	public List<String> freamRate;
	public int minBitRate;
	public int maxBitRate;
}
