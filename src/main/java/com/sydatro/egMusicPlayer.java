/*
 * Keeps one MediaPlayer per asset file name in m_players, so several files can play at once and
 * starting a file again replaces its player. pauseAllMusic records in m_paused only the players it
 * actually paused, and resumeAllMusic restarts just those. stopMusic drops a player from both
 * collections before releasing it, so m_paused never keeps a released player.
 */
package com.sydatro;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Plays the game's music files from the assets, several at once, one player to a file name.
 */
public class egMusicPlayer
{
  final HashMap<String, MediaPlayer> m_players = new HashMap<String, MediaPlayer>();
  // The players that pauseAllMusic paused, which resumeAllMusic starts again.
  private final ArrayList<MediaPlayer> m_paused = new ArrayList<MediaPlayer>();

  public void startMusic( Context context, String file, boolean loop )
  {
    // Stops any player already under this name first; otherwise put would replace it in the map
    // and it would keep playing with nothing left to stop it.
    this.stopMusic( file );

    MediaPlayer player = new MediaPlayer();
    try
    {
      AssetFileDescriptor afd = context.getAssets().openFd( file );
      try
      {
        player.setDataSource( afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength() );
      }
      finally
      {
        afd.close();
      }
      player.setLooping( loop );
      player.prepare();
      player.start();
      this.m_players.put( file, player );
    }
    catch ( Exception e )
    {
      egNative.LogError( "startMusic( "+file+" ) failed, error="+e );
      // On any failure the player is released and never stored, so m_players holds only players
      // that have started.
      player.release();
    }
  }

  public void stopMusic( String file )
  {
    MediaPlayer player = this.m_players.remove( file );
    if ( player != null )
    {
      this.m_paused.remove( player );
      player.stop();
      player.release();
    }
  }

  public void pauseAllMusic()
  {
    for ( MediaPlayer player : this.m_players.values() )
    {
      if ( player.isPlaying() )
      {
        player.pause();
        this.m_paused.add( player );
      }
    }
  }

  public void resumeAllMusic()
  {
    for ( MediaPlayer player : this.m_paused )
    {
      player.start();
    }
    this.m_paused.clear();
  }

  public void stopAllMusic()
  {
    // Iterates over a copy of the names because stopMusic removes entries from m_players, which
    // would break iteration over the live key set.
    for ( String file : new ArrayList<String>( this.m_players.keySet() ) )
    {
      this.stopMusic( file );
    }
  }
}
