/*
 * Checks the widget's network work against local HTTP servers that WidgetHost starts: the search
 * card's headlines, the air-quality line, the two news cards and the browser download. setUp
 * installs com.android.ch.browser, so any opened link goes straight to that package. Each test
 * places the widget, then reads row texts and the "widget" preferences, where links and the last
 * air-quality line are stored. Row 0 is the search card, row 5 the domestic news card and row 6
 * the international one.
 */
package com.syvovio.browserwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;
import java.io.File;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Headlines, air quality, news cards and the browser download, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {
  WidgetHost host;
  SharedPreferences preferences;

  @Before
  public void setUp() throws Exception {
    host = new WidgetHost();
    // With this package installed, link intents target it directly and no chooser is shown.
    host.installBrowser("com.android.ch.browser", "内置浏览器");
    preferences = host.app.getSharedPreferences("widget", Context.MODE_PRIVATE);
  }

  private String text(int row, int id) {
    return ((TextView) host.rows().get(row).findViewById(id)).getText().toString();
  }

  @Test
  public void searchCardShowsThreeHeadlinesAndChangeShowsTheNextThree() {
    host.place();
    // Row 0 shows three headlines, and the first one's title and the third one's link are also
    // stored in the preferences.
    assertEquals("全国秋粮收购进度过半", text(0, R.id.listview_itme1_textView1));
    assertEquals("多所高校公布新学期安排", text(0, R.id.listview_itme3_textView1));
    assertEquals("新能源汽车销量创下新高", text(0, R.id.listview_itme3_textView2));
    assertEquals("全国秋粮收购进度过半", preferences.getString("title0", null));
    assertEquals("http://news.example.com/jiaodian/06.html", preferences.getString("uri2", null));

    // Change shows the next three headlines, and the stored links move on with them.
    host.click(0, "listview_itme3_change");
    assertEquals("冬季供暖今起陆续启动", text(0, R.id.listview_itme1_textView1));
    assertEquals("快递业务量同比大幅增长", text(0, R.id.listview_itme3_textView2));

    List<Intent> opened = host.click(0, "listview_itme3_textView1");
    // uri2 ended in 06 before the change; three items on, the second headline's link ends in 08.
    assertEquals(Uri.parse("http://news.example.com/jiaodian/08.html"), opened.get(0).getData());
    assertEquals("com.android.ch.browser", opened.get(0).getPackage());
  }

  @Test
  public void offlineShowsNetworkErrorAndSamplesThenAHeadlineWithoutLinkRefreshes() {
    ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo online = connectivity.getActiveNetworkInfo();
    // With no active network, isNetworkConnected is false throughout the placement.
    shadowOf(connectivity).setActiveNetworkInfo(null);
    host.place();
    // Offline, the first line shows network_error, the other two show sample headlines,
    // connect_error is toasted and no link is stored.
    assertEquals(host.app.getString(R.string.network_error), text(0, R.id.listview_itme1_textView1));
    assertEquals("分析：马航MH370残骸如何漂到留尼汪岛", text(0, R.id.listview_itme3_textView1));
    assertEquals("北京月薪5万以上单身人士最多", text(0, R.id.listview_itme3_textView2));
    assertEquals(host.app.getString(R.string.connect_error), ShadowToast.getTextOfLatestToast());
    assertNull(preferences.getString("uri0", null));

    shadowOf(connectivity).setActiveNetworkInfo(online);
    // Back online, clicking a headline that has no stored link starts no activity but refreshes
    // the card.
    assertTrue(host.click(0, "listview_itme1_textView1").isEmpty());
    assertEquals("全国秋粮收购进度过半", text(0, R.id.listview_itme1_textView1));
  }

  @Test
  public void airQualityLineShowsTheCityQualityAndIndex() {
    // locateIn sets the last known location and the geocoder's city; settle runs LocationService,
    // which passes that city to PM25AsyncTask.
    host.locateIn("成都市");
    host.place();
    // The line is the city, a fixed phrase, the quality and the index, and the same text is stored
    // as lastpm.
    assertEquals("成都市 空气质量 轻度污染 128", text(0, R.id.pm25));
    assertEquals("成都市 空气质量 轻度污染 128", preferences.getString("lastpm", null));
  }

  @Test
  public void unknownCityToastsConnectErrorAndLeavesTheLineAlone() {
    // The server has no data for this city, so connect_error is toasted, the line stays empty and
    // lastpm is not set.
    host.locateIn("拉萨市");
    host.place();
    assertEquals("", text(0, R.id.pm25));
    assertEquals(host.app.getString(R.string.connect_error), ShadowToast.getTextOfLatestToast());
    assertNull(preferences.getString("lastpm", null));
  }

  @Test
  public void domesticNewsCardShowsPictureTitlesAndOpensAndChanges() {
    host.place();
    // The domestic card decodes a picture, shows the titles from count 0 and stores their links
    // under news1_uri.
    assertNotNull(((ImageView) host.rows().get(5).findViewById(R.id.news1_img)).getDrawable());
    assertEquals("多地公布年度重点民生项目", text(5, R.id.news1_title0));
    assertEquals("多地公布年度重点民生项目。详细报道请点击查看全文。", text(5, R.id.news1_desc));
    assertEquals("图书馆延长周末开放时间", text(5, R.id.news1_title2));
    // The second stored link ends in 05; the first, opened below, ends in 04.
    assertEquals("http://news.example.com/zuixin/05.html", preferences.getString("news1_uri1", null));

    List<Intent> opened = host.click(5, "news1_layout_title0");
    assertEquals(Uri.parse("http://news.example.com/zuixin/04.html"), opened.get(0).getData());

    // Change moves the count on by three, so the first title's link goes from 04 to 07.
    host.click(5, "news1_change");
    assertEquals("乡村旅游带动农民增收", text(5, R.id.news1_title0));
    assertEquals("http://news.example.com/zuixin/07.html", preferences.getString("news1_uri0", null));
  }

  @Test
  public void newsChangeOfflineToastsConnectErrorAndKeepsTheLinks() {
    host.place();
    ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
    // Going offline after placement makes the change return false before the preferences are
    // edited, so links and titles stay.
    shadowOf(connectivity).setActiveNetworkInfo(null);
    host.click(5, "news1_change");
    assertEquals(host.app.getString(R.string.connect_error), ShadowToast.getTextOfLatestToast());
    assertEquals("http://news.example.com/zuixin/04.html", preferences.getString("news1_uri0", null));
    assertEquals("多地公布年度重点民生项目", text(5, R.id.news1_title0));
  }

  @Test
  public void internationalNewsCardUsesItsOwnChannelKeysAndViews() {
    host.place();
    // The international card uses its own views and news2_uri keys; changing it leaves news1_uri0
    // as it was.
    assertEquals("国际空间站完成补给任务", text(6, R.id.news2_title0));
    assertEquals("多国央行公布利率决议", text(6, R.id.news2_title2));
    assertEquals("http://news.example.com/guoji/04.html", preferences.getString("news2_uri0", null));
    host.click(6, "news2_change");
    assertEquals("国际足球友谊赛精彩纷呈", text(6, R.id.news2_title0));
    assertEquals("http://news.example.com/zuixin/04.html", preferences.getString("news1_uri0", null));
  }

  private View download() throws Exception {
    // With activity checks off, the install intent can start even though no activity is registered
    // for it.
    shadowOf(host.app).checkActivities(false); // the phone has an installer for the downloaded file
    Robolectric.buildActivity(DialogTransActivity.class,
        new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.baidu.com/"))).setup();
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    dialog.findViewById(R.id.btn_download).performClick();
    // Polls up to 100 times, 50 ms apart, and stops early once an activity has started or any
    // toast has been shown.
    for (int wait = 0; wait < 100 && shadowOf(host.app).peekNextStartedActivity() == null
        && ShadowToast.shownToastCount() == 0; wait++) {
      host.settle();
      Thread.sleep(50);
    }
    host.settle();
    return dialog.findViewById(R.id.TV_progress);
  }

  @Test
  public void downloadReachesHundredPercentAndAsksToInstallTheFile() throws Exception {
    shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("apk", "application/vnd.android.package-archive");
    TextView progress = (TextView) download();
    assertEquals("100%", progress.getText().toString());
    File file = new File(Environment.getExternalStorageDirectory(), "DownFile/虹米浏览器.apk");
    // The file lands under DownFile on external storage with the same length as the served file,
    // and the install intent carries its file Uri and the apk type.
    assertEquals(new File("stubs/files" + WidgetHost.APK_PATH).length(), file.length());
    Intent install = shadowOf(host.app).getNextStartedActivity();
    assertEquals(Uri.fromFile(file), install.getData());
    assertEquals("application/vnd.android.package-archive", install.getType());
  }

  @Test
  public void missingDownloadShowsDownloadError() throws Exception {
    File apk = new File("stubs/files" + WidgetHost.APK_PATH);
    File aside = new File(apk.getPath() + ".aside");
    // Moving the served file aside makes the download fail; the finally block puts it back for
    // later tests.
    assertTrue(apk.renameTo(aside));
    try {
      TextView progress = (TextView) download();
      // The progress view shows download_error in place of a percentage.
      assertEquals(host.app.getString(R.string.download_error), progress.getText().toString());
    } finally {
      aside.renameTo(apk);
    }
  }
}
