package com.garlanix.tools.helper;

import com.garlanix.tools.AppContext;
import com.garlanix.tools.bean.DeviceInfo;
import com.garlanix.tools.bean.RouterInfo;
import com.garlanix.tools.bean.WlanInfo;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The device client: every call is one HTTP request to the router or music box.
 *
 * Request: GET http://<device>/cgi-bin/router.cgi?cmd=<command>&<name>=<value>... where device is
 * the current device's address, or the Wi-Fi gateway before a device is known. Values are
 * percent-encoded in UTF-8; values the screens have already passed through
 * AppContext.replaceSpecialChar go as they are.
 *
 * Reply: "<name>=<value>;" pairs one after the other, values percent-encoded, a name repeated for
 * each entry of a list. A command that changes something replies "result=ok;" or "result=error;".
 *
 * Commands (parameters) and reply names:
 * who: plat (model / platform). status: login (1 logged in), dns1, dns2, runtime, type (WIFI,
 * PPPOE, DHCP, STATIC, 3G, WIFI/MEDIA), bridge, wanip, tx, rx, total, conntime, connected
 * (0 disconnected, 1 connected, 2 connecting, 4 reconnecting, 8 timed out, 9 refused), battery
 * (0-100), version, operator, signal (0-5), connstatus, ssid, model, support3g (1/0), key.
 * login (pass). connect, disconnect. scan: ssid, enc, signal (0-100), channel, checked (1 for the
 * bridged network) per network. wan3g (enable, usepin, pin, apntype, apn, dial, user, pass, auth,
 * ip, dns, redial, idle, opt, mtu), wifi (ap: ssid/channel/encryption, mode, key), pppoe (user,
 * pass, mode, service, idle, mtu), static (ip, mask, gw, dns1, dns2), dhcp. name (ssid), key (key).
 * Music box: volume: volume, bass, treble (bass and treble on the box's scale, which starts at 1);
 * setvolume (type 0 bass, 1 treble, 2 volume; value); inputmode: mode (0 Wi-Fi, 1 U-disk player,
 * 2 AUX); setinputmode (mode); player: status (0 playing, 1 stopped); play, stop; auxauto:
 * support, auto; setauxauto (auto). Firmware: firmware: url ("" when none is newer);
 * cancelupdate.
 */
public class RouterHelper {
	private static final String CGI = "/cgi-bin/router.cgi?cmd=";

	/**
	 * The reply pairs, or null when the device did not answer.
	 */
	private static ArrayList<String[]> requestAt(String address, String cmd, String... params) {
		StringBuilder url = new StringBuilder("http://").append(address).append(CGI).append(cmd);
		for (int i = 0; i + 1 < params.length; i += 2) {
			url.append('&').append(params[i]).append('=').append(params[i + 1]);
		}
		try {
			InputStream in = HttpHelper.requestHttp(url.toString());
			String reply = HttpHelper.parseInputStream(in);
			in.close();
			ArrayList<String[]> pairs = new ArrayList<String[]>();
			for (String pair : reply.split(";")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					pairs.add(new String[] {pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8")});
				}
			}
			return pairs;
		} catch (Exception e) {
			return null;
		}
	}

	private static ArrayList<String[]> request(String cmd, String... params) {
		return requestAt(getDeviceAddress(), cmd, params);
	}

	/**
	 * True when the device carried out the command.
	 */
	private static boolean command(String cmd, String... params) {
		return value(request(cmd, params), "result").equals("ok");
	}

	/**
	 * The first value of that name, "" when there is none.
	 */
	private static String value(ArrayList<String[]> pairs, String name) {
		if (pairs != null) {
			for (String[] pair : pairs) {
				if (pair[0].equals(name)) {
					return pair[1];
				}
			}
		}
		return "";
	}

	private static int intValue(ArrayList<String[]> pairs, String name) {
		try {
			return Integer.parseInt(value(pairs, name));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	private static RouterInfo getCurrentRouterInfo() {
		DeviceInfo device = AppContext.mDeviceMgrHelper.getCurrentDevice();
		return device != null && device.getRouterInfo() != null ? device.getRouterInfo() : AppContext.mRouterInfo;
	}

	private static String getDeviceAddress() {
		String url = getCurrentRouterInfo().getUrl();
		return url == null || url.equals("") ? AppContext.getGateWayIp() : url;
	}

	/**
	 * The model / platform of the device at that address, "" when none answers.
	 */
	public static String authDevice(String ip) {
		String plat = value(requestAt(ip, "who"), "plat");
		AppContext.mRouterConnected = !plat.equals("");
		return plat;
	}

	/**
	 * The device's status as a new RouterInfo, which also becomes AppContext.mRouterInfo; null
	 * when the device cannot be reached.
	 */
	public static RouterInfo getCurrentStatus(String url, String platform) {
		ArrayList<String[]> status = requestAt(url, "status");
		if (status == null) {
			return null;
		}
		RouterInfo info = new RouterInfo();
		info.setUrl(url);
		info.setPlat(platform);
		info.setIsLogin(value(status, "login").equals("1"));
		info.setPrimaryDns(value(status, "dns1"));
		info.setSecondDns(value(status, "dns2"));
		info.setRunDuration(value(status, "runtime"));
		info.setConnectType(value(status, "type"));
		info.setBridgeWifi(value(status, "bridge"));
		info.setWanIpAddress(value(status, "wanip"));
		info.setTxTraffic(value(status, "tx"));
		info.setRxTraffic(value(status, "rx"));
		info.setTotalTraffic(value(status, "total"));
		info.setConnectDuration(value(status, "conntime"));
		info.setIsConnected(value(status, "connected"));
		info.setBattery(value(status, "battery"));
		info.setVersion(value(status, "version"));
		info.set3GOptName(value(status, "operator"));
		info.setSignal(value(status, "signal"));
		info.setConnectStatus(value(status, "connstatus"));
		info.setSSID(value(status, "ssid"));
		info.setHardWareModel(value(status, "model"));
		info.setIsSupport3G(value(status, "support3g").equals("1"));
		info.setPassword(value(status, "key"));
		AppContext.mRouterInfo = info;
		return info;
	}

	public static boolean authLogin(String password) {
		boolean ok = command("login", "pass", encode(password));
		if (ok) {
			AppContext.mRouterLogin = true;
		}
		return ok;
	}

	public static void sendConnectRequest(String url) {
		requestAt(url, "connect");
	}

	public static void sendDisConnectRequest(String url) {
		requestAt(url, "disconnect");
	}

	/**
	 * The networks the device sees, as WlanInfo's shared list; the bridged one is checked.
	 */
	public static ArrayList<WlanInfo> startScanneWifiHots() {
		ArrayList<String[]> pairs = request("scan");
		WlanInfo.clear();
		WlanInfo info = null;
		for (int i = 0; pairs != null && i < pairs.size(); i++) {
			String name = pairs.get(i)[0];
			String value = pairs.get(i)[1];
			if (name.equals("ssid")) {
				info = new WlanInfo();
				info.setId(WlanInfo.getAll().size());
				info.setSsid(value);
				WlanInfo.addWlanInfo(info);
			} else if (info != null && name.equals("enc")) {
				info.setEncryption(value);
			} else if (info != null && name.equals("signal")) {
				info.setRssi(Integer.parseInt(value));
			} else if (info != null && name.equals("channel")) {
				info.setPassage(Integer.parseInt(value));
			} else if (info != null && name.equals("checked") && value.equals("1")) {
				WlanInfo.setCkecked(info.getId());
			}
		}
		return WlanInfo.getAll();
	}

	public static boolean setWan23G(String enable, String usePin, String pin, String apnType, String apn,
			String dial, String user, String pass, String auth, String ip, String dns, String redial,
			String idle, String opt, String mtu) {
		return command("wan3g", "enable", enable, "usepin", usePin, "pin", encode(pin), "apntype", apnType,
				"apn", apn, "dial", dial, "user", user, "pass", pass, "auth", auth, "ip", ip, "dns", dns,
				"redial", redial, "idle", idle, "opt", opt, "mtu", mtu);
	}

	/**
	 * ap is ssid/channel/encryption with "/" as %2F, and the spaces of the name as %20.
	 */
	public static boolean setWan2WIFI(String ap, String mode, String key) {
		return command("wifi", "ap", ap, "mode", mode, "key", key == null ? "" : key);
	}

	public static boolean setWan2PPPOE(String user, String pass, String mode, String service, String idle, String mtu) {
		return command("pppoe", "user", user, "pass", pass, "mode", mode, "service", service, "idle", idle, "mtu", mtu);
	}

	public static boolean setWan2Static(String ip, String netmask, String gateway, String dns1, String dns2) {
		return command("static", "ip", encode(ip), "mask", encode(netmask), "gw", encode(gateway),
				"dns1", encode(dns1), "dns2", encode(dns2));
	}

	public static boolean setWan2Dhcp() {
		return command("dhcp");
	}

	public static boolean modifyDeviceName(String name) {
		boolean ok = command("name", "ssid", encode(name));
		if (ok) {
			getCurrentRouterInfo().setSSID(name);
		}
		return ok;
	}

	public static boolean modifyDevicePassword(String key) {
		boolean ok = command("key", "key", encode(key));
		if (ok) {
			getCurrentRouterInfo().setPassword(key);
		}
		return ok;
	}

	/**
	 * type 0 bass, 1 treble, 2 volume; value is the bar position, which for bass and treble is one
	 * below the box's scale.
	 */
	public static boolean setVolumeForBox(int type, int value) {
		return command("setvolume", "type", String.valueOf(type), "value", String.valueOf(type == 2 ? value : value + 1));
	}

	/**
	 * Reads volume, bass and treble into the current RouterInfo, bass and treble on the box's
	 * scale.
	 */
	public static void getVolumeForBox() {
		ArrayList<String[]> pairs = request("volume");
		RouterInfo info = getCurrentRouterInfo();
		info.setVolume(intValue(pairs, "volume"));
		info.setBassVolume(intValue(pairs, "bass"));
		info.setHighVolume(intValue(pairs, "treble"));
	}

	public static int getBoxInputMode() {
		return intValue(request("inputmode"), "mode");
	}

	public static boolean setBoxInputMode(int mode) {
		return command("setinputmode", "mode", String.valueOf(mode));
	}

	/**
	 * Reads the U-disk player's state into the current RouterInfo: 0 playing, 1 stopped.
	 */
	public static void getUPlayerStatus() {
		ArrayList<String[]> pairs = request("player");
		if (pairs != null) {
			getCurrentRouterInfo().setPlayerStatus(intValue(pairs, "status"));
		}
	}

	public static boolean sendPlayCmd2UPlayer() {
		return command("play");
	}

	public static boolean sendStopPlayCmd2UPlayer() {
		return command("stop");
	}

	/**
	 * Whether the box offers switching to AUX by itself; its current setting goes into the
	 * current RouterInfo.
	 */
	public static boolean getAutomaticSwitchAuxMode() {
		ArrayList<String[]> pairs = request("auxauto");
		getCurrentRouterInfo().setAutoSwitchAuxMode(intValue(pairs, "auto"));
		return value(pairs, "support").equals("1");
	}

	public static boolean setAutomaticSwitchAuxMode(int mode) {
		boolean ok = command("setauxauto", "auto", String.valueOf(mode));
		if (ok) {
			getCurrentRouterInfo().setAutoSwitchAuxMode(mode);
		}
		return ok;
	}

	/**
	 * Where the newer firmware the device offers can be fetched, "" when there is none.
	 */
	public static String checkIsUpdate() {
		return value(request("firmware"), "url");
	}

	public static boolean cancelUpdate() {
		return command("cancelupdate");
	}
}
