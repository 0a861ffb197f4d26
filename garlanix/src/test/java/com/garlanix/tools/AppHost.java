package com.garlanix.tools;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.garlanix.stubs.DeviceStandIn;
import com.garlanix.stubs.VendorServer;
import com.garlanix.tools.ui.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Plays Android for the tests and the start: puts the phone on the device stand-in's Wi-Fi (and
 * back on it when the app rejoins it), launches MainActivity and runs every service the app
 * starts, as the system would.
 */
public class AppHost {
	public static final String DEVICE_ADDRESS = "127.0.0.2";
	public static final String SSID = "Garlanix-5G1A";
	public static final String KEY = "12345678";

	public final List<Service> mServices = new ArrayList<Service>();
	public DeviceStandIn mDevice;
	public VendorServer mVendor;
	/** The vendor server's files: a folder per host name. */
	public File mVendorRoot;
	public MainActivity mActivity;
	/** The device the phone's Wi-Fi gives as gateway when it joins the device's network. */
	private static DeviceStandIn sDevice;

	/** A router, or a music box (model U1), with its Wi-Fi name and key. */
	public DeviceStandIn startDevice(boolean musicBox) throws Exception {
		mDevice = new DeviceStandIn(DEVICE_ADDRESS, musicBox, musicBox ? "U1" : "A100_MT7620", SSID, KEY);
		mDevice.mNetworks.add(new String[] {"Cafe Free", "NONE", "90", "1"});
		mDevice.mNetworks.add(new String[] {"HomeNet", "WPA2/AES", "35", "6"});
		mDevice.start();
		sDevice = mDevice;
		return mDevice;
	}

	/** The vendor's server on 127.0.0.3, which the hosts file names for the vendor's hosts. */
	public void startVendor() throws Exception {
		mVendorRoot = Files.createTempDirectory("vendor").toFile();
		mVendor = new VendorServer("127.0.0.3", mVendorRoot);
		mVendor.start();
	}

	/** Puts a file on the vendor server at http://host/path. */
	public void serve(String host, String path, byte[] data) throws Exception {
		File file = new File(mVendorRoot, host + path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
	}

	public void stop() {
		if (mDevice != null) {
			mDevice.stop();
		}
		if (mVendor != null) {
			mVendor.stop();
		}
	}

	/** The phone joins the Wi-Fi network whose gateway is at that address. */
	public static void joinWifi(String ssid, String gateway) {
		Context context = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setMacAddress("02:1a:11:f0:5e:21");
		shadowOf(wifi).setConnectionInfo(info);
		shadowOf(wifi).setDhcpInfo(dhcpAt(gateway));
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** What the network's DHCP gives the phone: that gateway, and an address beside it. */
	private static DhcpInfo dhcpAt(String gateway) {
		DhcpInfo dhcp = new DhcpInfo();
		String[] parts = gateway.split("\\.");
		for (int i = 3; i >= 0; i--) {
			dhcp.gateway = (dhcp.gateway << 8) | Integer.parseInt(parts[i]);
		}
		dhcp.ipAddress = dhcp.gateway + (100 << 24);
		dhcp.netmask = 0x00FFFFFF;
		return dhcp;
	}

	/**
	 * The phone's Wi-Fi (robolectric.properties): when the phone joins the network that has the
	 * device stand-in's current name, it gets the device as its gateway, as that network's DHCP
	 * would give it.
	 */
	@Implements(WifiManager.class)
	public static class DeviceWifi extends ShadowWifiManager {
		@Implementation
		@Override
		protected void connect(WifiConfiguration config, WifiManager.ActionListener listener) {
			super.connect(config, listener);
			if (sDevice != null && ("\"" + sDevice.mSsid + "\"").equals(config.SSID)) {
				setDhcpInfo(dhcpAt(sDevice.mAddress));
			}
		}
	}

	/** The phone leaves Wi-Fi. */
	public static void leaveWifi() {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	public MainActivity launch() {
		joinWifi(SSID, DEVICE_ADDRESS);
		mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
		runStartedServices();
		return mActivity;
	}

	/** Launches the app with the device's password saved, and waits until it has logged in. */
	public MainActivity launchLoggedIn() {
		AppConfig.savePassForSSID(RuntimeEnvironment.getApplication(), SSID, mDevice.mAdminPassword);
		launch();
		waitFor("the login", () -> mDevice.mLoggedIn && AppContext.mDeviceMgrHelper.getCurrentDevice() != null
				&& AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo().getIsLogin());
		return mActivity;
	}

	/** The Wi-Fi network the phone last joined: its SSID and key, as the Wi-Fi settings hold them. */
	public static String lastJoined() {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		int id = shadowOf(wifi).getLastEnabledNetwork().first;
		for (WifiConfiguration config : wifi.getConfiguredNetworks()) {
			if (config.networkId == id) {
				return config.SSID + " " + config.preSharedKey;
			}
		}
		return null;
	}

	/** Creates and starts each service the app asked for since the last call. */
	public void runStartedServices() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			try {
				Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
				Service service = Robolectric.buildService(cls, intent).create().startCommand(0, mServices.size()).get();
				mServices.add(service);
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Launches the app's activity of that class that was started, as the system would. */
	public <T extends Activity> T launchStarted(Class<T> cls) {
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		do {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		} while (intent.getComponent() == null || !intent.getComponent().getClassName().equals(cls.getName()));
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Lets the app run, its services and main thread included, until the condition holds. */
	public void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 40000;
		while (System.currentTimeMillis() < end) {
			runStartedServices();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting for " + what);
	}
}
