package com.mm.android.tplayer;

/**
 * Events of a TPTCPClient connection. onData gets the bytes received, with those left unread by
 * the call before at the front, and returns how many bytes at the end it leaves unread.
 */
public interface ITPListener {
	int onData(int connectID, byte[] data, int len);

	int onDisconnect(int connectID);

	int onReconnect(int connectID);

	int onSendDataAck(int connectID, int len);
}
