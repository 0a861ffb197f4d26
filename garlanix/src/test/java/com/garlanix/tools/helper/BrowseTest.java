package com.garlanix.tools.helper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garlanix.stubs.DeviceStandIn;
import com.garlanix.tools.AppHost;
import com.garlanix.tools.api.DeviceConnectManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
	private final AppHost mHost = new AppHost();

	@After
	public void tearDown() {
		mHost.stop();
	}

	@Test
	public void browseAsksForTwentyEntriesFromAnIndex() throws Exception {
		DeviceStandIn box = mHost.startDevice(true);
		box.mMediaFolder = Files.createTempDirectory("media").toFile();
		File music = new File(box.mMediaFolder, DeviceConnectManager.HTTP_MUSIC);
		music.mkdir();
		// Twenty-two files, song10 to song31. All numbers have two digits, so sorting by name
		// keeps numeric order, with indices 0 to 21.
		for (int i = 10; i < 32; i++) {
			new File(music, "song" + i + ".mp3").createNewFile();
		}
		File photos = new File(box.mMediaFolder, DeviceConnectManager.HTTP_PHOTO);
		photos.mkdir();
		new File(photos, "beach.jpg").createNewFile();
		String answer = HttpHelper.parseInputStream(
				HttpHelper.doPost("http://" + AppHost.DEVICE_ADDRESS + "/", AppHost.DEVICE_ADDRESS, DeviceConnectManager.HTTP_MUSIC, 1));
		assertTrue(answer.startsWith("<?xml"));
		// From index 1 the answer holds twenty of the twenty-two entries: song11 (index 1) to
		// song30 (index 20). song10, before the index, and song31, past the twentieth entry, are
		// left out.
		assertTrue(answer.contains("<NumberReturned>20</NumberReturned><TotalMatches>22</TotalMatches>"));
		assertFalse(answer.contains("song10.mp3"));
		assertTrue(answer.contains("<dc:title>song11.mp3</dc:title>"));
		assertTrue(answer.contains("<dc:title>song30.mp3</dc:title>"));
		assertFalse(answer.contains("song31.mp3"));

		answer = HttpHelper.parseInputStream(
				HttpHelper.doPost("http://" + AppHost.DEVICE_ADDRESS + "/", AppHost.DEVICE_ADDRESS, DeviceConnectManager.HTTP_PHOTO, 0));
		// The single photo, asked for from index 0, gives both a count and a total of 1.
		assertTrue(answer.contains("<NumberReturned>1</NumberReturned><TotalMatches>1</TotalMatches>"));
		assertTrue(answer.contains("<dc:title>beach.jpg</dc:title>"));

		// An error answer, with no XML in it, gives no stream.
		assertNull(HttpHelper.doPost("http://" + AppHost.DEVICE_ADDRESS + "/", AppHost.DEVICE_ADDRESS, DeviceConnectManager.HTTP_VIDEO, 0));
	}
}
