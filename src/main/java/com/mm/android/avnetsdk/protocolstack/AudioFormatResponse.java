/*
 * Reads the supported talk audio formats from a device reply, through a native helper, into a
 * fixed array of ten preallocated entries.
 */
package com.mm.android.avnetsdk.protocolstack;

import android.util.Log;

import com.mm.android.avnetsdk.param.AV_Audio_Format;

public class AudioFormatResponse implements IPDU
{
	public final int MAX_AUDIO_FORMAT_COUNT = 10;
	public AV_Audio_Format[] m_audioFormat = new AV_Audio_Format[MAX_AUDIO_FORMAT_COUNT];
	public int m_audioFormatCount = 0;

	public AudioFormatResponse() {
		super();
		// Every slot is created up front; Deserialize passes this array and its capacity of 10 to
		// the native helper.
		for(int i=0;i<MAX_AUDIO_FORMAT_COUNT;i++){
			m_audioFormat[i] = new AV_Audio_Format();
		}

	}

	@Override
	public boolean Deserialize(byte[] data)
	{
		Log.d("talk", "AudioFormat deserialize start");
		final int DATA_INDEX = 32;
		// The body starts after the 32-byte header. The helper's return value becomes the count,
		// and true is returned whatever that count is.
		m_audioFormatCount = NativeProtocolHelper.getTalkFormat(data, DATA_INDEX, data.length - DATA_INDEX, m_audioFormat, MAX_AUDIO_FORMAT_COUNT);
		Log.d("talk", "AudioFormat deserialize end");

		return true;
	}



	@Override
	public byte[] Serialize()
	{
		return null;
	}

}
