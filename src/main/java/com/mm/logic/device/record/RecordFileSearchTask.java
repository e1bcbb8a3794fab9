/*
 * Searches one device channel for recorded files in a time range as a background device task, then
 * reports the outcome to a listener. doInBackground first checks the user's replay authority for
 * the channel and returns early if the check errors or is denied. It then sets two device modes
 * and searches with the configured stream type. If that yields nothing, it retries once with the
 * other stream type. onPostExecute passes the result code to onResult, which hands the listener
 * the found files and the stream type that actually produced them.
 */
package com.mm.logic.device.record;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.Component.Login.LoginHandle;
import com.mm.common.util.StreamUtils;
import com.mm.logic.device.authority.AuthorityManager;
import com.mm.logic.device.base.BaseDeviceTask;
import com.mm.model.ChannelInfo;
import com.mm.model.DeviceInfo;
import com.mm.param.AuthorityRequest;
import com.mm.param.AuthorityResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RecordFileSearchTask extends BaseDeviceTask
{
    public ChannelInfo channel;
    /**
     * Filled in place by RecordFileManager.searchRecordFiles; the retry appends into the same
     * list.
     */
    private List<NET_RECORDFILE_INFO> recordFiles;
    private NET_TIME startTime;
    private NET_TIME endTime;
    private OnSearchResultListener listener;
    private int requestCode;
    private boolean flag;
    /**
     * The stream type whose search produced the files; it starts as the device's configured type
     * and switches only when the retry finds files.
     */
    private int recordType;
    private int streamType;

    public RecordFileSearchTask(int requestCode, DeviceInfo deviceInfo, ChannelInfo channelInfo, NET_TIME startTime, NET_TIME endTime, int recordType, OnSearchResultListener listener, boolean flag)
    {
        this.requestCode = requestCode;
        this.deviceInfo = deviceInfo;
        this.channel = channelInfo;
        this.startTime = startTime;
        this.endTime = endTime;
        this.recordType = recordType;
        this.listener = listener;
        this.recordFiles = new ArrayList();
        this.flag = flag;
    }

    @Override
    protected Integer doInBackground(LoginHandle loginHandle, String... params)
    {
        AuthorityRequest request = new AuthorityRequest();
        request.userName = this.deviceInfo.getUserName();
        // The authority name uses the 1-based channel number padded to two digits: index 0 gives
        // "Replay_01", index 11 gives "Replay_12".
        request.authority = ("Replay_" + String.format(Locale.US, "%02d", new Object[] { Integer.valueOf(1 + this.channel.getIndex()) }));
        AuthorityResult result = new AuthorityResult();
        long handle = loginHandle.handle;
        boolean hasAuthority = AuthorityManager.getInstance().checkAuthority(handle, request, result);
        int ret;
        // When the authority result carries -7777, the SDK's last error becomes the return code
        // and no search is made.
        if (result.errorCode == -7777)
        {
            ret = INetSDK.GetLastError();
        }
        else
        {
            if (!hasAuthority)
                return Integer.valueOf(-2147483269);
            this.streamType = this.deviceInfo.getStreamType();
            long recordTypeHandle = loginHandle.handle;
            INetSDK.SetDeviceMode(recordTypeHandle, 8, 0);
            long streamTypeHandle = loginHandle.handle;
            // The search below runs after mode 8 is set to 0 and mode 6 to the configured stream
            // type, so these calls must stay before it.
            INetSDK.SetDeviceMode(streamTypeHandle, 6, this.deviceInfo.getStreamType());
            boolean found = RecordFileManager.getInstance().searchRecordFiles(this.recordFiles, loginHandle.handle, this.channel.getIndex(), this.startTime, this.endTime, this.recordType);
           // A first search that succeeds with at least one file ends here with 0 and keeps the
           // configured stream type.
           ret = 0;
            // retry with the other stream type when nothing was found
            if (!found || this.recordFiles.size() == 0)
            {
                // Mode 6 is switched to the other stream type before the second search. Outcomes:
                // a failed search returns the SDK's last error, success with no files returns a
                // fixed negative code, and success with files records the other stream type.
                int otherStreamType = StreamUtils.getOtherStreamType(this.deviceInfo.getStreamType());
                long retryHandle = loginHandle.handle;
               INetSDK.SetDeviceMode(retryHandle, 6, otherStreamType);
                 ret = 0;
                if (!RecordFileManager.getInstance().searchRecordFiles(this.recordFiles, loginHandle.handle, this.channel.getIndex(), this.startTime, this.endTime, this.recordType))
                    ret = INetSDK.GetLastError();
                else if (this.recordFiles.size() == 0)
                    ret = -2147483624;
                else
                    this.streamType = otherStreamType;
            }
        }
        return Integer.valueOf(ret);
    }

    protected void onResult(Integer result)
    {
        // With no listener the result is dropped without any other effect.
        OnSearchResultListener resultListener = this.listener;
        if (resultListener != null)
        {
            int code = this.requestCode;
            DeviceInfo device = this.deviceInfo;
            ChannelInfo channelInfo = this.channel;
            List files = this.recordFiles;
            int usedStreamType = this.streamType;
            int type = this.recordType;
            boolean flagValue = this.flag;
            resultListener.onSearchResult(result.intValue(), code, device, channelInfo, files, usedStreamType, type, flagValue);
        }
    }

    @Override
    protected void onPostExecute(Object result)
    {
        // The boxed code from doInBackground is cast back to Integer here.
        onResult((Integer) result);
    }

    public static abstract interface OnSearchResultListener
    {
        public abstract void onSearchResult(int result, int requestCode, DeviceInfo deviceInfo, ChannelInfo channelInfo, List<NET_RECORDFILE_INFO> recordFiles, int streamType, int recordType, boolean flag);
    }
}
