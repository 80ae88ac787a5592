/*
 * Drives the widget through WidgetHost: each test places MyWidget, clicks views in its rows, and
 * then checks the intents MainActivity starts, the chooser dialog, the card order, the card-choice
 * screen, the settings and the "widget" preferences. The link tests show the order of browser
 * choice: an installed com.android.ch.browser comes first, then a saved packageName that is
 * installed, and otherwise DialogTransActivity asks. Card names are read from the rows' visible
 * text.
 */
package com.syvovio.browserwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Link tiles, the chooser, expand/hide, delete/top, the card screen and the settings. */
@RunWith(RobolectricTestRunner.class)
public class CardJobsTest {
  /**
   * Built anew for each test; its constructor resets the program's static state.
   */
  WidgetHost host;
  SharedPreferences preferences;

  @Before
  public void setUp() throws Exception {
    host = new WidgetHost();
    preferences = host.app.getSharedPreferences("widget", Context.MODE_PRIVATE);
    // Placing the widget here means every test starts with the six default cards.
    host.place();
  }

  private List<String> cards() {
    List<String> names = new ArrayList<>();
    // Rows from index 2 up to, but not including, the last are taken as cards, and the first
    // space-separated word of each row's text is used as the card's name.
    for (ViewGroup row : host.rows().subList(2, host.rows().size() - 1)) {
      names.add(WidgetHost.show(row).split(" ")[0]);
    }
    return names;
  }

  @Test
  public void tileOpensInBuiltInBrowserElseSavedBrowserElseChooser() {
    host.installBrowser("com.android.browser", "浏览器");
    // With only com.android.browser installed and no saved package, the tile opens
    // DialogTransActivity with the link as its data.
    Intent chooser = host.click(1, "layout11").get(0);
    assertEquals(DialogTransActivity.class.getName(), chooser.getComponent().getClassName());
    assertEquals("http://m.baidu.com/?from=1010960b", chooser.getDataString());

    // A saved package that is not installed is passed over and the chooser opens again.
    preferences.edit().putString("packageName", "com.uninstalled.browser").commit();
    assertEquals(DialogTransActivity.class.getName(), host.click(1, "layout12").get(0).getComponent().getClassName());

    preferences.edit().putString("packageName", "com.android.browser").commit();
    Intent saved = host.click(1, "layout12").get(0);
    assertEquals("com.android.browser", saved.getPackage());
    assertEquals("http://sina.cn/", saved.getDataString());

    // Once com.android.ch.browser is installed it is used even though another package is saved.
    host.installBrowser("com.android.ch.browser", "内置浏览器");
    Intent builtIn = host.click(4, "layout11").get(0);
    assertEquals("com.android.ch.browser", builtIn.getPackage());
    assertEquals("http://m.people.cn/", builtIn.getDataString());
  }

  private AlertDialog chooser(Uri link) {
    Robolectric.buildActivity(DialogTransActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup();
    return (AlertDialog) ShadowAlertDialog.getLatestDialog();
  }

  private String pick(AlertDialog dialog, int button) {
    ListView list = dialog.findViewById(R.id.choose_list);
    // Two browsers are installed by the caller, so the list has two entries, and both buttons stay
    // disabled until an entry is picked.
    assertEquals(2, list.getAdapter().getCount());
    assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
    assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isEnabled());
    list.getAdapter().getView(1, null, list).performClick();
    assertTrue(dialog.getButton(button).isEnabled());
    dialog.getButton(button).performClick();
    host.settle();
    // The picked entry's package is read so it can be compared with the package of the started
    // intent.
    return ((ResolveInfo) list.getAdapter().getItem(1)).activityInfo.packageName;
  }

  @Test
  public void chooserOpensTheLinkOnceOrAlwaysInThePickedBrowser() {
    host.installBrowser("com.android.browser", "浏览器");
    host.installBrowser("org.mozilla.firefox", "火狐");
    Uri link = Uri.parse("http://m.jd.com/");

    // The positive button opens the link once: the intent goes to the picked package and
    // packageName stays unset.
    String picked = pick(chooser(link), DialogInterface.BUTTON_POSITIVE);
    Intent once = shadowOf(host.app).getNextStartedActivity();
    assertEquals(picked, once.getPackage());
    assertEquals(link, once.getData());
    assertNull(preferences.getString("packageName", null));

    // The negative button also opens the link and saves the picked package as packageName.
    picked = pick(chooser(link), DialogInterface.BUTTON_NEGATIVE);
    assertEquals(picked, shadowOf(host.app).getNextStartedActivity().getPackage());
    assertEquals(picked, preferences.getString("packageName", null));

    AlertDialog dialog = chooser(link);
    // Cancelling the dialog starts nothing.
    dialog.cancel();
    host.settle();
    assertNull(shadowOf(host.app).getNextStartedActivity());
  }

  @Test
  public void expandShowsTheBottomBarAndHideHidesIt() {
    host.click(2, "expand_shopping");
    View row = host.rows().get(2);
    assertEquals(View.VISIBLE, row.findViewById(R.id.layout_bottom_shopping).getVisibility());
    assertEquals(View.VISIBLE, row.findViewById(R.id.hide_shopping).getVisibility());
    assertEquals(View.GONE, row.findViewById(R.id.expand_shopping).getVisibility());
    host.click(2, "hide_shopping");
    assertEquals(View.GONE, row.findViewById(R.id.layout_bottom_shopping).getVisibility());
    assertEquals(View.VISIBLE, row.findViewById(R.id.expand_shopping).getVisibility());
  }

  @Test
  public void topMovesACardFirstAndDeleteRemovesIt() {
    // Top on the first card leaves the order unchanged.
    host.click(2, "layout_top");
    assertEquals(Arrays.asList("精品购物", "视频小说", "新闻资讯", "国内新闻", "国际新闻", "便捷查询"), cards());
    // Row 4 holds the third card, so that name moves to the front and the first two shift down by
    // one.
    host.click(4, "layout_top");
    assertEquals(Arrays.asList("新闻资讯", "精品购物", "视频小说", "国内新闻", "国际新闻", "便捷查询"), cards());
    // After that move, row 4 holds the card that was second, and delete removes only that name.
    host.click(4, "layout_del");
    assertEquals(Arrays.asList("新闻资讯", "精品购物", "国内新闻", "国际新闻", "便捷查询"), cards());
  }

  @Test
  public void moreContentSwitchesRemoveAndAddCardsAndReloadTheWidget() {
    // Rows 2 to 7 are the six cards, so row 8 is the row after them; its textView1 opens
    // MoreContentActivity.
    Intent screen = host.click(8, "textView1").get(0);
    ActivityController<MoreContentActivity> more = Robolectric.buildActivity(MoreContentActivity.class, screen).setup();
    ListView list = more.get().findViewById(R.id.lv_personal);
    shadowOf(list).populateItems();
    // Four switch rows are listed; the first is the shopping card, checked because the card is
    // shown.
    assertEquals(4, list.getChildCount());
    CompoundButton shopping = list.getChildAt(0).findViewById(R.id.checkbox);
    assertEquals("精品购物", ((TextView) list.getChildAt(0).findViewById(R.id.text)).getText());
    assertTrue(shopping.isChecked());
    shopping.setChecked(false);
    // Pausing finishes the activity, and the reloaded widget no longer shows the card.
    more.pause();
    assertTrue(more.get().isFinishing());
    assertFalse(cards().contains("精品购物"));

    more = Robolectric.buildActivity(MoreContentActivity.class, screen).setup();
    list = more.get().findViewById(R.id.lv_personal);
    shadowOf(list).populateItems();
    shopping = list.getChildAt(0).findViewById(R.id.checkbox);
    assertFalse(shopping.isChecked());
    // Switching the card back on inserts a new row with a higher _id, so the card comes back last,
    // as the final order shows.
    shopping.setChecked(true);
    // Back finishes the activity as well; the order is checked after the pause.
    more.get().findViewById(R.id.back).performClick();
    assertTrue(more.get().isFinishing());
    more.pause();
    assertEquals(Arrays.asList("视频小说", "新闻资讯", "国内新闻", "国际新闻", "便捷查询", "精品购物"), cards());
  }

  private AlertDialog clickPreference(WidgetPreferenceActivity settings, String key) {
    Preference preference = settings.findPreference(key);
    // The listener must report the click as handled by returning true.
    assertTrue(preference.getOnPreferenceClickListener().onPreferenceClick(preference));
    return (AlertDialog) ShadowAlertDialog.getLatestDialog();
  }

  @Test
  public void settingsShowAboutAndClearTheSavedBrowserOnlyOnConfirm() {
    Intent screen = host.click(0, "listview_itme1_settings").get(0);
    WidgetPreferenceActivity settings = Robolectric.buildActivity(WidgetPreferenceActivity.class, screen).setup().get();
    AlertDialog about = clickPreference(settings, "pref_key_read_root");
    // The about dialog's tip view shows the about_content string.
    assertEquals(host.app.getString(R.string.about_content),
        ((TextView) about.findViewById(R.id.activity_antifee_monitor_dialog_tip)).getText().toString());

    preferences.edit().putString("packageName", "com.android.browser").commit();
    // Negative keeps the saved browser; positive then removes packageName and toasts have_clear.
    clickPreference(settings, "pref_key_clear").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    host.settle();
    assertEquals("com.android.browser", preferences.getString("packageName", null));
    clickPreference(settings, "pref_key_clear").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    host.settle();
    assertNull(preferences.getString("packageName", null));
    assertEquals(host.app.getString(R.string.have_clear), ShadowToast.getTextOfLatestToast());
  }
}
