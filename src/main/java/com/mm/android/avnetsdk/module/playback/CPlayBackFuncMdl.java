/*
 * Dispatches playback calls made on an opaque AV_HANDLE to one of two session kinds. CPlayBack
 * sessions come from AV_PlayBackByTime against a device handle, and CFilePlayBack sessions come
 * from AV_PlayBackByFile. The caller keeps the returned session as its handle and passes it to the
 * pause, seek, speed, frame-step, render, snapshot, record and stop methods, which test its
 * runtime type and forward the call. Most methods record AV_Illegal_Param on the CManager
 * singleton for a null handle and return false, -1 or nothing. A handle of another type returns
 * the same default with no error set.
 */
package com.mm.android.avnetsdk.module.playback;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.CFuncMdl;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Pause;
import com.mm.android.avnetsdk.param.AV_IN_PlayBackByFile;
import com.mm.android.avnetsdk.param.AV_IN_PlayBackByTime;
import com.mm.android.avnetsdk.param.AV_IN_QueryRecordInfo;
import com.mm.android.avnetsdk.param.AV_IN_Seek;
import com.mm.android.avnetsdk.param.AV_IN_StartRecord;
import com.mm.android.avnetsdk.param.AV_OUT_Pause;
import com.mm.android.avnetsdk.param.AV_OUT_PlayBackByFile;
import com.mm.android.avnetsdk.param.AV_OUT_PlayBackByTime;
import com.mm.android.avnetsdk.param.AV_OUT_QueryRecordInfo;
import com.mm.android.avnetsdk.param.AV_OUT_Seek;
import com.mm.android.avnetsdk.param.AV_OUT_StartRecord;
import com.mm.android.avnetsdk.param.RecordFileInfo;
import com.mm.android.avplaysdk.nativeplayer.DHPlayer;

import java.io.File;
import java.util.List;

public class CPlayBackFuncMdl extends CFuncMdl {	
	
	/**
	 * Only a CPlayBack handle yields a list; a null or any other handle records AV_Illegal_Param
	 * and returns null.
	 */
	public List<RecordFileInfo> AV_GetPlayBackFileList(AV_HANDLE iHandle){

		List<RecordFileInfo> list = null;
		if (iHandle == null || (! (iHandle instanceof CPlayBack))) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		} else {
			list = ((CPlayBack)iHandle).getPlayBackFileList();
		}
		return list;
	}
	
	/**
	 * Any non-null handle is accepted here, not only a playback session: a throwaway
	 * CPlayBackByFile runs the query with this module passed along, and its boolean is returned as
	 * is.
	 */
	public boolean AV_GetPlayBackRecordList(AV_HANDLE iHandle, AV_IN_QueryRecordInfo inQueryInfo, AV_OUT_QueryRecordInfo outQueryInfo){

		boolean bRet=false;
		if (iHandle == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		}else {
			CPlayBackByFile cFile = new CPlayBackByFile();
			bRet = cFile.getPlaybackRecordList(iHandle, inQueryInfo, outQueryInfo, this);
		}
		return bRet;
	}
	
	public boolean AV_PausePlayBack(AV_HANDLE iHandle, AV_IN_Pause inPause, AV_OUT_Pause outPause){

		boolean bRet=false;
		if (iHandle == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		} else if ( iHandle instanceof CPlayBack ){
			// inPause is read without a null check, so a null inPause on a recognised handle
			// throws NullPointerException.
			bRet = ((CPlayBack)iHandle).pausePlayback(inPause.bPause);
		} else if ( iHandle instanceof CFilePlayBack ){
			bRet = ((CFilePlayBack)iHandle).pausePlayback(inPause.bPause);
		}
		return bRet;
	}
	
	/**
	 * The session object itself becomes the handle; when playBackByFile fails it is dropped and
	 * null is returned, so callers must null-check before using it with the other methods.
	 */
	public AV_HANDLE AV_PlayBackByFile(AV_IN_PlayBackByFile pPlayBackFile, AV_OUT_PlayBackByFile pPlayBackFileOut){
		
		CFilePlayBack filePlayBack = new CFilePlayBack();
		boolean bRet = filePlayBack.playBackByFile(pPlayBackFile, pPlayBackFileOut);
		return bRet ? filePlayBack : null;
	}
	
	/**
	 * iHandle is the handle the new CPlayBack plays from, and this module is handed to it; the
	 * returned CPlayBack is the handle for later calls, or null when playBackByTime fails.
	 */
	public AV_HANDLE AV_PlayBackByTime(AV_HANDLE iHandle, AV_IN_PlayBackByTime pPlayBack, AV_OUT_PlayBackByTime pPlayBackOut){
		
		CPlayBack playBack = new CPlayBack();
		boolean bRet = playBack.playBackByTime(iHandle, pPlayBack, pPlayBackOut, this);
		return bRet ? playBack : null;
	}

	public void AV_PlayOneFrame(AV_HANDLE iHandle){
		if (iHandle == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		} else if ( iHandle instanceof CPlayBack ) {
			((CPlayBack)iHandle).playOneFrame();
		} else if ( iHandle instanceof CFilePlayBack ){
			((CFilePlayBack)iHandle).playOneFrame();
		}
	}
	
	public int AV_SeekPlayBack(AV_HANDLE iHandle, AV_IN_Seek pSeek, AV_OUT_Seek pSeekOut){

		// Stays -1 for a null or unrecognised handle; otherwise seekPlay's value passes through
		// unchanged.
		int nRet = -1;
		if (iHandle == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		} else if ( iHandle instanceof CPlayBack ){
			nRet = ((CPlayBack)iHandle).seekPlay(pSeek, pSeekOut);
		} else if ( iHandle instanceof CFilePlayBack ){
			nRet = ((CFilePlayBack)iHandle).seekPlay(pSeek, pSeekOut);
		}
		return nRet;
	}
	
	public void AV_SetPlayOneFrameMode(AV_HANDLE iHandle, boolean bPlayOneFrame){
		if (iHandle == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		} else if ( iHandle instanceof CPlayBack ){
			((CPlayBack)iHandle).setPlayOneFrameMode(bPlayOneFrame);	
		} else if ( iHandle instanceof CFilePlayBack ){
			((CFilePlayBack)iHandle).setPlayOneFrameMode(bPlayOneFrame);	
		}
	}
	
	public boolean AV_SetPlaySpeed(AV_HANDLE iHandle, int nSpeed){
		
		boolean bRet=false;
		if (iHandle == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		} else if ( iHandle instanceof CPlayBack ){
			bRet = ((CPlayBack)iHandle).setPlaySpeed(nSpeed);
		} else if ( iHandle instanceof CFilePlayBack ){
			bRet = ((CFilePlayBack)iHandle).setPlaySpeed(nSpeed);
		}
		return bRet;
	}
	
	/**
	 * Only CPlayBack sessions can download; a CFilePlayBack handle returns false without setting
	 * an error.
	 */
	public boolean AV_StartDownloadFile(AV_HANDLE iHandle, RecordFileInfo recordFileInfo){
		
		boolean bRet=false;
		if (iHandle == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		} else if ( iHandle instanceof CPlayBack ){
			bRet = ((CPlayBack)iHandle).startDownloadFile(recordFileInfo);
		}
		return bRet;
	}
	
	/**
	 * Like the start call, a CFilePlayBack handle returns false with no error recorded.
	 */
	public boolean AV_StopDownloadFile(AV_HANDLE iHandle){
		
		boolean bRet=false;
		if (iHandle == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		} else if ( iHandle instanceof CPlayBack ){
			bRet = ((CPlayBack)iHandle).stopDownloadFile();
		}
		return bRet;
	}
	
	public void AV_StopPlayBack(AV_HANDLE iHandle){
		if (iHandle == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		} else if ( iHandle instanceof CPlayBack ){
			((CPlayBack)iHandle).stopPlayback();
		} else if ( iHandle instanceof CFilePlayBack ){
			((CFilePlayBack)iHandle).stopPlayback();
		}
	}
	
	public int AV_getPlaySpeed(AV_HANDLE iHandle){
		
		// -1 is returned for a null or unrecognised handle, so callers can't tell those cases
		// apart by value.
		int nRet=-1;
		if (iHandle == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		} else if ( iHandle instanceof CPlayBack) {
			nRet = ((CPlayBack) iHandle).getPlaySpeed();
		} else if ( iHandle instanceof CFilePlayBack) {
			nRet = ((CFilePlayBack) iHandle).getPlaySpeed();
		}
		return nRet;
	}
	
	/**
	 * Returns true only if the path exists, DHPlayer.getFileInfo succeeds on it, and the two
	 * values it writes into playbacktime differ by at most 3600. Math.abs makes their order
	 * irrelevant: for example, 100 and 3800 give 3700, so the result is false, while 3800 and 500
	 * give 3300, so it is true.
	 */
	public boolean AV_isFilePlayAble(String nfileName){
		boolean RetonsuccessOrfalse = false;
		if (nfileName != null) {
			File filetest = new File(nfileName);
			if (filetest.exists()) {
				int i = 200;
				// A temporary player exists only to read the file info.
				long tempport = DHPlayer.createPlayer(1, i, false);
				int[] playbacktime = new int[2];
				boolean ResultOfgetFileInfo = DHPlayer.getFileInfo(tempport, nfileName, playbacktime);
				// The player is destroyed before the result is checked, so it is released whether
				// or not getFileInfo succeeded.
				DHPlayer.destroyPlayer(tempport);
				int playbackfilelength = Math.abs(playbacktime[1] - playbacktime[0]);
				if (ResultOfgetFileInfo && playbackfilelength <= 3600) {
					RetonsuccessOrfalse = true;
				}
			}
		}
		return RetonsuccessOrfalse;
	}
	
	public void enableImageScale(AV_HANDLE iHandle, boolean bScale){
		if (iHandle == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		} else if ( iHandle instanceof CPlayBack) {
			((CPlayBack) iHandle).enableImageScale(bScale);
		} else if ( iHandle instanceof CFilePlayBack ){
			((CFilePlayBack)iHandle).enableImageScale(bScale);
		}
	}
	
	public void enableRender(AV_HANDLE iHandle, boolean bRender){
		
		if (iHandle == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		} else if ( iHandle instanceof CPlayBack) {
			((CPlayBack)iHandle).enableRender(bRender);
		} else if ( iHandle instanceof CFilePlayBack ){
			((CFilePlayBack)iHandle).enableRender(bRender);
		}
	}

	public boolean snapPicture(AV_HANDLE iHandle, String pFileName, int nPicQuality){
		
		boolean bRet=false;
		if (iHandle == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		} else if ( iHandle instanceof CPlayBack){
			bRet = ((CPlayBack)iHandle).snapPicture(pFileName, nPicQuality);
		} else if ( iHandle instanceof CFilePlayBack ){
			bRet = ((CFilePlayBack)iHandle).snapPicture(pFileName, nPicQuality);
		} else {
			bRet = false;
		}
		return bRet;
	}
	
	public boolean startRecord(AV_HANDLE iHandle, AV_IN_StartRecord inInfo, AV_OUT_StartRecord outInfo){
		boolean bRet=false;
		// There is no separate null check here: null fails both instanceof tests, so it returns
		// false and no AV_Illegal_Param is recorded.
		if ( iHandle instanceof CPlayBack ) {
			bRet = ((CPlayBack)iHandle).startRecord(inInfo);
		} else if ( iHandle instanceof CFilePlayBack ){
			bRet = ((CFilePlayBack)iHandle).startRecord(inInfo);
		}
		return bRet;
	}
	
	public boolean stopRecord(AV_HANDLE iHandle){
		boolean bRet=false;
		if (iHandle == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		} else if ( iHandle instanceof CPlayBack ) {
			((CPlayBack) iHandle).stopRecord();
			// stopRecord's own outcome is not read; true here means only that the handle type was
			// recognised.
			bRet = true;
		} else if ( iHandle instanceof CFilePlayBack ){
			((CFilePlayBack)iHandle).stopRecord();
			bRet = true;
		}
		return bRet;
	}
}
