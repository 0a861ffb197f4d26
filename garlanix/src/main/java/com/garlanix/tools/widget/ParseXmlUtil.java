package com.garlanix.tools.widget;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

public class ParseXmlUtil {
	/**
	 * The friendlyName of a UPnP device description, or "unknow" when it has none.
	 */
	public String parseDMRDeviceName(InputStream inputStream) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(inputStream, "UTF-8");
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG && parser.getName().equals("friendlyName")) {
				return parser.nextText();
			}
		}
		return "unknow";
	}
}
