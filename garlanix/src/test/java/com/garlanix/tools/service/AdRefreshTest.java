package com.garlanix.tools.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.garlanix.tools.AppConfig;
import com.garlanix.tools.AppHost;
import com.garlanix.tools.bean.AdvInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdRefreshTest {
	private static final String HOST = "www.vendor.example";
	private final AppHost mHost = new AppHost();

	@After
	public void tearDown() {
		mHost.stop();
	}

	private static byte[] read(File file) throws Exception {
		return Files.readAllBytes(file.toPath());
	}

	/** The app starting the check once more, as at its next start. */
	private void checkAgain() {
		// Starts a new instance of the service directly, with start id 1, without relaunching the
		// app.
		Robolectric.buildService(CheckAdvIsRefreshService.class).create().startCommand(0, 1);
	}

	@Test
	public void adImagesAreFetchedForANewVersionOrAMissingFile() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		mHost.startVendor();
		mHost.serve(HOST, "/ftp/appad/ad.html", ("{\"versionID\":\"7\",\"ad\":{"
				+ "\"admenu1\":{\"adpicture\":\"http://" + HOST + "/ftp/appad/a1.png\",\"adlink\":\"http://" + HOST + "/1\",\"adweight\":\"480\",\"adheight\":\"200\"},"
				+ "\"admenu2\":{\"adpicture\":\"http://" + HOST + "/ftp/appad/a2.jpg\",\"adlink\":\"http://" + HOST + "/2\",\"adweight\":\"480\",\"adheight\":\"120\"}}}").getBytes());
		mHost.serve(HOST, "/ftp/appad/a1.png", new byte[] {1, 1, 1});
		mHost.serve(HOST, "/ftp/appad/a2.jpg", new byte[] {2, 2});
		// Local names follow the entry and keep the remote extension: admenu1's a1.png becomes
		// adv1.png, and admenu2's a2.jpg becomes adv2.jpg.
		File adv1 = new File(context.getFilesDir(), "adv1.png");
		File adv2 = new File(context.getFilesDir(), "adv2.jpg");

		// The app started the check when it started.
		mHost.waitFor("the ads", () -> AppConfig.getDownloadAdvImages(context).size() == 2 && adv2.exists());
		ArrayList<AdvInfo> ads = AppConfig.getDownloadAdvImages(context);
		// Each stored entry points to the local file name. The link and the height (the JSON's
		// "adheight" of 120) are kept as served.
		assertEquals("adv1.png", ads.get(0).getPicUrl());
		assertEquals("http://" + HOST + "/2", ads.get(1).getLinkUrl());
		assertEquals(120, ads.get(1).getPicHeight());
		assertEquals("7", AppConfig.getNewAdvImagesVersion(context));
		// adv1.png is waited for until it holds all three served bytes. adv2.jpg already existed
		// at the earlier wait.
		mHost.waitFor("the images", () -> adv1.length() == 3);
		assertArrayEquals(new byte[] {2, 2}, read(adv2));

		// Same version, files present: nothing is fetched.
		mHost.serve(HOST, "/ftp/appad/a1.png", new byte[] {9});
		mHost.serve(HOST, "/ftp/appad/a2.jpg", new byte[] {9});
		// The served images now differ, but the version is still "7" and both files exist, so
		// adv1.png keeps its old three bytes.
		checkAgain();
		// A fixed pause, because nothing here signals that a run which fetches nothing has
		// finished.
		Thread.sleep(1000);
		assertArrayEquals(new byte[] {1, 1, 1}, read(adv1));

		// A missing file is fetched again.
		adv1.delete();
		checkAgain();
		// Only the deleted file comes back, now holding the one byte served above.
		mHost.waitFor("the missing image", () -> adv1.exists() && adv1.length() == 1);
	}
}
