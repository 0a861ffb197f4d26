package com.garlanix.tools.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.garlanix.stubs.DeviceStandIn;
import com.garlanix.tools.AppContext;
import com.garlanix.tools.AppHost;
import com.garlanix.tools.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RenameTest {
	private final AppHost mHost = new AppHost();

	@After
	public void tearDown() {
		mHost.stop();
	}

	@Test
	public void newNameReachesTheDeviceAndThePhoneRejoins() throws Exception {
		DeviceStandIn device = mHost.startDevice(false);
		MainActivity activity = mHost.launchLoggedIn();
		activity.findViewById(R.id.top_bar_set_menu).performClick();
		// A router has no music settings: the tab greys out and the page is left.
		activity.findViewById(R.id.music_set_menu).performClick();
		assertFalse(activity.findViewById(R.id.music_set_menu).isEnabled());
		assertEquals(activity.getString(R.string.this_device_not_support_music), ShadowToast.getTextOfLatestToast());
		ViewPager pager = (ViewPager) activity.findViewById(R.id.set_pager);
		// The pager shows the key page instead of the music page.
		assertEquals(SetFragment.SET_MODIFY_PASS, pager.getCurrentItem());
		activity.findViewById(R.id.modify_name_menu).performClick();

		((EditText) activity.findViewById(R.id.modify_name_edit)).setText("Garlanix Home");
		activity.findViewById(R.id.modify_name_sure).performClick();
		// The rejoin uses the new name with the key string left unchanged.
		mHost.waitFor("the rejoin", () -> "\"Garlanix Home\" \"12345678\"".equals(AppHost.lastJoined()));
		// Back on the device's network, the app finds the device at its gateway again.
		int rejoined = device.mCommands.size();
		mHost.waitFor("the device found again", () -> device.mCommands.lastIndexOf("who") >= rejoined);
		assertEquals("Garlanix Home", device.mSsid);
		assertEquals("Garlanix Home", AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo().getSSID());
		// No NFC sync was asked for, so the flag stays off.
		assertFalse(AppContext.mSync2NFC);
	}
}
