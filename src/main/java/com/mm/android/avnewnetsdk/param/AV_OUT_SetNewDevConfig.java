/*
 * Result of a new-style config write: the error code the manager reports.
 */
package com.mm.android.avnewnetsdk.param;

public class AV_OUT_SetNewDevConfig {
	public int nErrorCode;
}
