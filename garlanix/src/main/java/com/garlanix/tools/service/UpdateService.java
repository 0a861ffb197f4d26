/*
 * Offers a firmware update for the current router device, downloads the image and hands it to the
 * flashing step. On start, a worker thread asks the router helper for an update. A reply longer
 * than five characters becomes the download address, and the handler then shows a system alert on
 * the looper thread. OK either reuses a cached image whose length matches the stored size or
 * downloads it again. Cancel asks the router helper to cancel. The download thread broadcasts
 * progress and posts the file path back to the handler, which starts the flash and stops the
 * service. The shared update record must be filled before the alert is handled.
 */
package com.garlanix.tools.service;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import com.garlanix.tools.AppConfig;
import com.garlanix.tools.AppContext;
import com.garlanix.tools.R;
import com.garlanix.tools.api.Const;
import com.garlanix.tools.api.UpdateCloudManager;
import com.garlanix.tools.helper.HttpHelper;
import com.garlanix.tools.helper.RouterHelper;
import com.garlanix.tools.ui.UpdateCloudDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressLint("HandlerLeak")
public class UpdateService extends Service {
	/**
	 * Read only by checkVersion.
	 */
	private static String UPDATE_URL = "http://www.update-server.example/ftp/update/sw_update.txt";

	/**
	 * Fields start as empty strings; only checkVersion can leave size null, when an entry has just
	 * three fields.
	 */
	private class UpdateInfo {
		public UpdateInfo() {
			curVer = "";
			newVer = "";
			downUrl = "";
			size = "";
		}
		
		public String curVer;
		public String newVer;
		public String downUrl;
		public String size;
	}
	
	/**
	 * Written on a worker thread by checkIsNeedUpdate or checkVersion, then read by the dialog's
	 * OK button and the download thread.
	 */
	private UpdateInfo mUpdateInfo;
	private Context mContext;
	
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
		
		checkIsNeedUpdate();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mListenerReceiver);
	}
	
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 4097) {
				String file = (String) msg.obj;
				startUpdateForCloud(file);
			} else if(msg.what == 4098) {
				waitCloudProgressDlg();
			} else if(msg.what == 4099) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage(R.string.update_cloud_updateMsg)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				       public void onClick(DialogInterface dialog, int id) {
				    	   Intent intent = new Intent(mContext, UpdateCloudDialog.class);
				    	   intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    	   mContext.startActivity(intent);
				    	   // A cached file is reused only when its length equals the size saved by
				    	   // the last download. For example, a saved 1000 with a 900-byte file
				    	   // leads to deletion and a fresh download.
				    	   String fileName = Const.HAME_FOLDER + "/cache/" + mUpdateInfo.newVer + ".bin";
				    	   File f = new File(fileName);
				    	   if(f.exists() && f.length() == AppConfig.getCfgCloudUpdateFileSize(mContext).longValue()) {
				    		   startUpdateForCloud(fileName);
				    	   } else {
				    		   if(f.exists()) {
				    			   f.delete();
				    		   }
				    		   downloadFireware(mUpdateInfo.newVer + ".bin");
				    	   }
			    	   }
			    	}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			    		public void onClick(DialogInterface dialog, int which) {
			    			// Run on its own thread so the click handler's thread does not wait on
			    			// the router helper.
			    			new Thread(new Runnable() {
								@Override
								public void run() {
									RouterHelper.cancelUpdate();
								}
							}).start();
			    		}
			    	});
				AlertDialog ad = builder.create();
				//在service中，使用带有系统UI的窗口时，需要使用TYPE_SYSTEM_ALERT，否则会显示不出来。
				ad.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				ad.setCanceledOnTouchOutside(false);
				ad.show();
			}
		}
	};
	
	/**
	 * Used when there is no current device to flash. After 3.5 s it broadcasts status 4104 and
	 * stops the service; an exception before then skips both steps silently.
	 */
	public void waitCloudProgressDlg() {
		Thread loginThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(3500);
					Intent msg = new Intent(AppContext.BROADCAST_UPDATE_CLOUD_FIREWARE);
					msg.putExtra("status", 4104);
					AppContext.sendHameBroadcast(msg);
					stopSelf();
				} catch (Exception e) {
				}
			}
		});
		loginThread.start();		
	}
	
	//是否更新cloud固件
	public void checkIsNeedUpdate() {
		new Thread(new Runnable() {
		    @Override
		    public void run() {
		    	String ret = RouterHelper.checkIsUpdate();
		    	if(ret != null && !ret.equals("")) {
		    		// A reply of five characters or fewer, like an empty or null one, stops the
		    		// service. A longer one is used whole as the download address, and its hash
		    		// names the cache file: a hashCode of 255 gives new_update_ff.
		    		if(ret.length() > 5) {
		    			mUpdateInfo = new UpdateInfo();
		    			mUpdateInfo.downUrl = ret; 
		    			// One cache file per offered image, so that an earlier offer's image is not flashed.
		    			mUpdateInfo.newVer = "new_update_" + Integer.toHexString(ret.hashCode());
		    			mHandler.sendEmptyMessage(4099);
		    		} else {
		    			stopSelf();
		    		}
		    	} else {
		    		stopSelf();
		    	}
		    }
		}).start();
	}

	public void startUpdateForCloud(final String fileName) {
		new Thread(new Runnable() {
		    @Override
		    public void run() {
		    	// With a current device, the image is sent to its router URL and the service
		    	// stops; without one, the handler starts the delayed close.
		    	if(AppContext.mDeviceMgrHelper.getCurrentDevice() != null) {
		    		UpdateCloudManager.getInstance().updata(AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo().getUrl(), fileName);
		        	stopSelf();
		    	} else {
		    		mHandler.sendEmptyMessage(4098);
		    	}
		    }
		}).start();
	}

	// 从网络上获取最新版固件信息，与当前版本进行比较
	public boolean checkVersion(String curVer) {
		// Fetches a list of entries separated by semicolons. Each entry is split on commas into
		// current version, new version, download URL and an optional size. The first entry whose
		// current version equals curVer fills mUpdateInfo and makes the result true; any
		// IOException leaves it false.
		boolean flag = false;
		InputStream inStream;
		try {
			inStream = HttpHelper.requestHttp(UPDATE_URL);
			if (inStream != null) {
				String nullContent = HttpHelper.parseInputStream(inStream);
				if (nullContent != null && !nullContent.equals("")) {
					String[] nullVersion = nullContent.split(";");
					for (int i = 0; i < nullVersion.length; ++i) {
						String[] nullLine = nullVersion[i].split(",");
						String tmp = nullLine[0];
						// A 15-character version drops its first character before comparing, so it
						// can match a 14-character curVer.
						if (tmp.length() == 15)
							tmp = tmp.substring(1);
						if (!tmp.equals(curVer))
							continue;
						mUpdateInfo = new UpdateInfo();
						mUpdateInfo.curVer = curVer;
						mUpdateInfo.newVer = nullLine[1];
						mUpdateInfo.downUrl = nullLine[2];
						mUpdateInfo.size = nullLine.length > 3 ? nullLine[3] : null;
						flag = true;
						break;
					}
					Log.d("update_txt", nullContent);
				}
			}
		} catch (Resources.NotFoundException nException) {
			nException.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	// 发送下载固件的消息
	public void notifyDownloadStatus(int status, int value) {
		Intent intent = new Intent(AppContext.BROADCAST_DOWNLOAD_CLOUD_FIREWARE);
		intent.putExtra("status", status);
		// Only status 12289 carries a progress extra; every other status is sent bare.
		if(status == 12289)
			intent.putExtra("progress", value);
		AppContext.sendHameBroadcast(intent);
	}

	// 下载固件
	public void downloadFireware(final String fileName) {
		new Thread(new Runnable() {
		    @Override
		    public void run() {
		    	// Announces the start and asks the router helper to cancel before any bytes are
		    	// fetched.
		    	notifyDownloadStatus(12290, 0);
		    	RouterHelper.cancelUpdate();
		    	InputStream inputStream = null;
				FileOutputStream fileout = null;
				HttpClient client = null;
				try {
					File cacheFolder = new File(Const.HAME_FOLDER + "/cache/");
					if(!cacheFolder.exists()) {
						cacheFolder.mkdirs();
					}
					client = new DefaultHttpClient();
					HttpGet httpget = new HttpGet(mUpdateInfo.downUrl);
					HttpResponse response = client.execute(httpget);
					HttpEntity entity = response.getEntity();
					long length = (int) entity.getContentLength();
					inputStream = entity.getContent();
					// A length the server does not state arrives as -1 and, like zero, ends in
					// status 12294 without creating a file.
					if (length <= 0 || inputStream == null) {
						//下载文件不存在(从服务器上断开时会进入这里)或者大小为0从而不用下载。
						notifyDownloadStatus(12294, 0);
					} else {
						//保存文件同时用于下载完毕后，处理升级
						AppConfig.setCfgCloudUpdateFileSize(mContext, length);
						String fileFullPath = cacheFolder.getAbsolutePath() + "/" + fileName;
						fileout = new FileOutputStream(fileFullPath);
						byte[] buf = new byte[256 * 1024];
						int ch = -1;
						long count = 0;
						while ((ch = inputStream.read(buf)) != -1) {
							fileout.write(buf, 0, ch);
							count += ch;
							// Percent done after each read of up to 256 KiB; for example, 262144
							// of 1048576 bytes gives 25.
							int currentCount = (int) (count * 1.0 / length * 100);
							notifyDownloadStatus(12289, currentCount);
						}
						fileout.flush();
						fileout.close();
						//进入了该分支，说明文件没有下载完成，提示下载失败。
						if(count < length) {
							notifyDownloadStatus(12294, 0);
						} else {
							//Bin文件下载完成，可以开始升级，提示下载成功先。
							notifyDownloadStatus(12291, 0);
							Message msg = new Message();
							msg.what = 4097;
							msg.obj = fileFullPath;
							// The path goes back through the handler, so startUpdateForCloud is
							// launched from the looper thread.
							mHandler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					// Any failure, such as a bad address, a dropped connection or a write error,
					// reports 12294.
					notifyDownloadStatus(12294, 0);
					e.printStackTrace();
				} finally {
					// Releases the stream, the file and the client's connections on every path; a
					// close error is only printed.
					try {
						if (inputStream != null)
							inputStream.close();
						if (fileout != null)
							fileout.close();
						if (client != null)
							client.getConnectionManager().shutdown();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
		    }
		}).start();
	}
	
	/**
	 * Stops the service on the app-exit broadcast; registered in onCreate and removed in
	 * onDestroy.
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
    
    //注册广播消息，接收从前台发来的通知
    public void registerMessage() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppContext.BROADCAST_APP_EXIT);
    	mContext.registerReceiver(mListenerReceiver, filter);		
	}
}
