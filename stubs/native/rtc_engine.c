/*
 * Stand-in for the native libraries of the WebRTC media engine and of the calling library
 * (absent). Built by build/native.sh as lib_RongRTC_so.so (loaded by CenterManager) and
 * libRongCallLib.so (loaded by NativeCallObject). It holds the natives that Java code calls:
 * the PCM resampler of AudioResample (sample format, channel count and rate conversion with
 * linear interpolation), the buffer hand-over of CustomAudioRecord, and the frame observer
 * registry of NativeCallObject.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <stdint.h>

typedef struct {
    int in_rate, in_ch, in_bits, out_rate, out_ch, out_bits;
    uint8_t *in, *out;
    jlong out_cap;
    double pos;      /* read position in input frames, carried over between calls */
    float *last;     /* last input frame of the previous call, one value per output channel */
    int have_last;
} resampler;

static int bytes_per_sample(int format) { return format == 3 ? 1 : format == 4 ? 4 : 2; }

static float read_sample(const uint8_t *p, int format) {
    if (format == 3) return (p[0] - 128) / 128.0f;
    if (format == 4) { float f; memcpy(&f, p, 4); return f; }
    int16_t s; memcpy(&s, p, 2); return s / 32768.0f;
}

static void write_sample(uint8_t *p, int format, float v) {
    if (v > 1.0f) v = 1.0f;
    if (v < -1.0f) v = -1.0f;
    if (format == 3) { p[0] = (uint8_t) (v * 127.0f + 128.0f); return; }
    if (format == 4) { memcpy(p, &v, 4); return; }
    int16_t s = (int16_t) (v * 32767.0f); memcpy(p, &s, 2);
}

/* Input frame i mapped to the output channel count. */
static void frame_at(resampler *r, int i, float *dst) {
    int bps = bytes_per_sample(r->in_bits);
    const uint8_t *p = r->in + (size_t) i * r->in_ch * bps;
    for (int c = 0; c < r->out_ch; c++) {
        if (r->in_ch == r->out_ch) dst[c] = read_sample(p + c * bps, r->in_bits);
        else if (r->in_ch == 1) dst[c] = read_sample(p, r->in_bits);
        else {
            float sum = 0;
            for (int k = 0; k < r->in_ch; k++) sum += read_sample(p + k * bps, r->in_bits);
            dst[c] = r->out_ch == 1 ? sum / r->in_ch : read_sample(p + (c % r->in_ch) * bps, r->in_bits);
        }
    }
}

JNIEXPORT jlong JNICALL Java_cn_rongcloud_rtc_core_audio_AudioResample_nativeCreateAudioResample(
        JNIEnv *env, jclass cls, jint in_rate, jint in_ch, jint in_bits, jint out_rate, jint out_ch, jint out_bits) {
    resampler *r = calloc(1, sizeof(resampler));
    r->in_rate = in_rate; r->in_ch = in_ch; r->in_bits = in_bits;
    r->out_rate = out_rate; r->out_ch = out_ch; r->out_bits = out_bits;
    r->last = calloc(out_ch > 0 ? out_ch : 1, sizeof(float));
    return (jlong) (intptr_t) r;
}

JNIEXPORT jint JNICALL Java_cn_rongcloud_rtc_core_audio_AudioResample_nativeGetError(JNIEnv *env, jobject obj, jlong h) {
    resampler *r = (resampler *) (intptr_t) h;
    return r->in_rate > 0 && r->out_rate > 0 && r->in_ch > 0 && r->out_ch > 0 ? 0 : -1;
}

JNIEXPORT void JNICALL Java_cn_rongcloud_rtc_core_audio_AudioResample_nativeCacheInDirectBufferAddress(
        JNIEnv *env, jobject obj, jlong h, jobject buffer) {
    ((resampler *) (intptr_t) h)->in = (*env)->GetDirectBufferAddress(env, buffer);
}

JNIEXPORT void JNICALL Java_cn_rongcloud_rtc_core_audio_AudioResample_nativeCacheOutDirectBufferAddress(
        JNIEnv *env, jobject obj, jlong h, jobject buffer) {
    resampler *r = (resampler *) (intptr_t) h;
    r->out = (*env)->GetDirectBufferAddress(env, buffer);
    r->out_cap = (*env)->GetDirectBufferCapacity(env, buffer);
}

/* Converts src_size bytes of the input buffer; returns the bytes written to the output buffer. */
JNIEXPORT jint JNICALL Java_cn_rongcloud_rtc_core_audio_AudioResample_nativeResample(
        JNIEnv *env, jobject obj, jlong h, jint src_size) {
    resampler *r = (resampler *) (intptr_t) h;
    if (r->in == NULL || r->out == NULL || r->in_rate <= 0 || r->out_rate <= 0) return 0;
    int frames = src_size / (r->in_ch * bytes_per_sample(r->in_bits));
    int out_frame = r->out_ch * bytes_per_sample(r->out_bits);
    double step = (double) r->in_rate / r->out_rate;
    float a[8], b[8];
    jint written = 0;
    /* pos is relative to the first frame of this call; -1 is the last frame of the previous call */
    while (r->pos < frames - 1 || (r->pos < 0 && frames > 0)) {
        if (written + out_frame > r->out_cap) break;
        int i = (int) (r->pos < 0 ? -1 : r->pos);
        double t = r->pos - i;
        if (i < 0) { memcpy(a, r->last, sizeof(float) * r->out_ch); if (!r->have_last) frame_at(r, 0, a); frame_at(r, 0, b); }
        else { frame_at(r, i, a); frame_at(r, i + 1, b); }
        for (int c = 0; c < r->out_ch && c < 8; c++)
            write_sample(r->out + written + c * bytes_per_sample(r->out_bits), r->out_bits, (float) (a[c] + (b[c] - a[c]) * t));
        written += out_frame;
        r->pos += step;
    }
    if (frames > 0) {
        frame_at(r, frames - 1, r->last);
        r->have_last = 1;
        r->pos -= frames;
    }
    return written;
}

JNIEXPORT void JNICALL Java_cn_rongcloud_rtc_core_audio_AudioResample_nativeDestroy(JNIEnv *env, jobject obj, jlong h) {
    resampler *r = (resampler *) (intptr_t) h;
    if (r) { free(r->last); free(r); }
}

/* CustomAudioRecord: the recorder's buffer and its "data recorded" notice (nothing reads it here). */
JNIEXPORT void JNICALL Java_cn_rongcloud_rtc_core_audio_CustomAudioRecord_nativeCacheDirectBufferAddress(
        JNIEnv *env, jobject obj, jlong native_record, jobject buffer) {
}

JNIEXPORT void JNICALL Java_cn_rongcloud_rtc_core_audio_CustomAudioRecord_nativeDataIsRecorded(
        JNIEnv *env, jobject obj, jlong native_record, jint bytes) {
}

/* NativeCallObject: keeps the method holder and the registered frame observers. */
static jobject holder, audio_observer, video_observer;

static void keep(JNIEnv *env, jobject *slot, jobject value) {
    if (*slot) (*env)->DeleteGlobalRef(env, *slot);
    *slot = value ? (*env)->NewGlobalRef(env, value) : NULL;
}

JNIEXPORT void JNICALL Java_io_rong_calllib_NativeCallObject_setCallJNIEnv(JNIEnv *env, jobject obj, jobject h) { keep(env, &holder, h); }
JNIEXPORT void JNICALL Java_io_rong_calllib_NativeCallObject_registerAudioFrameObserver(JNIEnv *env, jobject obj, jobject l) { keep(env, &audio_observer, l); }
JNIEXPORT void JNICALL Java_io_rong_calllib_NativeCallObject_unregisterAudioFrameObserver(JNIEnv *env, jobject obj) { keep(env, &audio_observer, NULL); }
JNIEXPORT void JNICALL Java_io_rong_calllib_NativeCallObject_registerVideoFrameObserver(JNIEnv *env, jobject obj, jobject l) { keep(env, &video_observer, l); }
JNIEXPORT void JNICALL Java_io_rong_calllib_NativeCallObject_unregisterVideoFrameObserver(JNIEnv *env, jobject obj) { keep(env, &video_observer, NULL); }
