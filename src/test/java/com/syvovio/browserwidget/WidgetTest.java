/*
 * Robolectric tests that place the widget through a WidgetHost and check the rows it shows, that
 * the default cards are written only once, that the configuration screen accepts one widget and
 * refuses a second, and that packaged resource ids match R. Each test gets a fresh host from
 * setUp.
 */
package com.syvovio.browserwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.res.Resources;
import java.lang.reflect.Field;
import java.util.List;
import android.view.ViewGroup;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Placing the widget, and the packaged resources. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
  WidgetHost host;

  @Before
  public void setUp() throws Exception {
    host = new WidgetHost();
  }

  @Test
  public void placedWidgetShowsSearchNavigationTheDefaultCardsAndMore() {
    host.place();
    // Row i must contain name i: search, navigation, six default cards, then the more row, so nine
    // rows.
    String[] names = {"搜索", "网址导航", "精品购物", "视频小说", "新闻资讯", "国内新闻", "国际新闻", "便捷查询", "更多内容"};
    List<ViewGroup> rows = host.rows();
    assertEquals(names.length, rows.size());
    for (int i = 0; i < names.length; i++) {
      // The row's shown text is the failure message, so a mismatch prints what the row actually
      // holds.
      assertTrue(WidgetHost.show(rows.get(i)), WidgetHost.show(rows.get(i)).contains(names[i]));
    }
  }

  @Test
  public void defaultCardsAreFilledInOnlyWhenTheDatabaseIsFirstCreated() throws Exception {
    host.place();
    new ShowedListHelper(host.app).Delete(StringHelper.SHOPPING);
    // A second host is built after the shopping card is deleted. If it refilled the defaults, the
    // count would be back to 6 instead of 5.
    new WidgetHost();
    ShowedListHelper shown = new ShowedListHelper(host.app);
    shown.initList();
    assertEquals(5, shown.getCount());
    assertFalse(ShowedListHelper.isAdded(StringHelper.SHOPPING));
  }

  @Test
  public void configurationAcceptsTheOnlyWidgetAndRefusesASecond() {
    int first = shadowOf(host.manager).createWidget(MyWidget.class, R.layout.layout_widget);
    assertEquals(Activity.RESULT_OK, configure(first));
    // A second id for the same provider class must be refused with the toast below.
    int second = shadowOf(host.manager).createWidget(MyWidget.class, R.layout.layout_widget);
    assertEquals(Activity.RESULT_CANCELED, configure(second));
    assertEquals("小部件已经添加过了", ShadowToast.getTextOfLatestToast());
  }

  /**
   * Starts the configuration activity with the configure intent for the id. It must finish within
   * create, and its result code is returned.
   */
  private int configure(int widgetId) {
    Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
    Activity activity = Robolectric.buildActivity(WidgetConfiguration.class, intent).create().get();
    assertTrue(activity.isFinishing());
    return shadowOf(activity).getResultCode();
  }

  @Test
  public void everyPackagedResourceHasTheIdThatRJavaGivesIt() throws Exception {
    Resources resources = host.app.getResources();
    int packaged = 0;
    for (Class<?> type : R.class.getClasses()) {
      for (Field field : type.getFields()) {
        // getIdentifier gives 0 for a name that was not packaged, and such fields are skipped.
        int id = resources.getIdentifier(field.getName(), type.getSimpleName(), host.app.getPackageName());
        if (id != 0) {
          assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null), id);
          packaged++;
        }
      }
    }
    // This is a fixed total, so adding or removing a resource means changing it.
    assertEquals(111, packaged);
  }
}
