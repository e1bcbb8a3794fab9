/*
 * Parses a talk-format reply into m_audioFormats by handing the bytes after the 32-byte header to
 * a native helper, which fills a fixed pool of ten format objects and returns how many it used.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.param.AV_Audio_Format;

import java.util.ArrayList;
import java.util.List;

/**
 * System info type 10 (0xB4 [8]=0x0A): the talk formats, body as
 * NativeProtocolHelper.getTalkFormat reads it.
 */
public class SI_TalkPropertyResponse implements IPDU {
	private static final int MAX_AUDIO_FORMAT_COUNT = 10;
	public List<AV_Audio_Format> m_audioFormats = new ArrayList<AV_Audio_Format>();

	@Override
	public boolean Deserialize(byte[] data) {
		if (data == null || data.length < 32) {
			return false;
		}
		// Every slot is created before the call, so the helper is passed ten non-null objects.
		AV_Audio_Format[] formats = new AV_Audio_Format[MAX_AUDIO_FORMAT_COUNT];
		for (int i = 0; i < MAX_AUDIO_FORMAT_COUNT; i++) {
			formats[i] = new AV_Audio_Format();
		}
		int count = NativeProtocolHelper.getTalkFormat(data, 32, data.length - 32, formats, MAX_AUDIO_FORMAT_COUNT);
		// Clearing first makes a repeated Deserialize replace the earlier formats instead of
		// appending to them.
		m_audioFormats.clear();
		for (int i = 0; i < count; i++) {
			m_audioFormats.add(formats[i]);
		}
		return true;
	}

	@Override
	public byte[] Serialize() {
		return null;
	}
}
