/*
 * Tests the NFC path. With NFC on, confirming a name or key change marked for syncing opens
 * NFCConnectActivity. Touching a tag then writes the changed network onto the tag and sends the
 * change to the device. A tag whose record cannot be read fails without a write. A tag touched
 * with no change pending makes the phone join the network the tag holds. touch plays the part of
 * Android delivering the tag, and wifiTag builds the record bytes the app parses.
 */
package com.garlanix.tools.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garlanix.stubs.DeviceStandIn;
import com.garlanix.stubs.NfcTagStandIn;
import com.garlanix.tools.AppContext;
import com.garlanix.tools.AppHost;
import com.garlanix.tools.R;

import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NfcTest {
	private final AppHost mHost = new AppHost();

	@After
	public void tearDown() {
		mHost.stop();
	}

	/** A Wi-Fi record laid out as getSSIDInfoFromNfc reads it: WPA, the name, then the key. */
	private static NdefMessage wifiTag(String ssid, String key) {
		// Byte layout: 2, the letters e and n, a length-prefixed name, 8, six fixed bytes, then a
		// length-prefixed key. Each length is one byte taken from the character count, so it
		// matches the byte count only for single-byte characters and lengths up to 255.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(2);
		out.write('e');
		out.write('n');
		out.write(ssid.length());
		out.writeBytes(ssid.getBytes());
		out.write(8);
		out.writeBytes(new byte[] {0x10, 0x0F, 0x00, 0x02, 0x00, 0x08});
		out.write(key.length());
		out.writeBytes(key.getBytes());
		return new NdefMessage(NdefRecord.createMime("application/vnd.wfa.wsc", out.toByteArray()));
	}

	/** Android hands the touched tag to the activity that filters for it. */
	private NFCConnectActivity touch(NfcTagStandIn tag) {
		// setup() runs the activity through create, start and resume, with this NDEF_DISCOVERED
		// intent as its launch intent.
		Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED);
		intent.putExtra(NfcAdapter.EXTRA_TAG, tag.tag());
		intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {tag.mMessage});
		return Robolectric.buildActivity(NFCConnectActivity.class, intent).setup().get();
	}

	@Test
	public void tagsAreWrittenWithTheChangeOrReadToJoinTheirNetwork() throws Exception {
		// The sync buttons show only when the device has the NFC feature and the adapter is
		// enabled.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
		DeviceStandIn device = mHost.startDevice(false);
		MainActivity activity = mHost.launchLoggedIn();
		activity.findViewById(R.id.top_bar_set_menu).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.modify_name_sync_nfc).getVisibility());

		activity.findViewById(R.id.modify_name_sync_nfc).performClick();
		((EditText) activity.findViewById(R.id.modify_name_edit)).setText("Garlanix NFC");
		activity.findViewById(R.id.modify_name_sure).performClick();
		// Confirming a change marked for NFC starts the tag activity.
		assertEquals(NFCConnectActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		// The tag starts out holding the current network.
		NfcTagStandIn tag = new NfcTagStandIn(wifiTag(AppHost.SSID, AppHost.KEY));
		NFCConnectActivity written = touch(tag);
		// Success means the device has the new name, the tag activity is finishing and the
		// pending-sync flag is cleared.
		mHost.waitFor("the new name on the tag and the device", () -> device.mSsid.equals("Garlanix NFC") && written.isFinishing()
				&& !AppContext.mSync2NFC);
		// The tag must now hold the record the activity builds from the new name and the unchanged
		// key.
		assertEquals(written.convertToNdefMessage("Garlanix NFC", AppHost.KEY, 2), tag.mMessage);

		// A tag whose record cannot be read: nothing is written and the key stays.
		activity.findViewById(R.id.modify_pass_menu).performClick();
		activity.findViewById(R.id.modify_pass_sync_nfc).performClick();
		((EditText) activity.findViewById(R.id.modify_pass_edit)).setText("nfc key 99");
		activity.findViewById(R.id.modify_pass_sure).performClick();
		// A record of a single byte is too short to be read.
		NfcTagStandIn unreadable = new NfcTagStandIn(new NdefMessage(NdefRecord.createMime("application/vnd.wfa.wsc", new byte[] {2})));
		NFCConnectActivity failed = touch(unreadable);
		TextView text = (TextView) failed.findViewById(R.id.waitting_text);
		mHost.waitFor("the failure", () -> text.getText().toString().equals(failed.getString(R.string.nfc_sync_failed)));
		// No write was tried and the device kept its old key, yet the pending flag is still
		// cleared.
		assertEquals(0, unreadable.mWrites);
		assertEquals(AppHost.KEY, device.mKey);
		assertFalse(AppContext.mSync2NFC);

		// Without a pending change the tag's network is joined.
		NFCConnectActivity read = touch(new NfcTagStandIn(wifiTag("Office", "officekey")));
		mHost.waitFor("the join", () -> "\"Office\" \"officekey\"".equals(AppHost.lastJoined()) && read.isFinishing());
		// Reading a tag is announced with a toast.
		assertEquals(activity.getString(R.string.nfc_detected), ShadowToast.getTextOfLatestToast());
	}
}
