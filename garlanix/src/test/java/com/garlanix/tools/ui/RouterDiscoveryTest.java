package com.garlanix.tools.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Service;
import android.widget.Button;
import android.widget.TextView;

import com.garlanix.tools.AppContext;
import com.garlanix.tools.AppHost;
import com.garlanix.tools.R;
import com.garlanix.tools.bean.DeviceInfo;
import com.garlanix.tools.service.DeviceMonitorService;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RouterDiscoveryTest {
	private final AppHost mHost = new AppHost();

	@After
	public void tearDown() {
		mHost.stop();
	}

	/** Threads that run the device monitor's loop. */
	private static long monitorThreads() {
		// Counts live threads that have any frame from DeviceMonitorService or a class nested in
		// it, since startsWith also matches names that continue with $.
		return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
				.anyMatch(frame -> frame.getClassName().startsWith(DeviceMonitorService.class.getName()))).count();
	}

	@Test
	public void routerAtTheGatewayIsFoundAndLostWithTheWifi() throws Exception {
		// Taken before anything starts, so threads from elsewhere form the baseline.
		long before = monitorThreads();
		mHost.startDevice(false);
		MainActivity activity = mHost.launch();
		final Button button = (Button) activity.findViewById(R.id.status_connect_button);
		final TextView info = (TextView) activity.findViewById(R.id.status_connect_info);
		assertEquals(activity.getString(R.string.search_device_tip), button.getText().toString());
		assertFalse(button.isEnabled());

		// The connected text is the title followed by the connect type.
		String connected = activity.getString(R.string.status_connected_title) + "DHCP";
		mHost.waitFor("the router", () -> info.getText().toString().equals(connected));
		assertEquals(1, AppContext.mDeviceMgrHelper.getDeviceList().size());
		DeviceInfo device = AppContext.mDeviceMgrHelper.getCurrentDevice();
		assertEquals(DeviceInfo.DEV_ROUTER, device.getType());
		assertEquals(AppHost.DEVICE_ADDRESS, device.getRouterInfo().getUrl());
		assertEquals("A100_MT7620", device.getRouterInfo().getPlat());
		assertTrue(AppContext.mRouterConnected);
		assertEquals(activity.getString(R.string.disconnect), button.getText().toString());
		assertEquals(AppHost.SSID, ((TextView) activity.findViewById(R.id.system_ssid_value)).getText().toString());

		AppHost.leaveWifi();
		mHost.waitFor("not found", () -> info.getText().toString().equals(activity.getString(R.string.not_device_tip)));
		assertEquals(0, AppContext.mDeviceMgrHelper.getDeviceList().size());
		assertEquals(activity.getString(R.string.set_network), button.getText().toString());

		// The service's end ends its monitor thread.
		assertEquals(before + 1, monitorThreads());
		// Calls onDestroy directly on each recorded monitor service instead of going through the
		// service lifecycle.
		mHost.mServices.stream().filter(service -> service instanceof DeviceMonitorService).forEach(Service::onDestroy);
		mHost.waitFor("the monitor to end", () -> monitorThreads() == before);
	}
}
