/*
 * Holds two fixed 8-character keys, built once when the single shared instance is created, and
 * uses them or a caller's key to encrypt and decrypt strings through a new DESUtil on each call.
 * The key-type methods pick the local key for LocalKey and the network key for any other value.
 * The WithKey methods first fit the given key to exactly 8 characters.
 */
package com.mm.android.avnetsdk.utilty;

public class DESHelper {
	public static final int NetworkKey = 0;
	public static final int LocalKey = 1;
	
	
	private static DESHelper _instance = null;
	private static byte[] _instanceLock = new byte[0];
	private static int[] localKeyCodes =
		{0, 0, 0, 0, 0, 0, 0, 0};
	private static int[] networkKeyCodes =
		{0, 0, 0, 0, 0, 0, 0, 0};
	
	private DESHelper()
	{
		initializeKeys();
	}
	
	private void initializeKeys()
	{
		initializeNetworkKey();
		initializeLocalKey();
	}
	
	private void initializeLocalKey()
	{
		int length = 8;
		byte[] resultArray = new byte[length];
		// Byte i takes entry 7 - i of the code array minus 8 - i, so the array is read in reverse.
		for (int i = length - 1; i >= 0; --i) {
			resultArray[i] = (byte)(localKeyCodes[length - i - 1] 
				- (length - i));
		}
		_localKey = new String(resultArray);
	}
	
	private void initializeNetworkKey()
	{
		int length = 8;
		byte[] resultArray = new byte[length];
		for (int i = length - 1; i >= 0; --i) {
			resultArray[i] = (byte)(networkKeyCodes[length - i - 1] 
			    - (length - i));
		}
		_networkKey = new String(resultArray);
	}
	
	public static DESHelper instance()
	{
		if (_instance == null) {
			// The second null check inside the lock stops two threads that both passed the first
			// check from each building an instance.
			synchronized (_instanceLock) {
				if (_instance == null) {
					_instance = new DESHelper();
				}
			}
		}
		return _instance;
	}
	
	public String decrypt(String src, int keyType)
	{
		DESUtil desHelper = new DESUtil();
		String key = null;
		if (keyType == LocalKey) {
			key = _localKey;
		}
		else {
			key = _networkKey;
		}
		desHelper.setKey(key);
		return desHelper.decrypt(src);
	}
	
	public String decryptWithKey(String src, String key)
	{
		if (key == null) return null;
		int length = key.length();
		// Longer keys are cut to 8 characters and shorter ones are padded with "0", so "abc"
		// becomes "abc00000"; a null key returns null without using src.
		if (length > 8) {
			key = key.substring(0, 8);
		}
		else if (length < 8) {
			for (int i = 0; i < 8 - length; ++i) {
				key += "0";
			}
		}
		DESUtil desHelper = new DESUtil();
		desHelper.setKey(key);
		return desHelper.decrypt(src);
	}
	
	public String encrypt(String src, int keyType)
	{
		DESUtil desHelper = new DESUtil();
		String key = null;
		if (keyType == LocalKey) {
			key = _localKey;
		}
		else {
			key = _networkKey;
		}
		desHelper.setKey(key);
		return desHelper.encrypt(src);
	}
	
	public String encryptWithKey(String src, String key)
	{
		if (key == null) return null;
		int length = key.length();
		if (length > 8) {
			key = key.substring(0, 8);
		}
		else if (length < 8) {
			for (int i = 0; i < 8 - length; ++i) {
				key += "0";
			}
		}
		DESUtil desHelper = new DESUtil();
		desHelper.setKey(key);
		return desHelper.encrypt(src);
	}
	
	private String _networkKey;
	private String _localKey;
}
