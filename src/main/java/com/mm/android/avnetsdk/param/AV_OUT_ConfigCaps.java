/*
 * Result list of EncodeCapabilities, kept in the capital-named field Capabilities.
 */
package com.mm.android.avnetsdk.param;

import com.mm.android.avnetsdk.protocolstack.entity.config.EncodeCapabilities;

import java.util.List;

public class AV_OUT_ConfigCaps {
	public List<EncodeCapabilities> Capabilities;
}
