/*
 * Hosts the main screen, which has three pages (status, network, settings) in a ViewPager kept in
 * step with three top-bar radio buttons, and runs the router password login. System Wi-Fi
 * broadcasts and app broadcasts arrive at mListenerReceiver, which turns the app ones into numeric
 * codes on mMsgHandle so the UI work runs on the main thread. Code 4097 logs in with the password
 * saved for the current SSID, or shows the password dialog when none is saved. Submitting the
 * dialog calls inputCompleted and then authLogin, whose background thread posts 4098 or 4099 back
 * to the handler. mInputDialog and the static AppContext state are shared by all these paths, and
 * the receiver registered in onCreate is unregistered in onDestroy.
 */
package com.garlanix.tools.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garlanix.tools.AppConfig;
import com.garlanix.tools.AppContext;
import com.garlanix.tools.R;
import com.garlanix.tools.adapter.HameFragmentPagerAdapter;
import com.garlanix.tools.bean.DeviceInfo;
import com.garlanix.tools.bean.RouterInfo;
import com.garlanix.tools.helper.RouterHelper;
import com.garlanix.tools.observer.InputDialogObserver;
import com.garlanix.tools.service.DeviceMonitorService;
import com.garlanix.tools.service.UpdateService;
import com.garlanix.uilibary.helper.UIHelper;

import java.util.ArrayList;

@SuppressLint({ "ResourceAsColor", "NewApi" })
public class MainActivity extends FragmentActivity implements View.OnClickListener, InputDialogObserver {
	public static final int FILE_NORMAL_MODE = 0x00;
	public static final int FILE_OPT_MODE = 0x01;
	public static final int FILE_PASTE_MODE = 0x02;

	public static final int FILE_SIGNAL_SELECTED = 0;
	public static final int FILE_MULTI_SELECTED = 1;
	public static final int FILE_NOT_SELECTED = 2;

	private RadioGroup mTopBarMenuGroup;
	private RadioButton mStatusButton, mNetworkButton, mSetButton;
	private ViewPager mPager;
	// Index of the page that was selected before the current onPageSelected call. It decides
	// whether the wireless sub-page broadcast is sent, and it is updated only at the end of that
	// method.
	private int mCurrIndex = 0;
	private int mPosition_one;
	private int mPosition_two;
	private int mOffset = 0;
	private ArrayList<Fragment> mFragmentsList;
	
	private HameFragmentPagerAdapter mFragmentPagerAdapter;
	private Fragment mStatusFragment = null;
	private Fragment mNetworkFragment = null;
	private Fragment mSetFragment = null;

	private RelativeLayout mTopBarLayout;
	private GestureDetector mGestureDetector;
	private Context mContext;
	private int mFlaggingWidth;

	private boolean mLogining = false;

	// The single password dialog; null means none is showing. The 4097 guard, the dismiss
	// listener, code 4104 and Wi-Fi loss all depend on it being reset to null after every
	// dismissal.
	private AlertDialog mInputDialog = null;

	private PendingIntent mPermissionIntent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_layout);

		mContext = this;
		mGestureDetector = new GestureDetector(new Touch2Home());
		// Half the screen width, so a 1080 px wide screen gives 540.
		mFlaggingWidth = UIHelper.getScreenWidth(mContext) / 2;
		// InitViews must run first, because InitViewPager colours mStatusButton, which is assigned
		// there.
		InitViews();
		InitViewPager();
		
		AppConfig.setIsCheckUpdate(mContext, false);
		// Paired with unregisterReceiver in onDestroy; the receiver stays active for the whole
		// life of the activity.
		registerMessage();
		AppContext.startDeviceMonitor();
		// Returns null on hardware without NFC; in that case AppContext.mNFCIsEnable is left as it
		// was.
		NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(mContext);
		if (null != nfcAdapter) {
			if (nfcAdapter.isEnabled()) {
				AppContext.mNFCIsEnable = true;
			} else {
				AppContext.mNFCIsEnable = false;
			}
		}
		AppContext.startCheckAppUpdateService();
	}

	private void InitViews() {
		mTopBarLayout = (RelativeLayout) findViewById(R.id.top_bar_layout);
		mTopBarMenuGroup = (RadioGroup) findViewById(R.id.top_bar_menu_group);
		mStatusButton = (RadioButton) findViewById(R.id.top_bar_status_menu);
		mNetworkButton = (RadioButton) findViewById(R.id.top_bar_network_menu);
		mSetButton = (RadioButton) findViewById(R.id.top_bar_set_menu);

		// 设置默认started
		mStatusButton.setChecked(true);
		
		// These indices must match the order in which InitViewPager adds the fragments: 0 status,
		// 1 network, 2 settings.
		mStatusButton.setOnClickListener(new MyOnClickListener(0));
		mNetworkButton.setOnClickListener(new MyOnClickListener(1));
		mSetButton.setOnClickListener(new MyOnClickListener(2));

		mTopBarLayout.getLayoutParams().width = UIHelper.getScreenWidth(mContext);
		// The bar and each button are 77 units high after scaling by computerScale.
		mTopBarLayout.getLayoutParams().height = UIHelper.computerScale(mContext, 77);

		mStatusButton.getLayoutParams().height = UIHelper.computerScale(mContext, 77);
		// Each button gets a third of the screen width with integer division, so a 1081 px screen
		// gives 360 per button and the spare pixel is lost.
		mStatusButton.getLayoutParams().width = UIHelper.getScreenWidth(mContext) / 3;
		mNetworkButton.getLayoutParams().height = UIHelper.computerScale(mContext, 77);
		mNetworkButton.getLayoutParams().width = UIHelper.getScreenWidth(mContext) / 3;
		mSetButton.getLayoutParams().height = UIHelper.computerScale(mContext, 77);
		mSetButton.getLayoutParams().width = UIHelper.getScreenWidth(mContext) / 3;

		
	}
	
	// Four app actions and four Wi-Fi or connectivity actions all route to mListenerReceiver.
	public void registerMessage() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(AppContext.BROADCAST_ROUTER_AUTH_LOGIN);
		intentFilter.addAction(AppContext.BROADCAST_DIRECT_GOTO_STATUS);
		intentFilter.addAction(AppContext.BROADCAST_CONNECT_2_INTERNET);
		intentFilter.addAction(AppContext.BROADCAST_UPDATE_ROUTER_INFO);
		intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mContext.registerReceiver(mListenerReceiver, intentFilter);
	}

	@SuppressLint("HandlerLeak")
	public Handler mMsgHandle = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			// 4097: show login dialog, 4098: login failed, 4099: login succeeded,
			// 4105: connected to internet, 4104: dismiss login dialog
			if (msg.what == 4097) {
				// While a dialog is open, further 4097 requests are ignored, so dialogs never
				// stack.
				if (mInputDialog == null) {
					// Stays empty when there is no current device or router info, which forces the
					// dialog to be shown.
					String pass = "";
					if (AppContext.mDeviceMgrHelper.getCurrentDevice() != null
							&& AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo() != null) {
						RouterInfo router = AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo();
						pass = AppConfig.checkPasswordForSSID(mContext, router.getSSID());
					}
					// An empty result means no password is saved for the SSID, so the user is
					// asked. Otherwise the saved password is tried silently, without the progress
					// dialog that inputCompleted shows.
					if (pass.equals("")) {
						showInputDialog(mContext, mContext.getString(R.string.please_login_pass), R.string.password_hite, MainActivity.this);
					} else {
						authLogin(pass);
					}
				}
			} else if (msg.what == 4098) {
				// A failed login re-sends BROADCAST_ROUTER_AUTH_LOGIN, which mListenerReceiver
				// turns back into 4097, so the user is asked again (authLogin has forgotten a refused
				// saved password).
				Intent i = new Intent();
				i.setAction(AppContext.BROADCAST_ROUTER_AUTH_LOGIN);
				mContext.sendBroadcast(i);
				UIHelper.hideProgDialog();
			} else if (msg.what == 4099) {
				// On success only the progress dialog is hidden; authLogin has already set the
				// login flag and saved the password.
				UIHelper.hideProgDialog();
			} else if (msg.what == 4105) {
				if (AppContext.mDeviceMgrHelper.getCurrentDevice() != null
						&& AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo() != null) {
					RouterInfo router = AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo();
					// The toast reads the connected title, then the connect type, then the bridge
					// Wi-Fi in parentheses.
					String strMsg = MainActivity.this.getString(R.string.status_connected_title) + router.getConnectType() + "(" + router.getBridgeWifi() + ")";
					Toast.makeText(mContext, strMsg, Toast.LENGTH_SHORT).show();
				}
			} else if (msg.what == 4104) {
				if (mInputDialog != null) {
					// Sent on BROADCAST_UPDATE_ROUTER_INFO. Nulling the field lets a later 4097
					// open a fresh dialog.
					mInputDialog.dismiss();
					mInputDialog = null;
				}
			}
		};
	};

	/**
	 * @param newConfig
	 * @Description: 转屏事件
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Passes the new orientation on as an int extra named "orientation", holding a
		// Configuration.ORIENTATION_* value, so that the pages can react to it.
		Intent intent = new Intent();
		intent.setAction(AppContext.BROADCAST_SCREEN_SWITCH);
		intent.putExtra("orientation", newConfig.orientation);
		sendBroadcast(intent);
	}

	/**
	 * @Description: 消息接收器
	 */
	public BroadcastReceiver mListenerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The two if-chains test distinct action strings, so each intent matches at most one
			// branch across both chains.
			if (intent.getAction().equals(AppContext.BROADCAST_ROUTER_AUTH_LOGIN)) {
				mMsgHandle.sendEmptyMessage(4097);
			} else if (intent.getAction().equals(AppContext.BROADCAST_DIRECT_GOTO_STATUS)) {
				mPager.setCurrentItem(0);
			}
			if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
				// Signal-strength changes are only logged.
				Log.d("rssi", "rssi");
			} else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				// When the network state becomes disconnected, the search counter is reset, the
				// device list is cleared and pages are told to drop router state. The open
				// password dialog is closed because its router is gone.
				if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
					AppContext.mSearchRouterCount = 0;
					AppContext.mDeviceMgrHelper.clearDevice();
					Intent i = new Intent();
					i.setAction(AppContext.BROADCAST_DISCONNECTED_2_ROUTER);
					MainActivity.this.sendBroadcast(i);
					if (mInputDialog != null) {
						mInputDialog.dismiss();
						mInputDialog = null;
					}
				}
			} else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				// A missing extra defaults to disabled and is handled like Wi-Fi being turned off.
				// The intermediate disabling state takes no action.
				int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
				if (wifistate == WifiManager.WIFI_STATE_DISABLED) {
					AppContext.mSearchRouterCount = 0;
					AppContext.mDeviceMgrHelper.clearDevice();
					Intent i = new Intent();
					i.setAction(AppContext.BROADCAST_DISCONNECTED_2_ROUTER);
					MainActivity.this.sendBroadcast(i);
					if (mInputDialog != null) {
						mInputDialog.dismiss();
						mInputDialog = null;
					}
				}
			} else if (intent.getAction().equals(AppContext.BROADCAST_CONNECT_2_INTERNET)) {
				mMsgHandle.sendEmptyMessage(4105);
			} else if (intent.getAction().equals(AppContext.BROADCAST_UPDATE_ROUTER_INFO)) {
				mMsgHandle.sendEmptyMessage(4104);
			}
		}
	};

	// The order of mFragmentsList fixes the page indices that both the buttons and onPageSelected
	// rely on.
	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		mFragmentsList = new ArrayList<Fragment>();
		mStatusFragment = StatusFragment.newInstance("status");
		mNetworkFragment = NetworkFragment.newInstance("network");
		mSetFragment = SetFragment.newInstance("set");

		mFragmentsList.add(mStatusFragment);
		mFragmentsList.add(mNetworkFragment);
		mFragmentsList.add(mSetFragment);

		// 给ViewPager设置适配器
		mPager.setOffscreenPageLimit(3);
		mFragmentPagerAdapter = new HameFragmentPagerAdapter(getSupportFragmentManager(), mFragmentsList);
		mPager.setAdapter(mFragmentPagerAdapter);
		mPager.setOnPageChangeListener(new MainOnPageChangeListener());
		mPager.setCurrentItem(0);
		// The initial tab is coloured here, while the other two buttons keep their layout text
		// colour until the first page change.
		mStatusButton.setTextColor(Color.WHITE);
	}

	// Tapping a button only moves the pager. onPageSelected then sets the checked state and
	// colours, so button state always follows the pager.
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	};

	/**
	 * ViewPager 的PageChangListener
	 */
	public class MainOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				if (mCurrIndex == 1) {
					new TranslateAnimation(mPosition_one, 0F, 0F, 0F);
				} else if (mCurrIndex == 2) {
					new TranslateAnimation(mPosition_two, 0F, 0F, 0F);
				}

				// The update check service is started each time the status page is selected,
				// including when returning from another page.
				AppContext.startCheckUpdateService();
				
				mStatusButton.setChecked(true);
				mStatusButton.setTextColor(Color.WHITE);
				mNetworkButton.setTextColor(Color.BLACK);
				mSetButton.setTextColor(Color.BLACK);
				break;
			case 1:
				if (mCurrIndex == 0) {
					new TranslateAnimation(mOffset, mPosition_one, 0F, 0F);
				} else if (mCurrIndex == 2) {
					new TranslateAnimation(mPosition_two, mPosition_one, 0F, 0F);
				}
				
				
				mNetworkButton.setChecked(true);
				if (AppContext.mDeviceMgrHelper.getCurrentDevice() != null
						&& AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo() != null) {
					// The wireless sub-page is requested only for a DEV_BOX device or a router
					// without 3G support, and only when arriving from the status page.
					if (AppContext.mDeviceMgrHelper.getCurrentDevice().getType() == DeviceInfo.DEV_BOX
							|| !AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo().getIsSupport3G()) {
						if (mCurrIndex == 0) {
							Intent i = new Intent();
							i.setAction(AppContext.BROADCAST_DIRECT_GOTO_NETWORK_WIRELESS);
							mContext.sendBroadcast(i);
						}
					}
				}

				mStatusButton.setTextColor(Color.BLACK);
				mNetworkButton.setTextColor(Color.WHITE);
				mSetButton.setTextColor(Color.BLACK);
				break;
			case 2:
				if (mCurrIndex == 0) {
					new TranslateAnimation(mOffset, mPosition_two, 0F, 0F);
				} else if (mCurrIndex == 1) {
					new TranslateAnimation(mPosition_one, mPosition_two, 0F, 0F);
				}

				mSetButton.setChecked(true);

				mStatusButton.setTextColor(Color.BLACK);
				mNetworkButton.setTextColor(Color.BLACK);
				mSetButton.setTextColor(Color.WHITE);
				break;
			}
			// Assigned last so that the cases above still see the previous page.
			mCurrIndex = position;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {
			Log.d("dd", "aa");
		}

	};

	@Override
	public void onClick(View v) {

	}

	/**
	 * @Description: 手势事件检测
	 */
	private class Touch2Home extends GestureDetector.SimpleOnGestureListener {

		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			AppContext.mIsDragItem = false;
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

	}

	/**
	 * @param event
	 * @return 事件处理
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Every touch passes through the gesture detector before any view sees it. If the detector
		// reports the event as handled, the event is rewritten to a cancel so child views abandon
		// the gesture.
		if (mGestureDetector.onTouchEvent(event))
			event.setAction(MotionEvent.ACTION_CANCEL);
		return super.dispatchTouchEvent(event);
	}

	public void stopDeviceMonitorService() {
		Intent serviceIntent = new Intent(this, DeviceMonitorService.class);
		stopService(serviceIntent);
	}

	public void stopUpdateService() {
		Intent serviceIntent = new Intent(this, UpdateService.class);
		stopService(serviceIntent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The monitor and update services are stopped and the exit broadcast is sent before
		// unregistering, so this activity's own receiver stays registered while that broadcast is
		// sent.
		stopDeviceMonitorService();
		stopUpdateService();
		AppConfig.setIsCheckUpdate(mContext, false);
		Intent i = new Intent(AppContext.BROADCAST_APP_EXIT);
		mContext.sendBroadcast(i);
		// Must match the single registration in registerMessage, since unregistering a receiver
		// that is not registered throws IllegalArgumentException.
		mContext.unregisterReceiver(mListenerReceiver);
	}

	// Runs RouterHelper.authLogin on a new thread, so the UI thread is not blocked. The only
	// report back to the UI is through codes 4098 and 4099 on mMsgHandle.
	public void authLogin(final String passwd) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The device is read once per branch, as a Wi-Fi loss may clear the list meanwhile.
				if (!RouterHelper.authLogin(passwd)) {
					DeviceInfo device = AppContext.mDeviceMgrHelper.getCurrentDevice();
					if (device != null && device.getRouterInfo() != null) {
						// A refused password is forgotten for the SSID, so the next 4097 asks for one.
						AppConfig.savePassForSSID(mContext, device.getRouterInfo().getSSID(), "");
					}
					// Sent after the saved password is cleared, so the re-prompt that 4098
					// triggers cannot retry the same password.
					mMsgHandle.sendEmptyMessage(4098);
				} else {
					// Posted before the login flag is set, so the UI can hide the progress dialog
					// even if no current device is found.
					mMsgHandle.sendEmptyMessage(4099);
					DeviceInfo device = AppContext.mDeviceMgrHelper.getCurrentDevice();
					if (device != null && device.getRouterInfo() != null) {
						// The login flag is set only if a current device with router info exists.
						device.getRouterInfo().setIsLogin(true);
						// Saved for the device's SSID, so the next prompt logs in without asking.
						AppConfig.savePassForSSID(mContext, device.getRouterInfo().getSSID(), passwd);
					}
				}
			}
		}).start();
	}

	@Override
	public void inputCompleted(String str) {
		// The progress dialog shown here is hidden by 4098 or 4099. The dialog is closed right
		// away while the login continues in the background.
		UIHelper.showProgDialog(mContext, this.getString(R.string.auth_login));
		authLogin(str);
		mInputDialog.dismiss();
		mInputDialog = null;
	}

	/**
	 * Show the password input dialog
	 *
	 * @param context
	 *            , dialog title, hint string resource id and observer
	 */
	public void showInputDialog(final Context context, String title, int hint, final InputDialogObserver observer) {
		// Builds a non-cancelable dialog sized 437 by 200 scaled units, with each button half the
		// dialog width. For example, a scaled width of 437 gives buttons 218 wide.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.login_dialog_layout, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.NoBorderDialog);
		// The back key cannot close the dialog; only Cancel, a successful submit or code can.
		builder.setCancelable(false);
		mInputDialog = builder.create();
		mInputDialog.setView(layout, 0, 0, 0, 0);
		// These window attributes are edited in place and only applied by setAttributes further
		// down, just before show.
		WindowManager.LayoutParams p = mInputDialog.getWindow().getAttributes(); // 获取对话框当前的参数值

		p.height = UIHelper.computerScale(context, 200);
		p.width = UIHelper.computerScale(context, 437);

		Button mCancelBtn = (Button) layout.findViewById(R.id.login_cancel);
		Button mSubmitBtn = (Button) layout.findViewById(R.id.login_submit);

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mSubmitBtn.getLayoutParams();
		lp.width = p.width / 2;
		lp.height = UIHelper.computerScale(context, 49);

		LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) mCancelBtn.getLayoutParams();
		lp1.width = p.width / 2;
		lp1.height = UIHelper.computerScale(context, 49);

		final EditText mPassword = (EditText) layout.findViewById(R.id.login_passowrd);

		mCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel attempts no login. The router stays logged out until another
				// BROADCAST_ROUTER_AUTH_LOGIN arrives.
				mInputDialog.dismiss();
			}
		});

		mSubmitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String str = mPassword.getText().toString();
				// An empty entry is rejected first, then one containing special characters. Only
				// text that passes both checks reaches the observer.
				if (str == null || str.equals("")) {
					Toast.makeText(context, R.string.empty_error, Toast.LENGTH_SHORT).show();
				} else {
					if (AppContext.containSpecialCharOrNot(str)) {
						Toast.makeText(context, R.string.not_enter_sprcial_chars, Toast.LENGTH_SHORT).show();
					} else {
						// In this activity the observer is MainActivity itself, so this leads to
						// inputCompleted.
						observer.inputCompleted(str);
					}
				}
			}
		});

		mInputDialog.getWindow().setAttributes(p);
		// Every way of dismissing the dialog ends here, which resets mInputDialog to null so the
		// 4097 guard allows a new dialog.
		mInputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mInputDialog != null) {
					mInputDialog.dismiss();
				}
				mInputDialog = null;
			}
		});

		mInputDialog.show();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
