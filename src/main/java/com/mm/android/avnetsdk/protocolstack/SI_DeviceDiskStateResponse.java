package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.classstruct.ClassDevDiskState;
import com.mm.android.avnetsdk.utilty.ExtByte;

/**
 * System info type 2 (0xB4 [8]=2). Body: one 16-byte record per disk, 4 LE ints: volume (MB),
 * free space (MB), status (0 idle, 1 active, 2 error), disk number (0-based).
 */
public class SI_DeviceDiskStateResponse implements IPDU {
	private static final int DISK_STATE_SIZE = 16;
	public ClassDevDiskState[] m_diskStates = new ClassDevDiskState[0];

	@Override
	public boolean Deserialize(byte[] data) {
		if (data == null || data.length < 32) {
			return false;
		}
		int count = (data.length - 32) / DISK_STATE_SIZE;
		m_diskStates = new ClassDevDiskState[count];
		for (int i = 0; i < count; i++) {
			int off = 32 + i * DISK_STATE_SIZE;
			ClassDevDiskState state = new ClassDevDiskState();
			state.dwVolume = ExtByte.DINT(data, off);
			state.dwFreeSpace = ExtByte.DINT(data, off + 4);
			state.dwStatus = ExtByte.DINT(data, off + 8);
			state.bDiskNum = (byte) ExtByte.DINT(data, off + 12);
			m_diskStates[i] = state;
		}
		return true;
	}

	@Override
	public byte[] Serialize() {
		return null;
	}
}
