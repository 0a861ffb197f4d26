/*
 * Feeds names and keys that break the input rules into the settings page and checks that each is
 * refused with its own toast. A 64-digit hex key is then accepted and reaches the device. NFC is
 * present but switched off here, so both sync buttons must be hidden.
 */
package com.garlanix.tools.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.view.View;
import android.widget.EditText;

import com.garlanix.stubs.DeviceStandIn;
import com.garlanix.tools.AppHost;
import com.garlanix.tools.R;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetRulesTest {
	private final AppHost mHost = new AppHost();
	private MainActivity mActivity;

	@After
	public void tearDown() {
		mHost.stop();
	}

	/**
	 * Enters the value, presses the given confirm button and expects the given message as the
	 * latest toast.
	 */
	private void refused(int edit, int sure, String value, int message) {
		((EditText) mActivity.findViewById(edit)).setText(value);
		mActivity.findViewById(sure).performClick();
		assertEquals(mActivity.getString(message), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Builds a string of count copies of c; for example, repeat('a', 3) gives aaa.
	 */
	private static String repeat(char c, int count) {
		char[] chars = new char[count];
		Arrays.fill(chars, c);
		return new String(chars);
	}

	@Test
	public void namesAndKeysOutsideTheRulesAreRefused() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(false);
		DeviceStandIn device = mHost.startDevice(false);
		mActivity = mHost.launchLoggedIn();
		mActivity.findViewById(R.id.top_bar_set_menu).performClick();
		// NFC is off: nothing to sync to.
		assertEquals(View.GONE, mActivity.findViewById(R.id.modify_name_sync_nfc).getVisibility());
		assertEquals(View.GONE, mActivity.findViewById(R.id.modify_pass_sync_nfc).getVisibility());

		refused(R.id.modify_name_edit, R.id.modify_name_sure, "", R.string.input_newname);
		// A 33-character name is refused as too long.
		refused(R.id.modify_name_edit, R.id.modify_name_sure, repeat('n', 33), R.string.input_newname_length_error);
		mActivity.findViewById(R.id.modify_pass_menu).performClick();
		refused(R.id.modify_pass_edit, R.id.modify_pass_sure, "", R.string.input_newpassword);
		// Keys of 7 and of 65 characters are both refused as the wrong length.
		refused(R.id.modify_pass_edit, R.id.modify_pass_sure, "1234567", R.string.input_newpassword_length_error);
		refused(R.id.modify_pass_edit, R.id.modify_pass_sure, repeat('a', 65), R.string.input_newpassword_length_error);
		// At 64 characters the key must be all hex digits, so a trailing g is refused.
		refused(R.id.modify_pass_edit, R.id.modify_pass_sure, repeat('a', 63) + "g", R.string.input_newpassword_assic_error);

		// 64 hex digits are a key the device takes.
		((EditText) mActivity.findViewById(R.id.modify_pass_edit)).setText(repeat('a', 63) + "F");
		// Hex digits of both cases are accepted, here 63 a's followed by F.
		mActivity.findViewById(R.id.modify_pass_sure).performClick();
		mHost.waitFor("the new key", () -> device.mKey.equals(repeat('a', 63) + "F"));
		// Changing the key leaves the network name as it was.
		assertEquals(AppHost.SSID, device.mSsid);
	}
}
