package com.garlanix.tools.helper;

import android.content.res.Resources;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.regex.Pattern;

public class HttpHelper
{	
	/**
	 * Uses 5-second connect and read timeouts. The caller owns the returned stream and closes it.
	 */
	public static InputStream requestHttp(String strUrl) throws Resources.NotFoundException, IOException
	{
		HttpURLConnection httpUrlCon = null;
	    URL url = new URL(strUrl);
	    httpUrlCon = (HttpURLConnection)url.openConnection();
	    httpUrlCon.setConnectTimeout(5000);
	    httpUrlCon.setReadTimeout(5000);
	    return httpUrlCon.getInputStream();
	}
	
	/**
	 * Reads the whole stream as UTF-8 into one string. readLine strips line breaks, so the lines
	 * are joined without them. On an error, closes the stream and returns whatever was read
	 * before it, possibly "".
	 */
	public static String parseInputStream(InputStream inputStream)
	{
        StringBuffer sb = new StringBuffer();
        try 
        {
		    InputStreamReader ireader = new InputStreamReader(inputStream, "UTF-8");
		    BufferedReader breader = new BufferedReader(ireader);
		    String temp = "";
		    while(true)
		    {
		    	temp = breader.readLine();
		    	if (temp == null)
		    	{
		    		break;
		    	}
		    	sb.append(temp);
		    }

		    Log.d("router_debug", sb.toString());
			// Only &lt; and &gt; are unescaped. LITERAL keeps the patterns from being read as
			// regex. The log above shows the text before this step.
			sb = new StringBuffer(Pattern.compile("&lt;",Pattern.LITERAL).matcher(sb).replaceAll("<"));
			sb = new StringBuffer(Pattern.compile("&gt;",Pattern.LITERAL).matcher(sb).replaceAll(">"));
		    breader.close();
		    ireader.close();
        } 
		catch (Exception e) 
		{
			e.printStackTrace();
			try
			{
				inputStream.close();
			}
			catch (Exception ex)
			{
			}
		} 
        return sb.toString();
	}
	
	public static InputStream doPost(String ip, String strIP, String strObjectID, int nIndex) throws Resources.NotFoundException, IOException
	{
		String strHeader1 = "POST /ctl/ContentDir HTTP/1.1\r\nContent-Type: text/xml; charset=UTF-8\r\nX-Requested-With: XMLHttpRequest\r\nX-Prototype-Version: 1.6.1_rc3\r\nAccept: text/javascript, text/html, application/xml, text/xml, */*\r\n" +
	                        "SOAPAction: urn:schemas-upnp-org:service:ContentDirectory:1#Browse\r\nAccept-Language: en-us\r\nUser-Agent: Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.1; WOW64; Trident/5.0)\r\n" +
	                        "Host: 127.0.0.1:8200\r\nAccept-Encoding: gzip, deflate\r\nContent-Length: "; 
	    String strHeader2 = "\r\nConnection: Keep-Alive\r\nCache-Control: no-cache\r\n\r\n";
	    String xml1 = "\r\n<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><u:Browse xmlns:u=\"urn:schemas-upnp-org:service:ContentDirectory:1\"><ObjectID>";
	    String xml2 = "</ObjectID><BrowseFlag>BrowseDirectChildren</BrowseFlag><Filter>res,dc:creator,res@size,res@durationres,upnp:albumArtURI,res@resolution</Filter><StartingIndex>";
	    String xml3 = "</StartingIndex><RequestedCount>";
	    String xml4 = "</RequestedCount><SortCriteria></SortCriteria></u:Browse></s:Body></s:Envelope>";
	    String strIndex        = nIndex + "";
	    // nxml is the exact body length. The body is xml1, strObjectID, xml2, strIndex, xml3, the
	    // count "20" and xml4, and the +2 stands for the two characters of "20". Changing the
	    // requested count means changing this +2.
	    int nxml               = strObjectID.length() + xml1.length() + xml2.length() + xml3.length() + strIndex.length() + xml4.length() + 2;
	    String strTmp          = nxml + "";
	    int    nLen            = strHeader1.length() + strHeader2.length() + strTmp.length() + nxml;
	    String nRequestedCount = 20+"";
	    // strObjectID goes into ObjectID and nIndex into StartingIndex. At most 20 entries are
	    // requested per call.
	    String strCmd          = strHeader1 + strTmp + strHeader2 + xml1 + strObjectID + xml2 + strIndex + xml3 + nRequestedCount + xml4;   
	    return sendByTCP(ip, strCmd);
	}

	/**
	 * Only the host of ip is used, and the port is always 8200. Reads until the peer closes, then
	 * returns the text from "<?xml" on as a new stream, with the status line and headers dropped.
	 * Returns null if the socket cannot be opened, the exchange fails or the reply holds no XML.
	 */
	public static InputStream sendByTCP(String ip, String strCmd) 
	{
		InputStream in = null;
		Socket clientSocket = null;
	    try 
	    {
	    	
	    URL url = new URL(ip);
	    String hostip = url.getHost();
	    clientSocket = new Socket(hostip, 8200);
	    OutputStream socketOutput = clientSocket.getOutputStream();
	      socketOutput.write(strCmd.getBytes());
	      Log.i("BaseConnection", "strCmd::" + strCmd);
	      socketOutput.flush();
	    
		in = clientSocket.getInputStream();
		InputStreamReader ireader = new InputStreamReader(in, "UTF-8");
		BufferedReader breader = new BufferedReader(ireader);
		StringBuffer receiveMsg = new StringBuffer();
		String temp = "";
		while(true)
		{
			temp = breader.readLine();
			if (temp == null)
			{
				break;
			}
			receiveMsg.append(temp);
		} 
		String strReciver  = String.valueOf(receiveMsg);
		int location = strReciver.indexOf("<?xml");		
		if (location == -1)
		{
			throw new IOException("no XML in the reply: " + strReciver);
		}
		String strRect = strReciver.substring(location, strReciver.length());
		breader.close();
		in = new ByteArrayInputStream(strRect.getBytes("UTF-8")); 
		socketOutput.close();
		clientSocket.close();
	    } 
		catch (UnknownHostException e) 
		{
			e.printStackTrace();
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			in = null;
		} 
		finally
		{
			try
			{
				if (clientSocket != null)
					clientSocket.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	    return in;
	}
}
