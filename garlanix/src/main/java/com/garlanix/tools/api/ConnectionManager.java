package com.garlanix.tools.api;

/**
 * The device connection calls the app's monitor uses.
 */
public interface ConnectionManager {
	boolean wifiOpen();

	boolean wifiClose();

	/**
	 * 0 when a music box was found, 3 when the phone is not on Wi-Fi, 4 when none answered.
	 */
	int getDMRdeviceState();
}
