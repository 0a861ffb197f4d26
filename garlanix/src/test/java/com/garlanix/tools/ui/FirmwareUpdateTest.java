package com.garlanix.tools.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.garlanix.stubs.DeviceStandIn;
import com.garlanix.tools.AppContext;
import com.garlanix.tools.AppHost;
import com.garlanix.tools.R;
import com.garlanix.tools.api.UpdateCloudManager;
import com.garlanix.tools.service.UpdateService;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
	private static final String HOST = "www.update-server.example";
	private final AppHost mHost = new AppHost();
	private MainActivity mActivity;

	@After
	public void tearDown() {
		// Stops whatever the test started on the host, so devices, servers and services do not
		// carry over into the next test.
		mHost.stop();
	}

	/** Waits for the device's offer to be put to the user, and answers it. */
	private void answerOffer(int button) {
		// The offer appears asynchronously, so the latest alert dialog is polled until one exists
		// and is showing.
		mHost.waitFor("the offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		// Matching on the message text checks that the dialog is the update offer and not some
		// other alert.
		assertEquals(mActivity.getString(R.string.update_cloud_updateMsg), shadowOf(offer).getMessage().toString());
		offer.getButton(button).performClick();
		// Clears the shadow's record of dialogs, so the next answerOffer waits for a fresh offer
		// instead of finding this answered one.
		ShadowAlertDialog.reset();
	}

	/** Back to the status page, which checks the device for firmware again. */
	private void checkAgain() {
		// Switching to another tab and back re-opens the status page, and opening it is what makes
		// the app ask the device for firmware again.
		mActivity.findViewById(R.id.top_bar_network_menu).performClick();
		mActivity.findViewById(R.id.top_bar_status_menu).performClick();
	}

	/** Puts a firmware image of that size on the vendor server at that path. */
	private byte[] serveImage(String path, int size, long seed) throws Exception {
		byte[] image = new byte[size];
		// A fixed seed gives the same bytes on every run, and different seeds give images that
		// assertArrayEquals can tell apart.
		new Random(seed).nextBytes(image);
		mHost.serve(HOST, path, image);
		return image;
	}

	@Test
	public void offeredFirmwareIsDownloadedAndUploadedToTheDevice() throws Exception {
		mHost.startVendor();
		byte[] firmware = serveImage("/ftp/fw/V2.0.0.bin", 300000, 7);
		DeviceStandIn device = mHost.startDevice(false);
		device.mFirmwareUrl = "http://" + HOST + "/ftp/fw/V2.0.0.bin";
		mActivity = mHost.launchLoggedIn();
		// The progress screen starts before the download answers, as it would over the internet.
		mHost.mVendor.mLatencyMillis = 1500;

		answerOffer(DialogInterface.BUTTON_NEGATIVE);
		mHost.waitFor("the cancel", () -> device.mCommands.contains("cancelupdate"));
		assertEquals("", device.mFirmwareUrl);

		// Nothing is served at this path, so the download fails.
		device.mFirmwareUrl = "http://" + HOST + "/ftp/fw/missing.bin";
		checkAgain();
		answerOffer(DialogInterface.BUTTON_POSITIVE);
		// The accepted offer starts the progress screen; launchStarted hands back that started
		// activity so its status text can be watched.
		UpdateCloudDialog failed = mHost.launchStarted(UpdateCloudDialog.class);
		TextView failedText = (TextView) failed.findViewById(R.id.waitting_text);
		mHost.waitFor("the failed download", () -> failedText.getText().toString().equals(failed.getString(R.string.download_failed_for_cloud)));

		device.mFirmwareUrl = "http://" + HOST + "/ftp/fw/V2.0.0.bin";
		checkAgain();
		answerOffer(DialogInterface.BUTTON_POSITIVE);
		UpdateCloudDialog dialog = mHost.launchStarted(UpdateCloudDialog.class);
		TextView text = (TextView) dialog.findViewById(R.id.waitting_text);
		// The flow counts as done only when the screen says complete and the device holds as many
		// bytes as were served, 300000 here.
		mHost.waitFor("the upgrade", () -> text.getText().toString().equals(dialog.getString(R.string.upgrade_complete_for_cloud))
				&& device.mUploadData.length == firmware.length);
		// The uploaded file is named after the download URL: new_update_, then the URL string's
		// hashCode in lowercase hex, then .bin.
		assertEquals("new_update_" + Integer.toHexString(("http://" + HOST + "/ftp/fw/V2.0.0.bin").hashCode()) + ".bin", device.mUploadName);
		assertArrayEquals(firmware, device.mUploadData);
		// The screen stays open for a while after completion and then closes by itself.
		assertFalse(dialog.isFinishing());
		mHost.waitFor("the progress screen to close", () -> dialog.isFinishing());

		// A device address given with its scheme is reached too.
		File image = File.createTempFile("image", ".bin");
		Files.write(image.toPath(), firmware);
		UpdateCloudManager.getInstance().updata("http://" + AppHost.DEVICE_ADDRESS, image.getPath());
		mHost.waitFor("the upload by address", () -> image.getName().equals(device.mUploadName));
	}

	@Test
	public void imageLeftFromAnEarlierOfferIsNotFlashedForANewerOne() throws Exception {
		mHost.startVendor();
		// Both images are 1000 bytes, so only their contents, from seeds 1 and 2, show which one
		// was flashed.
		serveImage("/ftp/fw/V1.9.0.bin", 1000, 1);
		byte[] newer = serveImage("/ftp/fw/V2.0.0.bin", 1000, 2);
		DeviceStandIn device = mHost.startDevice(false);
		device.mFirmwareUrl = "http://" + HOST + "/ftp/fw/V1.9.0.bin";
		mActivity = mHost.launchLoggedIn();
		// A five-second delay keeps the older image's download running while the phone leaves
		// Wi-Fi.
		mHost.mVendor.mLatencyMillis = 5000;
		answerOffer(DialogInterface.BUTTON_POSITIVE);
		// The phone leaves the device's Wi-Fi during the download, so the image stays unsent.
		AppHost.leaveWifi();
		// Relies on the latest recorded service being the UpdateService that the accepted offer
		// started; the cast throws otherwise.
		UpdateService earlier = (UpdateService) mHost.mServices.get(mHost.mServices.size() - 1);
		mHost.waitFor("the download without a device", () -> shadowOf(earlier).isStoppedBySelf());

		// With no delay from here on, the newer image downloads at once.
		mHost.mVendor.mLatencyMillis = 0;
		AppHost.joinWifi(AppHost.SSID, AppHost.DEVICE_ADDRESS);
		mHost.waitFor("the device again", () -> AppContext.mDeviceMgrHelper.getCurrentDevice() != null
				&& AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo().getIsLogin());
		device.mFirmwareUrl = "http://" + HOST + "/ftp/fw/V2.0.0.bin";
		checkAgain();
		answerOffer(DialogInterface.BUTTON_POSITIVE);
		// The first upload after the newer offer must carry the newer bytes, not the image kept
		// from the earlier download.
		mHost.waitFor("the upload", () -> device.mUploadData.length > 0);
		assertArrayEquals(newer, device.mUploadData);
	}

	@Test
	public void firmwareListEntryIsFoundByVersion() throws Exception {
		mHost.startVendor();
		// Each of the two entries ends in ';'. The first has four comma fields and the second
		// three, and the second's first field has one more leading character than the version
		// asked for below.
		mHost.serve(HOST, "/ftp/update/sw_update.txt", ("V1.0.0,V1.1.0,http://" + HOST + "/ftp/fw/V1.1.0.bin,1000;\n"
				+ "AWP7-V2.0.0-123,WP7-V2.1.0-200,http://" + HOST + "/ftp/fw/V2.1.0.bin;").getBytes());
		UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
		// Only a version listed first in an entry is found: V1.0.0 and the second entry's version
		// match, but V1.1.0, which appears only as a target, does not.
		assertTrue(service.checkVersion("V1.0.0"));
		assertTrue(service.checkVersion("WP7-V2.0.0-123"));
		assertFalse(service.checkVersion("V1.1.0"));
	}
}
