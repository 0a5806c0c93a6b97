/*
 * libMergeH264AndAdpcm: the JNI side of H264Decoder (H.264/H.265 decoding with libavcodec, scaling to
 * RGB565 with libswscale), of GraphCtrl/LocalPB (IMA ADPCM and G.711 decoders) and of MapCtrl (IMA
 * ADPCM encoder).
 */
#include <jni.h>
#include <string.h>
#include <libavcodec/avcodec.h>
#include <libswscale/swscale.h>

#define FN(cls, name) JNICALL Java_jalronia_tw_com_deeplet_##cls##_##name

/* ---- H.264 / H.265 ---- */

/* ResetAllChannel_Decoder uses channels up to 74. */
#define MAX_DEC 128

typedef struct {
	AVCodecContext *ctx;
	AVFrame *frame;
	AVPacket *pkt;
	struct SwsContext *sws;
	uint8_t *rgb;
	int rgb_size;
} Decoder;

static Decoder dec[MAX_DEC];

static void close_ch(int ch)
{
	Decoder *d = &dec[ch];
	avcodec_free_context(&d->ctx);
	av_frame_free(&d->frame);
	av_packet_free(&d->pkt);
	sws_freeContext(d->sws);
	av_free(d->rgb);
	memset(d, 0, sizeof(*d));
}

static int open_ch(int ch, enum AVCodecID id)
{
	Decoder *d = &dec[ch];
	const AVCodec *codec = avcodec_find_decoder(id);
	close_ch(ch);
	if (!codec || !(d->ctx = avcodec_alloc_context3(codec)))
		return -1;
	/* One thread and low delay: every access unit gives its picture back in the same call. */
	d->ctx->thread_count = 1;
	d->ctx->flags |= AV_CODEC_FLAG_LOW_DELAY;
	d->frame = av_frame_alloc();
	d->pkt = av_packet_alloc();
	if (!d->frame || !d->pkt || avcodec_open2(d->ctx, codec, NULL) < 0) {
		close_ch(ch);
		return -1;
	}
	return 0;
}

JNIEXPORT void FN(H264Decoder, Init)(JNIEnv *env, jclass cls)
{
	av_log_set_level(AV_LOG_QUIET);
}

/* width and height are only hints (the stream carries its size); codecId is the channel. */
JNIEXPORT jint FN(H264Decoder, InitDecoder)(JNIEnv *env, jclass cls, jint width, jint height, jint ch)
{
	if (ch < 0 || ch >= MAX_DEC)
		return -1;
	return open_ch(ch, AV_CODEC_ID_H264);
}

/*
 * As H264DecoderThread calls it: (in, insize, out, outWidth[1], outHeight[1], channel, window width,
 * window height, single view, H.265 stream). Decodes one access unit of the channel and, if it gives
 * a picture, scales it to the window size (the picture's own size when no window size is known,
 * halved until it fits in out) and writes it to out as RGB565, rows packed, as
 * Bitmap.copyPixelsFromBuffer reads it. Returns the bytes written, 0 when no picture came out, or
 * -1 on an error.
 */
JNIEXPORT jint FN(H264Decoder, DecoderNal)(JNIEnv *env, jclass cls, jbyteArray in, jint insize,
		jbyteArray out, jintArray outW, jintArray outH, jint ch, jint winW, jint winH,
		jboolean single, jboolean std17)
{
	enum AVCodecID id = std17 ? AV_CODEC_ID_HEVC : AV_CODEC_ID_H264;
	Decoder *d;
	jint w, h, size, ok = 0, cap = (*env)->GetArrayLength(env, out);
	if (ch < 0 || ch >= MAX_DEC || insize <= 0 || insize > (*env)->GetArrayLength(env, in))
		return -1;
	d = &dec[ch];
	if ((!d->ctx || d->ctx->codec_id != id) && open_ch(ch, id) < 0)
		return -1;
	if (av_new_packet(d->pkt, insize) < 0)
		return -1;
	(*env)->GetByteArrayRegion(env, in, 0, insize, (jbyte *) d->pkt->data);
	if (avcodec_send_packet(d->ctx, d->pkt) < 0) {
		av_packet_unref(d->pkt);
		return -1;
	}
	av_packet_unref(d->pkt);
	/* Drain everything the decoder has; the last picture wins. */
	while (avcodec_receive_frame(d->ctx, d->frame) == 0) {
		w = winW > 0 && winH > 0 ? winW : d->frame->width;
		h = winW > 0 && winH > 0 ? winH : d->frame->height;
		while ((jlong) w * h * 2 > cap && w > 1 && h > 1) {
			w /= 2;
			h /= 2;
		}
		size = w * h * 2;
		if (size > d->rgb_size) {
			av_free(d->rgb);
			d->rgb_size = 0;
			if (!(d->rgb = av_malloc(size)))
				return -1;
			d->rgb_size = size;
		}
		/* A single view gets the better filter, split views the faster one. */
		d->sws = sws_getCachedContext(d->sws, d->frame->width, d->frame->height, d->frame->format,
				w, h, AV_PIX_FMT_RGB565LE, single ? SWS_BICUBIC : SWS_FAST_BILINEAR, NULL, NULL, NULL);
		if (d->sws && size <= cap) {
			uint8_t *dst[4] = { d->rgb };
			int stride[4] = { w * 2 };
			sws_scale(d->sws, (const uint8_t * const *) d->frame->data, d->frame->linesize, 0,
					d->frame->height, dst, stride);
			(*env)->SetByteArrayRegion(env, out, 0, size, (jbyte *) d->rgb);
			(*env)->SetIntArrayRegion(env, outW, 0, 1, &w);
			(*env)->SetIntArrayRegion(env, outH, 0, 1, &h);
			ok = size;
		}
		av_frame_unref(d->frame);
	}
	return ok;
}

JNIEXPORT jint FN(H264Decoder, UninitDecoder)(JNIEnv *env, jclass cls, jint ch)
{
	if (ch < 0 || ch >= MAX_DEC)
		return -1;
	close_ch(ch);
	return 0;
}

JNIEXPORT void FN(H264Decoder, Uninit)(JNIEnv *env, jclass cls)
{
	for (int i = 0; i < MAX_DEC; i++)
		close_ch(i);
}

/* ---- IMA ADPCM: 4 bits a sample, the first sample of a byte in its high nibble ---- */

static const int index_table[16] = { -1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8 };

static const int step_table[89] = {
	7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45, 50, 55, 60, 66, 73,
	80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371, 408, 449, 494,
	544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066, 2272, 2499,
	2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487,
	12635, 13899, 15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767
};

static int clamp(int v, int lo, int hi)
{
	return v < lo ? lo : v > hi ? hi : v;
}

/* Applies one code to the state and returns the new prediction. */
static int adpcm_step(int code, int *val, int *index)
{
	int step = step_table[*index], diff = step >> 3;
	if (code & 4)
		diff += step;
	if (code & 2)
		diff += step >> 1;
	if (code & 1)
		diff += step >> 2;
	*val = clamp(*val + ((code & 8) ? -diff : diff), -32768, 32767);
	*index = clamp(*index + index_table[code], 0, 88);
	return *val;
}

static void get_state(JNIEnv *env, jshortArray valprev, jshortArray index, int *val, int *idx)
{
	jshort v, i;
	(*env)->GetShortArrayRegion(env, valprev, 0, 1, &v);
	(*env)->GetShortArrayRegion(env, index, 0, 1, &i);
	*val = v;
	*idx = clamp(i, 0, 88);
}

static void set_state(JNIEnv *env, jshortArray valprev, jshortArray index, int val, int idx)
{
	jshort v = (jshort) val, i = (jshort) idx;
	(*env)->SetShortArrayRegion(env, valprev, 0, 1, &v);
	(*env)->SetShortArrayRegion(env, index, 0, 1, &i);
}

static jint min3(jint a, jint b, jint c)
{
	return a < b ? (a < c ? a : c) : (b < c ? b : c);
}

/* size ADPCM bytes give 2 * size samples; the state goes in and comes back in valprev[0]/index[0]. */
static void adpcm_decode(JNIEnv *env, jbyteArray adpcm, jshortArray pcm, jint size,
		jshortArray valprev, jshortArray index)
{
	int val, idx;
	jint n = min3(size, (*env)->GetArrayLength(env, adpcm), (*env)->GetArrayLength(env, pcm) / 2);
	if (n <= 0)
		return;
	jbyte *a = (*env)->GetByteArrayElements(env, adpcm, NULL);
	jshort *p = (*env)->GetShortArrayElements(env, pcm, NULL);
	get_state(env, valprev, index, &val, &idx);
	for (jint i = 0; i < n; i++) {
		p[2 * i] = (jshort) adpcm_step((a[i] >> 4) & 15, &val, &idx);
		p[2 * i + 1] = (jshort) adpcm_step(a[i] & 15, &val, &idx);
	}
	set_state(env, valprev, index, val, idx);
	(*env)->ReleaseShortArrayElements(env, pcm, p, 0);
	(*env)->ReleaseByteArrayElements(env, adpcm, a, JNI_ABORT);
}

static int adpcm_encode_sample(int sample, int *val, int *idx)
{
	int step = step_table[*idx], diff = sample - *val, code = 0;
	if (diff < 0) {
		code = 8;
		diff = -diff;
	}
	if (diff >= step) {
		code |= 4;
		diff -= step;
	}
	step >>= 1;
	if (diff >= step) {
		code |= 2;
		diff -= step;
	}
	step >>= 1;
	if (diff >= step)
		code |= 1;
	adpcm_step(code, val, idx);
	return code;
}

/*
 * MapCtrl: size ADPCM bytes are made from 2 * size 16-bit little-endian PCM samples in pcm
 * (1024 bytes from 4096).
 */
JNIEXPORT void FN(MapCtrl, Pcm2AdpcmEncoder)(JNIEnv *env, jclass cls, jbyteArray pcm,
		jbyteArray adpcm, jint size, jshortArray valpre, jshortArray index)
{
	int val, idx, s[2];
	jint n = min3(size, (*env)->GetArrayLength(env, adpcm), (*env)->GetArrayLength(env, pcm) / 4);
	if (n <= 0)
		return;
	jbyte *p = (*env)->GetByteArrayElements(env, pcm, NULL);
	jbyte *a = (*env)->GetByteArrayElements(env, adpcm, NULL);
	get_state(env, valpre, index, &val, &idx);
	for (jint i = 0; i < n; i++) {
		for (int k = 0; k < 2; k++) {
			const unsigned char *b = (const unsigned char *) p + 4 * i + 2 * k;
			s[k] = adpcm_encode_sample((int16_t) (b[0] | b[1] << 8), &val, &idx);
		}
		a[i] = (jbyte) (s[0] << 4 | s[1]);
	}
	set_state(env, valpre, index, val, idx);
	(*env)->ReleaseByteArrayElements(env, adpcm, a, 0);
	(*env)->ReleaseByteArrayElements(env, pcm, p, JNI_ABORT);
}

/* ---- G.711: one byte gives one 16-bit sample ---- */

static jshort alaw(int a)
{
	int t, seg;
	a ^= 0x55;
	t = (a & 15) << 4;
	seg = (a & 0x70) >> 4;
	t += seg ? 0x108 : 8;
	if (seg > 1)
		t <<= seg - 1;
	return (jshort) ((a & 0x80) ? t : -t);
}

static jshort ulaw(int u)
{
	int t;
	u = ~u;
	t = (((u & 15) << 3) + 0x84) << ((u & 0x70) >> 4);
	return (jshort) ((u & 0x80) ? 0x84 - t : t - 0x84);
}

static void g711_decode(JNIEnv *env, jbyteArray in, jshortArray pcm, jint size, jshort (*law)(int))
{
	jint n = min3(size, (*env)->GetArrayLength(env, in), (*env)->GetArrayLength(env, pcm));
	if (n <= 0)
		return;
	jbyte *b = (*env)->GetByteArrayElements(env, in, NULL);
	jshort *p = (*env)->GetShortArrayElements(env, pcm, NULL);
	for (jint i = 0; i < n; i++)
		p[i] = law(b[i] & 0xff);
	(*env)->ReleaseShortArrayElements(env, pcm, p, 0);
	(*env)->ReleaseByteArrayElements(env, in, b, JNI_ABORT);
}

/* GraphCtrl and LocalPB declare the same three decoders. */
#define AUDIO_DECODERS(cls) \
JNIEXPORT void FN(cls, Adpcm2PcmDecoder)(JNIEnv *env, jobject o, jbyteArray a, jshortArray p, jint n, \
		jshortArray v, jshortArray i) { adpcm_decode(env, a, p, n, v, i); } \
JNIEXPORT void FN(cls, G711ALaw2PcmDecoder)(JNIEnv *env, jobject o, jbyteArray a, jshortArray p, jint n) \
		{ g711_decode(env, a, p, n, alaw); } \
JNIEXPORT void FN(cls, G711uLaw2PcmDecoder)(JNIEnv *env, jobject o, jbyteArray a, jshortArray p, jint n) \
		{ g711_decode(env, a, p, n, ulaw); }

AUDIO_DECODERS(GraphCtrl)
AUDIO_DECODERS(LocalPB)
