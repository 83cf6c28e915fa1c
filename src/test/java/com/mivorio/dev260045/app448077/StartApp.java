/*
 * Runs a single test, start, as a launcher. It settles which Activity to show from the section
 * system property, runs the main looper, prints the screen's visible text through print and draws
 * its decor view into a PNG. The SectionRig, made only for sections with track files, is closed at
 * the end.
 */
package com.mivorio.dev260045.app448077;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in Robolectric (README): opens the home screen, or the section named by
 * -Dsection=ClassName, prints the text it shows and writes target/screenshot.png. A radio section
 * runs with the stations' stand-in on localhost:8765 and the app's services (SectionRig), and shows
 * its list once it has loaded.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

  @Test
  public void start() throws Exception {
    Activity home = Robolectric.buildActivity(Home.class).setup().get();
    Activity shown = home;
    String section = System.getProperty("section", "");
    SectionRig rig = null;
    // getIdentifier gives 0 when no <section>_track_files array resource exists, so only such
    // sections get a rig.
    if (home.getResources().getIdentifier(section + "_track_files", "array", home.getPackageName()) != 0) {
      rig = new SectionRig(section);
      shown = rig.open();
      rig.run(3000);
    } else if (!section.isEmpty()) {
      ActivityLauncher.launchActivityByName(home, section, "section");
      Intent next = shadowOf(home).getNextStartedActivity();
      if (next == null) {
        System.out.println("Section " + section + " opened no screen.");
        return;
      }
      System.out.println("Started: " + next);
      // An intent with no component, such as one opened by URI, cannot be built as an activity
      // here, so only its description is printed.
      if (next.getComponent() == null) {
        return;
      }
      shown = Robolectric.buildActivity(
          Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }
    shadowOf(android.os.Looper.getMainLooper()).idle();
    View root = shown.getWindow().getDecorView();
    System.out.println("Screen: " + shown.getClass().getSimpleName() + " - " + shown.getTitle());
    print(root);
    // createBitmap rejects a width or height of 0, which a decor view that was never laid out
    // reports, so each side is at least 1 pixel.
    Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
        Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    // The path is relative to the working directory, whose target folder must already exist.
    try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screenshot: target/screenshot.png");
    if (rig != null) {
      rig.close();
    }
  }

  private static void print(View view) {
    // A view that is INVISIBLE or GONE is skipped along with all its children. A visible TextView,
    // buttons included, prints its non-empty text before the children are walked in order.
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println("  " + ((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        print(((ViewGroup) view).getChildAt(i));
      }
    }
  }
}
