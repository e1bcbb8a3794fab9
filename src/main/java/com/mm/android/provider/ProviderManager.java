/*
 * Hands out one lazily created DMSSLocalDataProvider. The method is synchronized, so concurrent
 * first calls share a single instance.
 */
package com.mm.android.provider;

/**
 * Gives the app's data providers.
 */
public class ProviderManager {
	private static DMSSLocalDataProvider localDataProvider;

	public static synchronized DMSSLocalDataProvider getDMSSLocalDataProvider() {
		if (localDataProvider == null) {
			localDataProvider = new DMSSLocalDataProvider();
		}
		return localDataProvider;
	}
}
