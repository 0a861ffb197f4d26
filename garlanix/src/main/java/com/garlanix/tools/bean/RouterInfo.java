/*
 * Holds the status of one router or box as strings and ints, set through plain setters. DeviceInfo
 * fills it by copying fields from a fresh RouterHelper.getCurrentStatus result. Every string field
 * starts as "", so getters return "" rather than null unless null is set explicitly. getRouterInfo
 * is the only method with logic: it caches a status query in a static field that is shared by
 * every instance.
 */
package com.garlanix.tools.bean;

import com.garlanix.tools.helper.RouterHelper;

public class RouterInfo 
{
	/**
	 * Static, so a single cached result serves all instances. Once set, every instance's
	 * getRouterInfo returns it, whatever that instance's own URL is.
	 */
	private static RouterInfo mInstance = null;
	
	/**
	 * Same values as DeviceInfo.DEV_ROUTER and DEV_BOX. mType here is set independently of
	 * DeviceInfo's type.
	 */
	public final static int DEV_ROUTER = 0;
	public final static int DEV_BOX    = 1;
	
	/**
	 * Model codes are plain ints. mDevModule starts at 0, and nothing here limits it to these
	 * values.
	 */
	public final static int MODEL_A19  = 1;
	public final static int MODEL_A18  = 2;
	public final static int MODEL_A100 = 3;
	public final static int MODEL_WP7  = 4;
	
	private int mDevModule;
	/**
	 * Starts true, unlike the boolean flags further down, which start false.
	 */
	private boolean mIsSupport3G = true;
	private String mPrimaryDns = "";
	private String mSecondDns = "";
	private String mRunDuration = "";
	private String mConnectType = "";
	/**
	 * Backs get3GOptName and set3GOptName.
	 */
	private String mConnectOptName = "";
	private String mConnectWay = "";
	private String mConnectStatus = "";
	private String mWanIpAddress = "";
	private String mConnectDuration = "";
	private String mRxTraffic = "";
	private String mTxTraffic = "";
	private String mTotalTraffic = "";
	private String mSignal = "";
	private String mBattery = "";
	private String mIsConnected = "";
	private String mVersion = "";
	private String mHardWareModel = "";
	private String mSSID = "";
	private String mPassword = "";
	private String mPlat = "";
	private String mUrl = "";
	private String mBridgeWifi = "";
	private String mUDN = "";
	
	/**
	 * Starts at 0 until setAutoSwitchAuxMode is called.
	 */
	private int mAutomaticSwitchAuxMode = 0;
	/**
	 * Defaults to DEV_ROUTER, so a new object counts as a router until setType is called.
	 */
	private int mType = DEV_ROUTER;
	/**
	 * Starts at -1, which separates "never set" from the 0 that the other int fields default to.
	 */
	private int mPlayerStatus = -1;
	/**
	 * The index, the three volume fields and the port all default to 0.
	 */
	private int mPlayerIndex;
	private int mVolume;
	private int mBassVolume;
	private int mHighVolume;
	private int mPort;
	
	/**
	 * Both start false. mIsLogin is overwritten on each DeviceInfo refresh.
	 */
	private boolean mPlayerPause = false;
	private boolean mIsLogin = false;
	public void setIsSupport3G(boolean support)
	{
	    mIsSupport3G = support;
	}
	public boolean getIsSupport3G()
	{
	    return mIsSupport3G;
	}
	public void setDevModule(int module)
	{
	    mDevModule = module;
	}
	public int getDevModule()
	{
	    return mDevModule;
	}
	public int getAutoSwitchAuxMode()
	{
		return mAutomaticSwitchAuxMode;
	}
	public void setAutoSwitchAuxMode(int value)
	{
		mAutomaticSwitchAuxMode = value;
	}
	public void setPassword(String password)
	{
		mPassword = password;
	}
	public String getPassword()
	{
		return mPassword;
	}
	public void setPlayerPause(boolean value)
	{
		mPlayerPause = value;
	}
	public boolean getPlayerPause()
	{
		return mPlayerPause;
	}
	public void setConnectWay(String lanWan)
	{
		mConnectWay = lanWan;
	}
	public String getConnectWay()
	{
		return mConnectWay;
	}
	public void setPlayerStatus(int value)
	{
		mPlayerStatus = value;
	}
	public int getPlayerStatus()
	{
		return mPlayerStatus;
	}
	public void setPlayerIndex(int value)
	{
		mPlayerIndex = value;
	}
	public int getPlayerIndex()
	{
		return mPlayerIndex;
	}
	public void setVolume(int value)
	{
		mVolume = value;
	}
	public int getVolume()
	{
		return mVolume;
	}
	public void setBassVolume(int value)
	{
		mBassVolume = value;
	}
	public int getBassVolume()
	{
		return mBassVolume;
	}
	public void setHighVolume(int value)
	{
		mHighVolume = value;
	}
	public int getHighVolume()
	{
		return mHighVolume;
	}
	public void setUDN(String udn)
	{
		mUDN = udn;
	}
	public String getUDN()
	{
		return mUDN;
	}
	public void setPort(int port)
	{
		mPort = port;
	}
	public int getPort()
	{
		return mPort;
	}
	public void setBridgeWifi(String wifi)
	{
		mBridgeWifi = wifi;
	}
	public String getBridgeWifi()
	{
		return mBridgeWifi;
	}
	public boolean getIsLogin()
	{
		return mIsLogin;
	}
	public void setIsLogin(boolean isLogin)
	{
		mIsLogin = isLogin;
	}
	public void setType(int type)
	{
		mType = type;
	}
	public int getType()
	{
		return mType;
	}
	/**
	 * The first call queries with this object's mUrl and mPlat. Later calls on any instance return
	 * the cached object even if the URL has changed since. If the query returned null, the next
	 * call queries again.
	 */
	public RouterInfo getRouterInfo()
	{
		if (mInstance == null)
		{
			mInstance = RouterHelper.getCurrentStatus(mUrl, mPlat);
		}
		return mInstance;
	}
	/**
	 * Changing the URL after getRouterInfo has cached a result does not refresh that cache.
	 */
	public void setUrl(String url)
	{
		mUrl = url;
	}
	public String getUrl()
	{
		return mUrl;
	}
	public String getPlat()
	{
		return mPlat;
	}
	public void setPlat(String platform)
	{
		mPlat = platform;
	}
	public String getSSID()
	{
		return mSSID;
	}
	public void setSSID(String ssId)
	{
		mSSID = ssId;
	}
	public String getHardWareModel()
	{
		return mHardWareModel;
	}
	public void setHardWareModel(String model)
	{
		mHardWareModel = model;
	}
	public String getVersion()
	{
		return mVersion;
	}
	public void setVersion(String version)
	{
		mVersion = version;
	}
	public String getIsConnected()
	{
		return mIsConnected;
	}
	public void setIsConnected(String isConnected)
	{
		mIsConnected = isConnected;
	}
	/**
	 * The getter and setter names differ from the backing field mConnectOptName.
	 */
	public String get3GOptName()
	{
		return mConnectOptName;
	}
  
	public void set3GOptName(String opt)
	{
		mConnectOptName = opt;
	}
	public String getBattery()
	{
		return mBattery;
	}
	public void setBattery(String battery)
	{
		mBattery = battery;
	}
	public String getSignal()
	{
		return mSignal;
	}
	public void setSignal(String signal)
	{
		mSignal = signal;
	}
	public String getTotalTraffic()
	{
		return mTotalTraffic;
	}
	public void setTotalTraffic(String totalTraffic)
	{
		mTotalTraffic = totalTraffic;
	}
	public String getRxTraffic()
	{
		return mRxTraffic;
	}
	public void setRxTraffic(String rxTraffic)
	{
		mRxTraffic = rxTraffic;
	}
	public String getTxTraffic()
	{
		return mTxTraffic;
	}
	public void setTxTraffic(String txTraffic)
	{
		mTxTraffic = txTraffic;
	}
	public String getPrimaryDns()
	{
		return mPrimaryDns;
	}
	public void setPrimaryDns(String primaryDns)
	{
		mPrimaryDns = primaryDns;
	}
	public String getSecondDns()
	{
		return mSecondDns;
	}
	public void setSecondDns(String secondDns)
	{
		mSecondDns = secondDns;
	}
	public String getConnectType()
	{
		return mConnectType;
	}
	public void setConnectType(String connectType)
	{
		mConnectType = connectType;
	}
	public String getConnectStatus()
    {
        return mConnectStatus;
    }
    public void setConnectStatus(String connectStatus)
    {
        mConnectStatus = connectStatus;
    }
	public String getRunDuration()
	{
		return mRunDuration;
	}
	public void setRunDuration(String runDuration)
	{
		mRunDuration = runDuration;
	}
	public String getWanIpAddress()
	{
		return mWanIpAddress;
	}
	public void setWanIpAddress(String wanIpAddress)
	{
		mWanIpAddress = wanIpAddress;
	}
	public String getConnectDuration()
	{
		return mConnectDuration;
	}
	public void setConnectDuration(String duration)
	{
		mConnectDuration = duration;
	}	
}
