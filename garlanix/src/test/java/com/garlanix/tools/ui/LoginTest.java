package com.garlanix.tools.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.garlanix.tools.AppConfig;
import com.garlanix.tools.AppContext;
import com.garlanix.tools.AppHost;
import com.garlanix.tools.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private final AppHost mHost = new AppHost();

	@After
	public void tearDown() {
		mHost.stop();
	}

	/**
	 * Returns the latest dialog only while it shows and holds the password field, else null, so
	 * the waits below can poll it.
	 */
	private static Dialog prompt() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.login_passowrd) != null ? dialog : null;
	}

	/**
	 * Works on whichever prompt it is given, including one that has already been answered.
	 */
	private static void submit(Dialog prompt, String password) {
		((EditText) prompt.findViewById(R.id.login_passowrd)).setText(password);
		prompt.findViewById(R.id.login_submit).performClick();
	}

	@Test
	public void passwordPromptLogsInAndTheSavedPasswordLogsInAgain() throws Exception {
		mHost.startDevice(false);
		MainActivity activity = mHost.launch();
		mHost.waitFor("the password prompt", () -> prompt() != null);
		Dialog first = prompt();

		// Empty input and input with an & are refused locally with a toast, and the same prompt
		// stays up.
		submit(first, "");
		assertEquals(activity.getString(R.string.empty_error), ShadowToast.getTextOfLatestToast());
		submit(first, "ad&min");
		assertEquals(activity.getString(R.string.not_enter_sprcial_chars), ShadowToast.getTextOfLatestToast());
		assertTrue(first.isShowing());

		submit(first, "wrong");
		// A wrong password yields a new dialog object, not the first one shown again.
		mHost.waitFor("the prompt again", () -> prompt() != null && prompt() != first);
		assertEquals(false, AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo().getIsLogin());

		Dialog second = prompt();
		submit(second, "admin");
		mHost.waitFor("the login and its saved password", () -> AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo().getIsLogin()
				&& "admin".equals(AppConfig.checkPasswordForSSID(activity, AppHost.SSID)));
		assertTrue(mHost.mDevice.mLoggedIn);
		assertTrue(AppContext.mRouterLogin);

		// The device forgets the login: the app logs in again with the saved password, unasked.
		Dialog last = ShadowDialog.getLatestDialog();
		mHost.mDevice.mLoggedIn = false;
		mHost.waitFor("the logout to be seen", () -> !AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo().getIsLogin());
		mHost.waitFor("the login again", () -> mHost.mDevice.mLoggedIn);
		assertSame(last, ShadowDialog.getLatestDialog());

		// The device's password changes: the refused saved one is forgotten and the user is asked.
		mHost.mDevice.mAdminPassword = "n3wpass";
		mHost.mDevice.mLoggedIn = false;
		mHost.waitFor("the prompt for the new password", () -> prompt() != null && prompt() != last);
		// An empty string means no password is saved for that network.
		assertEquals("", AppConfig.checkPasswordForSSID(activity, AppHost.SSID));
		submit(prompt(), "n3wpass");
		mHost.waitFor("the login with the new password", () -> mHost.mDevice.mLoggedIn
				&& "n3wpass".equals(AppConfig.checkPasswordForSSID(activity, AppHost.SSID)));
	}
}
