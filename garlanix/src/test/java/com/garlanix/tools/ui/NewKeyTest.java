package com.garlanix.tools.ui;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.garlanix.stubs.DeviceStandIn;
import com.garlanix.tools.AppContext;
import com.garlanix.tools.AppHost;
import com.garlanix.tools.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewKeyTest {
	private final AppHost mHost = new AppHost();

	@After
	public void tearDown() {
		mHost.stop();
	}

	@Test
	public void newKeyReachesTheDeviceAndThePhoneRejoins() throws Exception {
		DeviceStandIn device = mHost.startDevice(false);
		MainActivity activity = mHost.launchLoggedIn();
		activity.findViewById(R.id.top_bar_set_menu).performClick();
		activity.findViewById(R.id.modify_pass_menu).performClick();
		((EditText) activity.findViewById(R.id.modify_pass_edit)).setText("new:key 2024");
		// The key has a colon and a space, which must reach the device and the join unchanged.
		activity.findViewById(R.id.modify_pass_sure).performClick();
		// lastJoined gives the network name and key, each in double quotes.
		mHost.waitFor("the rejoin", () -> ("\"" + AppHost.SSID + "\" \"new:key 2024\"").equals(AppHost.lastJoined()));
		assertEquals("new:key 2024", device.mKey);
		assertEquals("new:key 2024", AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo().getPassword());
	}
}
