/*
 * The list of RecordFileInfo entries that a record search returns.
 */
package com.mm.android.avnetsdk.param;

import java.util.List;

public class AV_OUT_QueryRecordInfo {
	public List<RecordFileInfo> recordFileList;
}
