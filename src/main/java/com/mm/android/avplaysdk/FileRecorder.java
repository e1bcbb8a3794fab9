/*
 * Writes recorded stream bytes to a file: openRecord closes any previous stream, opens a new file
 * and marks recording active, recordData appends bytes and reports write failures as false, and
 * closeRecord closes the stream and clears the flag. recordData needs a prior successful
 * openRecord.
 */
package com.mm.android.avplaysdk;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileRecorder {
	private FileOutputStream	m_fout = null;
	private boolean				m_isRecording = false;

	public void closeRecord() {
		if (m_fout != null) {
			try {
				m_fout.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		m_isRecording = false;
	}
	
	public boolean isRecording() {
		return m_isRecording;
	}
	
	public boolean openRecord(String strFilePath) {
		boolean	bRet = true;
		if (m_fout != null) {
			try {
				m_fout.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		try {
			m_fout = new FileOutputStream(new File(strFilePath));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}

		m_isRecording = true;
		return bRet;
	}

	public boolean recordData(byte[] buf, int begin, int length) {
		boolean bRet = true;
		try {
			m_fout.write(buf, begin, length);
		} catch (IOException e) {
			e.printStackTrace();
			bRet = false;
		}
		
		return bRet;
	}
}
