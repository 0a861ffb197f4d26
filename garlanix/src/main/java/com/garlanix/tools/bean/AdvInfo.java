/*
 * Holds one picture entry: a picture URL, a link URL, and the picture's width and height. Each
 * field has a plain getter and setter with no checks.
 */
package com.garlanix.tools.bean;

public class AdvInfo
{
	/**
	 * Both URLs start as null until set. Width and height start at 0.
	 */
	private String pic_url;
	private String link_url;
    private int width;
    private int height;

    public void setPicUrl(String mPicUrl)
    {
        pic_url = mPicUrl;
    }
    public String getPicUrl()
    {
        return pic_url;
    }
    public void setLinkUrl(String mLinkUrl)
    {
        link_url = mLinkUrl;
    }
    public String getLinkUrl()
    {
        return link_url;
    }
    public void setPicWidth(int mPicWidth)
    {
        width = mPicWidth;
    }
    public int getPicWidth()
    {
        return width;
    }
    public void setPicHeight(int mPicHeight)
    {
        height = mPicHeight;
    }
    public int getPicHeight()
    {
        return height;
    }
}
