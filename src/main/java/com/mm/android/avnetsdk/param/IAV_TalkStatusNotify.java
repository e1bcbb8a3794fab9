/*
 * Callback that AV_IN_Talk carries to report a talk session's outcome.
 */
package com.mm.android.avnetsdk.param;

public interface IAV_TalkStatusNotify {
	public int onTalkStatusNotify(AV_HANDLE handle,boolean result,AV_HANDLE talkHandle,Object pUserParam);
}
