/*
 * Tests OptimizeGridView under Robolectric: how it pads the last row, and how long-press drags
 * dropped on the bottom zones behave. Each test builds a fresh activity holding a three-column
 * grid of seven items, lays it out, then drives it with synthetic touch events. A down on an item
 * is followed by two seconds of main-looper time, so the long press fires and adds the drag
 * overlay window, and then by an up or a cancel. Outcomes are read from the latest AlertDialog,
 * from the shadow window manager's view list and from the observer calls recorded in mCalls.
 */
package com.garlanix.uilibary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlanix.uilibary.observer.ListViewDragObserver;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class OptimizeGridViewTest {

	/** A caller's adapter, padded with "" items. */
	static class FileAdapter extends BaseAdapter implements OptimizeGridView.OptimizeGridAdapter<String> {
		/**
		 * Replaced wholesale by setItems, so the padded list that onMeasure builds becomes this
		 * field.
		 */
		List<String> mItems;

		FileAdapter(List<String> items) {
			mItems = items;
		}

		public List<String> getItems() {
			return mItems;
		}

		public void setItems(List<String> items) {
			mItems = items;
			// Without this notification the grid would not re-read the count, and the two
			// placeholders would not be laid out.
			notifyDataSetChanged();
		}

		public String getNullItem() {
			return "";
		}

		public boolean isNullItem(String item) {
			return item.equals("");
		}

		public int getCount() {
			return mItems.size();
		}

		public Object getItem(int position) {
			return mItems.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			TextView view = new TextView(parent.getContext());
			view.setText(mItems.get(position));
			// Fixed 60 px rows give each child a nonzero height, so the grid lays out real rows
			// and the drag overlay has a size to centre on the finger.
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 60));
			return view;
		}
	}

	/**
	 * Each observer callback appends "up N" or "down N" here, where N is the long-pressed position
	 * that OptimizeGridView stored.
	 */
	private final List<String> mCalls = new ArrayList<String>();
	private OptimizeGridView mGrid;
	private FileAdapter mAdapter;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		mGrid = new OptimizeGridView(activity);
		// Three columns against seven items leave a remainder of 1, which onMeasure fills with two
		// placeholders.
		mGrid.setNumColumns(3);
		mAdapter = new FileAdapter(new ArrayList<String>(Arrays.asList("a", "b", "c", "d", "e", "f", "g")));
		mGrid.setAdapter(mAdapter);
		mGrid.setDragListener(new ListViewDragObserver() {
			public void startUpLoad(int position) {
				mCalls.add("up " + position);
			}

			public void startDownLoad(int position, String targetPath) {
				mCalls.add("down " + position);
			}
		});
		activity.setContentView(mGrid);
		// Running the main looper lets measure and layout happen, so onMeasure pads the adapter
		// and getChildAt returns item views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void lastRowIsPaddedWithNullItems() {
		assertEquals(Arrays.asList("a", "b", "c", "d", "e", "f", "g", "", ""), mAdapter.getItems());
	}

	@Test
	public void dropOnTheMiddleZoneUploadsAfterOk() {
		// Long-presses item 4 and drops it at mid-width, 5 px above the grid's bottom, which
		// Download reads as the upload zone (mOptType 0).
		dragItem(4, mGrid.getWidth() / 2, mGrid.getHeight() - 5);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button's listener reads mOptType at click time; 0 leads to startUpload with
		// the stored position.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("up 4"), mCalls);
	}

	@Test
	public void dropOnTheLeftZoneDownloadsAfterOk() {
		// An x of 5 lies in the left third, so Download sets mOptType 1 and OK leads to startdown.
		dragItem(1, 5, mGrid.getHeight() - 5);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("down 1"), mCalls);
	}

	@Test
	public void dropElsewhereAsksNothing() {
		// A y of 5 lies outside the bottom band, so Download only removes the overlay and returns
		// before building a dialog.
		dragItem(1, mGrid.getWidth() / 2, 5);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(0, mCalls.size());
	}

	@Test
	public void cancelledDragTakesTheOverlayAway() {
		// The shadow window manager lists each view added to it, so the drag overlay shows up as
		// one extra entry.
		ShadowWindowManagerImpl windows = Shadow.extract(mGrid.getContext().getSystemService(Context.WINDOW_SERVICE));
		int shown = windows.getViews().size();
		View item = mGrid.getChildAt(1);
		long now = SystemClock.uptimeMillis();
		mGrid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, item.getLeft() + 5, item.getTop() + 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(shown + 1, windows.getViews().size());
		// With an overlay present, onTouchEvent handles the cancel by removing it, and Download is
		// never reached.
		mGrid.dispatchTouchEvent(MotionEvent.obtain(now, now + 2000, MotionEvent.ACTION_CANCEL, 5, 5, 0));
		assertEquals(shown, windows.getViews().size());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * Child index equals adapter position here because the grid is not scrolled. The down event
	 * passes through onInterceptTouchEvent, which installs the long-click listener holding that
	 * event. Idling two seconds lets the long-press timeout fire, so the up event reaches
	 * onTouchEvent with the overlay in place.
	 */
	private void dragItem(int position, int dropX, int dropY) {
		View item = mGrid.getChildAt(position);
		float x = item.getLeft() + 5;
		float y = item.getTop() + 5;
		long now = SystemClock.uptimeMillis();
		mGrid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		mGrid.dispatchTouchEvent(MotionEvent.obtain(now, now + 2000, MotionEvent.ACTION_UP, dropX, dropY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
