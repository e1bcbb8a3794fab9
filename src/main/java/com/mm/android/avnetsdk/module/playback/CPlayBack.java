/*
 * Plays back or downloads a device's recordings for a requested time range. playBackByTime sets
 * the device and parameters, then has getPlaybackFileList open a session and page through record
 * searches. It converts the results into m_lstFileInfo, registers this object with the device,
 * opens a player stream when a view is given, and may start downloading the first file. Incoming
 * data reaches onData, which writes it to a file, hands it to a data listener, or feeds the
 * player. When the player's buffer is full, onData pauses the network, and notifyInputData resumes
 * it once the buffer drains. OnEvent moves to the next file when one finishes, and seekPlay
 * restarts the download at the file that covers a chosen time. m_playerState is guarded by
 * m_stateLock, while the output stream and file cursor are changed under this object's monitor in
 * most paths.
 */
package com.mm.android.avnetsdk.module.playback;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.operate.OpType;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_PlayBackByTime;
import com.mm.android.avnetsdk.param.AV_IN_Seek;
import com.mm.android.avnetsdk.param.AV_IN_StartRecord;
import com.mm.android.avnetsdk.param.AV_IN_SysInfo;
import com.mm.android.avnetsdk.param.AV_OUT_PlayBackByTime;
import com.mm.android.avnetsdk.param.AV_OUT_Seek;
import com.mm.android.avnetsdk.param.AV_OUT_SysInfo;
import com.mm.android.avnetsdk.param.AV_PlayPosInfo;
import com.mm.android.avnetsdk.param.AV_Time;
import com.mm.android.avnetsdk.param.Afk_connect_param_t;
import com.mm.android.avnetsdk.param.RecordFileInfo;
import com.mm.android.avnetsdk.protocolstack.Afk_dvrdevice_info;
import com.mm.android.avnetsdk.protocolstack.DownloadFilePauseRequest;
import com.mm.android.avnetsdk.protocolstack.DownloadFileSeekRequest;
import com.mm.android.avnetsdk.protocolstack.DownloadFileStopRequest;
import com.mm.android.avnetsdk.protocolstack.ProtocolDefine;
import com.mm.android.avnetsdk.protocolstack.SearchRecordRequest;
import com.mm.android.avnetsdk.protocolstack.SearchRecordResponse;
import com.mm.android.avnetsdk.protocolstack.classstruct.DIRINFO2;
import com.mm.android.avnetsdk.protocolstack.classstruct.RecordEnable;
import com.mm.android.avplaysdk.AVPlaySDK;
import com.mm.android.avplaysdk.IInputDataListener;
import com.mm.android.avplaysdk.IPlayHandle;
import com.mm.android.avplaysdk.IPlayListener;
import com.mm.android.avplaysdk.PlayEvent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class CPlayBack implements AV_HANDLE,IPlayListener,IInputDataListener{
	private CDevice                    m_device            = null;                                 //所属设备对象
	private AV_IN_PlayBackByTime       m_playbackParam     = null;                                 //入参对象
	private int                        m_nChannelID        = 0;                                    //回放通道号
	/**
	 * Stays -1 unless the device's protocol version is 6 or above, in which case
	 * getPlaybackFileList stores the sub-connection id here for later pause, seek and download
	 * requests.
	 */
	private int                        m_nConnectID        = -1;                                    //回放连接nConnectID
	/**
	 * Changed only inside m_stateLock; onData discards data while it is Stop.
	 */
	private PlayerState                m_playerState       = PlayerState.Stop;                     //播放状态(播放，停止，暂停)
	private IPlayHandle           m_hPlayHandle       = null;                                 //播放库句柄
	private RecordFileInfo        m_curFileInfo       = null;                                 //当前下载的文件
	/**
	 * Kept in search order, and both the position lookups and the end-of-playback checks depend on
	 * that order; set to null by clear().
	 */
	private List<RecordFileInfo>  m_lstFileInfo       = null;                                 //下载文件列表，文件在网络上的原顺序存放
	private FileOutputStream           m_output            = null;                                 //文件流，用于下载时写文件
	private String                     m_filePath          = null;                                 //录像文件存放路径
	/**
	 * When true, every downloaded file is appended to one stream that is opened once; when false,
	 * each record file gets its own output file.
	 */
	private boolean                    m_bOneFile          = false;                                //下载的时候是否只下为一个文件
	/**
	 * Set when the last file in the list finishes downloading, and cleared by seekPlay.
	 * notifyInputData reads it to decide whether an empty player buffer means playback has
	 * finished.
	 */
	private boolean                    m_bAllDown          = false;                                //是否下载完所有文件
	/**
	 * Time of the last resume request sent from notifyInputData, used to send at most one such
	 * request per second.
	 */
	private long                       mSendTimeMillis      = 0;
	/**
	 * Also held while the player handle is stopped and released, so onData cannot feed a handle
	 * that is being closed.
	 */
	private final Object               m_stateLock          = new Object();                         //播放状态锁

	/**
	 * Taken from pUserParam when that value is an Integer, and passed to onRecordInfo.
	 */
	private int mWindowIndex;
	
	
	/**
	 * 查询录像搜索协议类型
	 * @param handle  设备句柄
	 * @return  false:搜索协议1 true: 搜索协议2
	 */
	private boolean SearchRecordProtocol(AV_HANDLE handle)
	{
		// The device caches the search protocol type: -1 means not yet known, 3 means the second
		// protocol, and 0 means the first.
		CDevice device = (CDevice)handle;
		int m_nRecordProtocol = device.getInfo(Afk_dvrdevice_info.afk_device_info_type.dit_recordprotocol_type);
		// Only the unknown case queries the device. If the query fails, nothing is cached and the
		// next call queries again.
		if(-1 == m_nRecordProtocol)
		{
			AV_IN_SysInfo sysinfoin = new AV_IN_SysInfo();
			AV_OUT_SysInfo sysinfoout = new AV_OUT_SysInfo();
			sysinfoin.nType = 25;
			boolean bRet = CManager.instance().getSysInfoMdl().getSystemInfo(handle, sysinfoin, sysinfoout);
			if(bRet)
			{
				RecordEnable recordenable = (RecordEnable)sysinfoout.val;
				if(recordenable != null && recordenable.isSupportNewA5Query == 1)
				{
					device.setInfo(Afk_dvrdevice_info.afk_device_info_type.dit_recordprotocol_type, 3);
					return true;
				}
				else
				{
					device.setInfo(Afk_dvrdevice_info.afk_device_info_type.dit_recordprotocol_type, 0);
				}
			}
		}
		else if(3 == m_nRecordProtocol)
		{
			return true;
		}
		return false;
	}
	
	
	/**
	 * Drops the file list. After this, any method that iterates or indexes m_lstFileInfo needs
	 * playBackByTime to run again first.
	 */
	private void clear(){
        if (m_lstFileInfo != null){
            m_lstFileInfo.clear();
            m_lstFileInfo = null;
            System.gc();
        }
	}
	

	/**
	 * Creates, one level per recursive call, each directory named before a '/'. The part after the
	 * last '/' is treated as a file name and is never created. For "/sdcard/rec/a.dav", the
	 * leading '/' is stripped and the base becomes "/", then /sdcard is created, then /sdcard/rec,
	 * and the recursion stops at "a.dav". Returns false if the path has no '/' or the first mkdir
	 * fails; the results of the deeper calls are ignored.
	 */
	private boolean createFilePath(File dir, String path){
        int end = path.indexOf("/");
        if (end == -1){
            return false;
        }else if (end == 0){
            path = path.substring(end + 1, path.length());
            end  = path.indexOf("/");        
            // an absolute path starts at the root, not at the working directory
            if (null == dir){
                dir = new File("/");
            }
        }
        String szDir = path.substring(0, end);
        if (null == dir){
            dir = new File(szDir);
        }else {
            dir = new File(dir.getPath() + "/" + szDir);
        }
        
        if (!dir.exists()){
            if (!dir.mkdir()){
                return false;
            }           
        }
        
        // Recurses only when something follows this separator, so a trailing '/' ends the walk.
        if (end < path.length() - 1){
            path = path.substring(end + 1, path.length());
            createFilePath(dir, path);
        }               
        return true;
	}	
	
	/**
	 * Seek offset within a file, computed by ProtocolDefine.getDifSeconds from the requested time
	 * and the file's start time.
	 */
	private int getFileOffsetTime(RecordFileInfo info, AV_Time time) {
	    return ProtocolDefine.getDifSeconds(time, info.startTime);
	}
	
	/**
	 * First pass: returns the first file whose start-to-end range includes the time, with both
	 * ends inclusive. Second pass: returns the first file in list order that starts after the
	 * time. With files 10:00–10:30 and 11:00–11:30, a request for 10:45 gets the second file; a
	 * time after every file's end gets null.
	 */
	private RecordFileInfo getRecordFileInfoByTime(AV_Time time){
	    RecordFileInfo fileInfo = null;
	    for (RecordFileInfo info : m_lstFileInfo){
	        AV_Time tmpTime = info.startTime;
	        int nCmp = ProtocolDefine.timeCmp(tmpTime, time);
	       
	        tmpTime = info.endTime;
	        int nCmpEnd = ProtocolDefine.timeCmp(tmpTime, time);
	        
	        if (nCmp <= 0 && nCmpEnd >= 0){
	            fileInfo = info;
	            break;
	        }
	    }
	    
	    if (fileInfo == null){
            for (RecordFileInfo info : m_lstFileInfo){
                AV_Time tmpTime = info.startTime;
                if ((ProtocolDefine.timeCmp(tmpTime, time)) > 0){
                    fileInfo = info;
                    AV_Time temTime = fileInfo.startTime;
                    break;
                }
            }
	    }
	    return fileInfo;
	}

    /**
     * 函数:暂停下载网络数据
     * @param pause true: 暂停下载网络数据; false: 恢复下载网络数据
     * @return true：成功 false： 失败
     */
    private boolean pauseNetwork(boolean pause){
        // Returns false without sending anything once the device is gone or disconnected.
        if (m_device == null || m_device.isDisConnect()){
            return false;
        }
        
        DownloadFilePauseRequest m_param = new DownloadFilePauseRequest();
        m_param.setChannelID(this.m_playbackParam.nChannelID);
        m_param.setPause(pause);
		// At protocol version 6 or above, the request also carries that version and the
		// sub-connection id.
		if (null != m_device && null != m_device.getDevInfo() && m_device.getDevInfo().protocol_version >= 6)
		{
			m_param.mProtocalVer = m_device.getDevInfo().protocol_version;
			m_param.mConnectId = m_nConnectID;
		}
        COperate m_operate = new COperate();
        m_operate.setSendPDU(m_param);
        // Only a return of exactly 0 from pushOperate counts as success here.
        if(0 == m_device.pushOperate(m_operate))
        {       
            return true;
        }
        return false;
    }
	
	/**
	 * 设置播放偏移
	 * @param m_nOffsetTime 偏移时间
	 * @param m_nOffsetByte 偏移字节
	 */
    private boolean sendSeek(int m_nOffsetTime, int m_nOffsetByte){
        // Reads m_device.getDevInfo() without a null check at the version field, so it needs a
        // connected device that has device info.
        DownloadFileSeekRequest  param = new DownloadFileSeekRequest();
        param.m_nChannelID  = this.m_nChannelID;
        param.m_nConnectID = this.m_nChannelID;
		// At protocol version 6 or above, the sub-connection id replaces the value set just above.
		if (null != m_device && null != m_device.getDevInfo() && m_device.getDevInfo().protocol_version >= 6)
        {
            param.m_nConnectID = m_nConnectID;
        }
        param.m_nOffsetByte = m_nOffsetByte;
        param.m_nOffsetTime = m_nOffsetTime;
        param.m_nProtocolVersion = m_device.getDevInfo().protocol_version;
        
        COperate  m_operate = new  COperate();
        m_operate.setSendPDU(param);
        int nRet = m_device.pushOperate(m_operate);
        // Any non-negative push result counts as success, which is looser than pauseNetwork's test
        // for 0.
        if(nRet >= 0){
            return true;
        }
        return false;
    }

	
	/**
	 * Rebuilds m_lstFileInfo in place, one RecordFileInfo per device entry in the same order,
	 * reusing the list object if it exists.
	 */
	private void transformDIRINFO2(List<DIRINFO2> lstRF){
        if (m_lstFileInfo == null){
            m_lstFileInfo = new LinkedList<>();
        }
        m_lstFileInfo.clear();
        RecordFileInfo info;
        for (DIRINFO2 r : lstRF){
            info = new RecordFileInfo();
            info.nCardNo = r.nCardNo;
            info.nAudioOrVideo = r.nAudioOrVideo;
            info.alarm = r.alarm;
            info.nFileSize=r.nFileSize;
            info.nStartCluster=r.nStartCluster;
            info.nDriveNo=r.nDriveNo;
            info.HInt=r.HInt;
            info.ImportantRecID=r.ImportantRecID;
            if(r.nAudioOrVideo == 0)
            {
            	info.RecType=4;    //图片文件的录像类型设为4
            }
            else
            {
            	info.RecType=r.RecType;
            }
            info.startTime.nYear=r.nSYear;
            info.startTime.nMonth=r.nSMonth;
            info.startTime.nDay=r.nSDay;
            info.startTime.nHour=r.nSHour;
            info.startTime.nMinute=r.nSMin;
            info.startTime.nSecond=r.nSSec;
            info.endTime.nYear=r.nEYear;
            info.endTime.nMonth=r.nEMonth;
            info.endTime.nDay=r.nEDay;
            info.endTime.nHour=r.nEHour;
            info.endTime.nMinute=r.nEMin;
            info.endTime.nSecond=r.nESec;
            m_lstFileInfo.add(info);
        }
	}
	
	
    /**
     * Runs under this object's monitor, the same one that playBackByTime and stopPlayback's stream
     * close use.
     */
    public void OnEvent(int what, Object obj) {
        synchronized(this){
            if (what == 0){    //文件下载完毕事件
                
                // Closes the output here even in one-file mode when the finished entry has
                // nAudioOrVideo 0.
                if (m_curFileInfo.nAudioOrVideo == 0 || !m_bOneFile){  //非一个文件方式下载(原始按照网络格式下载)，下载完毕一个文件关闭本次记录
                    try{
                        if (m_output != null){
                            m_output.flush();
                            m_output.close();
                            m_output = null;
                        }
                    }catch (IOException e) {
                        e.printStackTrace();
                    }                   
                }
                
                int nTotal = m_lstFileInfo.size();
                // Position of the finished file, found through indexOf, which matches by equals
                // against the current entry.
                int nCur   = m_lstFileInfo.indexOf(m_curFileInfo);
                m_curFileInfo.bDownloadFinished = true;
                int nProtoclVersion = 5;
        		if (null != m_device && null != m_device.getDevInfo())
        		{
        			nProtoclVersion = m_device.getDevInfo().protocol_version;
        		}
                // Sends a stop for the finished file; the result is not acted on.
                boolean close = (new CFileDownload(m_device, 0, m_curFileInfo, m_nChannelID ,nProtoclVersion, m_nConnectID)).stopDownload();
                if (!close){
                }
                
                //下载进度回调
                if (this.m_playbackParam.downLoadListener != null)
                {
                	// Reports total count and the 1-based position of the finished file: with 3
                	// files, finishing the second calls onDownPos(3, 2).
                	this.m_playbackParam.downLoadListener.onDownPos(nTotal, nCur+1);
                }
                
                //下载完毕
                if (nCur >= nTotal - 1){
                	this.stopDownloadFile();
                    if (m_output != null){
                        try {
                            m_output.flush();
                            m_output.close();
                            m_output = null;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    m_bAllDown = true;
                }else{
                    // Advances the cursor. The next download starts only when bAutoDown is set;
                    // otherwise the caller has to call startDownloadFile.
                    m_curFileInfo = m_lstFileInfo.get(nCur+1);
                    if (this.m_playbackParam.bAutoDown){
                        startDownloadFile(m_curFileInfo);
                    }
                }
            }
        }
    }
    

    public boolean closeAudio()
    {
        if(m_hPlayHandle != null)
        {
            return AVPlaySDK.closeAudio(m_hPlayHandle);
        }
        return false;
    }
    
	/**
	 * Passes m_hPlayHandle as is, including null when no player was opened.
	 */
	public void enableImageScale(boolean enable) {
	    AVPlaySDK.EnableImageScale(this.m_hPlayHandle, enable);
	}
	
	public void enableRender(boolean enable) {
	    AVPlaySDK.enableRender(this.m_hPlayHandle, enable);
	}
	
    public int getChannelID()
    {
        return m_nChannelID;
    }
    
    /**
     * 获取播放的录像文件列表
     * @return  列表为空：未获取到录像文件; 列表不为空：列表即为录像文件列表
     */
    public List<RecordFileInfo> getPlayBackFileList()
    {
        // Returns the live list, not a copy. It is null before a search and after stopPlayback.
        return m_lstFileInfo;
    }
	
    public int getPlaySpeed()
    {
        // -1 means there is no player handle, which is the case for playback without a view.
        if(m_hPlayHandle == null)
            return -1;
        return AVPlaySDK.getPlaySpeed(m_hPlayHandle);
    }
	
	
	 /**
	  * 查询录像信息
     * @param handle          设备句柄
     * @param pstruPlayBack     时间回放入参
     * @param pstruPlayBackOut  暂无用，为了保持接口统一
     * @return 录像文件列表，失败返回null
     */
	public List<DIRINFO2> getPlaybackFileList(AV_HANDLE handle, 
			AV_IN_PlayBackByTime pstruPlayBack, 
			AV_OUT_PlayBackByTime pstruPlayBackOut,
			CPlayBackFuncMdl mdl)
	{
        /*连接查询录像*/
        CDevice device = (CDevice) handle;
        
        // Session setup uses the m_device field rather than handle, so m_device must be set before
        // this call, as playBackByTime does.
        Afk_connect_param_t m_param = new Afk_connect_param_t();
        m_param.nConnType = 0;
        m_param.nInterfaceType = 1;
        m_param.nChannel = pstruPlayBack.nChannelID;
        
		boolean ret = CManager.instance().getConfigMdl().SetupSession(m_device, pstruPlayBack.nChannelID,  m_param);
    	if (!ret)
    	{
    		return null;
    	}
    	
        // At protocol version 6 or above, a sub-connection is opened and its id is stored in
        // m_nConnectID for every later request of this playback.
        if (null != m_device && null != m_device.getDevInfo() && m_device.getDevInfo().protocol_version >= 6)
        {
            if (CManager.instance().getDeviceMdl().createOneSubConnect(m_device, 
            		m_param, 
            		m_param.nConnectID, 
            		true, 
            		null) == false)
            {
                return null;
            }
            m_nConnectID = m_param.nConnectID;
        }
        
        // Validation runs after the session is set up. Channels 0 to channelcount-1 pass, and so
        // does 255: with 4 channels, 4 is rejected but 255 is accepted.
        if(pstruPlayBack == null ||
           pstruPlayBack.stuStartTime == null ||
           pstruPlayBack.stuEndTime == null ||
           pstruPlayBack.nChannelID < 0 ||
           pstruPlayBack.nChannelID >= device.getDevInfo().channelcount && pstruPlayBack.nChannelID != 255)
        {
            CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
            return null;
        }
        
        List<DIRINFO2> lstRecordInfo = null;

        boolean bSearchRecordVersion = false;
        
        // The search protocol flag is decided by SearchRecordProtocol only for record type 9;
        // otherwise the first protocol is used.
        if (pstruPlayBack.nRecordType == 9)
        {
        	bSearchRecordVersion = SearchRecordProtocol(handle);
        }
        
        lstRecordInfo =  new LinkedList<DIRINFO2>();
        int lastFileIndex = 0;
        boolean bSearchNext = true;
        
        AV_Time startSearchTime = pstruPlayBack.stuStartTime; //当前搜索起始时间
        AV_Time endSearchTime = pstruPlayBack.stuEndTime;     //当前搜索结束时间
        
        //时间循环搜索记录
        while(lastFileIndex == 0)
        {
        	SearchRecordRequest inparam = new SearchRecordRequest();

    		inparam.setParam(startSearchTime, endSearchTime, pstruPlayBack.nChannelID, 
    					pstruPlayBack.nRecordType,
    					pstruPlayBack.nSubType,
    					bSearchNext?0:1,
                        true,
                        bSearchRecordVersion);
            COperate operate = new COperate(OpType.REQ_SEARCH_RECORD);
            
            operate.setSendPDU(inparam);
            operate.setRecvPDU(new SearchRecordResponse());
                       
            // Any non-zero push result abandons every page collected so far and reports a timeout.
            if(0 != mdl.pushOperate(device, operate,  CManager.instance().getNetWorkParam().nWaitTime))
            {
            	CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
                return null;
            }
            
            DIRINFO2[] fileinfoall = ((SearchRecordResponse)operate.getRecvPDU()).m_searchResult;
            
            int len = fileinfoall.length;
            // A page with fewer than 16 entries is taken as the last one, so pages of 16, 16 and 5
            // entries take three requests.
            if(len < 16)
            {
                lastFileIndex = 1;
            }
            
            for(int i=0;i<len;i++)
            {
                AV_Time tmp = new AV_Time(fileinfoall[i].nEYear,fileinfoall[i].nEMonth,
                        fileinfoall[i].nEDay,fileinfoall[i].nEHour,
                        fileinfoall[i].nEMin,fileinfoall[i].nESec,0);
                AV_Time tmpStart = new AV_Time(fileinfoall[i].nSYear,fileinfoall[i].nSMonth,
                        fileinfoall[i].nSDay,fileinfoall[i].nSHour,
                        fileinfoall[i].nSMin,fileinfoall[i].nSSec,0);
                AV_Time startTime =  pstruPlayBack.stuStartTime;
                AV_Time endTime   =  pstruPlayBack.stuEndTime;
                // An entry that ends after the requested end, or before the requested start, stops
                // both this page and the search.
                if (ProtocolDefine.timeCmp(endTime, tmp) <0 || ProtocolDefine.timeCmp(startTime, tmp) > 0){
                    lastFileIndex = 1;
                    break;
                }
                // Keeps only entries whose end is not earlier than their start. For record type 9
                // it uses the stored m_playbackParam, not the argument, and keeps only entries
                // with nAudioOrVideo 0.
                if(ProtocolDefine.timeCmp(tmp, tmpStart) >= 0)
                {
	                if(this.m_playbackParam.nRecordType == 9)
	                {
	                	if(fileinfoall[i].nAudioOrVideo == 0)
	                	{
	                		lstRecordInfo.add(fileinfoall[i]);
	                	}
	                }
	                else
	                {
	                	lstRecordInfo.add(fileinfoall[i]);
	                }
                }
                //下次从该文件的结束时间继续搜索
                startSearchTime = tmp;
            }           
            // The first request goes with flag 0 and every later one with 1.
            bSearchNext = false;

        }
        return lstRecordInfo;
	}
	
	
    /**
     * The player calls this with the amount of data it still holds.
     */
    @Override
    public void notifyInputData(int dataSize) 
    {
    	// An empty buffer after the last file has fully downloaded is reported as the end of
    	// playback.
    	if ((dataSize <= 0)&& m_bAllDown && m_playbackParam != null && m_playbackParam.playerEventListener != null)
		{ 
			m_playbackParam.playerEventListener.playBackFinish(this);
		}
		else
		{
	    	synchronized(m_stateLock)
	    	{
				// While playing with 1000 or less buffered, a resume request is sent at most once
				// per second. If the last one went at 5000 ms, a call at 5800 sends nothing and a
				// call at 6100 sends one.
				if (m_playerState.equals(PlayerState.Playing))
		        {
		            if(dataSize <= 1000)
		            {
		                long _current = System.currentTimeMillis();
		                if ( (_current - mSendTimeMillis) > 1000){
			                boolean bpause = this.pauseNetwork(false);
		                    mSendTimeMillis = _current;
		                }
		            }
		        }
		        else
		        {
		            // From Pause or Stop alike, the network is resumed and the state becomes
		            // Playing; with a view, this is also how playback first leaves its initial
		            // Stop state.
		            if(m_playerState == PlayerState.Pause){
		                boolean bret = this.pauseNetwork(false);
		            	m_playerState = PlayerState.Playing;
		            }
		            else
		            {
		                boolean bret = this.pauseNetwork(false);
			            m_playerState = PlayerState.Playing;
		            }
		        }
	    	}
		}
    }

	/**
	 * Returns 0 in every branch except the data-listener one, which returns the listener's value.
	 */
	public int onData(byte[] buffer,int len)
	{
		int nReturn = 0;
		
        // In file mode, the first 32 bytes of each buffer are skipped and the rest is written, so
        // every buffer must be at least 32 bytes long.
        if(this.m_filePath != null) // 需要保存文件
        {
            try {
                if(m_output != null)
                {
                    m_output.write(buffer,32,len-32);
                }
            } catch (IOException e) {
                e.printStackTrace();
                FileOutputStream out = m_output;
                m_output = null;
                if (out != null){
                    try {
                        out.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                this.stopDownloadFile();
            }
        }
        else
        {
			// Without a view, data is dropped while stopped; otherwise the whole buffer, with its
			// first 32 bytes, goes to the data listener. If there is no listener, control falls
			// through to the player path.
			if(m_playbackParam.playView == null)
			{
				synchronized(m_stateLock)
				{
					if(m_playerState == PlayerState.Stop)
					{
						return nReturn;
					}
				}
				if(this.m_playbackParam.dataListener != null)
				{
					return this.m_playbackParam.dataListener.onData(this, buffer, 0, len, null, this.m_playbackParam.pUserParam);
				}
			}
		
			// The state check and the input happen under m_stateLock, so stopPlayback cannot
			// release the handle in between.
			synchronized(m_stateLock)
			{
				if(m_playerState == PlayerState.Stop)
				{
					return nReturn;
				}
			
				//播放库缓冲已满时暂停网络数据
				if(len-32>0 && !AVPlaySDK.inputData(this.m_hPlayHandle,buffer, 32,len-32))
				{
					boolean bresult = this.pauseNetwork(true);
					m_playerState = PlayerState.Pause;
				}
			}
        }
		
		return nReturn;
	}


    
    /**
     * Reports the loss of connection to the network listener, if there is one, with status false.
     */
    public void onDisConnect()  {   
        if(this.m_playbackParam != null && this.m_playbackParam.netWorkListener != null)
        {
            this.m_playbackParam.netWorkListener.onConnectStatus(this, false,this.m_device, null);
        }
    }
    
    @Override
    public int onLostFrame(IPlayHandle playHandle)    {
        if(this.m_playbackParam != null && this.m_playbackParam.playerEventListener != null)
        {
            this.m_playbackParam.playerEventListener.onFrameLost(this);
        }
        return 0;
    }
    
    @Override
    public int onNotSupportStream(IPlayHandle playHandle)     {
        if(this.m_playbackParam != null && this.m_playbackParam.playerEventListener != null)
        {
            this.m_playbackParam.playerEventListener.onNotSupportedEncode(this);
        }
        return 0;
    }
    /** 
    * @functions：当播放位置发生改变时，调用此函数
    * @param: playHandle 播放库句柄
    * @param: nCurrTime 当前播放时间信息
    * @return 播放位置回调的返回值，无回调时为0
    **/
    @Override
    public int onPlayPosition(IPlayHandle playHandle, int nParam1, int nParam2, int nCurrTime) {
        // Playback counts as finished once the position reaches the end time of the last listed
        // file, which needs a non-empty m_lstFileInfo.
        AV_Time curTime = ProtocolDefine.getAV_Time(nCurrTime);
        //判断播放结束
        AV_Time nEndTime = this.m_lstFileInfo.get(m_lstFileInfo.size() - 1).endTime;
        // With no event listener, control reaches the else branch, which also finds no listener
        // and returns 0.
        if (ProtocolDefine.timeCmp(curTime, nEndTime) >= 0
                && this.m_playbackParam != null && this.m_playbackParam.playerEventListener != null) 
        {
            this.m_playbackParam.playerEventListener.playBackFinish(this);
        } else {
            AV_PlayPosInfo info = new AV_PlayPosInfo();
            info.curTime=curTime;
            if(this.m_playbackParam.playerEventListener != null){
            	return this.m_playbackParam.playerEventListener.onPlayPos(this, info, m_playbackParam.pUserParam);
            }
        }
        return 0;
    }
    
    /** 
    * @functions：当播放状态发生改变时，调用此函数
    * @param: PlayEvent 播放状态
    * @return 0
    **/
    @Override
    public int onPlayStatus(PlayEvent playEvent) {
        //判断SD卡是否已满
        if (playEvent.SDCardFull){
            // Only play events with SDCardFull set are forwarded; all other events are ignored.
            if(this.m_playbackParam != null && this.m_playbackParam.playerEventListener != null)
            {
                this.m_playbackParam.playerEventListener.onPlayEvent(this,playEvent);
            }
        }
        return 0;
    }
    
    @Override
    public int onSolutionChanged(IPlayHandle playHandle, int wWidth, int wHeight)
    {
        if(this.m_playbackParam != null && this.m_playbackParam.playerEventListener != null)
        {
            this.m_playbackParam.playerEventListener.onResolutionChange(this,wWidth,wHeight);
        }
        return 0;
    }
    
    public boolean openAudio()
    {
        if(m_hPlayHandle != null)
        {
            return AVPlaySDK.openAudio(m_hPlayHandle);
        }
        return false;
    }
    
    public boolean pausePlayback(boolean bPause)
    {
        // One flag pauses or resumes both the network and the player together.
        return this.pausePlayback(bPause, bPause);
    }
    
    /**
     * The player is paused only when a view exists. The return value reflects only the network
     * request.
     */
    public boolean pausePlayback(boolean pauseNet, boolean playPause)
    {
        if (m_device == null || m_device.isDisConnect())
        {
            return false;
        }
        boolean bret = false;
        if (m_playbackParam.playView != null){
			AVPlaySDK.pause(m_hPlayHandle, playPause);
        }
        bret = this.pauseNetwork(pauseNet);
        return bret;
    }
	
	/**
	 * The whole setup runs under this object's monitor, the same one OnEvent uses, so a finish
	 * event cannot move the file cursor midway through.
	 */
	public boolean playBackByTime(AV_HANDLE handle,AV_IN_PlayBackByTime pstuPlayBackByTime,AV_OUT_PlayBackByTime pstuPlayBackByTimeOut, CPlayBackFuncMdl mdl) {
		synchronized(this)
		{
			m_device = (CDevice)handle;
            this.m_playbackParam = pstuPlayBackByTime; 
            
            try{
                if(m_playbackParam.pUserParam != null){
                    // A pUserParam that is not an Integer throws, is logged, and leaves
                    // mWindowIndex unchanged.
                    this.mWindowIndex = (Integer)m_playbackParam.pUserParam;
                }
            }catch(Exception e){
                e.printStackTrace();
            }
			
	        this.m_filePath = this.m_playbackParam.FilePath;
	        this.m_bOneFile = this.m_playbackParam.bOneFile;

	        List<DIRINFO2> lstRecordInfo = null;
	        try
	        {
	            // null means the search failed, and the cause was already stored as the last
	            // error, or the session could not be set up.
	            lstRecordInfo = this.getPlaybackFileList(handle, pstuPlayBackByTime, pstuPlayBackByTimeOut, mdl);
	            if(lstRecordInfo == null)
	            {
	                return false;
	            }
	            if(lstRecordInfo.size() == 0)
	    		{
	            	CManager.instance().setLastError(AVNetSDK.AV_NO_Record);
	    			return false;
	    		}

	            // The time range reported to listeners runs from the first entry's start to the
	            // last entry's end.
	            transformDIRINFO2(lstRecordInfo);   //从设备取得的对象赋值
	            int size = lstRecordInfo.size();
	            DIRINFO2 firstRegion = lstRecordInfo.get(0);
	            DIRINFO2 lastRegion = lstRecordInfo.get(size-1);
	            
	            AV_Time stuStartTime = new AV_Time(
	            		firstRegion.nSYear, 
	            		firstRegion.nSMonth, 
	            		firstRegion.nSDay, 
	            		firstRegion.nSHour, 
	            		firstRegion.nSMin, 
	            		firstRegion.nSSec, 0);
	            
	            AV_Time stuEndTime = new AV_Time(
	            		lastRegion.nEYear, 
	            		lastRegion.nEMonth, 
	            		lastRegion.nEDay, 
	            		lastRegion.nEHour, 
	            		lastRegion.nEMin, 
	            		lastRegion.nESec, 0);
	            
	            if(m_playbackParam.playerEventListener!=null)
	            {
	                m_playbackParam.playerEventListener
	                .onRecordInfo(mWindowIndex, stuStartTime, stuEndTime, this.m_lstFileInfo);
	            }
	            
	            if (m_playbackParam.downLoadListener != null){
	                m_playbackParam.downLoadListener.onRecordInfo(
	                		m_playbackParam.pUserParam, 
	                		stuStartTime, 
	                		stuEndTime, 
	                		m_lstFileInfo);
	            }
          
	            // The raw device entries are released here; m_lstFileInfo keeps the converted
	            // copies.
	            if(lstRecordInfo!=null)
	            {
	                lstRecordInfo.clear();
	                lstRecordInfo = null;
	                System.gc();
	            }
	        }catch(OutOfMemoryError ex){
	            ex.printStackTrace();
	            CManager.instance().setLastError(AVNetSDK.AV_OUT_OF_MEMORY);
	            if(lstRecordInfo!=null){
	                lstRecordInfo.clear();
	                lstRecordInfo = null;
	                System.gc();
	            }
	            return false;
	        }catch(Exception e){
	            e.printStackTrace();
	            return false;
	        }

	        this.m_nChannelID = this.m_playbackParam.nChannelID;
	        //注册回放对象到设备
	        CDevice device = (CDevice)handle;
	        // Registers this playback with the device's operate data; stopPlayback removes it
	        // again.
	        device.getOperateData().addPlayback(this);

	        device.getOperateData().setDevice(device);

	        // Playback starts at the first listed file, which OnEvent and seekPlay move forward
	        // later.
	        m_curFileInfo = m_lstFileInfo.get(0); 
	        if(this.m_playbackParam.playView != null)
	        {
				m_hPlayHandle = AVPlaySDK.openStream(null, 500, 1, false, this);
				if(m_hPlayHandle == null)
				    return false;
				
				if(!AVPlaySDK.play(m_hPlayHandle,this.m_playbackParam.playView,this))
	            {
					AVPlaySDK.closeStream(m_hPlayHandle);
					m_hPlayHandle = null;
	                return false;
	            }
	        }
	        else
	        {
	            // Without a view there is no player, so the state is set to Playing here to let
	            // onData forward data to the data listener.
	            this.m_playerState = PlayerState.Playing;
	        }
	        // Returns true unless bAutoDown is set and the first download fails. Without
	        // bAutoDown, no data flows until the caller starts a download.
	        if (!(this.m_playbackParam.bAutoDown && !startDownloadFile(m_lstFileInfo.get(0))))
			{
				return true;
			}
			
	        CManager.instance().setLastError(AVNetSDK.AV_Network_Error);
			return false;
		}
	}
	
    public void playOneFrame()
    {
        // Does nothing without a view, since no player handle exists then.
        if(this.m_playbackParam.playView != null)
        {
            AVPlaySDK.playOneFrame(m_hPlayHandle);
        }
    }
	
    /**
     * 函数：设置当前播放的位置，跳转式播放
     * @param pstuSeek      按时间跳播的参数
     * @param pstuSeekOut    相关保留位
     * @return int    0：已执行跳播或设备断网；2-跳播时间错误
     */
    public int seekPlay(AV_IN_Seek pstuSeek, AV_OUT_Seek pstuSeekOut)
    {
        // A missing or disconnected device returns 0 with no seek done, the same value as a
        // successful seek.
        if (m_device == null || m_device.isDisConnect()){
            return 0;
        }
        int returnValue = 0;                
        
        //1、暂停播放，防止onData数据接收线程继续写数据导致不流畅
        this.pausePlayback(true, true);

        //2、判断跳播时间是否合法，不合法则提示用户
        AV_Time requireTime = pstuSeek.stuPlayPos;
        
        
        // Cleared so that a briefly empty player buffer during the seek is not reported as the end
        // of playback.
        m_bAllDown = false;

        // Falls back to the next file that starts later, so a time in a gap between files seeks to
        // the start of the following file.
        RecordFileInfo requireFile = this.getRecordFileInfoByTime(requireTime);
                    
        if (requireFile == null){
            //未找到时间对应的文件
        	CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
            // On failure, network and player are resumed before returning 2.
            this.pausePlayback(false, false);
            return 2;
        }
        
        // The offset is taken within the chosen file, even when the fallback picked a file that
        // starts after the requested time.
        int offsetTime = getFileOffsetTime(requireFile, requireTime);

        //3、下载文件
        boolean bDownLoadSuccess = false;

        // The current file is downloaded again only if it had already finished; if it is still
        // downloading, only the seek request is sent.
        if (requireFile == m_curFileInfo){
            if (requireFile.bDownloadFinished){
                requireFile.bDownloadFinished = false;
                bDownLoadSuccess = this.startDownloadFile(requireFile);
            }
        }else{
            bDownLoadSuccess = this.startDownloadFile(requireFile);
            if (bDownLoadSuccess){
                m_curFileInfo = requireFile; //当前文件成功转换
            }
        }
        
        //4、指定设备播放位置
        this.sendSeek(offsetTime, -1);
        //5、清空播放数据
        if (this.m_playbackParam.playView != null){
            // Resets the player position so data buffered before the seek is discarded.
            AVPlaySDK.setPlayPos(m_hPlayHandle, 0);
        }
        //6、恢复继续播放
        this.pausePlayback(false, false);
        return returnValue;

	}
	
	public void setPlayOneFrameMode(boolean bEnable)
	{
		// Does nothing without a view.
		if(this.m_playbackParam.playView != null)
		{
			AVPlaySDK.setPlayOneFrameMode(m_hPlayHandle, bEnable);
		}
	}
	
	public boolean setPlaySpeed(int nSpeed)
	{
		if(m_hPlayHandle == null)
			return false;
		// Returns false when no player is open.
		return AVPlaySDK.setPlaySpeed(m_hPlayHandle, nSpeed);
	}
    
	
    public boolean snapPicture(String szName, int nTimeout)
    {
        // Parent directories are created first, and that result is ignored; the snapshot result
        // comes from the player.
        createFilePath(null,szName);
        return AVPlaySDK.snapPicture(m_hPlayHandle, szName, nTimeout);
    }

    /**
     * 下载操作
     * @param fileInfo 文件信息
     */
    public boolean startDownloadFile(RecordFileInfo fileInfo)
    {
        // Each call builds a fresh CFileDownload for this file on the current channel and
        // connection.
        if (m_device == null || m_device.isDisConnect()){
            return false;
        }
		int nProtoclVersion = 5;
		if (null != m_device && null != m_device.getDevInfo())
		{
			nProtoclVersion = m_device.getDevInfo().protocol_version;
		}
        CFileDownload download = new CFileDownload(m_device, 0, fileInfo, m_nChannelID, nProtoclVersion,m_nConnectID);
        
        //1、停止旧文件下载，成功则执行2，失败则返回失败
        boolean nSuccess = download.stopDownload();
        // The cursor moves to the new file as soon as the old download stops, even if opening the
        // output file below then fails.
        if (nSuccess){
            m_curFileInfo = fileInfo;
            //2、下载新文件，成功返回成功，失败返回失败
            if ( this.m_filePath != null ){
                try{
                        // The output name is m_filePath followed directly by a time string, so
                        // m_filePath works as a prefix and usually ends with '/'.
                        if (!createFilePath(null, this.m_filePath)){
                            return false;
                        }
                        // In one-file mode, a single stream named after the requested start time
                        // is opened once and then shared by all files.
                        if (m_bOneFile){
                            if (m_output == null){
                                String f = this.m_filePath + this.m_playbackParam.stuStartTime.toString() + ".dav";
                                m_output = new FileOutputStream(f);
                            }
                        }else{
                            // In per-file mode, entries with nAudioOrVideo 0 are saved as .jpg and
                            // all others as .dav, and any previous stream is closed first.
                            String tmp = ".dav";
                            if (fileInfo.nAudioOrVideo == 0){
                                tmp = ".jpg";
                            }else if(fileInfo.nAudioOrVideo == 0x10){
                                tmp = ".dav";
                            }
                            String f = this.m_filePath + fileInfo.startTime.toString() + tmp;
                            if (m_output != null){
                                try {
                                    m_output.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            m_output = null;
                            m_output = new FileOutputStream(f);
                        }
                }catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }else{
            return false;
        }
        
        // true is passed when there is no file path and data is decoded here; false when the data
        // is written to a file.
        if (this.m_filePath == null)
        {// 自行解码
            return download.startDownload(true);
        }
        else
        {// 直接写文件 
            return download.startDownload(false);   }
    }
    

	
		
	
	public boolean startRecord(AV_IN_StartRecord pStartRecord)
	{
	    // Needs an open player, which exists only when playback has a view.
	    if (m_hPlayHandle == null)
	    {
	        return false;
	    }
	    this.createFilePath(null, pStartRecord.filePath);
		return AVPlaySDK.startRecord(m_hPlayHandle, pStartRecord.filePath);
	}
	
    public boolean stopDownloadFile(){
    	if (m_device == null || m_device.isDisConnect()){
            return false;
        }
        
	    boolean stop = false;
		int nProtoclVersion = 5;
		if (null != m_device && null != m_device.getDevInfo())
		{
			nProtoclVersion = m_device.getDevInfo().protocol_version;
		}
	    // Built with no file information, so it stops whatever is downloading on this channel and
	    // connection.
	    CFileDownload download = new CFileDownload(m_device, 0, null, m_nChannelID, nProtoclVersion, m_nConnectID);
	    stop = download.stopDownload();
	    return stop;
	}

	/**
	 * Order matters: device requests and unregistration go first, then the player is stopped under
	 * m_stateLock so onData sees Stop, then the output is closed, and the file list is dropped
	 * last.
	 */
	public void stopPlayback(){
	    stopRecord();
	    if (m_device != null && !m_device.isDisConnect()){
            DownloadFileStopRequest param = new DownloadFileStopRequest();
            param.m_nChannelID = m_nChannelID;
            COperate operate = new COperate();
            operate.setSendPDU(param);
            m_device.pushOperate(operate);
            m_device.getOperateData().removePlayback(this);
            if (null != m_device && null != m_device.getDevInfo() && m_device.getDevInfo().protocol_version >= 6)
            {
                m_device.removeSubTcpSocket(m_nConnectID);
            }
        }
	    // Dereferences m_playbackParam, so playBackByTime must have been called before this.
	    if(this.m_playbackParam.playView != null){
			synchronized(m_stateLock)
			{
				AVPlaySDK.stop(m_hPlayHandle);
				AVPlaySDK.closeStream(m_hPlayHandle);
				m_hPlayHandle = null;
				m_playerState = PlayerState.Stop;
			}
	    }
	    // The output is closed under the same monitor OnEvent uses, so a finishing file cannot
	    // close or replace it at the same time.
	    synchronized(this){
	        if (m_output != null){
	            try {
	                m_output.flush();
	                m_output.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	            m_output = null;
	        }
	    }
	    clear();
	}
	
	public void stopRecord()
	{
	    // Without a player handle there is no recording to stop, so this does nothing.
	    if (m_hPlayHandle != null)
	    {
	        AVPlaySDK.stopRecord(m_hPlayHandle);
	    }
	}
}
