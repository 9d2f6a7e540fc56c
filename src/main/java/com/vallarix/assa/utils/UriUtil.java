/*
 * Parses the query parameters of a URI string into a map, and URL-decodes text as UTF-8.
 */
package com.vallarix.assa.utils;

import java.net.URLDecoder;
import java.util.HashMap;

public class UriUtil
{
	private static UriUtil instance = null;
	
	public static UriUtil getInstance()
	{
		if (instance == null)
		{
			instance = new UriUtil();		}
		return instance;
	}
	
	public HashMap<String, String> getParms(String uri)
	{
		// Stays null if uri is null or has no "?" after its first character. For example,
		// "p?x=1&y" gives {x=1, y=""}. Values keep any later "=" and are not decoded.
		HashMap<String, String> parms = null;
		if (uri != null)
		{
			int whenIndex = uri.indexOf("?");
			if (whenIndex > 0)
			{
				parms = new HashMap<String, String>();
				String p = uri.substring(whenIndex + 1);
				String[] ps = p.split("&");
				for (int i = 0; i < ps.length; i++)
				{
					if (!Validate.isEmpty(ps[i]))
					{
						// A name without "=" is kept with an empty value.
						String[] kv = ps[i].split("=", 2);
						parms.put(kv[0], kv.length > 1 ? kv[1] : "");
					}
				}
			}
		}
		return parms;
	}
	
	public String utfToGbk(String text)
	{
		try{
			// On an invalid escape or any other failure, the input is returned unchanged.
			text=URLDecoder.decode(text, "UTF-8");
		}catch(Exception e){}
		
		return text;
	}
	
}
