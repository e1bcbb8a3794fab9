/*
 * Callback that receives the C2DM registration id, or an empty string after notifications.
 */
package com.mm.android.direct.gdmssphoneLite;

public interface C2DMReciveListenter {
public void getRegisiterId(String id); 
}
