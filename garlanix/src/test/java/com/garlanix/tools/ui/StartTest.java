/*
 * Launches MainActivity under Robolectric and checks three things in order. First, which services
 * its start queues. Second, that the outer ViewPager and the three top radio buttons stay in step,
 * whether the page changes by click or by swipe. Third, that the inner pagers of pages 1 and 2
 * come back with three pages after their fragment is detached and attached again.
 */
package com.garlanix.tools.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;

import com.garlanix.tools.AppHost;
import com.garlanix.tools.R;
import com.garlanix.tools.service.AppUpdateService;
import com.garlanix.tools.service.DeviceMonitorService;
import com.garlanix.tools.service.UpdateService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * JUnit makes a new instance for each test, so each test gets its own host, stopped in
	 * tearDown.
	 */
	private final AppHost mHost = new AppHost();

	@After
	public void tearDown() {
		mHost.stop();
	}

	/**
	 * Drags a finger from 4/5 of the width to the left edge at half height: one DOWN, then ten
	 * MOVEs 10 ms apart, then one UP at 110 ms. With a width of 480, x is 384 and the moves land
	 * at 346, 308, and so on down to 0.
	 */
	private static void swipeLeft(ViewPager pager) {
		long t = SystemClock.uptimeMillis();
		int y = pager.getHeight() / 2;
		int x = pager.getWidth() * 4 / 5;
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * x / 10, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 0, y, 0));
		// Runs the main looper for a second of fake time, so the pager's settling scroll ends
		// before the caller reads getCurrentItem.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void startShowsThreeTabsAndStartsTheServices() throws Exception {
		mHost.startDevice(false);
		AppHost.joinWifi(AppHost.SSID, AppHost.DEVICE_ADDRESS);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		List<String> started = new ArrayList<String>();
		// Drains the queue of started services; getNextStartedService gives null once the queue is
		// empty. Draining here means the later check sees only services started after this point.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			started.add(i.getComponent().getClassName());
		}
		assertTrue(started.contains(DeviceMonitorService.class.getName()));
		assertTrue(started.contains(AppUpdateService.class.getName()));

		ViewPager pager = (ViewPager) activity.findViewById(R.id.vPager);
		RadioButton status = (RadioButton) activity.findViewById(R.id.top_bar_status_menu);
		RadioButton network = (RadioButton) activity.findViewById(R.id.top_bar_network_menu);
		RadioButton set = (RadioButton) activity.findViewById(R.id.top_bar_set_menu);
		assertEquals(3, pager.getAdapter().getCount());
		assertTrue(status.isChecked());

		network.performClick();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(network.isChecked());

		swipeLeft(pager);
		assertEquals(2, pager.getCurrentItem());
		assertTrue(set.isChecked());

		status.performClick();
		assertEquals(0, pager.getCurrentItem());
		assertTrue(status.isChecked());
		// The first service started since the drain, after the three page changes, must be
		// UpdateService.
		assertEquals(UpdateService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

		// A page's view made again, as on the way back from the back stack, keeps its three pages.
		FragmentManager fm = activity.getSupportFragmentManager();
		int[] inner = {0, R.id.network_pager, R.id.set_pager};
		for (int page = 1; page <= 2; page++) {
			// FragmentPagerAdapter tags each page's fragment as android:switcher:<pager id>:<item
			// id>.
			Fragment fragment = fm.findFragmentByTag("android:switcher:" + R.id.vPager + ":" + page);
			fm.beginTransaction().detach(fragment).commit();
			fm.executePendingTransactions();
			fm.beginTransaction().attach(fragment).commit();
			fm.executePendingTransactions();
			assertEquals(3, ((ViewPager) fragment.getView().findViewById(inner[page])).getAdapter().getCount());
		}
	}
}
