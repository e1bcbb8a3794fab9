package com.mm.android.avnetsdk.protocolstack.entity.config;

/**
 * "Encode" config of one channel: main streams, extra (sub) streams and snapshot formats.
 */
public class Encode {
	public EncodeOption[] mainFormat = new EncodeOption[3];
	public EncodeOption[] extraFormat = new EncodeOption[3];
	public EncodeOption[] snapFormat = new EncodeOption[3];
}
