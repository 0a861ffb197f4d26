package com.garlanix.tools.helper;

import com.garlanix.tools.bean.DeviceInfo;

import java.util.ArrayList;

/**
 * Keeps the known devices and the index of the current one. The index starts at 0.
 */
public class DeviceMgrHelper 
{
	private ArrayList<DeviceInfo> mDeviceList;
	private int mIndex;
	public DeviceMgrHelper()
	{
		mDeviceList = new ArrayList<DeviceInfo>();
		mIndex = 0;
	}
	public ArrayList<DeviceInfo> getDeviceList()
	{
		return mDeviceList;
	}
	public void setCurrentDevice(int index)
	{
		mIndex = index;
	}
	/**
	 * Null when the list is empty. Otherwise mIndex must lie within the list.
	 */
	public DeviceInfo getCurrentDevice()
	{
		DeviceInfo info = null;
		if (mDeviceList.size() > 0)
		{
		    info = mDeviceList.get(mIndex);
		}
		return info;
	}
	/**
	 * The first device with an equal URL wins. With no match the index stays as it was. url must
	 * not be null.
	 */
	public void setCurrentDevice(String url)
	{
		for (int i=0; i<mDeviceList.size(); i++)
		{
			if (url.equals(mDeviceList.get(i).getRouterInfo().getUrl()))
			{
				mIndex = i;
				break;
			}
		}
	}
	public boolean checkDeviceExists(String url)
	{
		boolean ret = false;
		for (int i=0; i<mDeviceList.size(); i++)
		{
			if (url.equals(mDeviceList.get(i).getRouterInfo().getUrl()))
			{
				ret = true;
				break;
			}
		}
		return ret;
	}
	public void insertDevice(DeviceInfo info)
	{
		mDeviceList.add(info);
	}
	/**
	 * An index outside the list is ignored. mIndex keeps pointing at the current device, or goes
	 * back to 0 when the current device was the last one and is removed.
	 */
	public void removeDevice(int index)
	{
	    if (index >= 0 && (mDeviceList.size() > 0) && (index <= (mDeviceList.size() - 1)))
	    {
	        mDeviceList.remove(index);
	        if (mIndex > index)
	            mIndex--;
	        else if (mIndex == mDeviceList.size())
	            mIndex = 0;
	    }
	}
	/**
	 * Counts entries by type. A type other than DEV_ROUTER or DEV_BOX is counted by neither
	 * method.
	 */
	public int getRouterDevices()
	{
		int size = 0;
		for (int i=0; i<mDeviceList.size(); i++)
		{
			if (mDeviceList.get(i).getType() == DeviceInfo.DEV_ROUTER)
			{
				size++;
			}
		}
		return size;
	}
	public int getBoxDevices()
	{
		int size = 0;
		for (int i=0; i<mDeviceList.size(); i++)
		{
			if (mDeviceList.get(i).getType() == DeviceInfo.DEV_BOX)
			{
				size++;
			}
		}
		return size;
	}
	public void clearDevice()
	{
		mDeviceList.clear();
		mIndex = 0;
	}
	public void clearRouter()
	{
		for (int i=0; i<mDeviceList.size(); i++)
		{
			if (mDeviceList.get(i).getType() == DeviceInfo.DEV_ROUTER)
			{
				removeDevice(i);
				// stay on this index, the next element has moved into it
				i--;
			}
		}
	}
	public void clearBox()
	{
		for (int i=0; i<mDeviceList.size(); i++)
		{
			if (mDeviceList.get(i).getType() == DeviceInfo.DEV_BOX)
			{
				removeDevice(i);
				// stay on this index, the next element has moved into it
				i--;
			}
		}
	}
}
