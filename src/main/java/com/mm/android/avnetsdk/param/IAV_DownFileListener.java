package com.mm.android.avnetsdk.param;

import java.util.List;

public interface IAV_DownFileListener {
	public void onRecordInfo(Object objUserParam, AV_Time startTime, AV_Time endTime, List<RecordFileInfo> lstRecordInfo);

	/**
	 * A record file finished downloading: nIndex (1-based) of nTotal files.
	 */
	public int onDownPos(int nTotal, int nIndex);
}
