/*
 * Shows a modal progress screen for a cloud firmware update or for a download, with the text
 * chosen by the "UpdateApp" extra. Two broadcast actions are relayed to mHandler as messages 4097
 * (update status) and 4099 (download status), so all view changes happen on the main thread.
 * Terminal states call waitCloudProgressDlg, which posts 4098 five seconds later to close the
 * screen. Touch and key events are consumed, so only these messages, or a completed app download,
 * end it.
 */
package com.garlanix.tools.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garlanix.tools.AppContext;
import com.garlanix.tools.R;
import com.garlanix.tools.api.UpdateCloudManager;
import com.garlanix.tools.observer.DownloadObserver;
import com.garlanix.uilibary.helper.UIHelper;

public class UpdateCloudDialog extends Activity {

	private Context mContext;
	private ProgressBar mUpdateProgress;
	private TextView mStatusText;
	private ImageView mWaitImage;
	/**
	 * True when the intent extra "UpdateApp" is set; it switches the status texts and makes a
	 * completed download close the screen at once.
	 */
	private boolean mIsUpdateApp;
	
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 4097) {
				Intent intent = (Intent)msg.obj;
				// A missing status defaults to 0 and is matched against the UpdateCloudManager
				// constants.
				int status = intent.getIntExtra("status", 0);
				switch (status) {
				case UpdateCloudManager.UPDATE_COMPLETED:
					mStatusText.setText(R.string.upgrade_complete_for_cloud);
					waitCloudProgressDlg();
					break;
				case UpdateCloudManager.UPDATE_PROGRESS:
					String value = intent
							.getStringExtra("progress");
					// The progress arrives as text such as "42.5%", which becomes 42.5 and then
					// setProgress(42) on the 0–100 bar.
					double pos = Double.parseDouble(value.replace("%", ""));
					mStatusText.setText(R.string.upgrade_firmware_for_cloud);
					mUpdateProgress.setProgress((int) pos);
					break;
				case UpdateCloudManager.NOT_CONNECT_CLOUD:
					mStatusText
							.setText(R.string.upgrade_failed_not_connect_cloud);
					waitCloudProgressDlg();
					break;
				case UpdateCloudManager.READY_UPDATE:
					mUpdateProgress.setProgress(0);
					break;
				// A failed update keeps whatever text is showing and only schedules the close.
				case UpdateCloudManager.UPDATE_FAILED:
					waitCloudProgressDlg();
					break;
				}

			} else if (msg.what == 4099) {
				Intent intent = (Intent)msg.obj;
				int status = intent.getIntExtra("status", 0);
				switch (status) {
				case DownloadObserver.WAITTING:
					mUpdateProgress.setProgress(0);
					break;
				case DownloadObserver.DOWNLOADING:
					int progress = intent.getIntExtra("progress", 0);
					if (mIsUpdateApp) {
						mStatusText.setText(R.string.downloading_app_for_local);
					} else{
						mStatusText.setText(R.string.downloading_firmware_for_cloud);
					}
					mUpdateProgress.setProgress(progress);
					break;
				// A finished firmware download schedules no close, so the screen stays open for
				// the update broadcasts that follow.
				case DownloadObserver.COMPLETED:
					if (mIsUpdateApp) {
						finish();
					} else {
						mStatusText.setText(R.string.download_firmware_complete_for_cloud);
					}
					break;
				case DownloadObserver.DOWNLOAD_FAILED:
					if (mIsUpdateApp) {
						mStatusText.setText(R.string.download_failed_for_local);
					} else {
						mStatusText.setText(R.string.download_failed_for_cloud);
					}
					waitCloudProgressDlg();
					break;
				}
			} else if (msg.what == 4098) {
				finish();
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		setContentView(R.layout.progress_dialog_layout);
		mIsUpdateApp = getIntent().getBooleanExtra("UpdateApp",false);
		mUpdateProgress  = (ProgressBar)findViewById(R.id.file_progress);
		mStatusText = ((TextView) findViewById(R.id.waitting_text));
		mWaitImage = ((ImageView) findViewById(R.id.waitting_image));
		mStatusText.setSingleLine(false);
		AnimationDrawable animationDrawable = (AnimationDrawable) mWaitImage
				.getBackground();
		animationDrawable.start();
		if (mIsUpdateApp) {
			mStatusText.setText("");
		} else {
			mStatusText.setText(R.string.already_upgrade_for_cloud);
		}
		// A max of 100 lets both the update and download progress values be used directly as
		// percentages.
		mUpdateProgress.setMax(100);
		mUpdateProgress.setVisibility(View.VISIBLE);
		mStatusText.setVisibility(View.VISIBLE);
		mContext = this;
		mWaitImage.getLayoutParams().width = UIHelper.computerScale(mContext, 60);
		mWaitImage.getLayoutParams().height = UIHelper.computerScale(mContext, 43);
		setTitle(R.string.update_dowmload);
		// Must follow the assignment of mContext, which registerBroadcast uses.
		registerBroadcast();
	}
	
	public void registerBroadcast() {
		IntentFilter filter = new IntentFilter(AppContext.BROADCAST_UPDATE_CLOUD_FIREWARE);
		filter.addAction(AppContext.BROADCAST_DOWNLOAD_CLOUD_FIREWARE);
		mContext.registerReceiver(UpdateBroadcastReceiver, filter);
	}

	public BroadcastReceiver UpdateBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The whole intent travels as msg.obj, so the handler reads status and progress from
			// its extras.
			if (intent.getAction().equals(
					AppContext.BROADCAST_UPDATE_CLOUD_FIREWARE)) {
				Message msg = new Message();
				msg.obj = intent;
				msg.what = 4097;
				mHandler.sendMessage(msg);
			} else if (intent.getAction().equals(
					AppContext.BROADCAST_DOWNLOAD_CLOUD_FIREWARE)) {
				Message msg = new Message();
				msg.obj = intent;
				msg.what = 4099;
				mHandler.sendMessage(msg);
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(UpdateBroadcastReceiver);
	}
	
	/**
	 * Returning true consumes every touch, including outside touches reported through
	 * FLAG_WATCH_OUTSIDE_TOUCH, so touching does not close the screen.
	 */
	public boolean onTouchEvent(MotionEvent event) {

		return true;
	}
	
	/**
	 * Every key is consumed, Back included, so the user cannot dismiss the screen while it runs.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
		return true;
	}
	
	/**
	 * Leaves the result text visible for 5000 ms on a background thread, then asks mHandler to
	 * finish. Each call starts its own thread.
	 */
	public void waitCloudProgressDlg() {
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(5000);
					mHandler.sendEmptyMessage(4098);
				} catch (Exception e) {

				}
			}
		}).start();
	}
}
