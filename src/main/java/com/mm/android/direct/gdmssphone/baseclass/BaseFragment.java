package com.mm.android.direct.gdmssphone.baseclass;

import android.os.Message;
import android.support.v4.app.Fragment;

/**
 * Base of the content fragments. The host hands messages on through handleMessage; a fragment
 * that keeps its state keeps its instance across a configuration change.
 */
public class BaseFragment extends Fragment {

	public void setKeepState(boolean keep) {
		setRetainInstance(keep);
	}

	/**
	 * Messages the host passes on; a fragment overrides this for the ones it handles.
	 */
	public void handleMessage(Message msg) {
	}
}
