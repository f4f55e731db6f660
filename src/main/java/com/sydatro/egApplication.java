package com.sydatro;

import android.app.Application;

/**
 * The manifest's application class. It keeps whether the game's activity is visible, so that
 * egNotification shows a notification only while the game does not.
 */
public class egApplication extends Application
{
  private static boolean m_bActivityVisible = false;

  public static boolean isActivityVisible()
  {
    return egApplication.m_bActivityVisible;
  }

  public static void notifyActivityStatus( boolean bVisible )
  {
    egApplication.m_bActivityVisible = bVisible;
  }
}
