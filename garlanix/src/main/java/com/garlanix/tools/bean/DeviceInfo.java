/*
 * Wraps one device as a type code plus a RouterInfo filled from RouterHelper.getCurrentStatus. The
 * two-argument checkRouterInfo replaces the held RouterInfo with a fresh query result. The
 * no-argument form reuses the held URL and platform and copies fresh values into the existing
 * object. mRouterInfo starts null, so the no-argument form and getRouterInfo need an earlier
 * two-argument call.
 */
package com.garlanix.tools.bean;

import com.garlanix.tools.helper.RouterHelper;

public class DeviceInfo
{
	/**
	 * These hold the same values as RouterInfo.DEV_ROUTER and DEV_BOX, but this class keeps its
	 * own type field.
	 */
	public final static int DEV_ROUTER = 0;
	public final static int DEV_BOX    = 1;
	
	/**
	 * Defaults to 0, which equals DEV_ROUTER.
	 */
	private int mType;
	private RouterInfo mRouterInfo;
	public RouterInfo getRouterInfo()
	{
		return mRouterInfo;
	}
	public void checkRouterInfo(String url, String platform)
	{
	    // Replaces the held object, so any reference a caller got earlier from getRouterInfo keeps
	    // the old data.
	    mRouterInfo = RouterHelper.getCurrentStatus(url, platform);
	}
	public void checkRouterInfo()
    {
	    // Without a stored URL there is nothing to query, so the held data stays unchanged.
	    if (mRouterInfo.getUrl() == null || mRouterInfo.getUrl().equals(""))
	    {
	        return;
	    }
	    
	    // Fields are copied into the existing object so earlier references see the update. Fields
	    // not copied (URL, password, UDN, port, player state, volumes) keep their values.
	    RouterInfo routerInfo = RouterHelper.getCurrentStatus(mRouterInfo.getUrl(), mRouterInfo.getPlat());
	    if (routerInfo != null)
	    {
	        mRouterInfo.setIsLogin(routerInfo.getIsLogin());
	        mRouterInfo.setPrimaryDns(routerInfo.getPrimaryDns());
	        mRouterInfo.setSecondDns(routerInfo.getSecondDns());
	        mRouterInfo.setRunDuration(routerInfo.getRunDuration());
	        mRouterInfo.setConnectType(routerInfo.getConnectType());
	        mRouterInfo.setBridgeWifi(routerInfo.getBridgeWifi());
            mRouterInfo.setWanIpAddress(routerInfo.getWanIpAddress());
            mRouterInfo.setTxTraffic(routerInfo.getTxTraffic());
            mRouterInfo.setRxTraffic(routerInfo.getRxTraffic());
            mRouterInfo.setConnectDuration(routerInfo.getConnectDuration());
            mRouterInfo.setTotalTraffic(routerInfo.getTotalTraffic());
            mRouterInfo.setIsConnected(routerInfo.getIsConnected());
            mRouterInfo.setBattery(routerInfo.getBattery());
            mRouterInfo.setPlat(routerInfo.getPlat());
            mRouterInfo.setVersion(routerInfo.getVersion());
            mRouterInfo.set3GOptName(routerInfo.get3GOptName());
            mRouterInfo.setSignal(routerInfo.getSignal());
            mRouterInfo.setConnectStatus(routerInfo.getConnectStatus());
            // A null or empty SSID in the fresh result never overwrites the held SSID.
            if (routerInfo.getSSID() != null && !routerInfo.getSSID().equals(""))
            {
                mRouterInfo.setSSID(routerInfo.getSSID());
            }
            // The hardware model is taken only for router-type devices. For any other type the
            // held model stays.
            if (mType == DEV_ROUTER)
            {
                mRouterInfo.setHardWareModel(routerInfo.getHardWareModel());
            }
	    }
    }
	public void setType(int type)
	{
		mType = type;
	}
	public int getType()
	{
		return mType;
	}
}
