/*
 * Native side of com.example.speex.Speex: one narrowband Speex encoder and decoder over libspeex.
 */
#include <jni.h>
#include <string.h>
#include <speex/speex.h>

static void *enc_state = NULL;
static void *dec_state = NULL;
static SpeexBits enc_bits;
static SpeexBits dec_bits;
static int frame_size = 0;

/* Opens the codec once; compression is the encoder quality (0-10). */
JNIEXPORT jint JNICALL Java_com_example_speex_Speex_open(JNIEnv *env, jobject obj, jint compression)
{
	int quality = compression;
	if (enc_state == NULL) {
		speex_bits_init(&enc_bits);
		speex_bits_init(&dec_bits);
		enc_state = speex_encoder_init(&speex_nb_mode);
		dec_state = speex_decoder_init(&speex_nb_mode);
		speex_encoder_ctl(enc_state, SPEEX_GET_FRAME_SIZE, &frame_size);
	}
	speex_encoder_ctl(enc_state, SPEEX_SET_QUALITY, &quality);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_example_speex_Speex_getFrameSize(JNIEnv *env, jobject obj)
{
	return frame_size;
}

/* Encodes one frame of size samples from lin[offset] (the rest of the frame silent) into encoded. */
JNIEXPORT jint JNICALL Java_com_example_speex_Speex_encode(JNIEnv *env, jobject obj, jshortArray lin,
		jint offset, jbyteArray encoded, jint size)
{
	spx_int16_t samples[frame_size];
	jsize room = (*env)->GetArrayLength(env, encoded);
	char out[room];
	int count;

	if (size > frame_size)
		size = frame_size;
	memset(samples, 0, sizeof(samples));
	(*env)->GetShortArrayRegion(env, lin, offset, size, samples);
	speex_bits_reset(&enc_bits);
	speex_encode_int(enc_state, samples, &enc_bits);
	count = speex_bits_write(&enc_bits, out, room);
	(*env)->SetByteArrayRegion(env, encoded, 0, count, (jbyte *) out);
	return count;
}

/* Decodes one frame from the first size bytes of encoded into lin; answers the sample count. */
JNIEXPORT jint JNICALL Java_com_example_speex_Speex_decode(JNIEnv *env, jobject obj, jbyteArray encoded,
		jshortArray lin, jint size)
{
	char in[size > 0 ? size : 1];
	spx_int16_t samples[frame_size];

	(*env)->GetByteArrayRegion(env, encoded, 0, size, (jbyte *) in);
	speex_bits_read_from(&dec_bits, in, size);
	if (speex_decode_int(dec_state, &dec_bits, samples) != 0)
		return 0;
	(*env)->SetShortArrayRegion(env, lin, 0, frame_size, samples);
	return frame_size;
}

JNIEXPORT void JNICALL Java_com_example_speex_Speex_close(JNIEnv *env, jobject obj)
{
	if (enc_state == NULL)
		return;
	speex_bits_destroy(&enc_bits);
	speex_bits_destroy(&dec_bits);
	speex_encoder_destroy(enc_state);
	speex_decoder_destroy(dec_state);
	enc_state = NULL;
	dec_state = NULL;
}
