package com.garlanix.tools;

import android.widget.TextView;

import com.garlanix.tools.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (see README): the device stand-in on 127.0.0.2, then the app under Robolectric
 * as Android starts it, until the status screen shows the device.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		AppHost host = new AppHost();
		host.startDevice(false);
		MainActivity activity = host.launch();
		TextView ssid = (TextView) activity.findViewById(R.id.system_ssid_value);
		host.waitFor("the device", () -> ssid.getText().length() > 0);
		System.out.println("Status:  " + ((TextView) activity.findViewById(R.id.status_connect_info)).getText());
		System.out.println("Button:  " + ((TextView) activity.findViewById(R.id.status_connect_button)).getText());
		System.out.println("SSID:    " + ssid.getText());
		System.out.println("Version: " + ((TextView) activity.findViewById(R.id.system_version_value)).getText());
		host.stop();
	}
}
