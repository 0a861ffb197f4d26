package com.garlanix.tools.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.garlanix.stubs.DeviceStandIn;
import com.garlanix.tools.AppContext;
import com.garlanix.tools.AppHost;
import com.garlanix.tools.R;
import com.garlanix.uilibary.helper.UIHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MusicBoxTest {
	private final AppHost mHost = new AppHost();
	private MainActivity mActivity;

	@After
	public void tearDown() {
		mHost.stop();
	}

	private SeekBar bar(int id) {
		return (SeekBar) mActivity.findViewById(id);
	}

	/**
	 * Gives the drawable resource that the image view currently shows, so state changes can be
	 * checked by resource id.
	 */
	private int image(int id) {
		return shadowOf(((ImageView) mActivity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private void openMusicPage() {
		mActivity.findViewById(R.id.modify_name_menu).performClick();
		mActivity.findViewById(R.id.music_set_menu).performClick();
		// Loading is over once UIHelper's progress dialog field is back to null.
		mHost.waitFor("the box settings", () -> UIHelper.mProgDialog == null);
		assertEquals(View.VISIBLE, mActivity.findViewById(R.id.box_aux_status_image).getVisibility());
	}

	@Test
	public void boxSettingsAreReadAndSet() throws Exception {
		DeviceStandIn box = mHost.startDevice(true);
		box.mInputMode = 2;
		box.mVolume = 30;
		box.mBass = 7;
		box.mTreble = 3;
		mActivity = mHost.launchLoggedIn();
		mActivity.findViewById(R.id.top_bar_set_menu).performClick();
		openMusicPage();
		assertTrue(((RadioButton) mActivity.findViewById(R.id.music_set_aux_volume_menu)).isChecked());
		assertEquals(30, bar(R.id.box_volume_progressbar).getProgress());
		// Bass and treble bars sit one below the box's values: bass 7 shows as 6 and treble 3 as
		// 2, while volume is shown as is.
		assertEquals(6, bar(R.id.bass_volume_progressbar).getProgress());
		assertEquals(2, bar(R.id.hight_volume_progressbar).getProgress());
		// Each bar must have its own thumb drawable object.
		assertNotSame(bar(R.id.hight_volume_progressbar).getThumb(), bar(R.id.bass_volume_progressbar).getThumb());
		assertEquals(R.drawable.aux_automatic_off, image(R.id.box_aux_status_image));
		// Reading the settings must not write a volume back to the box.
		assertFalse(box.mCommands.contains("setvolume"));

		// AUX: turning the automatic switch on asks first, turning it off does not.
		mActivity.findViewById(R.id.box_aux_status_image).performClick();
		// Switching automatic on opens a confirmation dialog, and pressing its sure layout
		// confirms.
		Dialog ask = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.popup_dialog_sure_layout).performClick();
		mHost.waitFor("AUX automatic", () -> box.mAuxAuto == 1
				&& AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo().getAutoSwitchAuxMode() == 1);
		assertEquals(R.drawable.aux_automatic_on, image(R.id.box_aux_status_image));
		mActivity.findViewById(R.id.box_aux_status_image).performClick();
		mHost.waitFor("AUX manual", () -> box.mAuxAuto == 0);
		assertEquals(R.drawable.aux_automatic_off, image(R.id.box_aux_status_image));

		// Bass up moves the bar from 6 to 7, so the box gets 8; the volume button turns 30 into
		// 29; the treble bar at 9 gives the box 10.
		mActivity.findViewById(R.id.bass_volume_add).performClick();
		mActivity.findViewById(R.id.box_volume_inc).performClick();
		bar(R.id.hight_volume_progressbar).setProgress(9);
		mHost.waitFor("the volumes", () -> box.mBass == 8 && box.mVolume == 29 && box.mTreble == 10);

		// The U-disk player: the mode plays it, the image pauses and resumes it.
		mActivity.findViewById(R.id.music_set_udriver_volume_menu).performClick();
		// Choosing U-disk mode starts playback, shown by the playing image.
		mHost.waitFor("U-disk mode", () -> box.mInputMode == 1 && image(R.id.box_udriver_status_image) == R.drawable.uplayer_status_playing);
		mActivity.findViewById(R.id.box_udriver_status_image).performClick();
		// Going by these waits, player status 1 is paused and 0 is playing.
		mHost.waitFor("the pause", () -> box.mPlayerStatus == 1 && image(R.id.box_udriver_status_image) == R.drawable.uplayer_status_idel);
		mActivity.findViewById(R.id.box_udriver_status_image).performClick();
		mHost.waitFor("the resume", () -> box.mPlayerStatus == 0 && image(R.id.box_udriver_status_image) == R.drawable.uplayer_status_playing);

		mActivity.findViewById(R.id.music_set_wifi_volume_menu).performClick();
		mHost.waitFor("Wi-Fi mode", () -> box.mInputMode == 0 && UIHelper.mProgDialog == null);
		// Outside U-disk mode the image does nothing.
		mActivity.findViewById(R.id.box_udriver_status_image).performClick();
		// The tap made no request, so no progress dialog opened.
		assertNull(UIHelper.mProgDialog);

		// Read again, the bars come back where they were set.
		openMusicPage();
		// Read back, the bars show 29, then 8 minus one and 10 minus one.
		assertEquals(29, bar(R.id.box_volume_progressbar).getProgress());
		assertEquals(7, bar(R.id.bass_volume_progressbar).getProgress());
		assertEquals(9, bar(R.id.hight_volume_progressbar).getProgress());

		// With the box already in U-disk mode when the page loads, a tap on the image must send a
		// play command.
		box.mInputMode = 1;
		openMusicPage();
		mActivity.findViewById(R.id.box_udriver_status_image).performClick();
		mHost.waitFor("the start", () -> box.mPlayerStatus == 0 && box.mCommands.contains("play"));
	}
}
