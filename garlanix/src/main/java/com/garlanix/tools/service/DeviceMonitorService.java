/*
 * Watches the network link in a background loop and turns what it sees into app-wide broadcasts
 * about the router or music box. Each start request launches a loop that reads shared state
 * through AppContext and its device manager helper. The loop may authenticate and insert the
 * gateway as a new device, then broadcasts a connected, update, login, search or disconnect
 * action. A loop runs only while the shared thread field still points at it, so a later start or
 * onDestroy ends it at its next check. A receiver registered in onCreate stops the service when
 * the app-exit broadcast arrives.
 */
package com.garlanix.tools.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.garlanix.tools.AppConfig;
import com.garlanix.tools.AppContext;
import com.garlanix.tools.api.DeviceConnectManager;
import com.garlanix.tools.bean.DeviceInfo;
import com.garlanix.tools.helper.RouterHelper;

public class DeviceMonitorService extends Service {
	private Context mContext;
	/**
	 * Made on the first start and reused by every later monitor thread for the device-state query.
	 */
	private DeviceConnectManager mDevConnectMgr = null;
	// The one monitor thread that runs; a newer start or the service's end stops the one before.
	private volatile Thread mMonitorThread = null;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		registerMessage();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		startMonitor();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the field makes the loop's identity check fail, so the thread leaves after its
		// current pass or wait; it is not interrupted.
		mMonitorThread = null;
		// Pairs with the registration done in onCreate through registerMessage.
		unregisterReceiver(mListenerReceiver);
	}
	
	/**
	 * Sleeps tm milliseconds; an interrupt is only logged, so the loop's own condition decides
	 * whether it goes on.
	 */
	private void waitMin(int tm) {
		try {
			Thread.sleep(tm);
		}catch (InterruptedException e) {
			Log.d("xiege", e.toString());
		}
	}
	
	/**
	 * Each call starts a fresh thread and, by replacing the field, retires any earlier one.
	 */
	public void startMonitor() {
		if(null == mDevConnectMgr) {
			mDevConnectMgr = new DeviceConnectManager(this);
		}
		
		Thread monitorThread = new Thread() {
			@Override
			public void run() {
				// After a second start, the first thread sees a different value here and leaves
				// the loop.
				while(mMonitorThread == this) {
					int type = AppContext.getNetworkType(mContext);
					if(type == 2) {
						if(AppConfig.getIsSupport(AppConfig.ROUTER_CONTROL)) {
							if(AppContext.mDeviceMgrHelper.getBoxDevices() == 0) {
								//先尝试用tracnsfer登录，登录成功再插入数据库，否则不插入数据。
								String devModel = RouterHelper.authDevice(AppContext.getGateWayIp());
								// Only a non-empty model other than U1 counts as a successful
								// login; any other result falls to the search branch below.
								if(devModel != null && !devModel.equals("") && !devModel.equals("U1")) {
									boolean firstLogin = false;
									Intent intent = new Intent();
									DeviceInfo devInfo = null;
									
									// A gateway address not yet stored is a first login: a router
									// entry is built and inserted, and the update-check flag is
									// cleared.
									if(!AppContext.mDeviceMgrHelper.checkDeviceExists(AppContext.getGateWayIp())) {
										firstLogin = true;
										devInfo = new DeviceInfo();
										devInfo.checkRouterInfo(AppContext.getGateWayIp(), devModel);
										devInfo.getRouterInfo().setSSID(AppContext.getWifiSsid());
										devInfo.getRouterInfo().setUrl(AppContext.getGateWayIp());
										devInfo.setType(DeviceInfo.DEV_ROUTER);
										
										intent.setAction(AppContext.BROADCAST_CONNECTED_2_ROUTER);
										
										AppContext.mDeviceMgrHelper.insertDevice(devInfo);
										
										AppConfig.setIsCheckUpdate(mContext, false);
									}
									// The action set last is the one sent. A first login whose
									// current device is not logged in sends the login request
									// instead of the connected action. A known, logged-in device
									// sends the update action.
									if(AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo().getIsLogin()) {
										//如果上一次登录成功，这时候网络可能断开了，然后robinx重新连接上了，导致从这里通知。
										if(!firstLogin) {
											// 更新AppContext.mRouterInfo
											AppContext.mDeviceMgrHelper.getCurrentDevice().checkRouterInfo();
											AppContext.mRouterInfo.setSSID(AppContext.getWifiSsid());
											
											// If the refresh leaves no current device or router
											// info, the rest of this pass is skipped, including
											// the broadcast and the three-second wait.
											if(AppContext.mDeviceMgrHelper.getCurrentDevice() == null || 
												AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo() == null) {
												continue;
											}
											AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo().setSSID(AppContext.getWifiSsid());
											AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo().setUrl(AppContext.getGateWayIp());
											
											intent.setAction(AppContext.BROADCAST_UPDATE_ROUTER_INFO);
										}
									} else {
										//第一次链接，要进行登录
										intent.setAction(AppContext.BROADCAST_ROUTER_AUTH_LOGIN);
									}
									mContext.sendBroadcast(intent);
								} else {
									// A search is requested only when no device is known at all.
									if(AppContext.mDeviceMgrHelper.getDeviceList().size() == 0) {
										Intent searchIntent = new Intent();
										searchIntent.setAction(AppContext.BROADCAST_SEARCH_ROUTER);
										mContext.sendBroadcast(searchIntent);
									}							
								}
							}
						}
						
						if(AppConfig.getIsSupport(AppConfig.MUSIC_BOX)) {
							if(AppContext.mDeviceMgrHelper.getRouterDevices() == 0) {
								// A result of zero from the state query is the only case treated
								// as the device being reachable.
								int err = mDevConnectMgr.getDMRdeviceState();
								
								if(err == 0) {
									Intent intent = new Intent();
									if(AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo().getIsLogin()) {
										//保存上次登录，得到的一些信息。
										String oldUDN = AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo().getUDN();
										int oldPort = AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo().getPort();
										// 更新AppContext.mRouterInfo
										AppContext.mDeviceMgrHelper.getCurrentDevice().checkRouterInfo();
										if(AppContext.mDeviceMgrHelper.getCurrentDevice() == null || 
												AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo() == null) {
												continue;
										}
										AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo().setUDN(oldUDN);
										AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo().setPort(oldPort);
										intent.setAction(AppContext.BROADCAST_UPDATE_ROUTER_INFO);
									} else {
										intent.setAction(AppContext.BROADCAST_ROUTER_AUTH_LOGIN);
									}
									mContext.sendBroadcast(intent);
								} else {
									if(AppContext.mDeviceMgrHelper.getDeviceList().size() == 0) {
										Intent searchIntent = new Intent();
										searchIntent.setAction(AppContext.BROADCAST_SEARCH_ROUTER);
										mContext.sendBroadcast(searchIntent);
									}							
								}
							}
						}
						
						waitMin(3000);
					} else {
						// Any other network type counts as off the router: the search count and
						// device list are reset, and the disconnect broadcast repeats every half
						// second while this lasts.
						AppContext.mSearchRouterCount = 0;
						AppContext.mDeviceMgrHelper.clearDevice();
						
						Intent intent = new Intent();
						intent.setAction(AppContext.BROADCAST_DISCONNECTED_2_ROUTER);
						mContext.sendBroadcast(intent);
						
						waitMin(500);
					}
				}
			}
		};
		mMonitorThread = monitorThread;
		monitorThread.start();
	}
	
	/**
	 * Stops the service on the app-exit broadcast, the only action its filter admits.
	 */
	public BroadcastReceiver mListenerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals(AppContext.BROADCAST_APP_EXIT)) {
				stopSelf();
			}
		}
    };
    
    //注册所有发送给我的通知
    public void registerMessage() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppContext.BROADCAST_APP_EXIT);
    	mContext.registerReceiver(mListenerReceiver, filter);		
	}
}
