/*
 * Queues an operation on a device and optionally waits: returns 0 when queued with timeout 0, or
 * when the wait event is signalled within timeout ms; otherwise -1.
 */
package com.mm.android.avnetsdk.module;

import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.operate.COperate;

public class CFuncMdl {
	public int pushOperate(CDevice dev, COperate op, int timeout){
		int ret = -1;
		if (0 == timeout){
			if (0==dev.pushOperate(op)){
				ret = 0;
			}
		}
		else{
			synchronized(op.getWaitEvent()){
				if (0==dev.pushOperate(op)){
					try {
						op.getWaitEvent().wait(timeout);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
					// bSet tells a real signal apart from a wait that timed out or was
					// interrupted.
					if (op.getWaitEvent().bSet){
						ret = 0;
					}
				}
			}
		}
		return ret;
	}
}
