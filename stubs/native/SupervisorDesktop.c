/*
 * Stand-in for the supervisor desktop, the host program that embeds SupervisorApi and provides its
 * native method com.melbevik.cad.eem.client.SupervisorApi.callback(String), built for Linux
 * (libSupervisorDesktop.so; SupervisorApi loads no library itself, so its host loads this one with
 * System.loadLibrary("SupervisorDesktop")). Instead of showing the prepared message view it prints
 * the JSON result, one line, through the JVM's System.out. See the README.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_melbevik_cad_eem_client_SupervisorApi_callback
  (JNIEnv *env, jobject self, jstring jsonResult) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
                      (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, jsonResult);
}
