/*
 * Bridges Java and the native library "eg_native", which the static initializer loads. It holds
 * the context and activity set by egActivity.onCreate and the integer codes shared with native
 * code: game messages go in through PostMessage and OS commands come out through executeCommand.
 * It also declares the native methods and provides static helpers for resources, paths and locale.
 * Helpers that touch the activity post their work to the UI thread with runOnUiThread and return
 * before it runs. Every helper dereferences context or activity, so egActivity.onCreate must run
 * first.
 */
package com.sydatro;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.InputStream;
import java.util.Locale;

public class egNative
{
  public  static Context context = null;
  public  static egActivity activity = null;

  /**
   * Message types passed as msgType to PostMessage; egActivity posts ACHIEVEMENT_REPORT (9) for
   * both achievement commands.
   */
  public static final int CF_GAME_MESSAGE_BACK_BUTTON                    =  0;
  public static final int CF_GAME_MESSAGE_DISPLAY_CHANGED                =  1;
  public static final int CF_GAME_MESSAGE_SHOW_ERROR                     =  2;
  public static final int CF_GAME_MESSAGE_PAUSE_EVENT                    =  3;
  public static final int CF_GAME_MESSAGE_RESUME_EVENT                   =  4;
  public static final int CF_GAME_MESSAGE_TOGGLE_FLAG                    =  5;
  public static final int CF_GAME_MESSAGE_TOGGLE_RENDER_FLAG             =  6;
  public static final int CF_GAME_MESSAGE_SET_TIMESCALE                  =  7;
  public static final int CF_GAME_MESSAGE_SET_LANGUAGE                   =  8;
  public static final int CF_GAME_MESSAGE_ACHIEVEMENT_REPORT             =  9;
  public static final int CF_GAME_MESSAGE_IAP_IMPOSSIBLE                 = 10;
  public static final int CF_GAME_MESSAGE_IAP_FAILED                     = 11;
  public static final int CF_GAME_MESSAGE_IAP_RESTORED                   = 12;
  public static final int CF_GAME_MESSAGE_IAP_SUCCEEDED                  = 13;
  public static final int CF_GAME_MESSAGE_IAP_RESTORING_OVER             = 14;
  public static final int CF_GAME_MESSAGE_TEST_ACHIEVEMENT               = 15;
  public static final int CF_GAME_MESSAGE_TAPJOY_POINTS                  = 16;
  public static final int CF_GAME_MESSAGE_TAPJOY_CLOSE                   = 17;
  public static final int CF_GAME_MESSAGE_TAPJOY_FAILED                  = 18;

  /**
   * Command codes handled by egActivity.executeCommand, which acts only on OPEN_URL, SHARE_TEXT,
   * SCHEDULE_NOTIFICATION, CANCEL_NOTIFICATION, TRACK_PAGE, TRACK_EVENT and the two GC achievement
   * codes.
   */
  public static final int CF_OS_COMMAND_QUIT                              = 0;
  public static final int CF_OS_COMMAND_OPEN_URL                          = 1;
  public static final int CF_OS_COMMAND_GC_PREPARE                        = 2;
  public static final int CF_OS_COMMAND_GC_SHOW                           = 3;
  public static final int CF_OS_COMMAND_GC_REQUEST_SYNC                   = 4;
  public static final int CF_OS_COMMAND_GC_REPORT_SCORE                   = 5;
  public static final int CF_OS_COMMAND_GC_REPORT_ACHIEVEMENT             = 6;
  public static final int CF_OS_COMMAND_GC_UNLOCK_ACHIEVEMENT             = 7;
  public static final int CF_OS_COMMAND_AD_SHOW                           = 8;
  public static final int CF_OS_COMMAND_AD_HIDE                           = 9;
  public static final int CF_OS_COMMAND_AD_POPUP                          = 10;
  public static final int CF_OS_COMMAND_TRACK_PAGE                        = 11;
  public static final int CF_OS_COMMAND_TRACK_EVENT                       = 12;
  public static final int CF_OS_COMMAND_SCHEDULE_NOTIFICATION             = 13;
  public static final int CF_OS_COMMAND_CANCEL_NOTIFICATION               = 14;
  public static final int CF_OS_COMMAND_TAPJOY_START_OFFERWALL            = 15;
  public static final int CF_OS_COMMAND_TAPJOY_TRIGGER_EVENT              = 16;
  public static final int CF_OS_COMMAND_IAP_RESTORE                       = 17;
  public static final int CF_OS_COMMAND_IAP_BUY_CONSUMABLE                = 18;
  public static final int CF_OS_COMMAND_IAP_BUY_NON_CONSUMABLE            = 19;
  public static final int CF_OS_COMMAND_SHARE_TEXT                        = 20;
  public static final int CF_OS_COMMAND_PREPARE_INTERSTITIAL              = 21;
  public static final int CF_OS_COMMAND_SHOW_INTERSTITIAL                 = 22;

  public static native void   RenderInit();
  public static native void   RenderShutdown();
  public static native void   RenderFrame();
  public static native void   RenderResize( int width, int height );
  public static native void   RenderPause();
  public static native void   RenderResume();

  public static native void   PostMessage( int msgType, String strParam, int nParam );

  public static native void   KeyRegister( int key );
  public static native void   KeyRelease( int key );
  public static native void   TouchRegister( int id, float x, float y );
  public static native void   TouchRelease( int id );

  public static native String GetConfigValue( String key );

  /**
   * Read during class initialisation by egAnalytics and egNotification to gate their debug
   * logging.
   */
  public static final native boolean  GetDebugMode();

  public static native void     LogMessage( String msg );
  public static native void     LogError( String msg );

  /**
   * Loads libeg_native.so the first time egNative is used, including indirectly through
   * egAnalytics or egNotification reading DEBUG_MODE. Until then, none of the native methods can
   * be called.
   */
  static
  {
    System.loadLibrary("eg_native");
  }

  /**
   * Returns the whole asset as a byte array sized by available(). It returns null when the asset
   * is missing, when any exception occurs, or when its length is zero, so an empty asset gives
   * null rather than an empty array.
   */
  public static byte[] loadResource( String resource_name )
  {
    byte[] data = null;

    try
    {
      final AssetManager assetManager = egNative.context.getAssets();
      InputStream  is  = assetManager.open( resource_name, AssetManager.ACCESS_BUFFER );
      try
      {
        int len = is.available();

        if ( len != 0 )
        {
          data = new byte[ len ];

          is.read( data, 0, len );
        }
      }
      finally
      {
        // The stream is closed in finally, even when the read throws.
        is.close();
      }
    }
    catch ( Exception e )
    {
      data = null;
    }

    return data;
  }

  /**
   * The arguments are final so the Runnable can capture them; the command runs later on the UI
   * thread, after this method has returned.
   */
  public static void executeCommand( final int code, final String strValue, final int intValue )
  {
    egNative.activity.runOnUiThread( new Runnable() {
      public void run()
      {
        egNative.activity.executeCommand( code, strValue, intValue );
      }
    } );
  }

  public static String getAppPath(String res)
  {
    // Joins the app's private files directory, a slash and res; "save.dat" becomes the files
    // directory path followed by "/save.dat".
    return egNative.context.getFilesDir()+"/"+res;
  }

  public static String getLocale()
  {
    // Returns only the language part of the default locale, for example "en", without the country.
    return Locale.getDefault().getLanguage();
  }

  public static void quitApp()
  {
    // finish() runs on the UI thread and leads to onDestroy, which shuts down the GL view.
    egNative.activity.runOnUiThread( new Runnable() {
      public void run()
      {
        egNative.activity.finish();
      }
    } );
  }

  /**
   * synchronized on the class serialises only the posting; the Runnables then run on the UI thread
   * in the order they were posted.
   */
  public static synchronized void startMusic( final String file, final boolean loop )
  {
    egNative.activity.runOnUiThread( new Runnable() {
      public void run()
      {
        egNative.activity.startMusic( file, loop );
      }
    } );
  }

  public static synchronized void stopMusic( final String file )
  {
    egNative.activity.runOnUiThread( new Runnable() {
      public void run()
      {
        egNative.activity.stopMusic( file );
      }
    } );
  }
}
