/*
 * Stand-in for the native engine eg_native, which is not part of this project: it renders and
 * plays nothing. It exports every native method of com.sydatro.egNative and writes each call that
 * reaches it to the Android log (android.util.Log, tag eg_native) as its name and arguments, such as
 * "KeyRegister 29", so runs and tests can see what the engine got. Config values are the Java
 * system properties of the same name; debug mode is the system property debug_mode.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void logString( JNIEnv *env, const char *level, jstring line )
{
  jclass log = (*env)->FindClass( env, "android/util/Log" );
  jmethodID method = (*env)->GetStaticMethodID( env, log, level, "(Ljava/lang/String;Ljava/lang/String;)I" );
  (*env)->CallStaticIntMethod( env, log, method, (*env)->NewStringUTF( env, "eg_native" ), line );
}

static void logCall( JNIEnv *env, const char *level, const char *format, ... )
{
  char line[ 1024 ];
  va_list args;
  va_start( args, format );
  vsnprintf( line, sizeof( line ), format, args );
  va_end( args );
  logString( env, level, (*env)->NewStringUTF( env, line ) );
}

/* Copies a Java string into text, or gives "(null)" when there is none. */
static const char *cString( JNIEnv *env, jstring string, char *text, size_t size )
{
  if ( string == NULL )
  {
    return "(null)";
  }
  const char *chars = (*env)->GetStringUTFChars( env, string, NULL );
  snprintf( text, size, "%s", chars );
  (*env)->ReleaseStringUTFChars( env, string, chars );
  return text;
}

#define EG_CALL( name ) \
  JNIEXPORT void JNICALL Java_com_sydatro_egNative_##name( JNIEnv *env, jclass cls ) { logCall( env, "i", #name ); }

EG_CALL( RenderInit )
EG_CALL( RenderShutdown )
EG_CALL( RenderFrame )
EG_CALL( RenderPause )
EG_CALL( RenderResume )

JNIEXPORT void JNICALL Java_com_sydatro_egNative_RenderResize( JNIEnv *env, jclass cls, jint width, jint height )
{
  logCall( env, "i", "RenderResize %d %d", width, height );
}

JNIEXPORT void JNICALL Java_com_sydatro_egNative_PostMessage( JNIEnv *env, jclass cls, jint msgType, jstring strParam, jint nParam )
{
  char text[ 1000 ];
  logCall( env, "i", "PostMessage %d %s %d", msgType, cString( env, strParam, text, sizeof( text ) ), nParam );
}

JNIEXPORT void JNICALL Java_com_sydatro_egNative_KeyRegister( JNIEnv *env, jclass cls, jint key )
{
  logCall( env, "i", "KeyRegister %d", key );
}

JNIEXPORT void JNICALL Java_com_sydatro_egNative_KeyRelease( JNIEnv *env, jclass cls, jint key )
{
  logCall( env, "i", "KeyRelease %d", key );
}

JNIEXPORT void JNICALL Java_com_sydatro_egNative_TouchRegister( JNIEnv *env, jclass cls, jint id, jfloat x, jfloat y )
{
  logCall( env, "i", "TouchRegister %d %g %g", id, x, y );
}

JNIEXPORT void JNICALL Java_com_sydatro_egNative_TouchRelease( JNIEnv *env, jclass cls, jint id )
{
  logCall( env, "i", "TouchRelease %d", id );
}

JNIEXPORT jstring JNICALL Java_com_sydatro_egNative_GetConfigValue( JNIEnv *env, jclass cls, jstring key )
{
  char text[ 1000 ];
  logCall( env, "i", "GetConfigValue %s", cString( env, key, text, sizeof( text ) ) );
  jclass system = (*env)->FindClass( env, "java/lang/System" );
  jmethodID method = (*env)->GetStaticMethodID( env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;" );
  return (jstring)(*env)->CallStaticObjectMethod( env, system, method, key );
}

JNIEXPORT jboolean JNICALL Java_com_sydatro_egNative_GetDebugMode( JNIEnv *env, jclass cls )
{
  jclass boolean = (*env)->FindClass( env, "java/lang/Boolean" );
  jmethodID method = (*env)->GetStaticMethodID( env, boolean, "getBoolean", "(Ljava/lang/String;)Z" );
  return (*env)->CallStaticBooleanMethod( env, boolean, method, (*env)->NewStringUTF( env, "debug_mode" ) );
}

JNIEXPORT void JNICALL Java_com_sydatro_egNative_LogMessage( JNIEnv *env, jclass cls, jstring msg )
{
  logString( env, "i", msg );
}

JNIEXPORT void JNICALL Java_com_sydatro_egNative_LogError( JNIEnv *env, jclass cls, jstring msg )
{
  logString( env, "e", msg );
}
