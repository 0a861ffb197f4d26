/*
 * Refreshes the locally stored advertisement images when the server publishes a new set. Each
 * start runs checkAdvIsRefresh on a worker thread, which reads a JSON document, compares its
 * versionID with the stored one and, if it changed or the saved images are missing, downloads
 * every listed picture into private app files through downLoadAdvPic and saves the new list
 * through AppConfig. The service does not stop itself after a check; only the app-exit broadcast
 * stops it.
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
import com.garlanix.tools.bean.AdvInfo;
import com.garlanix.tools.widget.NetworkTool;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONObject;

public class CheckAdvIsRefreshService extends Service{

	private static String ADV_URL = "http://www.vendor.example/ftp/appad/ad.html";
	private Context mContext;
	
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
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mListenerReceiver);
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		checkAdvIsRefresh();
	}
	
	/**
	 * Copies the URL's body into a private file of the given name, replacing an earlier one; any
	 * exception is only logged, so the caller still records the entry.
	 */
	public void downLoadAdvPic(String url,String fName){
		try {
			HttpURLConnection conn=NetworkTool.openUrl(mContext,url);
			InputStream isImg=conn.getInputStream();
			FileOutputStream fos=openFileOutput(fName, Context.MODE_PRIVATE);
			byte[] buffer=new byte[1024*1024];
			int temp=0;
			while((temp=isImg.read(buffer))!=-1){
				fos.write(buffer,0,temp);
			}
			fos.flush();
			fos.close();
			isImg.close();
			conn.disconnect();
		} catch (Exception e) {
			Log.d("debug",e.toString());
		}
	}
	
	public void checkAdvIsRefresh(){
		new Thread(new Runnable() {
			public void run() {
				HttpURLConnection conn=null;
				try {
					conn=NetworkTool.openUrl(mContext,ADV_URL);
					int respondCode=conn.getResponseCode();
					if(respondCode==HttpURLConnection.HTTP_OK){
						InputStream istream=conn.getInputStream();
						BufferedReader reader=new BufferedReader(new InputStreamReader(istream),16*1024);
						StringBuilder sb=new StringBuilder();
						String line=null;
						while((line=reader.readLine())!=null){
							sb.append(line);
						}
						String tmp=sb.toString();
						conn.disconnect();
						JSONObject jsonObj=new JSONObject(tmp);
						String versionID=jsonObj.optString("versionID", "");
						String oldVersionId=AppConfig.getNewAdvImagesVersion(mContext);
						boolean advExists=true;
						// With no stored version the images are treated as present, yet any
						// non-empty versionID still differs from the empty stored one and triggers
						// a refresh.
						if(!oldVersionId.equals("")){
							advExists=AppConfig.checkAlreadyAdvPicIsExists(mContext);
						}
						// Example: stored 5, server 5 and images present skips the work; if the
						// images are missing the same version is downloaded again.
						if(!versionID.equals("")&&!(versionID.equals(oldVersionId)&&advExists)){
							// The new version is saved before any image is fetched.
							AppConfig.setNewAdvImagesVersion(mContext,versionID);
							ArrayList<AdvInfo>  advImgList=new ArrayList<AdvInfo>();
							JSONObject adImgJson=jsonObj.getJSONObject("ad");
							// Entries are read as admenu1, admenu2 and so on until the first
							// missing or empty one, so a gap ends the list.
							int i=1;
							JSONObject tmpJson=adImgJson.optJSONObject("admenu"+i);
							while(tmpJson!=null&&tmpJson.length()>0){
								AdvInfo info=new AdvInfo();
								String pic_url=tmpJson.optString("adpicture", "");
								// The local name keeps the extension of the URL's file name, e.g. a
								// .png image as the second entry becomes adv2.png; none gives adv2.
								String picName=pic_url.substring(pic_url.lastIndexOf("/")+1);
								String suff=picName.lastIndexOf(".")==-1?"":picName.substring(picName.lastIndexOf("."));
								downLoadAdvPic(pic_url,"adv"+i+suff);
								info.setPicUrl("adv"+i+suff);
								info.setLinkUrl(tmpJson.optString("adlink", ""));
								// A non-numeric size throws, which ends the loop through the outer
								// catch without saving the list.
								info.setPicWidth(Integer.parseInt(tmpJson.optString("adweight", "0")));
								info.setPicHeight(Integer.parseInt(tmpJson.optString("adheight", "0")));
								advImgList.add(info);
								tmpJson=adImgJson.optJSONObject("admenu"+(++i));
							}
							// An empty list leaves the previously stored images in place.
							if(advImgList.size()>0){
								AppConfig.setNewAdvImages(mContext,advImgList);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if(conn!=null){
						conn.disconnect();
					}
				}
			}
		}).start();
		
	}
	
	public void registerMessage(){
		IntentFilter filter=new IntentFilter();
		filter.addAction(AppContext.BROADCAST_APP_EXIT);
		mContext.registerReceiver(mListenerReceiver, filter);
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
	
}
