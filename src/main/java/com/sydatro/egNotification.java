/*
 * Schedules local notifications with AlarmManager and shows them when the alarm broadcast reaches
 * this receiver. scheduleNotification unpacks a separator-joined string into id, text, action and
 * sound, then sets an RTC_WAKEUP alarm seconds_after from now. The alarm's PendingIntent uses
 * id.hashCode() as its request code. cancelNotification rebuilds an intent with the same component
 * and request code to cancel that alarm. Both entry points log failures instead of throwing.
 */
package com.sydatro;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import java.util.Calendar;

public class egNotification extends BroadcastReceiver
{
  private final static boolean DEBUG_MODE = egNative.GetDebugMode();

  /**
   * An alarm that fires while egApplication reports the activity visible is dropped, not deferred.
   */
  @Override
  public void onReceive( Context context, Intent intent )
  {
    if ( DEBUG_MODE )
    {
      egNative.LogMessage( "egNotification::onReceive( )" );
    }

    try
    {
      boolean bVisible = egApplication.isActivityVisible();
      if ( !bVisible )
      {
        this.doPopNotification( context, intent );
      }
    }
    catch ( Exception e )
    {
      egNative.LogError( "egNotification::onReceive failed, error="+e );
    }
  }

  private void doPopNotification( Context context, Intent intent )
  {
    if ( DEBUG_MODE )
    {
      egNative.LogMessage( "egNotification::doPopNotification( )" );
    }

    Bundle bundle = intent.getExtras();
    String id = bundle.getString( "alarm_id" );
    String text = bundle.getString( "alarm_message" );

    // Raw resource names carry no extension, so "ding.ogg" becomes "ding". An empty sound selects
    // the default notification tone, a name starting with "-" sets no sound, and any other name is
    // played from res/raw.
    String sound = bundle.getString( "alarm_sound" );
    if ( sound.contains( "." ) )
    {
      sound = sound.substring( 0, sound.lastIndexOf( '.' ) );
    }
    String package_id = context.getApplicationContext().getPackageName();

    // The title falls back to the package name when there is no app_name string, because
    // getIdentifier returns 0 in that case.
    String title = package_id;

    final int icon_identifier = context.getResources().getIdentifier( "icon", "drawable", package_id );
    final int string_identifier = context.getResources().getIdentifier( "app_name", "string", package_id );
    if ( string_identifier != 0 )
    {
      title = context.getResources().getString( string_identifier );
    }

    Notification.Builder builder = new Notification.Builder( context );
    builder.setContentTitle( title );
    builder.setTicker( text );
    builder.setContentText( text );

    if ( sound.length() > 0 )
    {
      if ( !sound.startsWith( "-" ) )
      {
        builder.setSound( Uri.parse( "android.resource://"+package_id+"/raw/"+sound ) );
      }
    }
    else
    {
      builder.setSound( RingtoneManager.getDefaultUri( RingtoneManager.TYPE_NOTIFICATION ) );
    }

    // Tapping the notification opens egActivity.
    builder.setContentIntent( PendingIntent.getActivity( context, 0, new Intent( context, egActivity.class ), 0 ) );
    builder.setSmallIcon( icon_identifier );
    builder.setAutoCancel( true );

    Notification notification = builder.build();

    notification.flags |= Notification.FLAG_AUTO_CANCEL;

    NotificationManager notificationManager = (NotificationManager)context.getSystemService( Context.NOTIFICATION_SERVICE );
    // The id is used as the tag with a fixed notification number 0, so a new notification for the
    // same id replaces the one already shown.
    notificationManager.notify( id, 0, notification );
  }

  public static void scheduleNotification( Context context, String packed_data, int seconds_after )
  {
    if ( DEBUG_MODE )
    {
      egNative.LogMessage( "egNotification::scheduleNotification( "+packed_data+" , "+seconds_after+" )" );
    }

    try
    {
      String separator = String.valueOf((char)11);
      if ( packed_data.contains( separator ) )
      {
        // The limit keeps a trailing empty sound, which means the default tone.
        String[] parts = packed_data.split( separator, -1 );
        // At least four fields are required; any fifth or later field is ignored, and fewer fields
        // schedule nothing without any error. Example: "daily", sep, "Come back", sep, "open",
        // sep, "" gives id daily, sound "" and therefore the default tone.
        if ( parts.length >= 4 )
        {
          doScheduleNotification( context, parts[ 0 ], seconds_after, parts[ 1 ], parts[ 2 ], parts[ 3 ] );
        }
      }
    }
    catch ( Exception e )
    {
      egNative.LogError( "scheduleNotification failed, error="+e );
    }
  }

  private static void doScheduleNotification( Context context, String id, int seconds_after, String text, String action, String sound )
  {
    Calendar cal = Calendar.getInstance();
    // The trigger time is the current wall-clock time plus seconds_after; 0 means now.
    cal.add( Calendar.SECOND, seconds_after );

    final Bundle bundle = new Bundle();
    bundle.putString( "alarm_id", id );
    bundle.putString( "alarm_message", text );
    bundle.putString( "alarm_action", action );
    bundle.putString( "alarm_sound", sound );

    final Intent intent = new Intent( context, egNotification.class );
    intent.putExtras( bundle );
    intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );

    // Request codes come from the id, and FLAG_UPDATE_CURRENT replaces the extras of an existing
    // PendingIntent. Rescheduling the same id therefore replaces the earlier alarm instead of
    // adding a second one.
    final int intent_id = id.hashCode();
    final PendingIntent sender = PendingIntent.getBroadcast( context, intent_id, intent, PendingIntent.FLAG_UPDATE_CURRENT );

    final AlarmManager am = (AlarmManager)context.getSystemService( Context.ALARM_SERVICE );
    am.set( AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender );
  }

  public static void cancelNotification( Context context, String id )
  {
    if ( DEBUG_MODE )
    {
      egNative.LogMessage( "egNotification::cancelNotification( "+id+" )" );
    }

    try
    {
      doCancelNotification( context, id );
    }
    catch ( Exception e )
    {
      egNative.LogError( "cancelNotification failed, error="+e );
    }
  }

  private static void doCancelNotification( Context context, String id )
  {
    // No extras are needed, because extras are not part of intent matching; the same component and
    // id.hashCode() identify the alarm. A notification already on screen is not removed here.
    final Intent intent = new Intent( context, egNotification.class );

    final int intent_id = id.hashCode();
    final PendingIntent pending_intent = PendingIntent.getBroadcast( context, intent_id, intent, PendingIntent.FLAG_CANCEL_CURRENT );

    final AlarmManager am = (AlarmManager)context.getSystemService( Context.ALARM_SERVICE );
    am.cancel(pending_intent);
  }
}
