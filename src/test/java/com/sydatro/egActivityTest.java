/*
 * Drives egActivity through Robolectric and checks what reached the engine by reading log lines
 * under the tag eg_native, each engine call written as its name and arguments. Each test gets a
 * freshly created, resumed, visible and focused activity from launch, and close tears it down
 * unless the test has already destroyed it. Calls the view queued for the GL thread are only
 * certain to be logged after engineCalls has flushed that queue. Calls made directly on the test
 * thread, such as the lifecycle steps, are read with logs straight away.
 */
package com.sydatro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The started game: lifecycle, rendering, keys, touch and music, as the engine stand-in sees them.
 */
@RunWith( RobolectricTestRunner.class )
public class egActivityTest
{
  private ActivityController<egActivity> m_game;
  private egActivity m_activity;
  private egGLView m_view;

  @Before public void launch()
  {
    // Every media source reports a 1000 ms duration and no preparation delay, so prepare and start
    // succeed once a data source is set.
    ShadowMediaPlayer.setMediaInfoProvider( source -> new ShadowMediaPlayer.MediaInfo( 1000, 0 ) );
    this.m_game = Robolectric.buildActivity( egActivity.class ).create().start().resume().visible().windowFocusChanged( true );
    this.m_activity = this.m_game.get();
    this.m_view = this.m_activity.m_glView;
  }

  @After public void close()
  {
    // A test that ends in destroy is not driven through pause, stop and destroy a second time.
    if ( !this.m_activity.isDestroyed() )
    {
      this.m_game.pause().stop().destroy();
    }
  }

  /** Waits until the GL thread has run all that was queued before, then gives the engine's calls. */
  static List<String> engineCalls( egGLView view ) throws InterruptedException
  {
    // The countDown is queued behind everything already queued, so the latch opening proves those
    // ran first; the 5 second limit makes a stalled GL thread fail the test instead of hanging it.
    final CountDownLatch done = new CountDownLatch( 1 );
    view.queueEvent( done::countDown );
    assertTrue( done.await( 5, TimeUnit.SECONDS ) );
    return logs( "eg_native" );
  }

  static List<String> logs( String tag )
  {
    List<String> lines = new ArrayList<String>();
    for ( ShadowLog.LogItem item : ShadowLog.getLogsForTag( tag ) )
    {
      lines.add( item.msg );
    }
    return lines;
  }

  @Test public void startsPausesAndShutsDown() throws Exception
  {
    assertTrue( RuntimeEnvironment.getApplication() instanceof egApplication );
    Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage( "com.sydatro" );
    assertEquals( egActivity.class.getName(), launch.getComponent().getClassName() );
    assertSame( this.m_activity, egNative.activity );
    assertSame( this.m_view, shadowOf( this.m_activity ).getContentView() );
    assertTrue( egApplication.isActivityVisible() );
    // Only these three bits are compared, so other flags set on the decor view do not affect the
    // check.
    int immersive = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    View decor = this.m_activity.getWindow().getDecorView();
    assertEquals( immersive, decor.getSystemUiVisibility() & immersive );
    // The bars come back; the timer hides them again a second after resume.
    decor.setSystemUiVisibility( 0 );
    // Sleeps past the one second delay in real time, then runs the main looper so that work posted
    // to the UI thread by then has run.
    Thread.sleep( 1500 );
    shadowOf( Looper.getMainLooper() ).idle();
    assertEquals( immersive, decor.getSystemUiVisibility() & immersive );

    this.m_game.pause().stop();
    assertFalse( egApplication.isActivityVisible() );
    // The GL thread has run ShutDown, and all queued before it, once onDestroy returns.
    this.m_game.destroy();
    List<String> calls = logs( "eg_native" );
    // This holds only if the first RenderPause comes right after the first RenderResume: with
    // RenderResume at index 3, RenderPause must be at 4, with no engine call between them.
    assertEquals( calls.indexOf( "RenderResume" ) + 1, calls.indexOf( "RenderPause" ) );
    assertTrue( calls.contains( "RenderShutdown" ) );
    // The A key, which keysReachTheEngineButVolumeKeys shows is accepted while running, gives
    // false once the game is destroyed.
    assertFalse( this.m_activity.onKeyDown( KeyEvent.KEYCODE_A, new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A ) ) );
  }

  @Test public void renderer() throws Exception
  {
    // The renderer methods are called directly on the test thread, with null GL arguments.
    this.m_view.onSurfaceCreated( null, null );
    this.m_view.onSurfaceChanged( null, 320, 240 );
    this.m_view.onDrawFrame( null );
    List<String> calls = engineCalls( this.m_view );
    // Only the presence of the calls is checked, not their order or count.
    assertTrue( calls.containsAll( List.of( "RenderInit", "RenderResize 320 240", "RenderFrame" ) ) );
  }

  @Test public void keysReachTheEngineButVolumeKeys() throws Exception
  {
    assertTrue( this.m_activity.onKeyDown( KeyEvent.KEYCODE_A, new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A ) ) );
    assertTrue( this.m_activity.onKeyUp( KeyEvent.KEYCODE_A, new KeyEvent( KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A ) ) );
    // The volume key is checked twice: by the false return here and by its missing KeyRegister 24
    // below.
    assertFalse( this.m_activity.onKeyDown( KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP ) ) );
    List<String> calls = engineCalls( this.m_view );
    // 29 is KEYCODE_A and 24 is KEYCODE_VOLUME_UP; the release must be the very next engine call
    // after the press.
    assertEquals( calls.indexOf( "KeyRegister 29" ) + 1, calls.indexOf( "KeyRelease 29" ) );
    assertFalse( calls.contains( "KeyRegister 24" ) );
  }

  private void touch( int action, float[] xy )
  {
    // xy holds one x,y pair per pointer, so {10, 20, 30, 40} gives two pointers, id 0 at (10, 20)
    // and id 1 at (30, 40).
    int count = xy.length / 2;
    MotionEvent.PointerProperties[] pointers = new MotionEvent.PointerProperties[ count ];
    MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ count ];
    for ( int i = 0; i < count; i++ )
    {
      pointers[ i ] = new MotionEvent.PointerProperties();
      pointers[ i ].id = i;
      coords[ i ] = new MotionEvent.PointerCoords();
      coords[ i ].x = xy[ 2 * i ];
      coords[ i ].y = xy[ 2 * i + 1 ];
    }
    long now = SystemClock.uptimeMillis();
    // After coords come metaState 0, buttonState 0, x and y precision 1, deviceId 0, edgeFlags 0,
    // source 0 and flags 0; dispatchTouchEvent goes through normal view dispatch to onTouchEvent.
    this.m_view.dispatchTouchEvent( MotionEvent.obtain( now, now, action, count, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0 ) );
  }

  @Test public void touchesReachTheEngine() throws Exception
  {
    touch( MotionEvent.ACTION_DOWN, new float[] { 10, 20 } );
    // A second finger goes down and lifts: only that one changes.
    touch( MotionEvent.ACTION_POINTER_DOWN | ( 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT ), new float[] { 10, 20, 30, 40 } );
    // Index 1, shifted into the action, is what getActionIndex returns and what getActionMasked
    // strips, so only pointer 1 is sent: TouchRegister 1 30 40 on the down and TouchRelease 1
    // here.
    touch( MotionEvent.ACTION_POINTER_UP | ( 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT ), new float[] { 10, 20, 30, 40 } );
    touch( MotionEvent.ACTION_MOVE, new float[] { 15, 25 } );
    // A cancel concerns every pointer, so the one remaining pointer, id 0, is released.
    touch( MotionEvent.ACTION_CANCEL, new float[] { 15, 25 } );
    // The filter keeps only the touch calls, one for each event above, in the order they were
    // queued.
    assertEquals( List.of( "TouchRegister 0 10 20", "TouchRegister 1 30 40", "TouchRelease 1", "TouchRegister 0 15 25", "TouchRelease 0" ),
                  engineCalls( this.m_view ).stream().filter( call -> call.startsWith( "Touch" ) ).collect( Collectors.toList() ) );
  }

  @Test public void musicPlaysFollowsTheLifecycleAndStops() throws Exception
  {
    // Called as the engine calls it; the player is then found in m_players under its file name.
    egNative.startMusic( "music.ogg", true );
    MediaPlayer player = this.m_activity.m_musicPlayer.m_players.get( "music.ogg" );
    assertTrue( player.isPlaying() );
    assertTrue( player.isLooping() );

    // The activity lifecycle alone must pause the player and start it again.
    this.m_game.pause();
    assertFalse( player.isPlaying() );
    this.m_game.resume();
    assertTrue( player.isPlaying() );

    egNative.stopMusic( "music.ogg" );
    // END is the shadow's state after release, so this shows the player was released and not only
    // stopped.
    assertEquals( ShadowMediaPlayer.State.END, shadowOf( player ).getState() );
    assertTrue( this.m_activity.m_musicPlayer.m_players.isEmpty() );
  }

  @Test public void missingMusicLogsAnErrorAndPlaysNothing()
  {
    // The test relies on there being no asset of this name, so the failure path runs: an error is
    // logged under eg_native and nothing is stored.
    egNative.startMusic( "missing.ogg", false );
    assertTrue( this.m_activity.m_musicPlayer.m_players.isEmpty() );
    assertTrue( ShadowLog.getLogsForTag( "eg_native" ).stream().anyMatch( item -> item.type == android.util.Log.ERROR ) );
  }
}
