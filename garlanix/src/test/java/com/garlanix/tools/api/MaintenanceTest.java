package com.garlanix.tools.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garlanix.stubs.DeviceStandIn;
import com.garlanix.tools.AppHost;
import com.garlanix.tools.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MaintenanceTest {
	private final AppHost mHost = new AppHost();
	/**
	 * Message codes in arrival order, added on the main thread while AppHost.waitFor idles the
	 * looper.
	 */
	private final List<Integer> mDone = new ArrayList<Integer>();
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			mDone.add(msg.what);
		}
	};

	@After
	public void tearDown() {
		mHost.stop();
	}

	/**
	 * Waits until count messages have arrived and checks that the newest is 4097. That is the code
	 * every call here reports, including the first reboot, which did nothing.
	 */
	private void waitDone(int count) {
		mHost.waitFor("4097", () -> mDone.size() == count);
		assertEquals(4097, (int) mDone.get(count - 1));
	}

	@Test
	public void maintenanceReachesTheDeviceOnlyOnceConnectedAndLoggedIn() throws Exception {
		DeviceStandIn device = mHost.startDevice(false);
		AppHost.joinWifi(AppHost.SSID, AppHost.DEVICE_ADDRESS);
		DeviceConnectManager manager = new DeviceConnectManager(RuntimeEnvironment.getApplication());
		manager.rebootDevice(mHandler);
		waitDone(1);
		// Wi-Fi is joined but nothing is logged in, so the reboot was reported while the device
		// counted none.
		assertEquals(0, device.mReboots);

		MainActivity activity = mHost.launchLoggedIn();
		manager = new DeviceConnectManager(activity);
		manager.clearDeviceCache(mHandler);
		waitDone(2);
		assertTrue(device.mShareCleared);
		device.mSsid = "Renamed";
		manager.restore2DefaultSettings(mHandler);
		waitDone(3);
		assertEquals(AppHost.SSID, device.mSsid);
		manager.rebootDevice(mHandler);
		waitDone(4);
		assertEquals(1, device.mReboots);
		// The reboot also ends the device's login session.
		assertFalse(device.mLoggedIn);

		assertEquals("02:1a:11:f0:5e:21", manager.getLocalMacAddress(activity));
		// 127.0.0.2 as the DhcpInfo int: 2 << 24 | 127.
		assertTrue(manager.getDHCInfo(activity).contains("Default Gateway:" + (2 << 24 | 127)));
	}
}
