package com.garlanix.tools.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.garlanix.tools.AppHost;
import com.garlanix.tools.R;
import com.garlanix.tools.api.Const;
import com.garlanix.tools.service.AppUpdateService;

import java.io.File;
import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
	private static final String HOST = "www.vendor.example";
	private final AppHost mHost = new AppHost();

	@After
	public void tearDown() {
		mHost.stop();
	}

	@Test
	public void newerAppIsDownloadedButNotInstalledUnlessSignedLikeThisOne() throws Exception {
		mHost.startVendor();
		byte[] apk = new byte[200000];
		// A fixed seed makes this a reproducible 200000-byte file that is not a signed archive.
		new Random(3).nextBytes(apk);
		mHost.serve(HOST, "/ftp/update/sw_update.txt",
				("0.9,1.0,http://" + HOST + "/ftp/apk/other0.9.apk,100;1.0,1.1,http://" + HOST + "/ftp/apk/garlanixtools1.1.apk;").getBytes());
		mHost.serve(HOST, "/ftp/apk/garlanixtools1.1.apk", apk);
		MainActivity activity = mHost.launch();
		// The progress screen starts before the download answers, as it would over the internet.
		mHost.mVendor.mLatencyMillis = 1500;
		mHost.waitFor("the offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.app_update_msg), shadowOf(offer).getMessage().toString());
		// Accepting starts UpdateCloudDialog. launchStarted skips other started activities until
		// it finds that class.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		UpdateCloudDialog progress = mHost.launchStarted(UpdateCloudDialog.class);
		TextView text = (TextView) progress.findViewById(R.id.waitting_text);
		// The progress text first changes to the downloading message. The screen then finishes
		// itself when the download is over.
		mHost.waitFor("the download", () -> text.getText().toString().equals(progress.getString(R.string.downloading_app_for_local)));
		mHost.waitFor("the download to end", () -> progress.isFinishing());
		File cached = new File(Const.HAME_FOLDER + "cache/garlanixtools1.1.apk");
		// The download runs in the most recently started service that AppHost created.
		AppUpdateService service = (AppUpdateService) mHost.mServices.get(mHost.mServices.size() - 1);
		mHost.waitFor("the refusal", () -> shadowOf(service).isStoppedBySelf());
		// Not an archive signed like the installed app: deleted, and no installer is started.
		assertFalse(cached.exists());
		// Drains every remaining started activity and checks that none carries ACTION_VIEW.
		for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			assertFalse(Intent.ACTION_VIEW.equals(started.getAction()));
		}
	}

	@Test
	public void noEntryForThisVersionStopsTheService() throws Exception {
		mHost.startVendor();
		// The one entry here is not taken as this version's update.
		mHost.serve(HOST, "/ftp/update/sw_update.txt", ("1.0,1.1,http://" + HOST + "/ftp/apk/otherapp1.1.apk,100;").getBytes());
		// The service is started on its own, without launching the app, so no offer dialog can
		// come from elsewhere.
		ServiceController<AppUpdateService> controller = Robolectric.buildService(AppUpdateService.class).create().startCommand(0, 1);
		mHost.waitFor("the stop", () -> shadowOf(controller.get()).isStoppedBySelf());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
