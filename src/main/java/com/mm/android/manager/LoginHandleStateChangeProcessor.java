/*
 * Reacts to a successful device login by wrapping the handle in a task and posting it to
 * TaskProcessorCenter with this processor as receiver; onTask then dispatches it by type. The
 * update reads channel names from the device through AVNetSDK and stores them. Under a device-type
 * check it compares the login result's preview-support flag with the stored device, and when they
 * differ, updates the device's record and inserts a zero channel.
 */
package com.mm.android.manager;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_IN_Config;
import com.mm.android.avnetsdk.param.AV_OUT_Config;
import com.mm.android.avnetsdk.param.E_ConfigType;
import com.mm.android.direct.db.ChannelManager;
import com.mm.android.direct.db.Device;
import com.mm.android.direct.db.DeviceManager;

public class LoginHandleStateChangeProcessor implements LoginHandleStateChangeListener, ITaskReceiver {
	private static LoginHandleStateChangeProcessor processor = null;
	/**
	 * Creates the single instance lazily; the method lock ensures it is built once.
	 */
	public static synchronized LoginHandleStateChangeProcessor instance() {
		if (processor == null) {
			processor = new LoginHandleStateChangeProcessor();
		}
		return processor;
	}
	
	private static final int TASK_UPDATE_DEVICE_INFO = 0;
	
	
	public void onDeviceRealLogin(LoginHandle handle) {
		Task task = new Task(TASK_UPDATE_DEVICE_INFO, handle);
		TaskProcessorCenter.instance().postTask(task, this);
	}
	
	private void updateDeviceInfo(Object param) {
		LoginHandle handle = (LoginHandle) param;
		int deviceId = handle.getDeviceID();
		
		AV_IN_Config config = new AV_IN_Config();
		AV_OUT_Config outConfig = new AV_OUT_Config();
		
		config.type = E_ConfigType.CHANNEL_NAME;
		// Channel names are stored only when AV_GetDeviceConfig returns true.
		if(AVNetSDK.AV_GetDeviceConfig(handle.getHandle(), config, outConfig))
			ChannelManager.instance().updateChannelNames(deviceId, (String[]) outConfig.value);

		CDevice tempDevice = (CDevice) handle.getHandle();
		if (!tempDevice.getDevInfo().szDevType.contains("") )
		{
			boolean supportPreview = handle.getLoginResult().isSupportPreview;
			Device tempDevice1 = DeviceManager.instance().getDeviceByID(deviceId);
			// Only a change in preview support rewrites the device, with the channel count taken
			// from the number of channel names read above.
			if (tempDevice1.isSupportPreview() != supportPreview)
			{
				tempDevice1.setSupportPreview(supportPreview);
				tempDevice1.setChannelCount(((String[]) outConfig.value).length);
				DeviceManager.instance().updateDevice(tempDevice1);
				ChannelManager.instance().insertZeroChannel(tempDevice1);
			}
		}
		
	}
	
	
	/**
	 * Unknown task types are ignored.
	 */
	@Override
	public void onTask(Task task) {
		switch (task.getType()) {
		case TASK_UPDATE_DEVICE_INFO:
			updateDeviceInfo(task.getParameter());

			break;
		default:
			break;
		}
	}
	
}
