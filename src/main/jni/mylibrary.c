/*
 * mylibrary.c - native sound effects for com.pellevik.SaveActivity.
 *
 * save() reads a 16-bit PCM WAV, mixes it to mono, resamples it to the
 * requested rate, applies one effect and writes a 16-bit mono WAV, then
 * calls SaveActivity.setStop(). Effects: 0 Chipmunk, 1 Monster, 2 Robot,
 * 3 Echo, 4 Reverse; any other id copies the sound unchanged.
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#ifndef M_PI
#define M_PI 3.14159265358979323846
#endif

enum { CREATED, STARTED, STOPPED, DESTROYED };
static volatile int state = CREATED;

#define JFN(name) Java_com_pellevik_SaveActivity_##name
#define CHECK_EVERY 4096 /* samples between state checks */

JNIEXPORT void JNICALL JFN(setStateCreate)(JNIEnv *env, jobject obj)
{
	state = CREATED;
}
JNIEXPORT void JNICALL JFN(setStateStart)(JNIEnv *env, jobject obj)
{
	state = STARTED;
}
JNIEXPORT void JNICALL JFN(setStateStop)(JNIEnv *env, jobject obj)
{
	state = STOPPED;
}
JNIEXPORT void JNICALL JFN(setStateDestroy)(JNIEnv *env, jobject obj)
{
	state = DESTROYED;
}

static unsigned rd16(const unsigned char *p) { return p[0] | p[1] << 8; }
static unsigned long rd32(const unsigned char *p)
{
	return p[0] | p[1] << 8 | p[2] << 16 | (unsigned long)p[3] << 24;
}
static void wr16(unsigned char *p, unsigned v) { p[0] = v; p[1] = v >> 8; }
static void wr32(unsigned char *p, unsigned long v)
{
	wr16(p, v & 0xffff);
	wr16(p + 2, v >> 16);
}

/* Reads a 16-bit PCM WAV as mono floats; returns NULL if unusable. */
static float *read_wav(const char *path, long *frames, long *rate)
{
	FILE *f = fopen(path, "rb");
	unsigned char *buf = NULL, *pcm = NULL;
	float *out = NULL;
	long size, pos = 12, pcmlen = 0, i;
	unsigned ch = 0, bits = 0, c;

	if (!f)
		return NULL;
	if (fseek(f, 0, SEEK_END) == 0 && (size = ftell(f)) >= 12 &&
	    fseek(f, 0, SEEK_SET) == 0 && (buf = malloc(size)) &&
	    fread(buf, 1, size, f) == (size_t)size &&
	    !memcmp(buf, "RIFF", 4) && !memcmp(buf + 8, "WAVE", 4)) {
		/* walk the chunks for "fmt " and "data" */
		while (pos + 8 <= size) {
			unsigned long len = rd32(buf + pos + 4);
			long avail = size - pos - 8;
			long use = len > (unsigned long)avail ? avail : (long)len;

			if (!memcmp(buf + pos, "fmt ", 4) && use >= 16) {
				if (rd16(buf + pos + 8) != 1)
					break; /* not PCM */
				ch = rd16(buf + pos + 10);
				*rate = rd32(buf + pos + 12);
				bits = rd16(buf + pos + 22);
			} else if (!memcmp(buf + pos, "data", 4)) {
				pcm = buf + pos + 8;
				pcmlen = use; /* may be cut short */
			}
			if (pcm && ch)
				break;
			pos += 8 + use + (use & 1);
		}
		if (pcm && ch >= 1 && bits == 16 && *rate > 0) {
			*frames = pcmlen / (2 * ch);
			out = malloc((*frames + 1) * sizeof(float));
			for (i = 0; out && i < *frames; i++) {
				float s = 0;
				for (c = 0; c < ch; c++, pcm += 2)
					s += (short)rd16(pcm);
				out[i] = s / ch; /* mix down to mono */
			}
		}
	}
	free(buf);
	fclose(f);
	return out;
}

/* Writes mono floats as a 16-bit PCM WAV, clipped to int16; 0 on success. */
static int write_wav(const char *path, const float *x, long n, long rate)
{
	unsigned char h[44], *d = malloc(2 * n + 1);
	FILE *f = fopen(path, "wb");
	int ok = 0;
	long i;

	if (f && d) {
		memcpy(h, "RIFF", 4);
		wr32(h + 4, 36 + 2 * n);
		memcpy(h + 8, "WAVEfmt ", 8);
		wr32(h + 16, 16);
		wr16(h + 20, 1);        /* PCM */
		wr16(h + 22, 1);        /* mono */
		wr32(h + 24, rate);
		wr32(h + 28, rate * 2); /* byte rate */
		wr16(h + 32, 2);        /* block align */
		wr16(h + 34, 16);       /* bits */
		memcpy(h + 36, "data", 4);
		wr32(h + 40, 2 * n);
		for (i = 0; i < n; i++) {
			float s = x[i];
			s = s > 32767 ? 32767 : s < -32768 ? -32768 : s;
			wr16(d + 2 * i, (unsigned)(int)lrintf(s) & 0xffff);
		}
		ok = fwrite(h, 1, 44, f) == 44 &&
		     fwrite(d, 1, 2 * n, f) == (size_t)(2 * n);
	}
	if (f && fclose(f))
		ok = 0;
	free(d);
	return ok ? 0 : -1;
}

JNIEXPORT void JNICALL JFN(save)(JNIEnv *env, jobject obj, jstring jin,
				 jstring jout, jfloat volume, jint effectId)
{
	const char *in, *out;
	float *x = NULL, *y = NULL;
	long n = 0, irate = 0, orate = (long)volume; /* sample rate */
	long m, i, tail = 0;
	double speed = 1, step;
	int done = 0;

	if (state == DESTROYED || !jin || !jout)
		return;
	if (orate <= 0)
		orate = 44100;
	in = (*env)->GetStringUTFChars(env, jin, NULL);
	out = (*env)->GetStringUTFChars(env, jout, NULL);
	if (!in || !out || !(x = read_wav(in, &n, &irate)))
		goto end;

	if (effectId == 0)
		speed = 1.5; /* Chipmunk: faster, higher */
	else if (effectId == 1)
		speed = 0.7; /* Monster: slower, lower */
	else if (effectId == 3)
		tail = orate; /* Echo: 1 s tail */

	/* linear-interpolation resampling (and speed change) */
	step = (double)irate * speed / orate;
	m = (long)(n / step);
	if (!(y = calloc(m + tail + 1, sizeof(float))))
		goto end;
	for (i = 0; i < m; i++) {
		double p = i * step;
		long j = (long)p;
		float f, a, b;

		if (j >= n)
			j = n - 1;
		f = (float)(p - j);
		a = x[j];
		b = j + 1 < n ? x[j + 1] : a;
		y[i] = a + (b - a) * f;
		if (i % CHECK_EVERY == 0 && state == DESTROYED)
			goto end;
	}
	m += tail;

	if (effectId == 2) {
		/* Robot: ring modulation with an 80 Hz sine */
		for (i = 0; i < m; i++)
			y[i] *= (float)sin(2 * M_PI * 80.0 * i / orate);
	} else if (effectId == 3) {
		/* Echo: 250 ms delay, feedback 0.5, normalise if over */
		long d = orate / 4;
		float peak = 0;

		for (i = 0; i < m; i++) {
			if (i >= d)
				y[i] += 0.5f * y[i - d];
			if (fabsf(y[i]) > peak)
				peak = fabsf(y[i]);
			if (i % CHECK_EVERY == 0 && state == DESTROYED)
				goto end;
		}
		if (peak > 32767)
			for (i = 0; i < m; i++)
				y[i] *= 32767 / peak;
	} else if (effectId == 4) {
		/* Reverse */
		for (i = 0; i < m / 2; i++) {
			float t = y[i];
			y[i] = y[m - 1 - i];
			y[m - 1 - i] = t;
		}
	}

	if (state == DESTROYED || write_wav(out, y, m, orate))
		goto end;
	done = 1;
end:
	free(x);
	free(y);
	if (in)
		(*env)->ReleaseStringUTFChars(env, jin, in);
	if (out)
		(*env)->ReleaseStringUTFChars(env, jout, out);
	if (done && state != DESTROYED) {
		jclass cls = (*env)->GetObjectClass(env, obj);
		jmethodID mid = (*env)->GetMethodID(env, cls, "setStop", "()V");

		if (mid)
			(*env)->CallVoidMethod(env, obj, mid);
		(*env)->DeleteLocalRef(env, cls);
	}
}
