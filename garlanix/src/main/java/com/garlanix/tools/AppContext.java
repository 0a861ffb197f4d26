package com.garlanix.tools;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.garlanix.tools.api.DeviceConnectManager;
import com.garlanix.tools.bean.RouterInfo;
import com.garlanix.tools.helper.DeviceMgrHelper;
import com.garlanix.tools.service.AppUpdateService;
import com.garlanix.tools.service.CheckAdvIsRefreshService;
import com.garlanix.tools.service.DeviceMonitorService;
import com.garlanix.tools.service.UpdateService;
import com.garlanix.tools.widget.IpUtil;
import com.garlanix.tools.widget.WifiTools;

import java.nio.charset.StandardCharsets;

/**
 * The app's Application: the state its screens and services share, the broadcasts they send each
 * other, and the phone's network as Android reports it.
 */
public class AppContext extends Application {

	public static final String BROADCAST_CONNECTED_2_ROUTER = "com.garlanix.tools.CONNECTED_2_ROUTER";
	public static final String BROADCAST_DISCONNECTED_2_ROUTER = "com.garlanix.tools.DISCONNECTED_2_ROUTER";
	public static final String BROADCAST_UPDATE_ROUTER_INFO = "com.garlanix.tools.UPDATE_ROUTER_INFO";
	public static final String BROADCAST_ROUTER_AUTH_LOGIN = "com.garlanix.tools.ROUTER_AUTH_LOGIN";
	public static final String BROADCAST_SEARCH_ROUTER = "com.garlanix.tools.SEARCH_ROUTER";
	public static final String BROADCAST_CONNECT_2_INTERNET = "com.garlanix.tools.CONNECT_2_INTERNET";
	public static final String BROADCAST_DIRECT_GOTO_STATUS = "com.garlanix.tools.DIRECT_GOTO_STATUS";
	public static final String BROADCAST_DIRECT_GOTO_NETWORK_WIRELESS = "com.garlanix.tools.DIRECT_GOTO_NETWORK_WIRELESS";
	public static final String BROADCAST_NFC_SYNC_COMPLETE = "com.garlanix.tools.NFC_SYNC_COMPLETE";
	public static final String BROADCAST_NFC_SYNC_EXIT = "com.garlanix.tools.NFC_SYNC_EXIT";
	public static final String BROADCAST_UPDATE_CLOUD_FIREWARE = "com.garlanix.tools.UPDATE_CLOUD_FIREWARE";
	public static final String BROADCAST_DOWNLOAD_CLOUD_FIREWARE = "com.garlanix.tools.DOWNLOAD_CLOUD_FIREWARE";
	public static final String BROADCAST_APP_EXIT = "com.garlanix.tools.APP_EXIT";
	public static final String BROADCAST_SCREEN_SWITCH = "com.garlanix.tools.SCREEN_SWITCH";

	public static Context mContext;
	public static DeviceMgrHelper mDeviceMgrHelper = new DeviceMgrHelper();
	/**
	 * The last status read from a device; never null.
	 */
	public static RouterInfo mRouterInfo = new RouterInfo();
	public static short mSearchRouterCount = 0;
	/**
	 * A name (type 0) or key (type 1) change waiting to be written to an NFC tag.
	 */
	public static boolean mSync2NFC = false;
	public static int mSync2NFCType = 0;
	public static String mSync2NFCData = "";
	public static boolean mNFCIsEnable = false;
	/**
	 * Set when a device answered at the last discovery and when a login was accepted.
	 */
	public static boolean mRouterConnected = false;
	public static boolean mRouterLogin = false;
	public static boolean mIsDragItem = false;
	public static String mUDN = "";
	/**
	 * 4097: an NFC tag with a network to join was read.
	 */
	public static Handler mWifiConnMsgHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		mWifiConnMsgHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 4097) {
					Toast.makeText(mContext, R.string.nfc_detected, Toast.LENGTH_SHORT).show();
				}
			}
		};
		if (AppConfig.getIsSupport(AppConfig.ADV_CHECK)) {
			startService(new Intent(this, CheckAdvIsRefreshService.class));
		}
	}

	/**
	 * The row of AppConfig.mFuncSupportConfig for this app: the router and music box tool.
	 */
	public static int getAppType() {
		return 0;
	}

	public static void sendHameBroadcast(Intent intent) {
		mContext.sendBroadcast(intent);
	}

	public static void startDeviceMonitor() {
		mContext.startService(new Intent(mContext, DeviceMonitorService.class));
	}

	public static void startCheckUpdateService() {
		mContext.startService(new Intent(mContext, UpdateService.class));
	}

	public static void startCheckAppUpdateService() {
		mContext.startService(new Intent(mContext, AppUpdateService.class));
	}

	/**
	 * 0 without a network, 1 on mobile data, 2 on Wi-Fi.
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 1;
	}

	public static boolean isNetworkAvailable(Context context) {
		return getNetworkType(context) != 0;
	}

	private static WifiManager getWifiManager() {
		return (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * The Wi-Fi gateway, which is the device's address, as dotted text.
	 */
	public static String getGateWayIp() {
		return IpUtil.intToIp(getWifiManager().getDhcpInfo().gateway);
	}

	/**
	 * The name of the joined Wi-Fi network, without quotes.
	 */
	public static String getWifiSsid() {
		String ssid = getWifiManager().getConnectionInfo().getSSID();
		if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	/**
	 * The phone's Wi-Fi MAC address, colon-separated, as DeviceConnectManager reads it; its case
	 * is as Android gives it, whatever the flag its one caller passes.
	 */
	public static String getLocalMacAddress(boolean upperCase) {
		return new DeviceConnectManager(mContext).getLocalMacAddress(mContext);
	}

	public static boolean connect2WIFI(String ssid, String password) {
		return new WifiTools(mContext).wifiConnection(ssid, password);
	}

	public static int getScreenDesityDpi(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static boolean isHasConnectDevices() {
		return mDeviceMgrHelper.getDeviceList().size() > 0;
	}

	/**
	 * Makes a typed value safe to carry in a device request (see RouterHelper): percent-encodes
	 * in UTF-8 every character but letters, digits and "-_.", which the device decodes back.
	 * Mode 2 (the 3G fields) keeps "*" and "@" of dial numbers and account names as typed; mode 3
	 * (accounts and Wi-Fi keys) encodes them too. A "%" that already starts an escape stays, so a
	 * second pass changes nothing.
	 */
	public static String replaceSpecialChar(String value, int mode) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.length(); i += Character.charCount(value.codePointAt(i))) {
			int c = value.codePointAt(i);
			if (c < 128 && Character.isLetterOrDigit(c) || "-_.".indexOf(c) >= 0 || mode == 2 && "*@".indexOf(c) >= 0
					|| c == '%' && value.substring(i + 1).matches("(?s)[0-9A-Fa-f]{2}.*")) {
				sb.appendCodePoint(c);
			} else {
				for (byte b : new String(Character.toChars(c)).getBytes(StandardCharsets.UTF_8)) {
					sb.append(String.format("%%%02X", b & 0xFF));
				}
			}
		}
		return sb.toString();
	}

	/**
	 * True when the text has a character a device request cannot carry as typed.
	 */
	public static boolean containSpecialCharOrNot(String str) {
		return !replaceSpecialChar(str, 3).equals(str);
	}
}
