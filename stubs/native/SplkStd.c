/*
 * Stand-in for the maker's native SplkStd library (SplkStd.dll on Windows), built for Linux
 * (libSplkStd.so). It implements the native methods of
 *   com.melbevik.util.prefs.RegistryPreferencesJni (the Windows registry), and
 *   com.melbevik.util.WindowsConsoleJni (the console window title).
 * The registry is kept in this process's memory: keys (backslash paths, compared without case as
 * Windows does) per root handle, each with named values held as text (an int value as its decimal
 * text). A change to a value of a monitored key is queued and handed out by getJniCallbackData as
 * a com.melbevik.util.prefs.PreferenceChangeCallback. The console title is kept and returned.
 * See the README.
 */
#include <jni.h>
#include <errno.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <time.h>

typedef struct Value { char *name; char *data; struct Value *next; } Value;
typedef struct Key { jint root; char *path; int monitored; Value *values; struct Key *next; } Key;
typedef struct Change { jint root; char *path; char *name; char *data; struct Change *next; } Change;

static Key *keys;
static Change *head, *tail;
static int wakeups;
static char title[1024];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t changed = PTHREAD_COND_INITIALIZER;

/* Java string to a malloc'd UTF-8 copy ("" for null). */
static char *str(JNIEnv *env, jstring s) {
    if (s == NULL) return strdup("");
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return copy;
}

static Key *findKey(jint root, const char *path) {
    for (Key *k = keys; k; k = k->next)
        if (k->root == root && strcasecmp(k->path, path) == 0) return k;
    return NULL;
}

/* Finds or creates the key and every missing key above it; *existed tells which it was. */
static Key *openKey(jint root, const char *path, int *existed) {
    Key *k = findKey(root, path);
    if (existed) *existed = (k != NULL);
    if (k) return k;
    char *parent = strdup(path), *slash = strrchr(parent, '\\');
    if (slash) { *slash = '\0'; openKey(root, parent, NULL); }
    free(parent);
    k = calloc(1, sizeof(Key));
    k->root = root;
    k->path = strdup(path);
    k->next = keys;
    keys = k;
    return k;
}

static Value *findValue(Key *k, const char *name) {
    for (Value *v = k ? k->values : NULL; v; v = v->next)
        if (strcasecmp(v->name, name) == 0) return v;
    return NULL;
}

/* Queues a change of a monitored key for getJniCallbackData. Called with the lock held. */
static void queueChange(Key *k, const char *name, const char *data) {
    if (!k->monitored) return;
    Change *c = calloc(1, sizeof(Change));
    c->root = k->root;
    c->path = strdup(k->path);
    c->name = strdup(name);
    c->data = strdup(data);
    if (tail) tail->next = c; else head = c;
    tail = c;
    pthread_cond_broadcast(&changed);
}

/* A value with an empty name is not stored (the library's callers rely on that). */
static void setValue(jint root, const char *path, const char *name, const char *data) {
    if (name[0] == '\0') return;
    pthread_mutex_lock(&lock);
    Key *k = openKey(root, path, NULL);
    Value *v = findValue(k, name);
    if (v == NULL) {
        v = calloc(1, sizeof(Value));
        v->name = strdup(name);
        v->next = k->values;
        k->values = v;
    } else if (strcmp(v->data, data) == 0) {
        pthread_mutex_unlock(&lock);
        return;
    } else {
        free(v->data);
    }
    v->data = strdup(data);
    queueChange(k, name, data);
    pthread_mutex_unlock(&lock);
}

static void freeKey(Key *k) {
    while (k->values) {
        Value *v = k->values;
        k->values = v->next;
        free(v->name); free(v->data); free(v);
    }
    free(k->path);
    free(k);
}

/* Names of the direct subkeys of path (withValues == 0) or of its values that are not empty. */
static jobjectArray names(JNIEnv *env, jint root, jstring jpath, int withValues) {
    char *path = str(env, jpath);
    size_t len = strlen(path), count = 0;
    const char *found[4096];
    pthread_mutex_lock(&lock);
    if (withValues) {
        Key *k = findKey(root, path);
        for (Value *v = k ? k->values : NULL; v && count < 4096; v = v->next)
            if (v->data[0] != '\0') found[count++] = v->name;
    } else {
        for (Key *k = keys; k && count < 4096; k = k->next) {
            if (k->root != root) continue;
            const char *rest = k->path;
            if (len > 0) {
                if (strncasecmp(k->path, path, len) != 0 || k->path[len] != '\\') continue;
                rest = k->path + len + 1;
            }
            if (rest[0] != '\0' && strchr(rest, '\\') == NULL) found[count++] = rest;
        }
    }
    jobjectArray array = (*env)->NewObjectArray(env, (jsize)count, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (size_t i = 0; i < count; i++)
        (*env)->SetObjectArrayElement(env, array, (jsize)i, (*env)->NewStringUTF(env, found[i]));
    pthread_mutex_unlock(&lock);
    free(path);
    return array;
}

JNIEXPORT void JNICALL Java_com_melbevik_util_prefs_RegistryPreferencesJni_initLogging
  (JNIEnv *env, jobject self, jstring propertiesFile, jstring loggerName) {
    /* The stand-in writes no log of its own. */
}

JNIEXPORT void JNICALL Java_com_melbevik_util_prefs_RegistryPreferencesJni_createKey
  (JNIEnv *env, jobject self, jint root, jstring jpath, jobject alreadyExists) {
    char *path = str(env, jpath);
    int existed;
    pthread_mutex_lock(&lock);
    openKey(root, path, &existed);
    pthread_mutex_unlock(&lock);
    free(path);
    if (alreadyExists != NULL) {
        jclass cls = (*env)->GetObjectClass(env, alreadyExists);
        (*env)->SetBooleanField(env, alreadyExists, (*env)->GetFieldID(env, cls, "value", "Z"), existed ? JNI_TRUE : JNI_FALSE);
    }
}

JNIEXPORT void JNICALL Java_com_melbevik_util_prefs_RegistryPreferencesJni_setStrValue
  (JNIEnv *env, jobject self, jint root, jstring jpath, jstring jkey, jstring jvalue) {
    char *path = str(env, jpath), *key = str(env, jkey), *value = str(env, jvalue);
    setValue(root, path, key, value);
    free(path); free(key); free(value);
}

JNIEXPORT jstring JNICALL Java_com_melbevik_util_prefs_RegistryPreferencesJni_getStrValue
  (JNIEnv *env, jobject self, jint root, jstring jpath, jstring jkey) {
    char *path = str(env, jpath), *key = str(env, jkey);
    jstring result = NULL;
    pthread_mutex_lock(&lock);
    Value *v = findValue(findKey(root, path), key);
    if (v) result = (*env)->NewStringUTF(env, v->data);
    pthread_mutex_unlock(&lock);
    free(path); free(key);
    return result;
}

JNIEXPORT void JNICALL Java_com_melbevik_util_prefs_RegistryPreferencesJni_setIntValue
  (JNIEnv *env, jobject self, jint root, jstring jpath, jstring jkey, jint value) {
    char *path = str(env, jpath), *key = str(env, jkey), text[16];
    snprintf(text, sizeof text, "%d", (int)value);
    setValue(root, path, key, text);
    free(path); free(key);
}

JNIEXPORT jint JNICALL Java_com_melbevik_util_prefs_RegistryPreferencesJni_getIntValue
  (JNIEnv *env, jobject self, jint root, jstring jpath, jstring jkey, jint def) {
    char *path = str(env, jpath), *key = str(env, jkey), *end;
    jint result = def;
    pthread_mutex_lock(&lock);
    Value *v = findValue(findKey(root, path), key);
    if (v && v->data[0] != '\0') {
        long n = strtol(v->data, &end, 10);
        if (*end == '\0') result = (jint)n;
    }
    pthread_mutex_unlock(&lock);
    free(path); free(key);
    return result;
}

JNIEXPORT void JNICALL Java_com_melbevik_util_prefs_RegistryPreferencesJni_deleteValue
  (JNIEnv *env, jobject self, jint root, jstring jpath, jstring jkey) {
    char *path = str(env, jpath), *key = str(env, jkey);
    pthread_mutex_lock(&lock);
    Key *k = findKey(root, path);
    for (Value **p = k ? &k->values : NULL; p && *p; p = &(*p)->next) {
        if (strcasecmp((*p)->name, key) == 0) {
            Value *v = *p;
            *p = v->next;
            queueChange(k, v->name, "");
            free(v->name); free(v->data); free(v);
            break;
        }
    }
    pthread_mutex_unlock(&lock);
    free(path); free(key);
}

JNIEXPORT void JNICALL Java_com_melbevik_util_prefs_RegistryPreferencesJni_deleteKey
  (JNIEnv *env, jobject self, jint root, jstring jpath) {
    char *path = str(env, jpath);
    size_t len = strlen(path);
    pthread_mutex_lock(&lock);
    /* The key goes with every key below it. */
    for (Key **p = &keys; *p; ) {
        Key *k = *p;
        if (k->root == root && len > 0 && strncasecmp(k->path, path, len) == 0
                && (k->path[len] == '\0' || k->path[len] == '\\')) {
            *p = k->next;
            freeKey(k);
        } else {
            p = &k->next;
        }
    }
    pthread_mutex_unlock(&lock);
    free(path);
}

JNIEXPORT jobjectArray JNICALL Java_com_melbevik_util_prefs_RegistryPreferencesJni_getKeysWithValue
  (JNIEnv *env, jobject self, jint root, jstring jpath) {
    return names(env, root, jpath, 1);
}

JNIEXPORT jobjectArray JNICALL Java_com_melbevik_util_prefs_RegistryPreferencesJni_getKeys
  (JNIEnv *env, jobject self, jint root, jstring jpath) {
    return names(env, root, jpath, 0);
}

static void monitor(JNIEnv *env, jint root, jstring jpath, int on) {
    char *path = str(env, jpath);
    pthread_mutex_lock(&lock);
    openKey(root, path, NULL)->monitored = on;
    pthread_mutex_unlock(&lock);
    free(path);
}

JNIEXPORT void JNICALL Java_com_melbevik_util_prefs_RegistryPreferencesJni_startMonitoringKey
  (JNIEnv *env, jobject self, jint root, jstring jpath) {
    monitor(env, root, jpath, 1);
}

JNIEXPORT void JNICALL Java_com_melbevik_util_prefs_RegistryPreferencesJni_stopMonitoringKey
  (JNIEnv *env, jobject self, jint root, jstring jpath) {
    monitor(env, root, jpath, 0);
}

/* Waits up to a second for a change (or terminateJniCallback); null when there is none. */
JNIEXPORT jobject JNICALL Java_com_melbevik_util_prefs_RegistryPreferencesJni_getJniCallbackData
  (JNIEnv *env, jobject self) {
    struct timespec until;
    clock_gettime(CLOCK_REALTIME, &until);
    until.tv_sec += 1;
    pthread_mutex_lock(&lock);
    int seen = wakeups;
    while (head == NULL && wakeups == seen)
        if (pthread_cond_timedwait(&changed, &lock, &until) == ETIMEDOUT) break;
    Change *c = head;
    if (c) {
        head = c->next;
        if (head == NULL) tail = NULL;
    }
    pthread_mutex_unlock(&lock);
    if (c == NULL) return NULL;

    jclass cls = (*env)->FindClass(env, "com/melbevik/util/prefs/PreferenceChangeCallback");
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
    jobject data = (*env)->NewObject(env, cls, init, c->root, (*env)->NewStringUTF(env, c->path),
                                     (*env)->NewStringUTF(env, c->name), (*env)->NewStringUTF(env, c->data));
    free(c->path); free(c->name); free(c->data); free(c);
    return data;
}

JNIEXPORT void JNICALL Java_com_melbevik_util_prefs_RegistryPreferencesJni_terminateJniCallback
  (JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    wakeups++;
    pthread_cond_broadcast(&changed);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_com_melbevik_util_WindowsConsoleJni_setConsoleTitle
  (JNIEnv *env, jobject self, jstring jtitle) {
    if (jtitle == NULL) return 0;
    char *t = str(env, jtitle);
    pthread_mutex_lock(&lock);
    snprintf(title, sizeof title, "%s", t);
    pthread_mutex_unlock(&lock);
    free(t);
    return 1;
}

JNIEXPORT jstring JNICALL Java_com_melbevik_util_WindowsConsoleJni_getConsoleTitle
  (JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    jstring result = (*env)->NewStringUTF(env, title);
    pthread_mutex_unlock(&lock);
    return result;
}
