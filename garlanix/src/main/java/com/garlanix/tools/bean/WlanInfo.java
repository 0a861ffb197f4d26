/*
 * Keeps a static list of wireless network entries shared across the process, plus per-entry
 * fields: SSID, password, encryption, signal, id and a checked flag. getChecked returns the first
 * checked entry in list order, or null. setCkecked marks every entry with a matching id but never
 * clears the others, so several entries can end up checked.
 */
package com.garlanix.tools.bean;

import java.util.ArrayList;

public class WlanInfo
{
	/**
	 * getAll returns this list itself, so changes a caller makes to the returned list change the
	 * shared list.
	 */
	private static ArrayList<WlanInfo> list = new ArrayList<WlanInfo>();
	
	public static WlanInfo getChecked()
	{
		for (WlanInfo info : list)
		{
			if (info.isChecked())
			{
				return info;
			}
		}
		return null;
	}
	public static void setCkecked(int id)
	{
		for (WlanInfo info : list)
		{
			if (info.getId() == id)
			{
				info.setChecked(true);
			}
		}
	}
	public static void addWlanInfo(WlanInfo info)
	{
		// Inserting at size() appends, keeping insertion order for getChecked and get.
		list.add(list.size(), info);
	}
	public static void clear()
	{
		list.clear();
	}
	public static ArrayList<WlanInfo> getAll()
	{
		return list;
	}
	/**
	 * An index outside 0 to size()-1 throws IndexOutOfBoundsException.
	 */
	public static WlanInfo get(int index)
	{
		return list.get(index);
	}
		
	/**
	 * Defaults to 0, so every entry without a set id matches setCkecked(0).
	 */
	private int id = 0;
	private String ssid = new String();
	private String password = new String();
	private String encryption = new String();
	private int rssi = 0;
	private boolean checked = false;
	private int passage = 0;
	public int getPassage()
	{
		return passage;
	}
	public void setPassage(int passage)
	{
		this.passage = passage;
	}
	public boolean isChecked()
	{
		return checked;
	}
	public void setChecked(boolean checked)
	{
		this.checked = checked;
	}
	public int getId()
	{
		return id;
	}
	public void setId(int id)
	{
		this.id = id;
	}
	public String getSsid()
	{
		return ssid;
	}
	public void setSsid(String ssid)
	{
		this.ssid = ssid;
	}
	public String getPassword()
	{
		return password;
	}
	public void setPassword(String password)
	{
		this.password = password;
	}
	public String getEncryption()
	{
		return encryption;
	}
	public void setEncryption(String encryption)
	{
		this.encryption = encryption;
	}
	public int getRssi()
	{
		return rssi;
	}
	public void setRssi(int rssi)
	{
		this.rssi = rssi;
	}
}
