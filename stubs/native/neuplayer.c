/*
 * Stand-in for libneuplayer, the native HLS engine behind com.garlavo.media.core.LibNeuPlayer
 * (an outside renderer that cannot be had). It decodes nothing and fetches nothing: it keeps a
 * context per id, takes the data source, answers prepare by raising the events NeuMediaPlayer
 * expects through LibNeuPlayer.onEventHandler, runs a position clock while playing, and seeks,
 * pauses, stops and closes. Every source plays as one VOD stream of STREAM_MS milliseconds,
 * 1280 x 720, in two variants and one audio stream, without closed captions.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define JNI(name) Java_com_garlavo_media_core_LibNeuPlayer_jni_1##name

/* Event types: the same list as NeuMediaPlayer.EVENT_*. */
#define EVENT_PREPARED 1
#define EVENT_COMPLETION 3
#define EVENT_VIDEO_SIZE_CHANGED 4
#define EVENT_SEEK_COMPLETE 5
#define EVENT_BITRATE_CHANGED 6
#define EVENT_CODEC_INFORMATION 11
#define EVENT_ERROR 12

#define STREAM_MS 60000LL
#define VIDEO_WIDTH 1280
#define VIDEO_HEIGHT 720

static const jint BITRATES[] = { 800000, 1600000 };
#define BITRATE_COUNT 2

typedef struct Context {
    int id;
    char *source;
    int prepared;
    int playing;
    int ended;
    long long base_ms;      /* position when the clock last stopped or was set */
    long long started_ms;   /* clock time when playing began */
    int bitrate_id;
    int audio_id;
    int caption;
    int decode_mode;
    int min_kbps;
    int max_kbps;
    int default_kbps;
    struct Context *next;
} Context;

static Context *contexts;
static int next_id = 1;

static long long now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (long long) ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

static Context *find(int id) {
    Context *c;
    for (c = contexts; c != NULL; c = c->next)
        if (c->id == id)
            return c;
    return NULL;
}

/* Calls LibNeuPlayer.onEventHandler(id, type, info chars, length). */
static void raise_event(JNIEnv *env, jclass cls, int id, int type, const char *info) {
    jmethodID handler = (*env)->GetStaticMethodID(env, cls, "onEventHandler", "(II[CI)V");
    jsize length = (jsize) strlen(info);
    jcharArray chars = (*env)->NewCharArray(env, length);
    jchar *buffer = malloc(sizeof(jchar) * (length + 1));
    jsize i;
    for (i = 0; i < length; i++)
        buffer[i] = (unsigned char) info[i];
    (*env)->SetCharArrayRegion(env, chars, 0, length, buffer);
    free(buffer);
    (*env)->CallStaticVoidMethod(env, cls, handler, id, type, chars, length);
    (*env)->DeleteLocalRef(env, chars);
}

/* The position clock; passing the end stops it and raises the completion once. */
static long long position(JNIEnv *env, jclass cls, Context *c) {
    long long pos = c->base_ms;
    if (c->playing)
        pos += now_ms() - c->started_ms;
    if (pos >= STREAM_MS) {
        pos = STREAM_MS;
        if (c->playing) {
            c->playing = 0;
            c->ended = 1;
            c->base_ms = STREAM_MS;
            raise_event(env, cls, c->id, EVENT_COMPLETION, "");
        }
    }
    return pos;
}

/* The highest variant within the bandwidth range and the default bitrate, else the lowest. */
static int choose_bitrate(Context *c) {
    int chosen = 0, i;
    for (i = 0; i < BITRATE_COUNT; i++) {
        int kbps = BITRATES[i] / 1000;
        if ((c->max_kbps < 0 || kbps <= c->max_kbps) && (c->default_kbps <= 0 || kbps <= c->default_kbps)
                && (c->min_kbps < 0 || kbps >= c->min_kbps))
            chosen = i;
    }
    return chosen;
}

JNIEXPORT void JNICALL JNI(setLogLevel)(JNIEnv *env, jclass cls, jint level) {
}

JNIEXPORT jboolean JNICALL JNI(init)(JNIEnv *env, jclass cls, jint sdk, jstring path) {
    return JNI_TRUE;
}

JNIEXPORT void JNICALL JNI(term)(JNIEnv *env, jclass cls) {
}

JNIEXPORT jint JNICALL JNI(create)(JNIEnv *env, jclass cls) {
    Context *c = calloc(1, sizeof(Context));
    c->id = next_id++;
    c->audio_id = 1;
    c->min_kbps = -1;
    c->max_kbps = -1;
    c->next = contexts;
    contexts = c;
    return c->id;
}

JNIEXPORT void JNICALL JNI(close)(JNIEnv *env, jclass cls, jint id) {
    Context **link;
    for (link = &contexts; *link != NULL; link = &(*link)->next) {
        if ((*link)->id == id) {
            Context *c = *link;
            *link = c->next;
            free(c->source);
            free(c);
            return;
        }
    }
}

JNIEXPORT void JNICALL JNI(destroy)(JNIEnv *env, jclass cls, jint id) {
    JNI(close)(env, cls, id);
}

JNIEXPORT void JNICALL JNI(setDataSource)(JNIEnv *env, jclass cls, jint id, jstring path, jint filter) {
    Context *c = find(id);
    const char *chars;
    if (c == NULL)
        return;
    free(c->source);
    c->source = NULL;
    if (path != NULL) {
        chars = (*env)->GetStringUTFChars(env, path, NULL);
        c->source = strdup(chars);
        (*env)->ReleaseStringUTFChars(env, path, chars);
    }
}

JNIEXPORT void JNICALL JNI(prepare)(JNIEnv *env, jclass cls, jint id) {
    Context *c = find(id);
    char info[160];
    if (c == NULL)
        return;
    if (c->source == NULL || c->source[0] == '\0') {
        raise_event(env, cls, id, EVENT_ERROR, "what=1;extra=0;message=no data source");
        return;
    }
    c->prepared = 1;
    c->bitrate_id = choose_bitrate(c);
    snprintf(info, sizeof(info), "engine=stand-in;decode_mode=%d;video=none;audio=none", c->decode_mode);
    raise_event(env, cls, id, EVENT_CODEC_INFORMATION, info);
    snprintf(info, sizeof(info), "width=%d;height=%d", VIDEO_WIDTH, VIDEO_HEIGHT);
    raise_event(env, cls, id, EVENT_VIDEO_SIZE_CHANGED, info);
    raise_event(env, cls, id, EVENT_PREPARED, "");
}

JNIEXPORT void JNICALL JNI(abortPrepare)(JNIEnv *env, jclass cls, jint id) {
}

JNIEXPORT void JNICALL JNI(play)(JNIEnv *env, jclass cls, jint id) {
    Context *c = find(id);
    if (c != NULL && c->prepared && !c->playing && !c->ended) {
        c->playing = 1;
        c->started_ms = now_ms();
    }
}

JNIEXPORT void JNICALL JNI(pause)(JNIEnv *env, jclass cls, jint id) {
    Context *c = find(id);
    if (c != NULL && c->playing) {
        c->base_ms = position(env, cls, c);
        c->playing = 0;
    }
}

JNIEXPORT void JNICALL JNI(stop)(JNIEnv *env, jclass cls, jint id) {
    Context *c = find(id);
    if (c != NULL) {
        c->playing = 0;
        c->prepared = 0;
        c->base_ms = 0;
    }
}

/* A seek before prepare is kept as the start position; after it, it is answered at once. */
JNIEXPORT void JNICALL JNI(seekTo)(JNIEnv *env, jclass cls, jint id, jlong msec) {
    Context *c = find(id);
    if (c == NULL)
        return;
    c->base_ms = msec < 0 ? 0 : (msec > STREAM_MS ? STREAM_MS : msec);
    c->started_ms = now_ms();
    c->ended = 0;
    if (c->prepared)
        raise_event(env, cls, id, EVENT_SEEK_COMPLETE, "");
}

JNIEXPORT jboolean JNICALL JNI(isEnded)(JNIEnv *env, jclass cls, jint id) {
    Context *c = find(id);
    if (c == NULL)
        return JNI_FALSE;
    position(env, cls, c);
    return c->ended ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jlong JNICALL JNI(getCurrentPosition)(JNIEnv *env, jclass cls, jint id) {
    Context *c = find(id);
    return c != NULL ? position(env, cls, c) : -1;
}

JNIEXPORT jlong JNICALL JNI(getDuration)(JNIEnv *env, jclass cls, jint id) {
    Context *c = find(id);
    return c != NULL && c->prepared ? STREAM_MS : 0;
}

/* In microseconds. */
JNIEXPORT void JNICALL JNI(getSeekRange)(JNIEnv *env, jclass cls, jint id, jlongArray holder) {
    Context *c = find(id);
    jlong range[2] = { 0, c != NULL && c->prepared ? STREAM_MS * 1000 : 0 };
    (*env)->SetLongArrayRegion(env, holder, 0, 2, range);
}

JNIEXPORT void JNICALL JNI(getVideoSize)(JNIEnv *env, jclass cls, jint id, jintArray holder) {
    Context *c = find(id);
    jint size[2] = { 0, 0 };
    if (c != NULL && c->prepared) {
        size[0] = VIDEO_WIDTH;
        size[1] = VIDEO_HEIGHT;
    }
    (*env)->SetIntArrayRegion(env, holder, 0, 2, size);
}

/* Each entry holds the id in its high 32 bits and the bitrate in bps in its low 32 bits. */
JNIEXPORT jlongArray JNICALL JNI(getBitrates)(JNIEnv *env, jclass cls, jint id) {
    jlong values[BITRATE_COUNT];
    jlongArray array = (*env)->NewLongArray(env, BITRATE_COUNT);
    int i;
    for (i = 0; i < BITRATE_COUNT; i++)
        values[i] = ((jlong) i << 32) | BITRATES[i];
    (*env)->SetLongArrayRegion(env, array, 0, BITRATE_COUNT, values);
    return array;
}

JNIEXPORT jint JNICALL JNI(getBitrateId)(JNIEnv *env, jclass cls, jint id) {
    Context *c = find(id);
    return c != NULL ? c->bitrate_id : -1;
}

JNIEXPORT void JNICALL JNI(switchBitrate)(JNIEnv *env, jclass cls, jint id, jint bitrateId) {
    Context *c = find(id);
    char info[48];
    int old;
    if (c == NULL || bitrateId < 0 || bitrateId >= BITRATE_COUNT || bitrateId == c->bitrate_id)
        return;
    old = c->bitrate_id;
    c->bitrate_id = bitrateId;
    snprintf(info, sizeof(info), "new=%d;old=%d", bitrateId, old);
    raise_event(env, cls, id, EVENT_BITRATE_CHANGED, info);
}

JNIEXPORT void JNICALL JNI(setDefaultBitrate)(JNIEnv *env, jclass cls, jint id, jint kbps) {
    Context *c = find(id);
    if (c != NULL)
        c->default_kbps = kbps;
}

JNIEXPORT void JNICALL JNI(setBandwidthRange)(JNIEnv *env, jclass cls, jint id, jint minKbps, jint maxKbps) {
    Context *c = find(id);
    if (c != NULL) {
        c->min_kbps = minKbps;
        c->max_kbps = maxKbps;
    }
}

JNIEXPORT jboolean JNICALL JNI(isMbr)(JNIEnv *env, jclass cls, jint id) {
    return BITRATE_COUNT > 1 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL JNI(isLive)(JNIEnv *env, jclass cls, jint id) {
    return JNI_FALSE;
}

JNIEXPORT jstring JNICALL JNI(getAudioStreams)(JNIEnv *env, jclass cls, jint id) {
    return (*env)->NewStringUTF(env, "1:en;");
}

JNIEXPORT jint JNICALL JNI(getAudioStreamId)(JNIEnv *env, jclass cls, jint id) {
    Context *c = find(id);
    return c != NULL ? c->audio_id : -1;
}

JNIEXPORT void JNICALL JNI(switchAudioStream)(JNIEnv *env, jclass cls, jint id, jint streamId) {
    Context *c = find(id);
    if (c != NULL && streamId == 1)
        c->audio_id = streamId;
}

JNIEXPORT void JNICALL JNI(setDefaultLanguage)(JNIEnv *env, jclass cls, jint id, jstring lang) {
}

JNIEXPORT void JNICALL JNI(setDecodeMode)(JNIEnv *env, jclass cls, jint id, jint decodeMode) {
    Context *c = find(id);
    if (c != NULL)
        c->decode_mode = decodeMode;
}

JNIEXPORT void JNICALL JNI(selectClosedCaption)(JNIEnv *env, jclass cls, jint id, jint captionId) {
    Context *c = find(id);
    if (c != NULL)
        c->caption = captionId;
}

JNIEXPORT jint JNICALL JNI(closedCaptionChannel)(JNIEnv *env, jclass cls, jint id) {
    Context *c = find(id);
    return c != NULL ? c->caption : 0;
}

JNIEXPORT jboolean JNICALL JNI(hasClosedCaption)(JNIEnv *env, jclass cls, jint id) {
    return JNI_FALSE;
}

/* Fills DataType.PlayerInfo by field name. */
JNIEXPORT void JNICALL JNI(getPlayerInfo)(JNIEnv *env, jclass cls, jint id, jobject holder) {
    Context *c = find(id);
    jclass type = (*env)->GetObjectClass(env, holder);
    jstring codec = (*env)->NewStringUTF(env, "none");
    (*env)->SetIntField(env, holder, (*env)->GetFieldID(env, type, "bufferingPercent", "I"), c != NULL && c->prepared ? 100 : 0);
    (*env)->SetIntField(env, holder, (*env)->GetFieldID(env, type, "downloadSpeed", "I"), 0);
    (*env)->SetIntField(env, holder, (*env)->GetFieldID(env, type, "dropFrameCount", "I"), 0);
    (*env)->SetLongField(env, holder, (*env)->GetFieldID(env, type, "bytesLoaded", "J"), 0);
    (*env)->SetLongField(env, holder, (*env)->GetFieldID(env, type, "videoDuration", "J"),
            c != NULL && c->prepared ? STREAM_MS * 1000 : 0);
    (*env)->SetObjectField(env, holder, (*env)->GetFieldID(env, type, "videoCodec", "Ljava/lang/String;"), codec);
}

/* No frame is ever decoded. */
JNIEXPORT jintArray JNICALL JNI(getDisplayFrame)(JNIEnv *env, jclass cls, jint id, jintArray holder) {
    return NULL;
}

JNIEXPORT void JNICALL JNI(setVideoSurface)(JNIEnv *env, jclass cls, jint id, jobject surface) {
}

/* No audio is decoded, so there are no samples and no audio clock to follow. */
JNIEXPORT void JNICALL JNI(setAudioFormat)(JNIEnv *env, jclass cls, jint id, jint rate, jint bits, jint channels) {
}

JNIEXPORT jint JNICALL JNI(readAudioSample)(JNIEnv *env, jclass cls, jint id, jbyteArray samples) {
    return 0;
}

JNIEXPORT void JNICALL JNI(updatePlayerPosition)(JNIEnv *env, jclass cls, jint id, jlong start, jlong end) {
}

JNIEXPORT jstring JNICALL JNI(getLibraryVersion)(JNIEnv *env, jclass cls, jstring name) {
    return (*env)->NewStringUTF(env, "stand-in");
}

/* Nothing is fetched, so headers, keys and cookies are not used. */
JNIEXPORT void JNICALL JNI(setHttpHeader)(JNIEnv *env, jclass cls, jint id, jstring key, jstring value) {
}

JNIEXPORT void JNICALL JNI(removeHttpHeaders)(JNIEnv *env, jclass cls, jint id) {
}

JNIEXPORT void JNICALL JNI(setKeyRedirect)(JNIEnv *env, jclass cls, jint id, jstring old, jbyteArray key) {
}

JNIEXPORT void JNICALL JNI(setCookieManager)(JNIEnv *env, jclass cls, jint id, jint globalId) {
}

JNIEXPORT void JNICALL JNI(releaseCookieManager)(JNIEnv *env, jclass cls, jint id) {
}

JNIEXPORT void JNICALL JNI(clearGlobalCookies)(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL JNI(test)(JNIEnv *env, jclass cls, jint id, jstring cmd) {
}
