/*
 * Hosts the native game inside one activity. onCreate publishes the application context and this
 * activity through egNative's static fields, then builds the GL view, optional analytics and the
 * music player. Lifecycle callbacks pause and resume the native renderer through the view's event
 * queue and pause or resume music. m_bPaused and m_bFocused decide when music may play: it resumes
 * only when the window is focused and the activity is not paused. Native OS commands reach
 * executeCommand on the UI thread through egNative.executeCommand. On KitKat and later, immersive
 * fullscreen is reapplied on every resume and again one second later.
 */
package com.sydatro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class egActivity extends Activity
{
  egGLView     m_glView;
  egMusicPlayer m_musicPlayer;
  egAnalytics  m_analytics;
  Timer        m_EnsureFullScreenTimer;

  protected boolean m_bFocused  = true;
  protected boolean m_bPaused   = false;

  @Override protected void onCreate( Bundle icicle )
  {
    // The hardware volume keys adjust the music stream while this activity is in front.
    setVolumeControlStream( AudioManager.STREAM_MUSIC );
    super.onCreate( icicle );

    // storing the context in a static accessible class variable so that we can use it for retrieving resources.
    Context context = getApplicationContext();

    // egNative.loadResource, getAppPath and the runOnUiThread forwarders read these static fields,
    // so they are filled before the view and analytics are created.
    egNative.context = context;
    egNative.activity = this;

    this.m_glView = this.initGLView();
    // The result is null when no tracking id is configured; executeCommand checks for null before
    // each analytics call.
    this.m_analytics = this.initAnalytics();

    if ( this.m_musicPlayer == null )
    {
      this.m_musicPlayer = new egMusicPlayer();
    }

    setContentView( this.m_glView );
  }

  @Override protected void onStart()
  {
    super.onStart();
  }

  @Override protected void onStop()
  {
    // m_bPaused keeps the music from being paused twice when onPause has already run before
    // onStop.
    if ( !this.m_bPaused )
    {
      if ( this.m_musicPlayer != null )
      {
        this.m_musicPlayer.pauseAllMusic();
      }
    }
    this.m_bPaused = true;

    super.onStop();
  }

  @Override protected void onActivityResult( int requestCode, int resultCode, Intent data )
  {
    super.onActivityResult( requestCode, resultCode, data );

    switch ( requestCode )
    {
    }
  }

  @Override protected void onDestroy()
  {
    if ( this.m_musicPlayer != null )
    {
      this.m_musicPlayer.stopAllMusic();
    }

    // The timer may still hold a pending fullscreen task, so it is cancelled before the activity
    // goes away.
    if ( this.m_EnsureFullScreenTimer != null )
    {
      this.m_EnsureFullScreenTimer.cancel();
      this.m_EnsureFullScreenTimer = null;
    }

    super.onDestroy();

    if ( this.m_glView != null )
    {
      // Native shutdown is queued through the view's event queue, and WaitShutdown blocks until it
      // has run. Clearing m_glView afterwards makes onKeyUp and onKeyDown return false.
      this.m_glView.queueEvent(new Runnable() {
        public void run()
        {
          egActivity.this.m_glView.ShutDown();
      }});

      this.m_glView.WaitShutdown();
      this.m_glView = null;
    }
  }

  @Override public void onWindowFocusChanged( boolean hasFocus )
  {
    // Regaining focus, for example after a system dialog closes, resumes music only if the
    // activity is not paused. onResume does the same when focus is already held.
    this.m_bFocused = hasFocus;
    if ( ( this.m_bFocused ) && ( !this.m_bPaused ) )
    {
      if ( this.m_musicPlayer != null )
      {
        this.m_musicPlayer.resumeAllMusic();
      }
    }
    super.onWindowFocusChanged( hasFocus );
  }

  @Override protected void onPause()
  {
    egApplication.notifyActivityStatus( false );

    // The check makes pausing music idempotent across onPause and onStop.
    if ( !this.m_bPaused )
    {
      if ( this.m_musicPlayer != null )
      {
        this.m_musicPlayer.pauseAllMusic();
      }
    }
    this.m_bPaused = true;

    if ( this.m_EnsureFullScreenTimer != null )
    {
      this.m_EnsureFullScreenTimer.purge();
    }

    super.onPause();

    // The native pause is queued through the view before the view's own onPause runs.
    this.m_glView.queueEvent(new Runnable() {
      public void run()
      {
        egNative.RenderPause();
    }});
    this.m_glView.onPause();
  }

  @Override protected void onResume()
  {
    egApplication.notifyActivityStatus( true );
    super.onResume();
    // m_bPaused is cleared before the focus check, so music resumes here when the window already
    // has focus. Otherwise onWindowFocusChanged resumes it later.
    this.m_bPaused = false;

    if ( this.m_bFocused )
    {
      if ( this.m_musicPlayer != null )
      {
        this.m_musicPlayer.resumeAllMusic();
      }
    }

    this.m_glView.queueEvent(new Runnable() {
      public void run()
      {
        egNative.RenderResume();
    }});

    this.m_glView.onResume();

    // Fullscreen is applied immediately and then once more after a one-second delay.
    this.goFullscreen();
    this.scheduleGoFullscreen();
  }

  @Override public boolean onKeyUp( int keyCode, final KeyEvent event )
  {
    // Key events go to the GL view; once onDestroy has cleared it, they report as unhandled.
    return ( ( this.m_glView == null ) ? false : this.m_glView.onKeyUp( keyCode, event ) );
  }

  @Override public boolean onKeyDown( int keyCode, final KeyEvent event )
  {
    return ( ( this.m_glView == null ) ? false : this.m_glView.onKeyDown( keyCode, event ) );
  }

  private void openURL( String strURL )
  {
    // Any failure from startActivity, such as no app able to view the URI, is logged and
    // swallowed.
    try
    {
      Intent browserIntent = new Intent( Intent.ACTION_VIEW, Uri.parse( strURL ) );
      this.startActivity( browserIntent );
    }
    catch ( Exception e )
    {
      egNative.LogError( "openURL failed, error="+e );
    }
  }

  private void scheduleGoFullscreen()
  {
    // The TimerTask runs on the Timer's own thread, so it posts goFullscreen back to the UI
    // thread, which owns the window's views. A single Timer is reused, and each resume adds one
    // more one-shot task scheduled 1000 ms ahead.
    if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT )
    {
      TimerTask timer_task =  new TimerTask()
      {
        public void run()
        {
          egActivity.this.runOnUiThread(new Runnable()
          {
            public void run()
            {
              egActivity.this.goFullscreen();
            }
          });
        }
      };

      if ( this.m_EnsureFullScreenTimer == null )
      {
        this.m_EnsureFullScreenTimer = new Timer();
      }
      else
      {
        this.m_EnsureFullScreenTimer.purge();
      }
      this.m_EnsureFullScreenTimer.schedule( timer_task, 1000 );
    }
  }

  private void goFullscreen()
  {
    if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT )
    {
      // These flags hide both the status bar and the navigation bar and lay content out as if the
      // bars were absent, so the view does not resize when they appear. In sticky immersive mode,
      // a swipe shows the bars only briefly.
      this.getWindow().getDecorView().setSystemUiVisibility
      (
        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
      | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
      | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
      | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
      | View.SYSTEM_UI_FLAG_FULLSCREEN
      | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
      );
    }
  }

  /**
   * Runs on the UI thread when called through egNative.executeCommand. Codes without a case here,
   * such as QUIT, the ad codes and the IAP codes, do nothing. Example: GC_UNLOCK_ACHIEVEMENT with
   * "ach1" posts PostMessage(9, "ach1", 100), while GC_REPORT_ACHIEVEMENT passes intValue through
   * unchanged.
   */
  public void executeCommand( final int code, final String strValue, final int intValue )
  {
    switch ( code )
    {
      case egNative.CF_OS_COMMAND_OPEN_URL:
        this.openURL( strValue );
        break;

      case egNative.CF_OS_COMMAND_SHARE_TEXT:
        this.StartShare( strValue );
        break;

      case egNative.CF_OS_COMMAND_SCHEDULE_NOTIFICATION:
        // For scheduling, strValue is the packed notification data and intValue is the delay in
        // seconds.
        egNotification.scheduleNotification( this, strValue, intValue );
        break;

      case egNative.CF_OS_COMMAND_CANCEL_NOTIFICATION:
        egNotification.cancelNotification( this, strValue );
        break;

      case egNative.CF_OS_COMMAND_TRACK_EVENT:
        if ( this.m_analytics != null )
        {
          this.m_analytics.trackEvent( strValue );
        }
        break;

      case egNative.CF_OS_COMMAND_TRACK_PAGE:
        if ( this.m_analytics != null )
        {
          this.m_analytics.trackPage( strValue );
        }
        break;

      case egNative.CF_OS_COMMAND_GC_REPORT_ACHIEVEMENT:
        egNative.PostMessage( egNative.CF_GAME_MESSAGE_ACHIEVEMENT_REPORT, strValue, intValue );
        break;

      case egNative.CF_OS_COMMAND_GC_UNLOCK_ACHIEVEMENT:
        egNative.PostMessage( egNative.CF_GAME_MESSAGE_ACHIEVEMENT_REPORT, strValue, 100 );
        break;
    }
  }

  /**
   * Offers plain text to any app that accepts ACTION_SEND, through a chooser titled "Share via".
   */
  private void StartShare( String strValue )
  {
    Intent sharingIntent = new Intent( Intent.ACTION_SEND );
    sharingIntent.setType( "text/plain" );
    sharingIntent.putExtra( Intent.EXTRA_TEXT, strValue );
    this.startActivity( Intent.createChooser( sharingIntent, "Share via" ) );
  }

  public egGLView initGLView()
  {
    return new egGLView( getApplication(),5,6,5,0,16,8 );
  }

  /**
   * Reached on the UI thread from egNative.startMusic. The call is silently ignored if there is no
   * player.
   */
  public void startMusic( String file, boolean loop )
  {
    if ( m_musicPlayer != null )
    {
      m_musicPlayer.startMusic( this, file, loop );
    }
  }

  public void stopMusic( String file )
  {
    if ( m_musicPlayer != null )
    {
      m_musicPlayer.stopMusic( file );
    }
  }

  /**
   * A missing or empty config value disables analytics, so an id of "" returns null instead of
   * creating a tracker.
   */
  public egAnalytics initAnalytics()
  {
    String google_analytics_id = egNative.GetConfigValue( "google_analytics_id" );
    if ( ( google_analytics_id == null ) || ( google_analytics_id.length() < 1 ) )
    {
      return null;
    }

    return new egAnalytics( this, google_analytics_id );
  }
}
