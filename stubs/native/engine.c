/*
 * Stand-in for the game's native engine (libengine), which is not part of this project: no game
 * runs here. It prints each call that the Java layer makes through EngineActive.CallJni and keeps
 * a log of them; the data of OnReloadUseData "1" becomes the game's user data, which
 * GoogleCloud.nativeGetUserData hands back (empty when there is none).
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static jbyte *user_data = NULL;
static jsize user_len = 0;
static char *call_log = NULL;
static size_t log_len = 0;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static void log_call(const char *line)
{
    size_t n = strlen(line);
    char *grown = realloc(call_log, log_len + n + 2);
    if (grown == NULL)
        return;
    call_log = grown;
    memcpy(call_log + log_len, line, n);
    log_len += n;
    call_log[log_len++] = '\n';
    call_log[log_len] = '\0';
}

JNIEXPORT void JNICALL Java_com_engine_EngineActive_CallJni(JNIEnv *env, jobject self, jstring func,
                                                            jstring param, jbyteArray data)
{
    const char *f = func ? (*env)->GetStringUTFChars(env, func, NULL) : NULL;
    const char *p = param ? (*env)->GetStringUTFChars(env, param, NULL) : NULL;
    jsize len = data ? (*env)->GetArrayLength(env, data) : 0;
    char line[1024];

    snprintf(line, sizeof line, "CallJni %s(%s) data:%d bytes", f ? f : "", p ? p : "", (int)len);
    printf("%s\n", line);
    fflush(stdout);
    pthread_mutex_lock(&lock);
    log_call(line);

    if (f && p && data && strcmp(f, "OnReloadUseData") == 0 && strcmp(p, "1") == 0) {
        jbyte *copy = malloc(len > 0 ? len : 1);
        if (copy != NULL) {
            (*env)->GetByteArrayRegion(env, data, 0, len, copy);
            free(user_data);
            user_data = copy;
            user_len = len;
        }
    }
    pthread_mutex_unlock(&lock);
    if (f)
        (*env)->ReleaseStringUTFChars(env, func, f);
    if (p)
        (*env)->ReleaseStringUTFChars(env, param, p);
}

JNIEXPORT jbyteArray JNICALL Java_com_engine_GoogleCloud_nativeGetUserData(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&lock);
    jbyteArray out = (*env)->NewByteArray(env, user_len);
    if (out != NULL && user_len > 0)
        (*env)->SetByteArrayRegion(env, out, 0, user_len, user_data);
    pthread_mutex_unlock(&lock);
    return out;
}

JNIEXPORT jstring JNICALL Java_com_standin_engine_NativeEngine_Calls(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&lock);
    jstring out = (*env)->NewStringUTF(env, call_log ? call_log : "");
    pthread_mutex_unlock(&lock);
    return out;
}
