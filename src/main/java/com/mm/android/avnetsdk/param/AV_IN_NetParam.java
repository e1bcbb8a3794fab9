package com.mm.android.avnetsdk.param;

/**
 * Network timing shared by all requests. Login connects only when nConntryNum is above 0.
 */
public class AV_IN_NetParam {
	public int nWaitTime = 5000;		// ms to wait for a reply
	public int nConnTime = 3000;		// ms to wait for a connect
	public int nConntryNum = 3;			// connect attempts
	public int nConnSpanTime = 500;		// ms between attempts
}
