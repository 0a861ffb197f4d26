package com.garlanix.tools.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.garlanix.stubs.DeviceStandIn;
import com.garlanix.tools.AppConfig;
import com.garlanix.tools.AppContext;
import com.garlanix.tools.AppHost;
import com.garlanix.tools.R;
import com.garlanix.uilibary.helper.UIHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Network3GTest {
	private final AppHost mHost = new AppHost();

	@After
	public void tearDown() {
		mHost.stop();
	}

	@Test
	public void dialUpSettingsReachTheDevice() throws Exception {
		// A password saved for the network lets launch log in without a prompt.
		AppConfig.savePassForSSID(RuntimeEnvironment.getApplication(), AppHost.SSID, "admin");
		MainActivity activity = mHost.launch();
		activity.findViewById(R.id.top_bar_network_menu).performClick();
		activity.findViewById(R.id.data_connect_button).performClick();
		// Before any device is started, connecting is refused.
		assertEquals(activity.getString(R.string.not_found_device), ShadowToast.getTextOfLatestToast());

		DeviceStandIn device = mHost.startDevice(false);
		// An RTL platform: after the change the phone rejoins the device's Wi-Fi.
		device.mPlat = "RTL8196C";
		mHost.waitFor("the login", () -> device.mLoggedIn && AppContext.mDeviceMgrHelper.getCurrentDevice() != null
				&& AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo().getIsLogin());
		((EditText) activity.findViewById(R.id.data_apn)).setText("cmnet");
		((EditText) activity.findViewById(R.id.data_dial_number)).setText("*99#");
		((EditText) activity.findViewById(R.id.data_user_name)).setText("card@isp");
		((EditText) activity.findViewById(R.id.data_pass_word)).setText("p&ss word");
		((EditText) activity.findViewById(R.id.data_pin_code)).setText("1234");
		// The password holds an & and a space, which must arrive intact.
		activity.findViewById(R.id.data_connect_button).performClick();

		ViewPager pager = (ViewPager) activity.findViewById(R.id.vPager);
		mHost.waitFor("the status page", () -> device.mConnectType.equals("3G") && pager.getCurrentItem() == 0);
		assertEquals("cmnet", device.mWanValues.get("apn"));
		assertEquals("*99#", device.mWanValues.get("dial"));
		assertEquals("card@isp", device.mWanValues.get("user"));
		assertEquals("p&ss word", device.mWanValues.get("pass"));
		assertEquals("1234", device.mWanValues.get("pin"));
		// A PIN was entered, so the device's use-PIN value is 1.
		assertEquals("1", device.mWanValues.get("usepin"));
		assertNull(UIHelper.mProgDialog);
		// The last join records the network name and key, each in double quotes.
		assertEquals("\"" + AppHost.SSID + "\" \"" + AppHost.KEY + "\"", AppHost.lastJoined());
		mHost.waitFor("the 3G status", () -> "3G".equals(AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo().getConnectType()));
	}
}
