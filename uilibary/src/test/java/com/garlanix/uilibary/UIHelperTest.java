/*
 * Tests the static UIHelper: the progress dialog it keeps in UIHelper.mProgDialog across show,
 * update and hide calls, its screen-size scaling of figures, and its toast helper.
 */
package com.garlanix.uilibary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContextWrapper;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garlanix.uilibary.helper.UIHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UIHelperTest {

	@Test
	public void progressDialogShowsMessageAndProgressThenHides() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The dialog is held in a static field, so the later update and hide calls act on it
		// without being handed it.
		UIHelper.showProgDialog(activity, "Loading");
		CustomProgressDialog dialog = UIHelper.mProgDialog;
		assertTrue(dialog.isShowing());
		assertEquals("Loading", ((TextView) dialog.findViewById(R.id.waitting_text)).getText().toString());
		ProgressBar bar = (ProgressBar) dialog.findViewById(R.id.file_progress);
		// The progress bar stays hidden until a progress figure is given.
		assertEquals(View.GONE, bar.getVisibility());

		// Calling onWindowFocusChanged by hand makes the dialog set its waiting image's
		// background, checked here as an AnimationDrawable.
		dialog.onWindowFocusChanged(true);
		assertTrue(((ImageView) dialog.findViewById(R.id.waitting_image)).getBackground() instanceof AnimationDrawable);
		UIHelper.showProgDialogMessage("Step 2");
		// Max 200 and progress 50 make the bar visible and a quarter full.
		UIHelper.showProgDialogProgress(200, 50);
		assertEquals("Step 2", ((TextView) dialog.findViewById(R.id.waitting_text)).getText().toString());
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(200, bar.getMax());
		assertEquals(50, bar.getProgress());

		UIHelper.hideProgDialog();
		assertFalse(dialog.isShowing());
		// hideProgDialog both dismisses the dialog and clears the static field, so the next show
		// builds a new one.
		assertNull(UIHelper.mProgDialog);

		// A screen that ends with its dialog up: the next screen gets a dialog of its own.
		UIHelper.showProgDialog(activity, "Loading");
		activity.finish();
		Activity next = Robolectric.buildActivity(Activity.class).setup().get();
		UIHelper.showProgDialog(next, "Saving");
		// The dialog's context wraps the activity it was built for, so a base context of the next
		// activity shows that a new dialog was made for it.
		assertSame(next, ((ContextWrapper) UIHelper.mProgDialog.getContext()).getBaseContext());
		assertTrue(UIHelper.mProgDialog.isShowing());
		UIHelper.hideProgDialog();
	}

	@Test
	@Config(qualifiers = "w720dp-h1280dp-port-mdpi")
	public void figuresFollowTheScreenSize() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// 720 px wide against the 480 px base: one and a half.
		assertEquals(115, UIHelper.computerScale(activity, 77));
		// The longer side, 1280 px, over 320.
		assertEquals(60, UIHelper.adjustFontSize(activity, 15));
		// A size of 1 comes back as 15, not the 4 that scaling by 4 alone would give.
		assertEquals(15, UIHelper.adjustFontSize(activity, 1));
		UIHelper.ToastMessage(activity, "Saved");
		// ShadowToast records the latest toast, so its text can be read back without a real
		// window.
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
	}
}
