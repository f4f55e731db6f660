/*
 * Stand-in for Google Analytics' Tracker (see GoogleAnalytics): a sent hit is written to the
 * Android log, tag GoogleAnalytics, with the tracking id and the hit's fields.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker
{
  private final String m_trackingId;
  private String m_screenName = null;

  Tracker( String trackingId )
  {
    this.m_trackingId = trackingId;
  }

  public void setScreenName( String screenName )
  {
    this.m_screenName = screenName;
  }

  public void send( Map<String, String> hit )
  {
    Map<String, String> fields = new TreeMap<String, String>( hit );
    if ( this.m_screenName != null )
    {
      fields.put( "screen", this.m_screenName );
    }
    Log.i( "GoogleAnalytics", this.m_trackingId+" "+fields );
  }
}
