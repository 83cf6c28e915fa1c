/*
 * Runs Website272444 through a full Robolectric lifecycle and checks, by reflecting on private
 * static fields, that the ad code is reached yet the content layout stays empty, the chosen banner
 * stays unshown and AdController keeps no network.
 */
package com.mivorio.dev260045.app448077;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

  private static Object staticField(Class<?> owner, String name) throws Exception {
    Field field = owner.getDeclaredField(name);
    field.setAccessible(true);
    return field.get(null);
  }

  /**
   * Nulls a static field; the null receiver works because the field is static.
   */
  private static void clearStaticField(Class<?> owner, String name) throws Exception {
    Field field = owner.getDeclaredField(name);
    field.setAccessible(true);
    field.set(null, null);
  }

  @Test
  public void sectionLifecycleReachesTheAdCodeAndShowsNoAd() throws Exception {
    // Cleared first so a banner left by an earlier test cannot satisfy the checks below.
    clearStaticField(AdNetworkChooser.class, "adMobOverlay");
    clearStaticField(AdNetworkChooser.class, "facebookOverlay");

    ActivityController<Website272444> controller = Robolectric.buildActivity(Website272444.class).setup();
    LinearLayout contentLayout = (LinearLayout) controller.get().findViewById(R.id.contentLayout);
    // Ad code adds no view to the layout, before or after teardown.
    assertEquals(0, contentLayout.getChildCount());

    // onCreate asked AdNetworkChooser for a banner: one of its two networks, bound to the chooser
    // and not shown.
    AnimatedBanner adMob = (AnimatedBanner) staticField(AdNetworkChooser.class, "adMobOverlay");
    AnimatedBanner facebook = (AnimatedBanner) staticField(AdNetworkChooser.class, "facebookOverlay");
    // Whichever field is set is checked; if neither is, the instanceof check fails.
    AnimatedBanner chosen = adMob != null ? adMob : facebook;
    assertTrue(chosen instanceof BaseOverlay);
    assertTrue(chosen.holder instanceof AdNetworkChooser);
    assertFalse(chosen.shown);

    controller.pause().stop().destroy();
    assertEquals(0, contentLayout.getChildCount());

    // AdController created no network.
    for (Field field : AdController.class.getDeclaredFields()) {
      // Primitive statics are skipped, since they cannot hold a network object; every other static
      // must still be null.
      if (Modifier.isStatic(field.getModifiers()) && !field.getType().isPrimitive()) {
        assertNull(field.getName(), staticField(AdController.class, field.getName()));
      }
    }
  }
}
