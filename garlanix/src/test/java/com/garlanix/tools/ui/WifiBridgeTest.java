/*
 * Walks the wireless bridge page of the network tab. It checks the scan list and its rows, then
 * the refusals with no network picked and with an empty key. Then it bridges to a secured network
 * and checks the result on the device, in the stored password and in the phone's own Wi-Fi setup.
 * Last, it opens the page again and checks that the bridged name is shown.
 */
package com.garlanix.tools.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlanix.stubs.DeviceStandIn;
import com.garlanix.tools.AppConfig;
import com.garlanix.tools.AppHost;
import com.garlanix.tools.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WifiBridgeTest {
	private final AppHost mHost = new AppHost();

	@After
	public void tearDown() {
		mHost.stop();
	}

	@Test
	public void pickedNetworkIsBridgedAndThePhoneRejoins() throws Exception {
		DeviceStandIn device = mHost.startDevice(false);
		MainActivity activity = mHost.launchLoggedIn();
		// Saved before the page opens, so the key field is filled with homekey1 when HomeNet is
		// picked.
		AppConfig.setWifiAccount(activity, "HomeNet", "homekey1");
		activity.findViewById(R.id.top_bar_network_menu).performClick();
		activity.findViewById(R.id.network_wireless_menu).performClick();
		ListView list = (ListView) activity.findViewById(R.id.wifi_list_view);
		TextView name = (TextView) activity.findViewById(R.id.internet_wifi_name);
		mHost.waitFor("the scan", () -> list.getAdapter().getCount() == 2);
		assertEquals(activity.getString(R.string.internet_bridged_network), name.getText().toString());
		// A null convertView makes the adapter build a fresh row for the position.
		View open = list.getAdapter().getView(0, null, list);
		assertEquals("Cafe Free", ((TextView) open.findViewById(R.id.wifi_name)).getText().toString());
		assertEquals(R.drawable.signal4, shadowOf(((ImageView) open.findViewById(R.id.wifi_signal)).getDrawable()).getCreatedFromResId());
		assertEquals(View.INVISIBLE, open.findViewById(R.id.wifi_pass_img).getVisibility());
		View home = list.getAdapter().getView(1, null, list);
		assertEquals(R.drawable.signal2, shadowOf(((ImageView) home.findViewById(R.id.wifi_signal)).getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, home.findViewById(R.id.wifi_pass_img).getVisibility());

		View connect = activity.findViewById(R.id.wireless_connect_button);
		connect.performClick();
		// With nothing picked, the toast has the same text the name line shows.
		assertEquals(activity.getString(R.string.internet_bridged_network), ShadowToast.getTextOfLatestToast());

		list.performItemClick(home, 1, 1);
		EditText key = (EditText) activity.findViewById(R.id.wifibridge_input_password);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.wifibridge_input_password_layout).getVisibility());
		assertEquals("homekey1", key.getText().toString());
		key.setText("");
		connect.performClick();
		assertEquals(activity.getString(R.string.password_hite), ShadowToast.getTextOfLatestToast());

		// A key with a space and a # checks both encodings. The device receives it decoded, while
		// AppConfig keeps it percent-encoded, with %20 for the space.
		key.setText("loft pass#9");
		connect.performClick();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.vPager);
		// The device's type turns to WIFI once it takes the wifi command, and the outer pager goes
		// back to the status page.
		mHost.waitFor("the bridge", () -> device.mConnectType.equals("WIFI") && pager.getCurrentItem() == 0);
		assertEquals("HomeNet", device.mBridge);
		assertEquals("loft pass#9", device.mWanValues.get("key"));
		assertEquals("loft%20pass%239", AppConfig.getWifiPassword(activity, "HomeNet"));
		// The phone rejoins the device's own network with the device's key.
		WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiConfiguration joined = wifi.getConfiguredNetworks().get(0);
		// WifiConfiguration holds SSID and preSharedKey in double quotes.
		assertEquals("\"" + AppHost.SSID + "\"", joined.SSID);
		assertEquals("\"" + AppHost.KEY + "\"", joined.preSharedKey);
		// The shadow's last enabled network is a pair whose first value is the network id, so this
		// checks that the phone turned to that network.
		assertEquals(joined.networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);

		activity.findViewById(R.id.top_bar_network_menu).performClick();
		activity.findViewById(R.id.network_adsl_menu).performClick();
		activity.findViewById(R.id.network_wireless_menu).performClick();
		mHost.waitFor("the bridged network on top", () -> name.getText().toString().equals("HomeNet"));
	}
}
