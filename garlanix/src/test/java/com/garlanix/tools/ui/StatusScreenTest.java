/*
 * Follows the status page through one session with the device. It sets device values before
 * launch, then checks the page once the saved admin password lets the app log in. Next it runs the
 * disconnect and connect round trip through one button, checked on the page and on the device.
 * Last comes the loss of Wi-Fi, when the button opens the system Wi-Fi settings.
 */
package com.garlanix.tools.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlanix.stubs.DeviceStandIn;
import com.garlanix.tools.AppConfig;
import com.garlanix.tools.AppHost;
import com.garlanix.tools.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatusScreenTest {
	private final AppHost mHost = new AppHost();

	@After
	public void tearDown() {
		mHost.stop();
	}

	/**
	 * Both helpers give the resource id that a view's drawable was loaded from, read through
	 * Robolectric's shadow drawable. background reads the view's background; image reads the
	 * ImageView's source.
	 */
	private static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	private static int image(View view) {
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void statusFollowsTheDeviceAndItsButtons() throws Exception {
		DeviceStandIn device = mHost.startDevice(false);
		// These are set before launch, so the device's status reply carries them from the first
		// poll.
		device.mConnectType = "PPPOE";
		device.mBattery = "57";
		device.mSignal = "3";
		device.mVersion = "V2.3.1";
		AppConfig.savePassForSSID(RuntimeEnvironment.getApplication(), AppHost.SSID, "admin");
		MainActivity activity = mHost.launch();
		TextView info = (TextView) activity.findViewById(R.id.status_connect_info);
		Button button = (Button) activity.findViewById(R.id.status_connect_button);
		View image = activity.findViewById(R.id.connect_status_image);
		String connected = activity.getString(R.string.status_connected_title) + "PPPOE";
		// Waits until the device has recorded the login and the page shows the connected title
		// followed by the type.
		mHost.waitFor("the connected router", () -> device.mLoggedIn && info.getText().toString().equals(connected));
		assertEquals(activity.getString(R.string.disconnect), button.getText().toString());
		assertEquals(R.drawable.adsl_connect_for_router_image, background(image));
		// A battery of 57 shows battery5, and a signal of 3 shows data_signal3.
		assertEquals(R.drawable.battery5, image(activity.findViewById(R.id.dev_battery)));
		assertEquals(R.drawable.data_signal3, image(activity.findViewById(R.id.net_signal)));
		assertEquals("V2.3.1", ((TextView) activity.findViewById(R.id.system_version_value)).getText().toString());
		assertEquals(AppHost.SSID, ((TextView) activity.findViewById(R.id.system_ssid_value)).getText().toString());

		button.performClick();
		String disconnected = activity.getString(R.string.status_disconnected) + "(PPPOE)";
		mHost.waitFor("the disconnect", () -> info.getText().toString().equals(disconnected));
		assertEquals("0", device.mConnected);
		assertEquals(activity.getString(R.string.connect), button.getText().toString());
		assertEquals(R.drawable.adsl_disconnect_for_router_image, background(image));

		button.performClick();
		// These are read right after the click, before any waiting, so they catch the in-between
		// state: the button says connecting and is disabled.
		assertEquals(activity.getString(R.string.status_connecting), button.getText().toString());
		assertFalse(button.isEnabled());
		mHost.waitFor("the connect", () -> info.getText().toString().equals(connected));
		assertEquals("1", device.mConnected);

		AppHost.leaveWifi();
		mHost.waitFor("no device", () -> button.getText().toString().equals(activity.getString(R.string.set_network)));
		button.performClick();
		assertEquals(Settings.ACTION_WIFI_SETTINGS,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
	}
}
