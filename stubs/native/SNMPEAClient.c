/*
 * Stand-in for the maker's native SNMPEAClient library (the client of the SNMP extension agent
 * on Windows), built for Linux (libSNMPEAClient.so). It implements the native
 * com.melbevik.snmp.SnmpUtil.sendTrap: instead of handing the trap to an SNMP agent it prints it,
 * one line, through the JVM's System.out. See the README.
 */
#include <jni.h>
#include <stdio.h>

static const char *utf(JNIEnv *env, jstring s) {
    return s == NULL ? "" : (*env)->GetStringUTFChars(env, s, NULL);
}

static void release(JNIEnv *env, jstring s, const char *c) {
    if (s != NULL) (*env)->ReleaseStringUTFChars(env, s, c);
}

JNIEXPORT void JNICALL Java_com_melbevik_snmp_SnmpUtil_sendTrap
  (JNIEnv *env, jobject self, jint timeSeconds, jshort timeMillis, jint tzOffset, jshort dstFlag,
   jint severity, jstring product, jstring module, jstring version, jstring code, jstring message) {
    const char *p = utf(env, product), *m = utf(env, module), *v = utf(env, version),
               *c = utf(env, code), *msg = utf(env, message);
    char line[4096];
    snprintf(line, sizeof line,
             "SNMP trap: time=%d.%03d tzOffset=%d dst=%d severity=%d product=%s module=%s version=%s code=%s message=%s",
             (int)timeSeconds, (int)timeMillis, (int)tzOffset, (int)dstFlag, (int)severity, p, m, v, c, msg);
    release(env, product, p); release(env, module, m); release(env, version, v);
    release(env, code, c); release(env, message, msg);

    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
                      (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}
