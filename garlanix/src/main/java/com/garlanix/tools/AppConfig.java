/*
 * Keeps the app's settings in two private SharedPreferences files and answers whether a feature is
 * enabled for the current app type. Each accessor opens its file by name and reads a key with a
 * default, or writes through an editor and commits it at once. The advert list is stored as a
 * count plus one set of indexed keys per entry. The reader walks back over only as many entries as
 * the stored count says, and the file check then looks for each stored picture under the app's
 * files directory.
 */
package com.garlanix.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.garlanix.tools.bean.AdvInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class AppConfig {

	/**
	 * 不支持该功能
	 */
	public static final int NOT = 0;
	
	/**
	 * 支持该功能
	 */
	public static final int YES = 1;
	
	/**
	 * Column indexes into mFuncSupportConfig, one per feature; they must stay in step with the
	 * order of the entries in each row there.
	 */
	public static final int MUSIC_BOX = 0;
	
	public static final int ROUTER_CONTROL = 1;
	
	public static final int MUSIC_PLAY = 2;
	
	public static final int VIDEO_PLAY = 3;
	
	public static final int APP_CENTER = 4;
	
	public static final int ONLINE = 5;
	
	public static final int ADV_CHECK = 6;
	
	public static final int OPEN_FILE = 7;
	
	public static final int CLOUD_STORAGE = 8;
	
	/**
	 * Key names for the broadband account under LOCAL_CONFIG; getADSLAccount also reuses them as
	 * the keys of the map it returns.
	 */
	public static final String ADSL_USERNAME = "adslusername";
	public static final String ADSL_PASSWORD = "adslpassword";
	
	/**
	 * 行: 应用类型 (AppContext.getAppType()), 列: 功能
	 */
	public static int[][] mFuncSupportConfig = new int[][]{
		new int[]{
			YES,//MUSIC_BOX
			YES,//ROUTER_CONTROL
			YES,//MUSIC_PLAY
			YES,//VIDEO_PLAY
			YES,//APP_CENTER
			NOT,//ONLINE
			YES,//ADV_CHECK
			YES,//OPEN_FILE
			NOT,//CLOUD_STORAGE
		},
		new int[]{
			YES,//MUSIC_BOX
			YES,//ROUTER_CONTROL
			YES,//MUSIC_PLAY
			YES,//VIDEO_PLAY
			YES,//APP_CENTER
			NOT,//ONLINE
			NOT,//ADV_CHECK
			YES,//OPEN_FILE
			NOT,//CLOUD_STORAGE
			},
            new int[]{
            NOT,//MUSIC_BOX
            NOT,//ROUTER_CONTROL
            NOT,//MUSIC_PLAY
            NOT,//VIDEO_PLAY
            YES,//APP_CENTER
            NOT,//ONLINE
            NOT,//ADV_CHECK
            NOT,//OPEN_FILE
            NOT,//CLOUD_STORAGE
            },
            new int[]{
            YES,//MUSIC_BOX
            YES,//ROUTER_CONTROL
            YES,//MUSIC_PLAY
            YES,//VIDEO_PLAY
            YES,//APP_CENTER
            NOT,//ONLINE
            NOT,//ADV_CHECK
            YES,//OPEN_FILE
            NOT,//CLOUD_STORAGE
            },
	};
	
	/**
	 * Names of the two preference files: LOCAL_CONFIG holds almost every setting here, while
	 * LOGIN_CONFIG is used only by checkPasswordForSSID and savePassForSSID.
	 */
	public static String LOCAL_CONFIG = "config";
	public static String LOGIN_CONFIG = "login_cfg";
	
	
	/**
	 * Looks up the row for the current app type and the column for the feature. For example, app
	 * type 1 with ADV_CHECK (6) reads NOT and returns false. With the four rows defined, an app
	 * type outside 0..3 or a feature outside 0..8 throws ArrayIndexOutOfBoundsException.
	 */
	public static boolean getIsSupport(int feature) {
		int appType = AppContext.getAppType();
		return mFuncSupportConfig[appType][feature] != 0;
	}
	
	
	public static boolean isLoadDefaultAdvImages(Context context) {
		SharedPreferences sp =  context
				.getSharedPreferences(LOCAL_CONFIG, Context.MODE_PRIVATE); 
		// "adv_is_downed" means downloaded adverts are recorded, so default images are used only
		// when it is false or missing, including on a fresh install.
		return !sp.getBoolean("adv_is_downed", false);
	}
	
	
	
	@SuppressLint("CommitPrefEdits")
	public static void setIsLoadDefaultAdvImages(Context context, boolean isLoadDefautAdv) {
		SharedPreferences sp =  context
				.getSharedPreferences(LOCAL_CONFIG, Context.MODE_PRIVATE); 
		SharedPreferences.Editor ed = sp.edit();
		// Stores the inverse, keeping this flag consistent with the one setNewAdvImages writes.
		ed.putBoolean("adv_is_downed", !isLoadDefautAdv);
		ed.commit();
	}
	
	
	public static boolean getIsCheckUpdate(Context context) {
		SharedPreferences sp =  context
				.getSharedPreferences(LOCAL_CONFIG, Context.MODE_PRIVATE); 
		return sp.getBoolean("is_check_update", false);
	}

    /**
     * Reads from LOGIN_CONFIG, with the SSID itself as the key, and returns an empty string when
     * nothing was saved. It does not see entries written by setWifiAccount, which go to
     * LOCAL_CONFIG.
     */
    public static String checkPasswordForSSID(Context context, String ssid){
        SharedPreferences sp =  context
                .getSharedPreferences(LOGIN_CONFIG, Context.MODE_PRIVATE);
        return sp.getString(ssid, "");
    }

    public static void savePassForSSID(Context context, String ssid, String pass){
        SharedPreferences sp =  context
                .getSharedPreferences(LOGIN_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString(ssid, pass);
        ed.commit();
    }
	
	
	@SuppressLint("CommitPrefEdits")
	public static void setIsCheckUpdate(Context context, boolean isCheckUpdate) {
		SharedPreferences sp =  context
				.getSharedPreferences(LOCAL_CONFIG, Context.MODE_PRIVATE); 
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean("is_check_update", isCheckUpdate);
		ed.commit();
	}

	
	
	
	public static String getCfgDeviceVersion(Context context) {
		SharedPreferences sp =  context
				.getSharedPreferences(LOCAL_CONFIG, Context.MODE_PRIVATE); 
		return sp.getString("device_version", "");
	}
	
	

	public static Long getCfgCloudUpdateFileSize(Context context) {
		SharedPreferences sp =  context
				.getSharedPreferences(LOCAL_CONFIG, Context.MODE_PRIVATE); 
		// Stored as a primitive long and boxed on return, so an unset size comes back as 0, never
		// null.
		return sp.getLong("cloud_updatefile_size", 0);
	}
	
	public static void setCfgCloudUpdateFileSize(Context context, long cloudUpdateFileSize) {
		SharedPreferences sp =  context
				.getSharedPreferences(LOCAL_CONFIG, Context.MODE_PRIVATE); 
		SharedPreferences.Editor ed = sp.edit();
		ed.putLong("cloud_updatefile_size", cloudUpdateFileSize);
		ed.commit();
	}
	
	
	@SuppressLint("CommitPrefEdits")
	public static void setCfgDeviceVersion(Context context, String version) {
		SharedPreferences sp =  context
				.getSharedPreferences(LOCAL_CONFIG, Context.MODE_PRIVATE); 
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("device_version", version);
		ed.commit();
	}
	
	
	public static ArrayList<AdvInfo> getDownloadAdvImages(Context context) {
		ArrayList<AdvInfo> advList = new ArrayList<AdvInfo>();
		SharedPreferences sp =  context
				.getSharedPreferences(LOCAL_CONFIG, Context.MODE_PRIVATE); 
		// A missing count gives 0, so the method returns an empty list rather than null. Only
		// indexes below the count are read, so leftover keys from a longer earlier list are
		// ignored.
		int cnt = sp.getInt("adv_count", 0);
		if (cnt > 0) {
			for(int i=0; i<cnt; i++) {
				AdvInfo adv = new AdvInfo();
				adv.setLinkUrl(sp.getString("link_url" + i, ""));
				adv.setPicUrl(sp.getString("pic_url" + i, ""));
				adv.setPicWidth(sp.getInt("width" + i, 0));
				adv.setPicHeight(sp.getInt("height" + i, 0));
				advList.add(adv);
			}
		}
		
		return advList;
	}
	
	public static void setNewAdvImagesVersion(Context context, String version) {
		SharedPreferences sp =  context
				.getSharedPreferences(LOCAL_CONFIG, Context.MODE_PRIVATE); 
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("adv_version", version);
		ed.commit();
	}
	
	public static boolean checkAlreadyAdvPicIsExists(Context context) {
		boolean isExists = true;
		ArrayList<AdvInfo> adv = AppConfig.getDownloadAdvImages(context);
		if (adv.size() > 0) {
			for(int i=0; i<adv.size(); i++) {
				// Each picture URL is used as a file name relative to getFilesDir(). The loop
				// stops at the first missing file. With no stored adverts the method returns true.
				File file = new File(context.getFilesDir() + "/" + adv.get(i).getPicUrl());
				if (!file.exists()) {
					isExists = false;
					break;
				}
			}
		}
		
		return isExists;
	}
	
	public static String getNewAdvImagesVersion(Context context) {
		SharedPreferences sp =  context
				.getSharedPreferences(LOCAL_CONFIG, Context.MODE_PRIVATE); 
		return sp.getString("adv_version", "");
	}
	
	
	public static void setNewAdvImages(Context context, ArrayList<AdvInfo> urlList) {
		SharedPreferences sp =  context
				.getSharedPreferences(LOCAL_CONFIG, Context.MODE_PRIVATE); 
		SharedPreferences.Editor ed = sp.edit();
		// Writing a count of 3 stores link_url0..2, pic_url0..2, width0..2 and height0..2. The
		// flag is set only when the list is non-empty, so an empty list makes
		// isLoadDefaultAdvImages return true again. All keys are committed together in one commit.
		ed.putInt("adv_count", urlList.size());
		if (urlList.size() > 0) {
			ed.putBoolean("adv_is_downed", true);
			for(int i=0; i<urlList.size(); i++) {
				ed.putString("link_url" + i, urlList.get(i).getLinkUrl());
				ed.putString("pic_url" + i, urlList.get(i).getPicUrl());
				ed.putInt("width" + i, urlList.get(i).getPicWidth());
				ed.putInt("height" + i, urlList.get(i).getPicHeight());
			}
		} else {
			ed.putBoolean("adv_is_downed", false);
		}
		ed.commit();
	}
	
    private static final String FIRST_RUN = "mFirst";
    /**
     * Defaults to true until setAlreadyRun has stored false, so a new install or cleared data
     * counts as a first run.
     */
    public static boolean isFirstRun(Context con) {
        boolean isFirstRun = con.getSharedPreferences(LOCAL_CONFIG,
                Context.MODE_PRIVATE).getBoolean(FIRST_RUN, true);
        return isFirstRun;
    }
    
    public static void setAlreadyRun(Context con) {
        SharedPreferences.Editor editor = con.getSharedPreferences(LOCAL_CONFIG,
                Context.MODE_PRIVATE).edit();
        editor.putBoolean(FIRST_RUN, false);
        editor.commit();
    }
    
    public static void setADSLAccount(Context context, String adslusername, String adslpassword) {
        SharedPreferences.Editor editor = context.getSharedPreferences(LOCAL_CONFIG,Context.MODE_PRIVATE).edit();
        editor.putString(AppConfig.ADSL_USERNAME, adslusername);
        editor.putString(AppConfig.ADSL_PASSWORD, adslpassword);
        editor.commit();
    }
    
    /**
     * Always returns both keys, with empty strings when no account was saved.
     */
    public static HashMap<String, String> getADSLAccount(Context context) {
        HashMap<String, String> strings = new HashMap<String, String>();
        SharedPreferences preferences = context.getSharedPreferences(LOCAL_CONFIG,Context.MODE_PRIVATE);
        String username = preferences.getString(AppConfig.ADSL_USERNAME, "");
        String password = preferences.getString(AppConfig.ADSL_PASSWORD, "");
        strings.put(AppConfig.ADSL_USERNAME, username);
        strings.put(AppConfig.ADSL_PASSWORD, password);
        return strings;
    }
    
    /**
     * The SSID is used directly as a key in LOCAL_CONFIG, which also holds the other settings
     * here. getWifiPassword reads the same key and returns an empty string when it is absent.
     */
    public static void setWifiAccount(Context context, String ssid, String password) {
        SharedPreferences.Editor editor = context.getSharedPreferences(LOCAL_CONFIG,Context.MODE_PRIVATE).edit();
        editor.putString(ssid, password);
        editor.commit();
    }
    
    public static String getWifiPassword(Context context, String ssid) {
        SharedPreferences preferences = context.getSharedPreferences(LOCAL_CONFIG,Context.MODE_PRIVATE);
        String password = preferences.getString(ssid, "");
        return password;
    }
    
}
