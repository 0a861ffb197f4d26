/*
 * Pulls host text and header values out of raw text with case-insensitive regexes, and formats
 * int-packed IPv4 addresses as dotted strings.
 */
package com.garlanix.tools.widget;

import android.text.format.Formatter;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IpUtil {
	
	public static List<String> getIpString(String httpAddress) {
		List<String> result = new ArrayList<String>();
		Pattern p = Pattern
				.compile("[h][t][t][p][:][/][/](.+?):",Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		Matcher m = p.matcher(httpAddress);
		while (m.find()) {
			result.add(m.group(1));
		}
		return result;
	}

	/**
	 * Resolves each captured host with InetAddress.getByName; if any one host cannot be resolved,
	 * all results are discarded and null is returned.
	 */
	public static List<InetAddress> getIpInetAddress(String httpAddress) {
		List<InetAddress> result = new ArrayList<InetAddress>();
		Pattern p = Pattern.compile("[h][t][t][p][:][/][/](.+?):",Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		Matcher m = p.matcher(httpAddress);
		InetAddress address;
		try {
			while (m.find()) {
				address = InetAddress.getByName(m.group(1));
				result.add(address);
			}
		} catch (UnknownHostException e) {
			result = null;
		}
		return result;
	}

	/**
	 * Keeps the text after the last "location:" line ending in CRLF, including any leading spaces,
	 * or returns an empty string when nothing matches.
	 */
	public static String getLocation(String httpAddress) {
		String result = new String();
		Pattern p = Pattern.compile("location:(.*)\r\n",Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		Matcher m = p.matcher(httpAddress);
		while (m.find()) {
			result = m.group(1);
		}
		return result;
	}

	public static String getLocationDate(String date) {
		String res = new String();
		Pattern p = Pattern.compile("hame:(.*)\r\n",Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		Matcher matcher = p.matcher(date);
		while (matcher.find()) {
			res = matcher.group(1);
		}
		return res;
	}
	
	/**
	 * Reads the lowest byte first, so 0x0501A8C0 gives 192.168.1.5.
	 */
	public static String intToIp ( int i ) {
        return ( i & 0xFF)           + "." +
              ((i >> 8 ) & 0xFF)    + "." +
              ((i >> 16 ) & 0xFF) + "." +
              ( i >> 24 & 0xFF) ;
    }
	public static String FormatIP(int IpAddress) {
		return Formatter.formatIpAddress(IpAddress);
	}

}
