package com.garlanix.tools.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.RadioButton;

import com.garlanix.tools.AppHost;
import com.garlanix.tools.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NetworkBoxTest {
	private final AppHost mHost = new AppHost();

	@After
	public void tearDown() {
		mHost.stop();
	}

	@Test
	public void musicBoxHasNoDialUpAndOpensOnTheWirelessPage() throws Exception {
		mHost.startDevice(true);
		MainActivity activity = mHost.launchLoggedIn();
		activity.findViewById(R.id.top_bar_network_menu).performClick();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.network_pager);
		mHost.waitFor("the wireless page", () -> pager.getCurrentItem() == 1);
		assertTrue(((RadioButton) activity.findViewById(R.id.network_wireless_menu)).isChecked());
		assertFalse(activity.findViewById(R.id.network_3g_menu).isEnabled());

		// The pager is moved to the 3G page directly, since its tab is disabled.
		pager.setCurrentItem(0);
		activity.findViewById(R.id.data_connect_button).performClick();
		assertEquals(activity.getString(R.string.box_not_support_3g_dial), ShadowToast.getTextOfLatestToast());
	}
}
