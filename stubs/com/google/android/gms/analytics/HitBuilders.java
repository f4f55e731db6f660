/*
 * Stand-in for Google Analytics' HitBuilders (see GoogleAnalytics): each builder makes a hit as a
 * map of its fields.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders
{
  public static class EventBuilder
  {
    private final Map<String, String> m_hit = new HashMap<String, String>();

    public EventBuilder setCategory( String category )
    {
      this.m_hit.put( "category", category );
      return this;
    }

    public EventBuilder setAction( String action )
    {
      this.m_hit.put( "action", action );
      return this;
    }

    public EventBuilder setLabel( String label )
    {
      this.m_hit.put( "label", label );
      return this;
    }

    /**
     * The real builders key fields by Measurement Protocol names such as &ec and &t, not these
     * plain keys.
     */
    public Map<String, String> build()
    {
      Map<String, String> hit = new HashMap<String, String>( this.m_hit );
      hit.put( "type", "event" );
      return hit;
    }
  }

  public static class AppViewBuilder
  {
    public Map<String, String> build()
    {
      Map<String, String> hit = new HashMap<String, String>();
      hit.put( "type", "screenview" );
      return hit;
    }
  }
}
