/*
 * Stand-in for the native HLS engine libhlssdk2.so that com.galbero.sdkhls.BradburyPlayer loads
 * (the real one is a renderer no registry serves). Built by the stubs module with the machine's gcc.
 *
 * It fetches, decodes, plays and draws nothing. Each opened stream is a handle to the state the
 * wrapper reads back: every stream is a ten-minute VOD whose position runs with the clock while it
 * plays, stops with pause, stop and the end, and moves with seek. The video info is built from the
 * settings the wrapper hands in: the stream bandwidth is the highest of three renditions allowed by
 * bwMode, and the picture size is that rendition's; nothing is buffered. The info also echoes the
 * media type the stream was opened with. The audio callback hands back silence, paced at the output rate.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define DURATION_MS 600000
#define RENDITIONS 3

static const int bitrates[RENDITIONS] = {800000, 1600000, 3200000};
static const int widths[RENDITIONS] = {640, 854, 1280};
static const int heights[RENDITIONS] = {360, 480, 720};

typedef struct {
    int media_type;
    /* Position at the last start, seek or pause; the clock adds to it while running. */
    int base_ms;
    long long started_at_ms;
    int paused;
    int stopped;
    /* The bwMode generation last reported by nativeGetChangedVideoInfo. */
    int reported_generation;
} stream_t;

static int max_bw = 0;
static int min_bw = 0;
static int bw_generation = 0;
static int scale_mode = 0;
static int sample_rate = 48000;

static long long now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (long long) ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

static stream_t *stream_of(jlong handle) {
    return (stream_t *) (intptr_t) handle;
}

static int position_of(stream_t *s) {
    long long position = s->base_ms;
    if (!s->paused && !s->stopped) {
        position += now_ms() - s->started_at_ms;
    }
    return position > DURATION_MS ? DURATION_MS : (int) position;
}

/* The highest rendition not above max_bw (0: no cap) nor below min_bw; the lowest when none fits. */
static int rendition(void) {
    int picked = 0;
    for (int i = 0; i < RENDITIONS; i++) {
        if ((max_bw == 0 || bitrates[i] <= max_bw) && bitrates[i] >= min_bw) {
            picked = i;
        }
    }
    return picked;
}

static jbyteArray bytes_of(JNIEnv *env, const char *text) {
    jsize length = (jsize) strlen(text);
    jbyteArray array = (*env)->NewByteArray(env, length);
    if (array != NULL) {
        (*env)->SetByteArrayRegion(env, array, 0, length, (const jbyte *) text);
    }
    return array;
}

static jbyteArray video_info(JNIEnv *env, stream_t *s) {
    char json[512];
    int r = rendition();
    snprintf(json, sizeof json,
             "{\"width\":%d,\"height\":%d,\"networkBw\":%d,\"fps\":25,\"isVod\":1,\"streamBw\":%d,"
             "\"chunkBw\":%d,\"buffered\":0,\"bitrates\":[%d,%d,%d],\"audiotracks\":{\"und\":0},"
             "\"subtitletracks\":{},\"mediaType\":%d}",
             widths[r], heights[r], bitrates[RENDITIONS - 1], bitrates[r], bitrates[r],
             bitrates[0], bitrates[1], bitrates[2], s->media_type);
    return bytes_of(env, json);
}

JNIEXPORT jlong JNICALL Java_com_galbero_sdkhls_BradburyPlayer_start(
        JNIEnv *env, jclass cls, jstring wsUrl, jint mediaType, jstring drmPlugin,
        jbyteArray f3k1, jbyteArray f5k1, jbyteArray f5k2, jint durationMs) {
    stream_t *s = calloc(1, sizeof(stream_t));
    if (s == NULL) {
        return 0;
    }
    s->media_type = mediaType;
    s->started_at_ms = now_ms();
    s->reported_generation = -1;
    return (jlong) (intptr_t) s;
}

JNIEXPORT void JNICALL Java_com_galbero_sdkhls_BradburyPlayer_release(JNIEnv *env, jclass cls, jlong handle) {
    free(stream_of(handle));
}

JNIEXPORT void JNICALL Java_com_galbero_sdkhls_BradburyPlayer_nativeStop(JNIEnv *env, jobject obj, jlong handle) {
    stream_t *s = stream_of(handle);
    if (s != NULL && !s->stopped) {
        s->base_ms = position_of(s);
        s->stopped = 1;
    }
}

/* Returns true when the stream is paused after the toggle. */
JNIEXPORT jboolean JNICALL Java_com_galbero_sdkhls_BradburyPlayer_nativeTogglePause(
        JNIEnv *env, jobject obj, jlong handle) {
    stream_t *s = stream_of(handle);
    if (s == NULL || s->stopped) {
        return JNI_FALSE;
    }
    if (s->paused) {
        s->started_at_ms = now_ms();
        s->paused = 0;
    } else {
        s->base_ms = position_of(s);
        s->paused = 1;
    }
    return s->paused ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_galbero_sdkhls_BradburyPlayer_nativeSeekTo(
        JNIEnv *env, jobject obj, jlong handle, jint time) {
    stream_t *s = stream_of(handle);
    if (s != NULL) {
        s->base_ms = time < 0 ? 0 : (time > DURATION_MS ? DURATION_MS : time);
        s->started_at_ms = now_ms();
    }
}

JNIEXPORT jint JNICALL Java_com_galbero_sdkhls_BradburyPlayer_nativeGetCurrentPosition(
        JNIEnv *env, jobject obj, jlong handle) {
    stream_t *s = stream_of(handle);
    return s == NULL ? 0 : position_of(s);
}

JNIEXPORT jint JNICALL Java_com_galbero_sdkhls_BradburyPlayer_nativeGetDuration(
        JNIEnv *env, jobject obj, jlong handle) {
    return stream_of(handle) == NULL ? 0 : DURATION_MS;
}

/* Empty until a stream is open. */
JNIEXPORT jbyteArray JNICALL Java_com_galbero_sdkhls_BradburyPlayer_nativeGetVideoInfo(
        JNIEnv *env, jobject obj, jlong handle) {
    stream_t *s = stream_of(handle);
    return s == NULL ? bytes_of(env, "") : video_info(env, s);
}

/* The info once after opening and once after each bwMode change; empty otherwise. */
JNIEXPORT jbyteArray JNICALL Java_com_galbero_sdkhls_BradburyPlayer_nativeGetChangedVideoInfo(
        JNIEnv *env, jobject obj, jlong handle) {
    stream_t *s = stream_of(handle);
    if (s == NULL || s->reported_generation == bw_generation) {
        return bytes_of(env, "");
    }
    s->reported_generation = bw_generation;
    return video_info(env, s);
}

JNIEXPORT void JNICALL Java_com_galbero_sdkhls_BradburyPlayer_bwMode(
        JNIEnv *env, jclass cls, jint maxBw, jint minBw, jint durationMs) {
    max_bw = maxBw;
    min_bw = minBw;
    bw_generation++;
}

JNIEXPORT void JNICALL Java_com_galbero_sdkhls_BradburyPlayer_setScaleMode(JNIEnv *env, jclass cls, jint mode) {
    scale_mode = mode;
}

JNIEXPORT jint JNICALL Java_com_galbero_sdkhls_BradburyPlayer_getScaleMode(JNIEnv *env, jclass cls) {
    return scale_mode;
}

JNIEXPORT void JNICALL Java_com_galbero_sdkhls_BradburyPlayer_setAudioAPI(
        JNIEnv *env, jclass cls, jint type, jint sampleRate) {
    if (sampleRate > 0) {
        sample_rate = sampleRate;
    }
}

/* Silence, returned after the time the buffer takes to play (16-bit stereo frames). */
JNIEXPORT void JNICALL Java_com_galbero_sdkhls_BradburyPlayer_audioCallback(
        JNIEnv *env, jobject obj, jlong handle, jbyteArray buffer) {
    jsize length = (*env)->GetArrayLength(env, buffer);
    jbyte *bytes = (*env)->GetByteArrayElements(env, buffer, NULL);
    if (bytes != NULL) {
        memset(bytes, 0, (size_t) length);
        (*env)->ReleaseByteArrayElements(env, buffer, bytes, 0);
    }
    long long ns = (long long) length / 4 * 1000000000LL / sample_rate;
    struct timespec wait = {(time_t) (ns / 1000000000LL), (long) (ns % 1000000000LL)};
    nanosleep(&wait, NULL);
}

/* Nothing is drawn. */
JNIEXPORT void JNICALL Java_com_galbero_sdkhls_BradburyPlayer_renderInit(
        JNIEnv *env, jclass cls, jint width, jint height) {
}

JNIEXPORT void JNICALL Java_com_galbero_sdkhls_BradburyPlayer_render(JNIEnv *env, jclass cls) {
}

/* Network, DRM and diagnostics settings: nothing is fetched, so they are taken and not used. */
JNIEXPORT void JNICALL Java_com_galbero_sdkhls_BradburyPlayer_addHttpHeader(
        JNIEnv *env, jclass cls, jstring field, jstring value) {
}

JNIEXPORT void JNICALL Java_com_galbero_sdkhls_BradburyPlayer_clearHttpHeaders(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL Java_com_galbero_sdkhls_BradburyPlayer_nativeSetDocumentsDirectory(
        JNIEnv *env, jclass cls, jstring path) {
}

JNIEXPORT void JNICALL Java_com_galbero_sdkhls_BradburyPlayer_nativeSetNativeDirectory(
        JNIEnv *env, jclass cls, jstring path) {
}

JNIEXPORT void JNICALL Java_com_galbero_sdkhls_BradburyPlayer_setCAPath(JNIEnv *env, jclass cls, jstring path) {
}

JNIEXPORT void JNICALL Java_com_galbero_sdkhls_BradburyPlayer_setCasType(JNIEnv *env, jclass cls, jint casType) {
}

JNIEXPORT void JNICALL Java_com_galbero_sdkhls_BradburyPlayer_setDebugLevel(JNIEnv *env, jclass cls, jint level) {
}

JNIEXPORT void JNICALL Java_com_galbero_sdkhls_BradburyPlayer_setLivePlaybackChunks(
        JNIEnv *env, jclass cls, jint chunkCount) {
}

JNIEXPORT void JNICALL Java_com_galbero_sdkhls_BradburyPlayer_setProxy(
        JNIEnv *env, jclass cls, jstring address, jint port) {
}

JNIEXPORT void JNICALL Java_com_galbero_sdkhls_BradburyPlayer_setThrottlingEnabled(
        JNIEnv *env, jclass cls, jboolean enabled) {
}

JNIEXPORT void JNICALL Java_com_galbero_sdkhls_BradburyPlayer_setTimeoutConfig(
        JNIEnv *env, jclass cls, jint readTimeout, jint writeTimeout) {
}

JNIEXPORT void JNICALL Java_com_galbero_sdkhls_BradburyPlayer_setToken(JNIEnv *env, jclass cls, jstring token) {
}
