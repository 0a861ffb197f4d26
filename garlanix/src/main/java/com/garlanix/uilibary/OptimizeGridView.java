/*
 * Extends GridView with two behaviours. While measuring, it pads an adapter of the nested
 * interface type with blank items until the last row is full. After a long press, it floats a
 * bitmap copy of the pressed item in a separate window overlay that follows the finger. Each
 * ACTION_DOWN seen by onInterceptTouchEvent registers a fresh long-click listener holding that
 * down event; the listener builds the overlay, onTouchEvent moves or removes it, and Download
 * checks where it was released. A drop in the bottom strip opens a confirm dialog that asks the
 * drag observer to upload or download the item.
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
	 * Adapters implementing this let the grid read their list, append filler items from
	 * getNullItem and write the padded list back.
	 */
	interface OptimizeGridAdapter<T> {
		public T getNullItem();

		public boolean isNullItem(T item);

		public List<T> getItems();

		public void setItems(List<T> items);
	}

	public OptimizeGridView(Context context) {
		super(context);
	}

	public OptimizeGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OptimizeGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private ListViewDragObserver mDragObserver;
	private WindowManager windowManager;
	private WindowManager.LayoutParams windowsParams;
	private int dragPosition;
	private int dragImageViewWidth;
	private int dragImageViewHeight;
	private ImageView dragImageView;
	/**
	 * Offset in pixels that is added to the overlay's y while moving and subtracted from the
	 * screen height when testing the drop strip.
	 */
	private int headLayoutHeight=64;
	private int tabhostHeight=0;
	private int upScrollBounce = getHeight() / 3;
	private int downScrollBounce = getHeight() * 2 / 3;
	private int ItemViewId;
	/**
	 * When false, a long press returns at once and no overlay appears.
	 */
	private boolean mIsDrag=true;

	public void setCanDrag(boolean value){
		mIsDrag=value;
	}
	@SuppressLint("DrawAllocation")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// -1 marks an unknown column count and skips padding; it stays -1 if the reflective read
		// of the private mNumColumns field fails.
		int numColumns = -1;
		boolean isApi11 = getResources().getBoolean(
				R.bool.api11);
		if (isApi11) {
			numColumns = this.getNumColumns();
		} else {
			try {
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
		if (numColumns != -1) {
			Adapter adapter=getAdapter();
			if(adapter instanceof OptimizeGridAdapter){
				int count=adapter.getCount();
				// Example: 10 items in 4 columns leave mod 2, so 2 null items are appended for 12
				// in total.
				int mod=count%numColumns;
				if(mod!=0){
					int paddingCount=numColumns-mod;
					@SuppressWarnings("unchecked")
					OptimizeGridAdapter<Object> adapt = (OptimizeGridAdapter<Object>)adapter;
					List<Object> items=new ArrayList<Object>();
					items.addAll(adapt.getItems());
					for(int i=0;i<paddingCount;i++){
						items.add(adapt.getNullItem());
					}
					adapt.setItems(items);
				}
			}
		}

	}

	/**
	 * Takes the down event, installs a long-click listener that closes over it, then hands the
	 * event to the normal intercept logic.
	 */
	public boolean setOnItemLongClickListener(final MotionEvent event) {

		super
				.setOnItemLongClickListener(new OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(
							AdapterView<?> parent, View view, int position,
							long id) {
						if(!mIsDrag){
							return false;
						}
						dragImageViewHeight = view.getHeight();
						dragImageViewWidth = view.getWidth();

						// dragPosition comes from the item's top-left corner and must not be
						// INVALID_POSITION for onTouchEvent to treat later moves as a drag;
						// ItemViewId keeps the adapter position that is later sent to the
						// observer.
						dragPosition = pointToPosition(view.getLeft(),
								view.getTop());
						ItemViewId = position;

						// view清除缓存
						view.destroyDrawingCache();
						view.setDrawingCacheEnabled(true);
						WindowManager wm = (WindowManager) getContext()
								.getSystemService(Context.WINDOW_SERVICE);
						// Download later places the drop strip using the screen size read here; at
						// 1080 wide the strip term is 1080*37/210 = 190.
						height = wm.getDefaultDisplay().getHeight();
						width = wm.getDefaultDisplay().getWidth();
						// 获取tabhost的高度
						tabhostHeight = width * 37 / 210;

						Vibrator vibrator = (Vibrator) getContext()
								.getSystemService(Context.VIBRATOR_SERVICE);
						// The pattern has no delay and one 100 ms buzz, and -1 means no repeat.
						vibrator.vibrate(new long[] { 0, 100 }, -1);// 震动提示

						// 取Bitmap
						Bitmap bm = Bitmap.createBitmap(view
								.getDrawingCache());

						// Any previous overlay is removed before a new one replaces it, so only
						// one floats at a time.
						if (dragImageView != null) {
							windowManager.removeView(dragImageView);
						}

						windowsParams = new WindowManager.LayoutParams();
						// Centres the overlay on the down point captured when the listener was
						// installed.
						windowsParams.x = (int) event.getX()
								- dragImageViewWidth / 2;
						windowsParams.y = (int) event.getY()
								- dragImageViewHeight / 2;

						windowsParams.gravity = Gravity.TOP | Gravity.LEFT;
						windowsParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
						windowsParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
						// Not focusable and not touchable, so touch events keep reaching the grid
						// while the overlay is shown.
						windowsParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
								| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
								| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
								| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
						windowsParams.format = PixelFormat.TRANSLUCENT;
						windowsParams.windowAnimations = 0;

						dragImageView = new ImageView(getContext());
						dragImageView.setImageBitmap(bm);
						windowManager = (WindowManager) getContext()
								.getSystemService(Context.WINDOW_SERVICE);

						// 将dragImageView添加到windowManger中
						windowManager.addView(dragImageView, windowsParams);

						return false;
					}
				});
		return super.
		onInterceptTouchEvent(event);
	}

	public void setDragListener(ListViewDragObserver observer) {
		mDragObserver = observer;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			return setOnItemLongClickListener(ev);
		}
		return super.onInterceptTouchEvent(ev);
	};

	// 0为upload 1为downLoad
	private int mOptType;

	private int width;
	private int height;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The grid consumes events itself only while an overlay exists; otherwise normal scrolling
		// and clicks apply.
		if (dragImageView != null && dragPosition != INVALID_POSITION) {

			windowsParams.alpha = 0.9f;

			int x = (int) event.getX();
			int y = (int) event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// 调整添加View的位置
				windowsParams.x = x - dragImageViewWidth / 2;
				windowsParams.y = headLayoutHeight + y - dragImageViewHeight / 2;
				windowManager.updateViewLayout(dragImageView, windowsParams);

				if (y >= upScrollBounce) {
				} else if (y > downScrollBounce) {
				}

				break;
			case MotionEvent.ACTION_UP:

				// 清除拖动的item
				if (dragImageView != null) {
					windowManager.removeView(dragImageView);
					dragImageView = null;
				}
				// The zone check uses the raw touch coordinates, not the offset overlay position.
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

		return super.onTouchEvent(event);
	}

	/**
	 * Passes null as the second argument; setDragListener must have been called first.
	 */
	public void startdown(int ItemID) {
		mDragObserver.startDownLoad(ItemID, null);

	}

	public void startUpload(int itemID) {

		mDragObserver.startUpLoad(itemID);
	}

	public void Download(int upX, int upY) {
		tabhostHeight = width * 37 / 210;
		// Example on a 1080 by 1920 screen: the strip starts below y = 1920 - 190 - 64 = 1666. An
		// x between 360 and 720 selects upload (0), an x below 360 selects download (1), and any
		// other drop just clears the overlay.
		if (upX > width / 3 && upX < width * 2 / 3 && upY > height
				- tabhostHeight - headLayoutHeight) {
			mOptType = 0;

		} else if (upX < width / 3 && upY > height - tabhostHeight
				- headLayoutHeight) {
			mOptType = 1;

		} else {
			if (dragImageView != null) {
				windowManager.removeView(dragImageView);
				dragImageView = null;

			}
			return;
		}

		AlertDialog.Builder dialog = new AlertDialog.Builder(
				getContext());
		// Download uses the download text for both title and message; upload shows the ok title
		// with the cancel text as its message.
		dialog.setTitle(mOptType == 1 ? R.string.download : R.string.ok);
		dialog.setMessage(mOptType == 1 ? R.string.download : R.string.cancel);
		dialog.setCancelable(false);
		AlertDialog alert = dialog.create();
		alert.setCanceledOnTouchOutside(false);
		// Confirming dispatches on mOptType as it stands when the button is pressed, sending
		// ItemViewId to the observer.
		dialog.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// 0为upload 1为downLoad
						if (mOptType == 0) {

							startUpload(ItemViewId);

						} else if (mOptType == 1) {

							startdown(ItemViewId);

						}
					}

				});
		dialog.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});
		dialog.create();
		// show() builds the displayed dialog from the builder, so that dialog carries both buttons
		// set above.
		dialog.show();
	}

}
