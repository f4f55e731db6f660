/*
 * Stand-in for Google Analytics, which the package registries here do not serve: only the members
 * that com.sydatro.egAnalytics calls. Hits are not sent anywhere; Tracker writes them to the Android
 * log.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics
{
  public static GoogleAnalytics getInstance( Context context )
  {
    return new GoogleAnalytics();
  }

  public Tracker newTracker( String trackingId )
  {
    return new Tracker( trackingId );
  }
}
