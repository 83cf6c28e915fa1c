package com.mivorio.dev260045.app448077;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.BindException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

import stubs.station.StationServer;

/**
 * What a device gives a radio section, for the tests and the README's start: the stations' stand-in
 * on the port the section's resources name, the real AudioService and AudioCacheService for its
 * binds and started intents, the services it starts run as the system would, a media player that
 * plays every source, and the section opened from the home screen.
 */
final class SectionRig {

  static final String APP = "com.mivorio.dev260045.app448077.";
  /** The port the sections' station URLs name (res/values/radioNNNNN.xml). */
  static final int STATION_PORT = 8765;
  static final String STATION = "http://localhost:" + STATION_PORT;
  static final String SONG = "Night & Day";
  static final int TRACK_MS = 60 * 1000;

  final Application app = RuntimeEnvironment.getApplication();
  final String section;
  final StationServer station;
  final ServiceController<AudioCacheService> cache;
  final ServiceController<AudioService> audio;
  /** The SetRingtoneService intents the section sent (they are not run). */
  final List<Intent> ringtoneRequests = new ArrayList<>();
  /** The player's states, as it broadcast them. */
  final List<String> states = new ArrayList<>();
  Activity activity;
  private int startId;

  /**
   * Starts the station (another test run may hold its port for a while: it waits up to five
   * minutes), gives every feed the section names its episodes and makes the services.
   */
  SectionRig(String section) throws IOException, InterruptedException {
    this.section = section;
    station = startStation();
    for (String file : array("track_files")) {
      if (file.startsWith(STATION + "/lists/")) {
        String name = file.substring((STATION + "/lists/").length());
        station.setList(name, feed(name, 2));
      }
    }
    IntentFilter filter = new IntentFilter(APP + "broadcast.STATE_CHANGED");
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    app.registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        states.add(intent.getStringExtra(APP + "extra.STATE"));
      }
    }, filter);
    ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(TRACK_MS, 100));
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    cache = Robolectric.buildService(AudioCacheService.class).create();
    // The cache is bound with a plain intent for its class; every other bind reaches the player.
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioCacheService.class),
        new ComponentName(app, AudioCacheService.class), new ServiceBinder(cache.get()));
    Intent start = new Intent(APP + "audio.action.START").putExtra(APP + "extra.PLAYER_TYPE", 3);
    audio = Robolectric.buildService(AudioService.class, start).create();
    shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
        new ServiceBinder(audio.get()));
  }

  private static StationServer startStation() throws IOException, InterruptedException {
    long until = System.currentTimeMillis() + 5 * 60 * 1000;
    while (true) {
      try {
        return new StationServer(STATION_PORT, SONG, 128, 100);
      } catch (BindException busy) {
        if (System.currentTimeMillis() > until) {
          throw busy;
        }
        Thread.sleep(250);
      }
    }
  }

  /** An RSS feed with the given number of episodes, each a two-second file on the station. */
  static String feed(String name, int episodes) {
    StringBuilder rss = new StringBuilder("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>")
        .append(name).append(" shows</title>");
    for (int i = episodes; i >= 1; i--) {
      rss.append("<item><title>").append(episodeTitle(name, i)).append("</title><description>Show ").append(i)
          .append("</description><enclosure url=\"").append(STATION).append("/files/").append(name)
          .append("_show").append(i).append(".wav?seconds=2\" type=\"audio/x-wav\"/></item>");
    }
    return rss.append("</channel></rss>").toString();
  }

  static String episodeTitle(String feedName, int i) {
    return feedName + " show " + i;
  }

  /** One of the section's four arrays (track_files, track_titles, track_descriptions, track_types). */
  String[] array(String name) {
    int id = app.getResources().getIdentifier(section + "_" + name, "array", app.getPackageName());
    return app.getResources().getStringArray(id);
  }

  /** Taps the section on the home screen and starts the activity it opens. */
  Activity open() throws ClassNotFoundException {
    Home home = Robolectric.buildActivity(Home.class).setup().get();
    String[] classes = home.getResources().getStringArray(R.array.section_classes);
    int position = java.util.Arrays.asList(classes).indexOf(section);
    shadowOf(home.getListView()).performItemClick(position);
    Intent intent = shadowOf(home).getNextStartedActivity();
    activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
        .asSubclass(Activity.class), intent).setup().get();
    settle();
    return activity;
  }

  ListView list() {
    return (ListView) activity.findViewById(android.R.id.list);
  }

  /**
   * Runs what is due on the main thread and hands every service intent the app started to its
   * service, as the system would, until nothing is left.
   */
  void settle() {
    Intent next;
    do {
      shadowOf(Looper.getMainLooper()).idle();
      next = shadowOf(app).getNextStartedService();
      if (next != null) {
        deliver(next);
      }
    } while (next != null);
  }

  private void deliver(Intent intent) {
    String name = intent.getComponent().getClassName();
    String action = intent.getAction();
    if (action == null || action.equals(APP + "audio.action.START")) {
      // Robolectric lists the bind intents of the two bound services with the started ones.
      if (name.equals(AudioService.class.getName()) || name.equals(AudioCacheService.class.getName())) {
        return;
      }
    }
    if (name.equals(AudioService.class.getName())) {
      audio.withIntent(intent).startCommand(0, ++startId);
    } else if (name.equals(AudioCacheService.class.getName())) {
      cache.withIntent(intent).startCommand(0, ++startId);
    } else if (name.equals(SetRingtoneService.class.getName())) {
      ringtoneRequests.add(intent);
    } else {
      try {
        Class<? extends IntentService> type = Class.forName(name).asSubclass(IntentService.class);
        IntentService service = Robolectric.buildService(type, intent).create().get();
        Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, intent);
      } catch (ReflectiveOperationException e) {
        throw new AssertionError("could not run " + name, e);
      }
    }
  }

  /** Lets the clock run on (the players' preparing, the position updates), settling as it goes. */
  void run(long ms) {
    for (long t = 0; t < ms; t += 100) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      settle();
    }
  }

  /** Settles until the condition holds; background work (lookups, downloads) may take a while. */
  void await(String what, BooleanSupplier condition) {
    long until = System.currentTimeMillis() + 20 * 1000;
    settle();
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > until) {
        throw new AssertionError(section + ": timed out waiting for " + what);
      }
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
      settle();
    }
  }

  void close() {
    if (activity != null && !activity.isDestroyed()) {
      activity.finish();
    }
    // Ends the services' lookups so none reports into the next test.
    audio.destroy();
    cache.destroy();
    station.stop();
  }
}
