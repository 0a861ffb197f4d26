package com.garlanix.tools.ui;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.garlanix.stubs.DeviceStandIn;
import com.garlanix.tools.AppHost;
import com.garlanix.tools.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdslTest {
	private final AppHost mHost = new AppHost();

	@After
	public void tearDown() {
		mHost.stop();
	}

	@Test
	public void pppoeDhcpAndStaticReachTheDevice() throws Exception {
		DeviceStandIn device = mHost.startDevice(false);
		MainActivity activity = mHost.launchLoggedIn();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.vPager);
		activity.findViewById(R.id.top_bar_network_menu).performClick();
		activity.findViewById(R.id.network_adsl_menu).performClick();
		EditText user = (EditText) activity.findViewById(R.id.adsl_user_name);
		EditText pass = (EditText) activity.findViewById(R.id.adsl_pass_word);
		activity.findViewById(R.id.adsl_connect_button).performClick();
		// Pressing connect with both account fields empty shows this toast.
		assertEquals(activity.getString(R.string.user_or_pass_not_empty), ShadowToast.getTextOfLatestToast());

		user.setText("user@isp");
		// A space and an ampersand in the password reach the device unchanged, as the asserts on
		// mWanValues below check.
		pass.setText("pw 1&2");
		activity.findViewById(R.id.adsl_connect_button).performClick();
		mHost.waitFor("PPPoE", () -> device.mConnectType.equals("PPPOE") && pager.getCurrentItem() == 0);
		assertEquals("user@isp", device.mWanValues.get("user"));
		assertEquals("pw 1&2", device.mWanValues.get("pass"));
		// The account is shown again when the page opens it.
		user.setText("");
		pass.setText("");
		activity.findViewById(R.id.adsl_account_connect).performClick();
		assertEquals("user@isp", user.getText().toString());
		assertEquals("pw 1&2", pass.getText().toString());

		activity.findViewById(R.id.top_bar_network_menu).performClick();
		// The no-account entry leads to DHCP, confirmed by the device's connect type below.
		activity.findViewById(R.id.adsl_not_accont_connect).performClick();
		activity.findViewById(R.id.adsl_connect_button).performClick();
		mHost.waitFor("DHCP", () -> device.mConnectType.equals("DHCP") && pager.getCurrentItem() == 0);

		activity.findViewById(R.id.top_bar_network_menu).performClick();
		// Only the netmask and the address are typed in; the gateway and DNS fields are left as
		// the page sets them.
		activity.findViewById(R.id.adsl_static_ip).performClick();
		((EditText) activity.findViewById(R.id.static_ip_netmask)).setText("255.255.0.0");
		((EditText) activity.findViewById(R.id.static_ip_address)).setText("10.64.7.20");
		activity.findViewById(R.id.adsl_connect_button).performClick();
		mHost.waitFor("static", () -> device.mConnectType.equals("STATIC") && pager.getCurrentItem() == 0);
		assertEquals("10.64.7.20", device.mWanValues.get("ip"));
		assertEquals("255.255.0.0", device.mWanValues.get("mask"));
		assertEquals("10.64.7.1", device.mWanValues.get("gw"));
		assertEquals("10.64.7.1", device.mWanValues.get("dns1"));
	}
}
