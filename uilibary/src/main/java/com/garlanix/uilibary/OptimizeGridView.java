/*
 * A GridView that pads its last row with the adapter's filler items so every row is full, and lets
 * a long-pressed cell be dragged as a translucent copy in a separate overlay window. Each
 * ACTION_DOWN reaching onInterceptTouchEvent installs a long-click listener holding that event.
 * The long click builds the overlay, and onTouchEvent then moves it and removes it on release.
 * Download maps the release point to an upload or download zone and asks for confirmation. The
 * long click records the item position, display size and overlay parameters in fields that the
 * later touch and dialog code read. setDragListener must be called before a drop is confirmed.
 */
package com.garlanix.uilibary;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.garlanix.uilibary.observer.ListViewDragObserver;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class OptimizeGridView extends GridView {

	/**
	 * getItems and setItems let onMeasure replace the whole list, and getNullItem supplies the
	 * filler used for padding.
	 */
	interface OptimizeGridAdapter<T> {
		List<T> getItems();
		void setItems(List<T> items);
		T getNullItem();
		boolean isNullItem(T item);
	}

	/**
	 * Added to the overlay's y while moving and subtracted from the drop-zone threshold in
	 * Download.
	 */
	private int headLayoutHeight;
	private int height;
	private int width;
	/**
	 * Derived as width * 37 / 210; for a width of 1080 that is 190.
	 */
	private int tabhostHeight;

	private ImageView dragImageView;
	private WindowManager windowManager;
	private WindowManager.LayoutParams windowsParams;
	private int dragImageViewWidth;
	private int dragImageViewHeight;
	/**
	 * Grid position under the pressed cell's top-left corner; dragging runs only while this is not
	 * INVALID_POSITION.
	 */
	private int dragPosition;
	private int upScrollBounce;
	private int downScrollBounce;
	private Context mContext;
	/**
	 * Adapter position of the long-pressed item, passed to the observer when a drop is confirmed.
	 */
	private int ItemViewId;
	private ListViewDragObserver mDragObserver;
	/**
	 * 0 means upload and 1 means download, as chosen by Download.
	 */
	private int mOptType;
	/**
	 * Gates overlay creation on long click; every constructor sets it to true.
	 */
	private boolean mIsDrag;

	public void setCanDrag(boolean value) {
		mIsDrag = value;
	}

	@Override
	@SuppressLint("DrawAllocation")
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Calculate number of columns
		int numColumns = -1;
		// The api11 resource decides whether getNumColumns is used or GridView's private column
		// field is read by reflection.
		boolean isApi11 = getResources().getBoolean(R.bool.api11);
		if (isApi11) {
			numColumns = getNumColumns();
		} else {
			try {
				// Any reflection failure leaves numColumns at -1, which skips the padding below.
				Field numColumnsField = GridView.class
						.getDeclaredField("mNumColumns");
				numColumnsField.setAccessible(true);
				numColumns = numColumnsField.getInt(this);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}

		// Pad the last row with null items so it is always full
		if (numColumns != -1) {
			Adapter adapter = getAdapter();
			if (adapter instanceof OptimizeGridAdapter) {
				int count = adapter.getCount();
				// For example, 7 items in 3 columns leave remainder 1, so diff is 2 and two filler
				// items make 9; a count that is already a multiple adds nothing.
				int remainder = count % numColumns;

				if (remainder != 0) {
					int diff = numColumns - remainder;
					@SuppressWarnings("unchecked")
					OptimizeGridAdapter<Object> gridAdapter = (OptimizeGridAdapter<Object>) adapter;
					// The padded list is a new list, so the list returned by getItems is not
					// modified here.
					List<Object> items = new ArrayList<Object>();
					items.addAll(gridAdapter.getItems());
					for (int i = 0; i < diff; i++) {
						items.add(gridAdapter.getNullItem());
					}
					gridAdapter.setItems(items);
				}
			}
		}
	}

	/**
	 * Despite its name, this installs a long-click listener that keeps the given down event for
	 * placing the overlay, then returns the superclass's intercept decision for that event. It is
	 * called on every ACTION_DOWN, so each press replaces the listener.
	 */
	public boolean setOnItemLongClickListener(final MotionEvent event) {

		super.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mIsDrag) {
					int left = view.getLeft();
					int top = view.getTop();
					dragImageViewHeight = view.getHeight();
					dragImageViewWidth = view.getWidth();
					dragPosition = pointToPosition(left, top);
					ItemViewId = position;
					view.destroyDrawingCache();
					view.setDrawingCacheEnabled(true);
					WindowManager wm = (WindowManager) getContext()
							.getSystemService(Context.WINDOW_SERVICE);
					// Display size is kept for the drop-zone arithmetic in Download.
					height = wm.getDefaultDisplay().getHeight();
					width = wm.getDefaultDisplay().getWidth();
					tabhostHeight = width * 37 / 210;
					Vibrator vibrator = (Vibrator) getContext()
							.getSystemService(Context.VIBRATOR_SERVICE);
					long pattern[] = { 0, 100 };
					vibrator.vibrate(pattern, -1);
					// A copy of the cell's drawing cache becomes the overlay image.
					Bitmap bm = Bitmap.createBitmap(view.getDrawingCache());
					// Any earlier overlay is removed first, so at most one stays attached.
					if (dragImageView != null) {
						windowManager.removeView(dragImageView);
					}
					windowsParams = new WindowManager.LayoutParams();
					// This centres the overlay on the down point: a press at (300, 500) on a 200
					// by 160 cell gives x 200 and y 420.
					windowsParams.x = (int) event.getX() - dragImageViewWidth
							/ 2;
					windowsParams.y = (int) event.getY() - dragImageViewHeight
							/ 2;
					windowsParams.gravity = Gravity.TOP | Gravity.LEFT;
					windowsParams.width = LayoutParams.WRAP_CONTENT;
					windowsParams.height = LayoutParams.WRAP_CONTENT;
					// The overlay neither takes focus nor receives touches, so the gesture keeps
					// reaching this grid.
					windowsParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
							| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
							| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
					// 得到拖动時半透明的窗口
					windowsParams.format = PixelFormat.TRANSLUCENT;
					windowsParams.windowAnimations = 0;
					dragImageView = new ImageView(getContext());
					dragImageView.setImageBitmap(bm);

					windowManager = (WindowManager) getContext()
							.getSystemService(Context.WINDOW_SERVICE);
					windowManager.addView(dragImageView, windowsParams);
				}
				// Returning false reports the long click as not handled.
				return false;
			}
		});

		return super.onInterceptTouchEvent(event);
	}

	public OptimizeGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		headLayoutHeight = 64;
		tabhostHeight = 0;
		// Height is 0 before layout, so both scroll bounds start at 0.
		upScrollBounce = getHeight() / 3;
		downScrollBounce = getHeight() * 2 / 3;
		mIsDrag = true;
		mContext = context;
	}

	public void setDragListener(ListViewDragObserver observer) {
		mDragObserver = observer;
	}

	public OptimizeGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headLayoutHeight = 64;
		tabhostHeight = 0;
		upScrollBounce = getHeight() / 3;
		downScrollBounce = getHeight() * 2 / 3;
		mIsDrag = true;
		mContext = context;
	}

	public OptimizeGridView(Context context) {
		super(context);
		headLayoutHeight = 64;
		tabhostHeight = 0;
		upScrollBounce = getHeight() / 3;
		downScrollBounce = getHeight() * 2 / 3;
		mIsDrag = true;
		mContext = context;
	}

	public void startdown(int ItemID) {
		// Requires setDragListener to have been called first.
		mDragObserver.startDownLoad(ItemID, null);
	}

	public void startUpload(int itemID) {
		mDragObserver.startUpLoad(itemID);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Only a down event re-arms the long-click listener; other events go straight to the
		// superclass.
		if (ev.getAction() != MotionEvent.ACTION_DOWN) {
			return super.onInterceptTouchEvent(ev);
		}
		return setOnItemLongClickListener(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While an overlay exists at a valid position, every event is consumed here instead of
		// scrolling the grid.
		if (dragImageView != null && dragPosition != AdapterView.INVALID_POSITION) {
			windowsParams.alpha = 0.9f;
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// While moving, y also adds headLayoutHeight: y 500 with a 160-high cell gives 500
				// + 64 - 80 = 484.
				windowsParams.x = x - dragImageViewWidth / 2;
				windowsParams.y = y + headLayoutHeight - dragImageViewHeight
						/ 2;

				windowManager.updateViewLayout(dragImageView, windowsParams);
				if (y > upScrollBounce) {

				}
				if (y > downScrollBounce) {
				}
				break;
			case MotionEvent.ACTION_UP:
				// The overlay is removed before Download, which then judges only the lift
				// coordinates.
				if (dragImageView != null) {
					windowManager.removeView(dragImageView);
					dragImageView = null;
				}

				Download(x, y);
				break;
			case MotionEvent.ACTION_CANCEL:
				// A cancelled drag drops the overlay without offering anything.
				windowManager.removeView(dragImageView);
				dragImageView = null;
				break;
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	public void Download(int eventX, int eventY) {
		// With width 1080 and height 1920, tabhostHeight is 190, and the zones need y above 1920 -
		// 190 - 64 = 1666. A drop with x between 360 and 720 selects upload, and x below 360
		// selects download.
		tabhostHeight = width * 37 / 210;
		final AlertDialog.Builder dialog;
		if (eventX > width / 3 && eventX < width * 2 / 3
				&& eventY > height - tabhostHeight - headLayoutHeight) {

			 mOptType = 0;
		} else if (eventX < width / 3 && eventY > height - tabhostHeight - headLayoutHeight) {
			mOptType = 1;
		} else {
			// A drop outside both zones just clears any overlay and shows no dialog.
			if (dragImageView != null) {
				windowManager.removeView(dragImageView);
				dragImageView = null;
			}
			return;
		}
		dialog = new AlertDialog.Builder(getContext());
		// Download uses its string for both title and message; upload uses the ok and cancel
		// strings.
		dialog.setTitle((mOptType == 1) ? R.string.download:R.string.ok);
		dialog.setMessage((mOptType == 1) ? R.string.download:R.string.cancel);
		dialog.setCancelable(false);
		AlertDialog alert = dialog.create();
		alert.setCanceledOnTouchOutside(false);
		// The positive button dispatches on mOptType with the stored ItemViewId, and the negative
		// button only dismisses.
		dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mOptType == 0)
				{
					startUpload(ItemViewId);
				} else if (mOptType == 1) {
					startdown(ItemViewId);
				}
			}
		});
		dialog.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.create();
		dialog.show();

	}
}
