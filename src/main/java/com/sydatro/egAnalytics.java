/*
 * Wraps one Google Analytics Tracker created from the tracking id passed in. The public trackEvent
 * and trackPage log their input in debug mode, call the matching do* helper, catch any exception
 * it throws and return whether a hit was sent. If tracker creation fails, m_Tracker stays null and
 * both methods return false.
 */
package com.sydatro;

import android.app.Activity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class egAnalytics
{
  /**
   * Read once from native code when the class is initialised.
   */
  private final static boolean DEBUG_MODE = egNative.GetDebugMode();

  private Tracker m_Tracker;

  public egAnalytics( Activity activity, String tracking_id )
  {
    if ( DEBUG_MODE )
    {
      egNative.LogMessage( "egAnalytics::egAnalytics( "+tracking_id+" )" );
    }

    try
    {
      GoogleAnalytics analytics = GoogleAnalytics.getInstance( activity );
      this.m_Tracker = analytics.newTracker( tracking_id );
    }
    catch ( Exception e )
    {
      egNative.LogError( "Google Analytics tracker creation failed, error="+e );
      this.m_Tracker = null;
    }
  }

  /**
   * Splits event_data on the shared separator into category, action and an optional label; any
   * fourth or later part is ignored. Example: "menu", sep, "open", sep, "settings" sends category
   * menu, action open, label settings. "menu" followed by a sep yields one part, because split
   * drops trailing empty strings, so nothing is sent.
   */
  private boolean doTrackEvent( String event_data )
  {
    boolean sent = false;
    if ( this.m_Tracker != null )
    {
      String separator = String.valueOf((char)11);
      if ( event_data.contains( separator ) )
      {
        String[] parts = event_data.split( separator );
        if ( parts.length >= 2 )
        {
          HitBuilders.EventBuilder ev_builder = new HitBuilders.EventBuilder();
          ev_builder.setCategory( parts[ 0 ] );
          ev_builder.setAction( parts[ 1 ] );
          if ( parts.length > 2 )
          {
            ev_builder.setLabel( parts[ 2 ] );
          }

          this.m_Tracker.send( ev_builder.build() );
          sent = true;
        }
      }
    }
    return sent;
  }

  public boolean trackEvent( String event_data )
  {
    if ( DEBUG_MODE )
    {
      egNative.LogMessage( "egAnalytics::trackEvent( "+event_data+" )" );
    }

    boolean bSent = false;
    try
    {
      bSent = this.doTrackEvent( event_data );
    }
    catch ( Exception e )
    {
      egNative.LogError( "trackEvent("+event_data+" ) failed, error="+e );
    }

    return bSent;
  }

  private boolean doTrackPage( String name )
  {
    boolean sent = false;
    if ( this.m_Tracker != null )
    {
      // The screen name stays set on the tracker, so later hits also carry it.
      this.m_Tracker.setScreenName( name );
      this.m_Tracker.send( new HitBuilders.AppViewBuilder().build() );
      sent = true;
    }
    return sent;
  }

  public boolean trackPage( String name )
  {
    if ( DEBUG_MODE )
    {
      egNative.LogMessage( "egAnalytics::trackPage( "+name+" )" );
    }

    boolean bSent = false;
    try
    {
      bSent = this.doTrackPage( name );
    }
    catch ( Exception e )
    {
      egNative.LogError( "trackPage("+name+" ) failed, error="+e );
    }

    return bSent;
  }
}
