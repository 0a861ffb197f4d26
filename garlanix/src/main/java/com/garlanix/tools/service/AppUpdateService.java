/*
 * Checks a remote update list for a newer build of this app, then downloads, verifies and hands
 * the package to the system installer. onStart runs checkIsNeedUpdate on a worker thread; a match
 * in checkVersion fills mUpdateInfo and posts message 4099, whose dialog either installs a
 * matching cached package or calls downloadFireware. The download reports each stage through
 * notifyDownloadStatus, which posts message 4097 on completion so installNewApk runs on the
 * handler thread after a signature check. mUpdateInfo, mTmpApkName and mCacheFile are written on
 * worker threads and read later by the handler, so each must be set before the message that needs
 * it is posted. The service stops itself when no update is found, after an install attempt, or on
 * the app-exit broadcast.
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
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import com.garlanix.tools.AppConfig;
import com.garlanix.tools.AppContext;
import com.garlanix.tools.R;
import com.garlanix.tools.api.Const;
import com.garlanix.tools.helper.HttpHelper;
import com.garlanix.tools.helper.RouterHelper;
import com.garlanix.tools.observer.DownloadObserver;
import com.garlanix.tools.ui.UpdateCloudDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 检测更新，并在后台下载安装包
 */

@SuppressLint("HandlerLeak")
public class AppUpdateService extends Service {

	/**
	 * Text list fetched by checkVersion; its format is described on that method.
	 */
	private static String UPDATE_URL = "http://www.vendor.example/ftp/update/sw_update.txt";
	
	/**
	 * Null until checkVersion finds a match; message 4099 and downloadFireware are only reached
	 * after that, so both can read it.
	 */
	private UpdateInfo mUpdateInfo;
	private Context mContext;
	/**
	 * Set in checkIsNeedUpdate before checkVersion runs, then reused for the cached package name.
	 */
	private String mTmpApkName;
	/**
	 * Set by downloadFireware only when the response has a positive length, and read by
	 * notifyDownloadStatus on completion as the path to install.
	 */
	private String mCacheFile;
	
	@SuppressLint("HandlerLeak")
	public Handler mHandler=new Handler(){

		public void handleMessage(Message msg) {
			// Posted by notifyDownloadStatus after a completed download, with the saved file path
			// as obj.
			if(msg.what==4097){//安装新版本
				String fileName=(String)msg.obj;
				installNewApk(fileName);
			}else if(msg.what==4099){//有新版本需要更新
				AlertDialog.Builder builder =new AlertDialog.Builder(mContext);
				builder.setMessage(R.string.app_update_msg)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent=new Intent(mContext,UpdateCloudDialog.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("UpdateApp", true);
						// This must match the name passed to downloadFireware. For package
						// com.garlanix.tools and version 1.2 it gives cache/hametools1.2.apk.
						String updateFile=Const.HAME_FOLDER+"cache/"+mTmpApkName+mUpdateInfo.newVer+".apk";
						File file=new File(updateFile);
						// A cached package is reused only if it parses and its version name equals
						// the new version; otherwise it is deleted and downloaded again, so a
						// stale or partial file is never installed from here.
						if(file.exists()){
							PackageManager pm=mContext.getPackageManager();
							PackageInfo info=pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_ACTIVITIES);
							if(info!=null&&info.versionName.equals(mUpdateInfo.newVer)){
								installNewApk(file.getPath());
							}else{
								file.delete();
								mContext.startActivity(intent);
								downloadFireware(mTmpApkName+mUpdateInfo.newVer+".apk");
							}
						}else{
							if(file.exists()){
								file.delete();
							}
							mContext.startActivity(intent);
							downloadFireware(mTmpApkName+mUpdateInfo.newVer+".apk");
						}
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					// Cancel only closes the dialog; the service keeps running until the exit
					// broadcast or another stop.
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				AlertDialog ad=builder.create();
				// A service context has no activity window, so the dialog window uses the system
				// alert type.
				ad.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				ad.setCanceledOnTouchOutside(false);
				ad.show();
			}
		}
	};
			
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		mContext=this;
		registerMessage();
	}
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Each start call launches a fresh check thread.
		checkIsNeedUpdate();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerMessage in onCreate.
		unregisterReceiver(mListenerReceiver);
	}
	public static int getVerCode(Context context) {
		// Stays -1 when the package lookup fails.
		int verCode = -1;
		try {
			verCode = context.getPackageManager().getPackageInfo(AppContext.getPackageName(context), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return verCode;
	}
	public static String getVerName(Context context) {
		// Stays empty when the package lookup fails, and an empty name matches no entry in
		// checkVersion.
		String verName = "";
		try {
			verName = context.getPackageManager().getPackageInfo(AppContext.getPackageName(context), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return verName;
	}
	
	public void checkIsNeedUpdate(){
		new Thread(new Runnable() {
			public void run() {
				int versionCode=getVerCode(mContext);
				String versionName=getVerName(mContext);
				String pkgName=AppContext.getPackageName(mContext);
				// Joins the second and third package segments, e.g. com.garlanix.tools gives
				// hametools. The package name needs at least three segments.
				mTmpApkName=pkgName.split("\\.")[1]+pkgName.split("\\.")[2];
				// The comparison uses the version name, not the code.
				if(checkVersion(versionName,mTmpApkName)){
					mHandler.sendEmptyMessage(4099);
				}else{
					// No match, or a failed request, ends the service at once from the worker
					// thread.
					stopSelf();
				}
			}
		}).start();
	}
	
	/**
	 * Entries in the update list are separated by ';' and fields by ','. Field 0 is the current
	 * version, 1 the new version, 2 the download URL and 3 the size. An entry matches when field 0
	 * equals currentVer and field 2 contains currentPkgName, ignoring case; the size may be left
	 * out. Only the first match is used, and a failed request or read returns false.
	 */
	public boolean checkVersion(String currentVer,String currentPkgName){
		boolean isUpdate=false;
		try {
			InputStream is=HttpHelper.requestHttp(UPDATE_URL);
			// A null stream is treated like an empty list, so the method returns false.
			if(is!=null){
				String ret=HttpHelper.parseInputStream(is);
				if(ret!=null&&!ret.equals("")){
					String[] item=ret.split(";");
					for(int i=0;i<item.length;i++){
						String[] tmp=item[i].split(",");
						// Entries with fewer than three fields, such as a bare version, are
						// skipped.
						if(tmp.length>2){
							String ver=tmp[0];
							String downUrl=tmp[2];
							if(ver.equals(currentVer)&&downUrl.toLowerCase().indexOf(currentPkgName.toLowerCase())!=-1){
								mUpdateInfo=new UpdateInfo();
								mUpdateInfo.curVer=currentVer;
								mUpdateInfo.newVer=tmp[1];
								mUpdateInfo.downUrl=tmp[2];
								mUpdateInfo.size=tmp.length>3?tmp[3]:null;
								isUpdate=true;
								break;
							}
						}
					}
					Log.d("update_txt", ret);
				}
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return isUpdate;
	}
	
	/**
	 * Broadcasts the status, adding progress only while downloading; a completion also schedules
	 * the install of mCacheFile 500 ms later on the handler.
	 */
	public void notifyDownloadStatus(int status,int percent) {
		Intent intent = new Intent(AppContext.BROADCAST_DOWNLOAD_CLOUD_FIREWARE);
		intent.putExtra("status", status);
		if(status==DownloadObserver.DOWNLOADING){
			intent.putExtra("progress", percent);
		}
		AppContext.sendHameBroadcast(intent);
		if(status==DownloadObserver.COMPLETED){
			Message msg=new Message();
			msg.what=4097;
			msg.obj=mCacheFile;
			mHandler.sendMessageDelayed(msg, 500);
		}
	}
	
	public void downloadFireware(final String fileName) {
		new Thread(new Runnable() {
			public void run() {
				InputStream is =null;
				FileOutputStream fos=null;
				DefaultHttpClient httpClient=null;
				// Listeners get the waiting status before the request is made.
				notifyDownloadStatus(DownloadObserver.WAITTING, 0);
				RouterHelper.cancelUpdate();
				try {
					boolean res = true;
					File cache=new File(Const.HAME_FOLDER+"cache/");
					if(!cache.exists()){
						cache.mkdirs();
					}
					httpClient=new DefaultHttpClient();
					HttpGet httpGet=new HttpGet(mUpdateInfo.downUrl);
					HttpResponse httpResp=httpClient.execute(httpGet);
					HttpEntity entity=httpResp.getEntity();
					// A missing or unknown content length is not positive and leads straight to
					// the failure status.
					long total=(int)entity.getContentLength();
					is=entity.getContent();
					
					if(total>0&&is!=null){
						AppConfig.setCfgCloudUpdateFileSize(mContext,total);
						mCacheFile=cache.getAbsolutePath()+"/"+fileName;
						fos=new FileOutputStream(mCacheFile);
						byte[] buffer=new byte[256*1024];
						int temp=0;
						long rate=0;
						while((temp=is.read(buffer))!=-1){
							fos.write(buffer,0,temp);
							rate+=temp;
							// Percent is bytes so far over total, e.g. 512 KB of 2048 KB gives 25;
							// one broadcast is sent per read.
							notifyDownloadStatus(DownloadObserver.DOWNLOADING, (int)(rate*1.0/total*100));
						}
						fos.flush();
						// Closing again in finally does no harm to a file stream.
						fos.close();
						// A short read reports failure; the partial file stays in cache, and the
						// version check in the OK handler decides later whether it is reused.
						if(rate<total)
							res=false;
					}else{
						res=false;
					}
					if(res){
						notifyDownloadStatus(DownloadObserver.COMPLETED, 0);
					}else{
						notifyDownloadStatus(DownloadObserver.DOWNLOAD_FAILED, 0);
					}
				} catch (Exception e) {
					// Any exception reports failure. Both streams and the client are closed in
					// finally either way.
					notifyDownloadStatus(DownloadObserver.DOWNLOAD_FAILED, 0);
					e.printStackTrace();
				}finally{
					try {
						if(is!=null)
							is.close();
						if(fos!=null)
							fos.close();
						if(httpClient!=null)
							httpClient.getConnectionManager().shutdown();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	/**
	 * Launches the system installer for the file only if it passes the signature check; either way
	 * the service stops.
	 */
	private void installNewApk(String url) {
		if(!isSignedLikeInstalledApp(url)){
			// A file that fails the check is deleted and reported as a failed download.
			new File(url).delete();
			notifyDownloadStatus(DownloadObserver.DOWNLOAD_FAILED, 0);
			stopSelf();
			return;
		}
		Intent intent=new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(url)),"application/vnd.android.package-archive");
		startActivity(intent);
		stopSelf();
	}
	
	/**
	 * True only when the archive parses, names this app's package and has signatures, and those
	 * signatures equal the installed app's, compared as sets so order and duplicates do not
	 * matter.
	 */
	private boolean isSignedLikeInstalledApp(String path) {
		PackageManager pm=mContext.getPackageManager();
		String pkgName=AppContext.getPackageName(mContext);
		PackageInfo archive=pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
		if(archive==null||archive.signatures==null||archive.signatures.length==0||!pkgName.equals(archive.packageName)){
			return false;
		}
		try {
			PackageInfo installed=pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
			if(installed.signatures==null||installed.signatures.length==0){
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(installed.signatures)).equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * Stops the service when the app-exit broadcast arrives.
	 */
	public BroadcastReceiver mListenerReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(AppContext.BROADCAST_APP_EXIT)){
				stopSelf();
			}
		}
	};
	
	public void registerMessage(){
		IntentFilter filter=new IntentFilter();
		filter.addAction(AppContext.BROADCAST_APP_EXIT);
		mContext.registerReceiver(mListenerReceiver, filter);
	}
	
	/**
	 * One matched entry of the update list.
	 */
	private class UpdateInfo{
		public String curVer="";
		public String newVer="";
		public String downUrl="";
		public String size="";
	}
}
