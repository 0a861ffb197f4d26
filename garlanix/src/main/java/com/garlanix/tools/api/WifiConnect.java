package com.garlanix.tools.api;

public class WifiConnect {
	/**
	 * Security of a Wi-Fi network: open, WEP or WPA.
	 */
	public enum WifiCipherType {
		WIFICIPHER_NOPASS, WIFICIPHER_WEP, WIFICIPHER_WPA
	}
}
