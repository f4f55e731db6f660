package com.sydatro;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game as Android would, under Robolectric, and prints the Android log, so that what
 * reached the engine shows. Left out of the plain test run: mvn -q test -Dtest=egStart
 */
@RunWith( RobolectricTestRunner.class )
public class egStart
{
  @Test public void start()
  {
    ShadowLog.stream = System.out;
    // The manifest's launcher intent, as Android starts the game.
    Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage( "com.sydatro" );
    ActivityController<egActivity> game = Robolectric.buildActivity( egActivity.class, launch );
    game.create().start().resume().visible().windowFocusChanged( true );
    game.pause().stop().destroy();
  }
}
