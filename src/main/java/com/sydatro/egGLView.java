package com.sydatro;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's view. It renders itself: each renderer call, key and touch is handed to the engine on
 * the GL thread.
 */
public class egGLView extends GLSurfaceView implements GLSurfaceView.Renderer
{
  private boolean m_bShutDown = false;

  public egGLView( Context context, int red, int green, int blue, int alpha, int depth, int stencil )
  {
    super( context );
    this.setEGLConfigChooser( red, green, blue, alpha, depth, stencil );
    this.setRenderer( this );
  }

  public void onSurfaceCreated( GL10 gl, EGLConfig config )
  {
    egNative.RenderInit();
  }

  public void onSurfaceChanged( GL10 gl, int width, int height )
  {
    egNative.RenderResize( width, height );
  }

  public void onDrawFrame( GL10 gl )
  {
    egNative.RenderFrame();
  }

  /**
   * Runs on the GL thread; WaitShutdown returns once it has.
   */
  public synchronized void ShutDown()
  {
    egNative.RenderShutdown();
    this.m_bShutDown = true;
    this.notifyAll();
  }

  public synchronized void WaitShutdown()
  {
    try
    {
      while ( !this.m_bShutDown )
      {
        this.wait();
      }
    }
    catch ( InterruptedException e )
    {
      egNative.LogError( "WaitShutdown interrupted, error="+e );
    }
  }

  /**
   * Hands a key to the engine on the GL thread. The volume keys stay with the system, which
   * onCreate points at the music stream.
   */
  private boolean queueKey( final int keyCode, final boolean bDown )
  {
    if ( ( keyCode == KeyEvent.KEYCODE_VOLUME_UP ) || ( keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ) )
    {
      return false;
    }
    this.queueEvent(new Runnable() {
      public void run()
      {
        if ( bDown )
        {
          egNative.KeyRegister( keyCode );
        }
        else
        {
          egNative.KeyRelease( keyCode );
        }
    }});
    return true;
  }

  @Override public boolean onKeyDown( int keyCode, KeyEvent event )
  {
    return this.queueKey( keyCode, true );
  }

  @Override public boolean onKeyUp( int keyCode, KeyEvent event )
  {
    return this.queueKey( keyCode, false );
  }

  @Override public boolean onTouchEvent( MotionEvent event )
  {
    final int action = event.getActionMasked();
    final boolean bLifted = ( ( action == MotionEvent.ACTION_UP ) || ( action == MotionEvent.ACTION_POINTER_UP ) || ( action == MotionEvent.ACTION_CANCEL ) );
    // A down or up concerns only the pointer at the action index; a move or a cancel concerns all.
    final boolean bAllPointers = ( ( action == MotionEvent.ACTION_MOVE ) || ( action == MotionEvent.ACTION_CANCEL ) );
    for ( int i = 0; i < event.getPointerCount(); i++ )
    {
      if ( bAllPointers || ( i == event.getActionIndex() ) )
      {
        final int id = event.getPointerId( i );
        final float x = event.getX( i );
        final float y = event.getY( i );
        this.queueEvent(new Runnable() {
          public void run()
          {
            if ( bLifted )
            {
              egNative.TouchRelease( id );
            }
            else
            {
              egNative.TouchRegister( id, x, y );
            }
        }});
      }
    }
    return true;
  }
}
