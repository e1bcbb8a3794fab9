/*
 * Pairs a DHProxyClient with a region type, CLIENT_TYPE_CHINA or CLIENT_TYPE_OVERSEAS, and an init
 * flag. The flag starts false and changes only through setInit, so callers record initialization
 * themselves.
 */
package com.mm.android.ddns;

import com.mm.android.dhproxy.client.DHProxyClient;

/**
 * 中转客户端.
 * 
 */
public class ProxyClient {

	/**
	 * 类型-国内.
	 */
	public static final int CLIENT_TYPE_CHINA = 1;

	/**
	 * 类型-国外.
	 */
	public static final int CLIENT_TYPE_OVERSEAS = 2;

	/**
	 * 是否初始化成功.
	 */
	private boolean bInit = false;
	private int mType;
	private DHProxyClient mProxyClient;

	/**
	 * 构建中转客户端.
	 * @param type 类型
	 * @param client {@link DHProxyClient}
	 */
	public ProxyClient(int type, DHProxyClient client) {
		this.mType = type;
		// Stores the given client as is; getProxyClient hands back this same object.
		this.mProxyClient = client;
	}
	
	public DHProxyClient getProxyClient() {
		return mProxyClient;
	}
	
	public int getType() {
		return mType;
	}

	public boolean isInit() {
		return bInit;
	}

	public void setInit(boolean bInit) {
		this.bInit = bInit;
	}
}
