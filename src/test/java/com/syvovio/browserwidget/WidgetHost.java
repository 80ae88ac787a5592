package com.syvovio.browserwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.database.DataSetObservable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsAdapter;
import android.widget.TextView;
import com.syvovio.browserwidget.news.NewsStringHelper;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowRemoteViewsAdapter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import stubs.StubServer;

/**
 * Plays the launcher and the phone for the tests and the start: starts the stand-in servers and
 * points the program at them, places MyWidget, lets background work finish, runs the services the
 * program starts, and delivers clicks through the widget's own click template.
 */
public class WidgetHost {
  static final String APK_PATH = "/dd.myapp.com/16891/11E7624F312FA48CB439638FF01237F7.apk";
  /**
   * Static so that the server and the download property are set up once and shared by every test.
   */
  static StubServer stubs;
  final Application app = RuntimeEnvironment.getApplication();
  final AppWidgetManager manager = AppWidgetManager.getInstance(app);
  int widgetId;

  WidgetHost() throws Exception {
    // The program's static caches outlive one test in Robolectric's sandbox.
    for (Class<?> c : new Class<?>[] {MainActivity.class, RequestAsyncTask.class, MoreContentActivity.class}) {
      // Each of these classes keeps its own static mAppMng. Clearing it makes the next use bind to
      // this test's AppWidgetManager.
      ReflectionHelpers.setStaticField(c, "mAppMng", null);
    }
    ReflectionHelpers.setStaticField(MyAppWidgetManager.class, "instance", null);
    ReflectionHelpers.setStaticField(MoreContentDatabaseHelper.class, "instance", null);
    Class<?> pm25 = Class.forName("com.syvovio.browserwidget.pm25.PM25AsyncTask");
    ReflectionHelpers.setStaticField(pm25, "AQIresult", null);
    RequestAsyncTask.ChangeCount = 0;
    NewsStringHelper.News1Para.NEWS_COUNT = 0;
    NewsStringHelper.News2Para.NEWS_COUNT = 0;
    Geocoding.locality = null;
    // AsyncTasks run inline on the calling thread; onPostExecute still waits for the main looper
    // to idle.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    // startActivity throws when no activity resolves, so a link with no matching browser fails the
    // test.
    shadowOf(app).checkActivities(true);
    if (stubs == null) {
      stubs = new StubServer(0, new File("stubs"));
      // The program reads its download URL from this system property.
      System.setProperty("browserwidget.download", stubs.url(APK_PATH));
    }
    // Re-pointed for every host because these URLs are static fields of the program.
    RequestAsyncTask.httpUrl = stubs.url(StubServer.NEWS_PATH);
    ReflectionHelpers.setStaticField(pm25, "httpUrl", stubs.url(StubServer.WEATHER_PATH));
  }

  /** The phone is in this city (network location and geocoder). */
  void locateIn(String city) {
    // The coordinates are arbitrary; Geocoding answers with the set city whatever they are.
    Location location = new Location(LocationManager.NETWORK_PROVIDER);
    location.setLatitude(39.9);
    location.setLongitude(116.4);
    shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE))
        .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
    Geocoding.locality = city;
  }

  /** An app that opens http links is installed. */
  void installBrowser(String packageName, String label) {
    ActivityInfo activity = new ActivityInfo();
    activity.packageName = packageName;
    activity.name = packageName + ".BrowserActivity";
    // This label is what the chooser lists.
    activity.nonLocalizedLabel = label;
    activity.applicationInfo = new ApplicationInfo();
    activity.applicationInfo.packageName = packageName;
    shadowOf(app.getPackageManager()).addOrUpdateActivity(activity);
    // CATEGORY_DEFAULT is needed for an implicit startActivity to resolve to this browser.
    IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    filter.addDataScheme("http");
    shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(packageName, activity.name), filter);
  }

  /** Places MyWidget as a launcher does; the list's adapter runs MyWidgetService's factory. */
  void place() {
    // Only the first update inflates fresh views from onUpdate; later updates are applied onto
    // those same views.
    shadowOf(manager).setAlwaysRecreateViewsDuringUpdate(true);
    widgetId = shadowOf(manager).createWidget(MyWidget.class, R.layout.layout_widget);
    shadowOf(manager).setAlwaysRecreateViewsDuringUpdate(false);
    // Laying out the list runs the factory and starts the first-load work.
    rows();
  }

  /** Lets background work finish and runs each service the program started. */
  void settle() {
    // Five rounds, because a task result or a service run can post more work or start another
    // service.
    for (int round = 0; round < 5; round++) {
      shadowOf(Looper.getMainLooper()).idle();
      for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
        try {
          Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(android.app.Service.class), service)
              .create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
          throw new RuntimeException(e);
        }
      }
    }
  }

  /** The list's rows as the launcher lays them out. */
  List<ViewGroup> rows() {
    View root = shadowOf(manager).getViewFor(widgetId);
    List<ViewGroup> rows = new ArrayList<>();
    // Two passes, because the first layout can start work whose results change the rows, and the
    // second pass shows them.
    for (int pass = 0; pass < 2; pass++) {
      settle();
      // 1080 wide and 20000 tall, so every row is laid out at once and none is scrolled off.
      root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
          View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
      root.layout(0, 0, 1080, 20000);
    }
    ListView list = root.findViewById(R.id.listView1);
    for (int i = 0; i < list.getChildCount(); i++) {
      rows.add((ViewGroup) list.getChildAt(i));
    }
    return rows;
  }

  /** The texts a row shows, in order, each with its view's id name when it has one. */
  static String show(View view) {
    // Hidden views, and everything inside them, add nothing.
    if (view.getVisibility() != View.VISIBLE) {
      return "";
    }
    // A view with no id (-1) gets no name tag.
    String id = view.getId() > 0 ? "<" + view.getResources().getResourceEntryName(view.getId()) + ">" : "";
    if (view instanceof TextView) {
      return ((TextView) view).getText() + id + " ";
    }
    if (view instanceof ImageView) {
      // An image appears only as a marker, and only when it has a drawable.
      return ((ImageView) view).getDrawable() != null ? "[图片]" + id + " " : "";
    }
    StringBuilder text = new StringBuilder();
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      text.append(show(((ViewGroup) view).getChildAt(i)));
    }
    return text.toString();
  }

  /**
   * Clicks a view of a row as the user does: the row's fill-in intent merged into the widget's
   * click template starts MainActivity, which runs. Returns what MainActivity started.
   */
  List<Intent> click(int row, String idName) {
    int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
    rows().get(row).findViewById(id).performClick();
    settle();
    // Robolectric does not launch started activities, so MainActivity is built by hand from the
    // intent the click started.
    Intent trampoline = shadowOf(app).getNextStartedActivity();
    Robolectric.buildActivity(MainActivity.class, trampoline).setup();
    settle();
    List<Intent> started = new ArrayList<>();
    // Drains every activity MainActivity started, so the next click sees only its own.
    for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
      started.add(intent);
    }
    return started;
  }

  /** The launcher's side of the calls Robolectric's AppWidgetManager leaves out. */
  @Implements(AppWidgetManager.class)
  public static class AppWidgets extends ShadowAppWidgetManager {
    @Implementation
    protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
      // Applies the partial update onto the existing views instead of replacing them.
      views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
    }

    @Implementation
    protected void notifyAppWidgetViewDataChanged(int appWidgetId, int viewId) {
      AdapterView<?> list = getViewFor(appWidgetId).findViewById(viewId);
      ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
    }
  }

  /**
   * The launcher's list adapter: each row is the factory's RemoteViews marked as a collection
   * item, as RemoteViewsService marks it, so its fill-in intents are clickable; a data change
   * reloads the list.
   */
  @Implements(value = RemoteViewsAdapter.class, isInAndroidSdk = false)
  public static class Rows extends ShadowRemoteViewsAdapter {
    @RealObject RemoteViewsAdapter realAdapter;

    @Implementation
    @Override
    protected View getView(int position, View convertView, ViewGroup parent) {
      RemoteViews row = (RemoteViews) getItem(position);
      // The flag is hidden from the SDK, so it is read and set by reflection.
      ReflectionHelpers.callInstanceMethod(row, "addFlags", ClassParameter.from(int.class,
          ReflectionHelpers.getStaticField(RemoteViews.class, "FLAG_WIDGET_IS_COLLECTION_CHILD")));
      return row.apply(parent.getContext(), parent);
    }

    @Implementation
    @Override
    protected void notifyDataSetChanged() {
      ((DataSetObservable) ReflectionHelpers.getField(realAdapter, "mDataSetObservable")).notifyChanged();
    }
  }

  /** The phone's geocoder: every location lies in the city set by locateIn. */
  @Implements(Geocoder.class)
  public static class Geocoding {
    static String locality;

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
      // With no city set the result is empty, so LocationService starts no air-quality request.
      if (locality == null) {
        return Collections.emptyList();
      }
      Address address = new Address(Locale.CHINA);
      address.setLocality(locality);
      return Collections.singletonList(address);
    }
  }
}
