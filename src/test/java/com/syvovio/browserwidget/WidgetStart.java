package com.syvovio.browserwidget;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.MimeTypeMap;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the widget in its host and prints what it shows, then delivers the clicks given
 * in -Dclicks="row:viewId ..." and prints what each started and the rows again.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetStart {

  @Test
  public void start() throws Exception {
    WidgetHost host = new WidgetHost();
    // The phone: one browser installed, the installer's MIME type known, located in 北京市.
    host.installBrowser("com.android.browser", "浏览器");
    shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("apk", "application/vnd.android.package-archive");
    host.locateIn("北京市");
    host.place();
    print(host);
    // With no -Dclicks the split yields one empty string, which is skipped; clicks are separated
    // by commas or whitespace, so -Dclicks="0:search, 2:more" gives two clicks.
    for (String click : System.getProperty("clicks", "").trim().split("[\\s,]+")) {
      if (click.isEmpty()) {
        continue;
      }
      // Each click must be row:viewId with a decimal row; anything else throws here and ends the
      // run.
      String[] rowAndView = click.split(":");
      System.out.println("\n>>> click " + click);
      int row = Integer.parseInt(rowAndView[0]);
      int id = host.app.getResources().getIdentifier(rowAndView[1], "id", host.app.getPackageName());
      List<android.view.ViewGroup> rows = host.rows();
      // getIdentifier gives 0 for an unknown name; checking first lets a bad click be reported
      // while the later clicks still run.
      if (row >= rows.size() || id == 0 || rows.get(row).findViewById(id) == null) {
        System.out.println("row " + row + " has no view " + rowAndView[1]);
        continue;
      }
      List<Intent> started = host.click(row, rowAndView[1]);
      for (Intent intent : started) {
        System.out.println("started: "
            + (intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getAction())
            + (intent.getData() != null ? " link=" + intent.getData() : "")
            + (intent.getPackage() != null ? " package=" + intent.getPackage() : ""));
      }
      print(host);
    }
  }

  private static void print(WidgetHost host) {
    List<android.view.ViewGroup> rows = host.rows();
    for (int i = 0; i < rows.size(); i++) {
      System.out.println("row " + i + ": " + WidgetHost.show(rows.get(i)));
    }
    // Only the latest toast is printed.
    if (!shadowOf(host.app).getShownToasts().isEmpty()) {
      System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }
    // Cleared so that the next print shows only a toast raised since this one.
    shadowOf(host.app).getShownToasts().clear();
  }
}
