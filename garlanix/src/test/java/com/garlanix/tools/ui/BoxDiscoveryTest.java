package com.garlanix.tools.ui;

import static org.junit.Assert.assertEquals;

import com.garlanix.tools.AppContext;
import com.garlanix.tools.AppHost;
import com.garlanix.tools.bean.DeviceInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BoxDiscoveryTest {
	private final AppHost mHost = new AppHost();

	@After
	public void tearDown() {
		mHost.stop();
	}

	@Test
	public void musicBoxAnsweringTheSsdpSearchIsAddedAsABox() throws Exception {
		// The name is set before launch so that the discovered box reports it as its SSID.
		mHost.startDevice(true).mSsid = "Kitchen Box";
		mHost.launch();
		// getBoxDevices gives a count, and the wait is for exactly one box.
		mHost.waitFor("the music box", () -> AppContext.mDeviceMgrHelper.getBoxDevices() == 1);
		DeviceInfo box = AppContext.mDeviceMgrHelper.getCurrentDevice();
		assertEquals(DeviceInfo.DEV_BOX, box.getType());
		assertEquals("Kitchen Box", box.getRouterInfo().getSSID());
		assertEquals(AppHost.DEVICE_ADDRESS, box.getRouterInfo().getUrl());
		assertEquals("U1", box.getRouterInfo().getPlat());
		assertEquals(80, box.getRouterInfo().getPort());
		assertEquals(0, AppContext.mDeviceMgrHelper.getRouterDevices());
	}
}
