package com.garlanix.tools.widget;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/**
 * The phone's own Wi-Fi: scan, look for a network, join one.
 */
public class WifiTools {
	private WifiManager mWifiManager;

	public WifiTools(Context context) {
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public boolean startScan() {
		return mWifiManager.startScan();
	}

	/**
	 * Whether the last scan saw the network.
	 */
	public boolean ssidExist(String ssid) {
		for (ScanResult result : mWifiManager.getScanResults()) {
			if (result.SSID.equals(ssid)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether the phone is on that network now.
	 */
	public boolean getConnection(String ssid) {
		String current = mWifiManager.getConnectionInfo().getSSID();
		return current.equals("\"" + ssid + "\"") || current.equals(ssid);
	}

	/**
	 * Adds the network to the phone's Wi-Fi, in place of an earlier entry of the same name, and
	 * joins it: a WPA key, or an open network when the password is empty.
	 */
	public boolean wifiConnection(String ssid, String password) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		if (password == null || password.equals("")) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else {
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		}
		for (WifiConfiguration old : mWifiManager.getConfiguredNetworks()) {
			if (config.SSID.equals(old.SSID)) {
				mWifiManager.removeNetwork(old.networkId);
			}
		}
		int id = mWifiManager.addNetwork(config);
		return mWifiManager.enableNetwork(id, true) && mWifiManager.reconnect();
	}
}
