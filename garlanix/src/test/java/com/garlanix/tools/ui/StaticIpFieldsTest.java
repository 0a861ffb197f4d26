/*
 * Checks the static IP form on the ADSL page of the network tab, step by step. It covers the
 * message for an all-empty form, the WAN/LAN subnet check as the address is typed, and the values
 * filled in once the netmask field is touched. It then tests one badly formed field at a time.
 */
package com.garlanix.tools.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.garlanix.tools.AppHost;
import com.garlanix.tools.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StaticIpFieldsTest {
	private final AppHost mHost = new AppHost();
	private MainActivity mActivity;

	@After
	public void tearDown() {
		mHost.stop();
	}

	private EditText field(int id) {
		return (EditText) mActivity.findViewById(id);
	}

	/** Connect with one field badly formed: its own message, and the focus on it. */
	private void refused(int id, String value, int message) {
		// Saving and restoring the good value keeps the rest of the form valid, so each later
		// refusal can come only from the field under test.
		String good = field(id).getText().toString();
		field(id).setText(value);
		mActivity.findViewById(R.id.adsl_connect_button).performClick();
		assertEquals(mActivity.getString(message), ShadowToast.getTextOfLatestToast());
		assertTrue(field(id).isFocused());
		field(id).setText(good);
	}

	@Test
	public void staticFieldsAreCheckedOneByOne() throws Exception {
		mHost.startDevice(false);
		mActivity = mHost.launchLoggedIn();
		mActivity.findViewById(R.id.top_bar_network_menu).performClick();
		mActivity.findViewById(R.id.network_adsl_menu).performClick();
		mActivity.findViewById(R.id.adsl_static_ip).performClick();
		mActivity.findViewById(R.id.adsl_connect_button).performClick();
		// With every field empty, one general message is shown rather than the first field's
		// format message.
		assertEquals(mActivity.getString(R.string.static_ip_info_empty), ShadowToast.getTextOfLatestToast());

		// The LAN is 127.0.0.x: a WAN address on that subnet is refused and cut back.
		field(R.id.static_ip_address).setText("127.0.0.20");
		assertEquals(mActivity.getString(R.string.wan_lan_ip_same_error), ShadowToast.getTextOfLatestToast());
		// The address is cut back to its first two parts, 127.0.
		assertEquals("127.0.", field(R.id.static_ip_address).getText().toString());
		// Another network whose third number is the LAN's too is kept.
		field(R.id.static_ip_address).setText("10.64.0.20");
		assertEquals("10.64.0.20", field(R.id.static_ip_address).getText().toString());

		field(R.id.static_ip_address).setText("192.168.8.20");
		long now = SystemClock.uptimeMillis();
		field(R.id.static_ip_netmask).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals("255.255.255.0", field(R.id.static_ip_netmask).getText().toString());
		assertEquals("192.168.8.1", field(R.id.static_ip_gateway).getText().toString());
		assertEquals("192.168.8.1", field(R.id.static_ip_dns1).getText().toString());
		assertEquals("192.168.8.1", field(R.id.static_ip_dns2).getText().toString());

		// The bad forms are an address ending in a dot, a mask with two parts, a gateway and a DNS
		// with three, and a DNS with five.
		refused(R.id.static_ip_address, "192.168.8.", R.string.static_ip_format_error);
		refused(R.id.static_ip_netmask, "255.255", R.string.submask_ip_format_error);
		refused(R.id.static_ip_gateway, "192.168.8", R.string.gateway_ip_format_error);
		refused(R.id.static_ip_dns1, "8.8.8", R.string.dns1_ip_format_error);
		refused(R.id.static_ip_dns2, "8.8.4.4.4", R.string.dns2_ip_format_error);
	}
}
