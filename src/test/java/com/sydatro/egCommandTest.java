/*
 * Calls egNative's command entry point from a separate thread, as the engine may, and then runs
 * the main looper so that work handed to the UI thread has finished before each assertion. Command
 * text packs several fields joined by V. The tests cover opening a link, sharing text, scheduling,
 * cancelling and firing notifications, analytics hits read back from the log, achievement reports
 * posted back to the engine, and the helpers for assets, paths, locale and quitting.
 */
package com.sydatro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The engine's commands, notification delivery and helpers, called as the engine calls them.
 */
@RunWith( RobolectricTestRunner.class )
public class egCommandTest
{
  /**
   * Separates the fields inside a command's text, as in the four fields of a notification
   * schedule.
   */
  private static final String V = String.valueOf( (char)11 );

  private ActivityController<egActivity> m_game;
  private egActivity m_activity;

  @Before public void launch()
  {
    // The id is cleared right after create and analytics still logs with UA-1, so it is needed
    // only while the activity is created; analyticsSendsEventsAndPages builds a second activity
    // without it.
    System.setProperty( "google_analytics_id", "UA-1" );
    this.m_game = Robolectric.buildActivity( egActivity.class ).create().start().resume().visible();
    this.m_activity = this.m_game.get();
    System.clearProperty( "google_analytics_id" );
  }

  @After public void close()
  {
    if ( !this.m_activity.isDestroyed() )
    {
      this.m_game.pause().stop().destroy();
    }
  }

  /** Called from another thread, as the engine may; the work then runs on the UI thread. */
  private static void command( int code, String text, int number ) throws InterruptedException
  {
    // join makes the command call itself finish before idle runs whatever it posted to the main
    // looper.
    Thread engine = new Thread( () -> egNative.executeCommand( code, text, number ) );
    engine.start();
    engine.join();
    shadowOf( Looper.getMainLooper() ).idle();
  }

  @Test public void openURLAndShareText() throws Exception
  {
    command( egNative.CF_OS_COMMAND_OPEN_URL, "https://example.org/", 0 );
    Intent browser = shadowOf( this.m_activity ).getNextStartedActivity();
    assertEquals( Intent.ACTION_VIEW, browser.getAction() );
    assertEquals( Uri.parse( "https://example.org/" ), browser.getData() );

    command( egNative.CF_OS_COMMAND_SHARE_TEXT, "My score", 0 );
    Intent chooser = shadowOf( this.m_activity ).getNextStartedActivity();
    assertEquals( Intent.ACTION_CHOOSER, chooser.getAction() );
    assertEquals( "Share via", chooser.getCharSequenceExtra( Intent.EXTRA_TITLE ) );
    Intent share = chooser.getParcelableExtra( Intent.EXTRA_INTENT );
    assertEquals( "text/plain", share.getType() );
    assertEquals( "My score", share.getStringExtra( Intent.EXTRA_TEXT ) );
  }

  @Test public void scheduleAndCancelNotification() throws Exception
  {
    ShadowAlarmManager alarms = shadowOf( (AlarmManager)this.m_activity.getSystemService( Context.ALARM_SERVICE ) );
    // Two fields are too few for a notification, so nothing is scheduled.
    command( egNative.CF_OS_COMMAND_SCHEDULE_NOTIFICATION, "short"+V+"text", 60 );
    assertTrue( alarms.getScheduledAlarms().isEmpty() );

    long now = System.currentTimeMillis();
    // number is the delay in seconds: 60 gives a trigger about 60000 ms after now, allowed 2000 ms
    // of slack for the time the command takes.
    command( egNative.CF_OS_COMMAND_SCHEDULE_NOTIFICATION, "daily"+V+"Come back"+V+"open"+V+"-", 60 );
    ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
    assertEquals( AlarmManager.RTC_WAKEUP, alarm.type );
    assertEquals( now + 60000, alarm.triggerAtTime, 2000 );

    // Cancelling names only the first field, the name given when scheduling.
    command( egNative.CF_OS_COMMAND_CANCEL_NOTIFICATION, "daily", 0 );
    assertTrue( alarms.getScheduledAlarms().isEmpty() );
  }

  @Test public void notificationShowsOnlyWhileTheGameIsNotVisible() throws Exception
  {
    ShadowAlarmManager alarms = shadowOf( (AlarmManager)this.m_activity.getSystemService( Context.ALARM_SERVICE ) );
    NotificationManager notifications = (NotificationManager)this.m_activity.getSystemService( Context.NOTIFICATION_SERVICE );
    // The game is still visible here, so the fired alarm must show nothing.
    command( egNative.CF_OS_COMMAND_SCHEDULE_NOTIFICATION, "shown"+V+"Visible"+V+"open"+V+"-", 1 );
    alarms.fireAlarm( alarms.peekNextScheduledAlarm() );
    shadowOf( Looper.getMainLooper() ).idle();
    assertEquals( 0, shadowOf( notifications ).size() );

    this.m_game.pause();
    // The sound field chooses the sound: "-" gives none, an empty field gives the default
    // notification sound, and a file name gives the raw resource of that name without its
    // extension, so chime.ogg becomes raw/chime.
    String[] sounds = { "-", "", "chime.ogg" };
    for ( String sound : sounds )
    {
      // The name is id followed by the sound, giving three separate notifications, id-, id and
      // idchime.ogg, which are the tags looked up below with id 0.
      command( egNative.CF_OS_COMMAND_SCHEDULE_NOTIFICATION, "id"+sound+V+"Come back"+V+"open"+V+sound, 1 );
      alarms.fireAlarm( alarms.peekNextScheduledAlarm() );
    }
    shadowOf( Looper.getMainLooper() ).idle();

    Notification silent = shadowOf( notifications ).getNotification( "id-", 0 );
    assertEquals( "Sydatro", silent.extras.getString( Notification.EXTRA_TITLE ) );
    assertEquals( "Come back", silent.extras.getString( Notification.EXTRA_TEXT ) );
    assertEquals( this.m_activity.getResources().getIdentifier( "icon", "drawable", "com.sydatro" ), silent.getSmallIcon().getResId() );
    assertEquals( egActivity.class.getName(), shadowOf( silent.contentIntent ).getSavedIntent().getComponent().getClassName() );
    assertNull( silent.sound );
    assertEquals( Settings.System.DEFAULT_NOTIFICATION_URI, shadowOf( notifications ).getNotification( "id", 0 ).sound );
    assertEquals( Uri.parse( "android.resource://com.sydatro/raw/chime" ), shadowOf( notifications ).getNotification( "idchime.ogg", 0 ).sound );
  }

  @Test public void analyticsSendsEventsAndPages() throws Exception
  {
    // Events need all three fields: the single-field event below logs nothing, so three commands
    // give only two log lines. The expected strings list fields alphabetically because the Tracker
    // logs a sorted copy of the hit.
    command( egNative.CF_OS_COMMAND_TRACK_EVENT, "menu"+V+"play"+V+"level 1", 0 );
    command( egNative.CF_OS_COMMAND_TRACK_EVENT, "menu", 0 );
    // A page sends a screenview hit with the page name as its screen field.
    command( egNative.CF_OS_COMMAND_TRACK_PAGE, "Title", 0 );
    assertEquals( List.of( "UA-1 {action=play, category=menu, label=level 1, type=event}", "UA-1 {screen=Title, type=screenview}" ),
                  egActivityTest.logs( "GoogleAnalytics" ) );

    // Without a tracking id analytics is off.
    this.m_game.pause().stop().destroy();
    // This activity is built without the property, so the page below adds no log line and the
    // count stays at 2.
    Robolectric.buildActivity( egActivity.class ).create();
    command( egNative.CF_OS_COMMAND_TRACK_PAGE, "Title", 0 );
    assertEquals( 2, egActivityTest.logs( "GoogleAnalytics" ).size() );
  }

  @Test public void achievementsReachTheEngine() throws Exception
  {
    // Report passes progress 50 and unlock sends 100, both posted back to the engine; the ad
    // command posts nothing, so these two remain the last engine calls.
    command( egNative.CF_OS_COMMAND_GC_REPORT_ACHIEVEMENT, "first_win", 50 );
    command( egNative.CF_OS_COMMAND_GC_UNLOCK_ACHIEVEMENT, "first_win", 0 );
    command( egNative.CF_OS_COMMAND_AD_SHOW, "first_win", 0 );
    List<String> calls = egActivityTest.logs( "eg_native" );
    assertEquals( List.of( "PostMessage 9 first_win 50", "PostMessage 9 first_win 100" ), calls.subList( calls.size() - 2, calls.size() ) );
  }

  @Test public void engineHelpers() throws Exception
  {
    // 2755 is the byte length of the music.ogg asset; a missing asset gives null rather than an
    // empty array.
    assertEquals( 2755, egNative.loadResource( "music.ogg" ).length );
    assertNull( egNative.loadResource( "missing.dat" ) );
    assertEquals( this.m_activity.getFilesDir()+"/save.dat", egNative.getAppPath( "save.dat" ) );
    // getLocale gives only the language code, fr for Locale.FRANCE rather than fr_FR.
    Locale.setDefault( Locale.FRANCE );
    assertEquals( "fr", egNative.getLocale() );
    egNative.quitApp();
    assertTrue( this.m_activity.isFinishing() );
  }
}
