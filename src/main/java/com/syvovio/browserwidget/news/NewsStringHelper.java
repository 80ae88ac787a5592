/*
 * The two factory methods build a NewsPara for the domestic or the international card from fixed
 * view ids and a link-key prefix, plus that card's current count. The counts are mutable static
 * fields, so they are shared across the process and read at the moment a NewsPara is built.
 */
package com.syvovio.browserwidget.news;

import com.syvovio.browserwidget.R;

/**
 * What differs between the two news cards: channel, views, link keys and the first item shown.
 */
public class NewsStringHelper {

	public static class News1Para {
		public static int NEWS_COUNT = 0;
	}

	public static class News2Para {
		public static int NEWS_COUNT = 0;
	}

	public static class NewsPara {
		final String channelName;
		final int imgId;
		final int descId;
		final int[] titleIds;
		final String uriKey;
		/**
		 * Index of the first item to show; as an int it is copied at construction, so later
		 * changes to NEWS_COUNT do not reach an existing NewsPara.
		 */
		final int count;

		NewsPara(String channelName, int imgId, int descId, int[] titleIds, String uriKey, int count) {
			this.channelName = channelName;
			this.imgId = imgId;
			this.descId = descId;
			this.titleIds = titleIds;
			this.uriKey = uriKey;
			this.count = count;
		}
	}

	public static NewsPara getNews1Para() {
		return new NewsPara("国内最新", R.id.news1_img, R.id.news1_desc,
				new int[] { R.id.news1_title0, R.id.news1_title1, R.id.news1_title2 }, "news1_uri",
				News1Para.NEWS_COUNT);
	}

	public static NewsPara getNews2Para() {
		return new NewsPara("国际最新", R.id.news2_img, R.id.news2_desc,
				new int[] { R.id.news2_title0, R.id.news2_title1, R.id.news2_title2 }, "news2_uri",
				News2Para.NEWS_COUNT);
	}
}
