package com.syvovio.browserwidget.news;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class NewsUtil {

	/**
	 * The news API query for one channel, page 1, URL-encoded.
	 */
	public static String GetHttpArg(String channelName) {
		try {
			// UTF-8 is a required charset in every Java runtime, so the catch is not expected to
			// run.
			return "channelName=" + URLEncoder.encode(channelName, "utf-8") + "&page=1";
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
