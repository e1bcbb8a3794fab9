// Stands in for a struct of the vendor's native NetSDK (com.company.NetSDK): the privacy masks of a
// channel.
package com.company.NetSDK;

public class CFG_VIDEO_COVER {
	public int nTotalBlocks;
	public int nCurBlocks;
	public CFG_COVER_INFO[] stuCoverBlock = new CFG_COVER_INFO[16];

	public CFG_VIDEO_COVER() {
		for (int i = 0; i < stuCoverBlock.length; i++) {
			stuCoverBlock[i] = new CFG_COVER_INFO();
		}
	}
}
