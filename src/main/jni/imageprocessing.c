/*
 * The native methods of com.norrovel.photoup1.utils.ImageProcessor. Every one works on the
 * bitmap in place; pixels are read and written through Bitmap.getPixels and setPixels (ARGB ints),
 * so the same code runs on a device and on the host.
 */
#include <jni.h>
#include <stdlib.h>

#define CLAMP(v) ((v) < 0 ? 0 : ((v) > 255 ? 255 : (v)))

/* Reads the bitmap's pixels into a new array; returns NULL on failure. */
static jint *readPixels(JNIEnv *env, jobject bitmap, jint *width, jint *height, jintArray *array) {
	jclass cls = (*env)->GetObjectClass(env, bitmap);
	*width = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
	*height = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
	*array = (*env)->NewIntArray(env, *width * *height);
	if (*array == NULL)
		return NULL;
	(*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V"),
			*array, 0, *width, 0, 0, *width, *height);
	if ((*env)->ExceptionCheck(env))
		return NULL;
	return (*env)->GetIntArrayElements(env, *array, NULL);
}

/* Writes the pixels back to the bitmap and frees them. */
static void writePixels(JNIEnv *env, jobject bitmap, jint width, jint height, jintArray array, jint *pixels) {
	jclass cls = (*env)->GetObjectClass(env, bitmap);
	(*env)->ReleaseIntArrayElements(env, array, pixels, 0);
	(*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V"),
			array, 0, width, 0, 0, width, height);
	(*env)->DeleteLocalRef(env, array);
}

static jint argb(jint a, int r, int g, int b) {
	return (a & 0xff000000) | (CLAMP(r) << 16) | (CLAMP(g) << 8) | CLAMP(b);
}

/* Multiplies every colour channel by dp. */
JNIEXPORT void JNICALL Java_com_norrovel_photoup1_utils_ImageProcessor_applyBrightness(JNIEnv *env,
		jobject self, jobject bitmap, jfloat dp) {
	jint w, h, i;
	jintArray array;
	jint *p = readPixels(env, bitmap, &w, &h, &array);
	if (p == NULL)
		return;
	for (i = 0; i < w * h; i++)
		p[i] = argb(p[i], (int) (((p[i] >> 16) & 0xff) * dp), (int) (((p[i] >> 8) & 0xff) * dp),
				(int) ((p[i] & 0xff) * dp));
	writePixels(env, bitmap, w, h, array, p);
}

/* Sepia toning: the grey level plus depth times each channel's weight. */
JNIEXPORT void JNICALL Java_com_norrovel_photoup1_utils_ImageProcessor_applySepia(JNIEnv *env,
		jobject self, jobject bitmap, jint depth, jfloat red, jfloat green, jfloat blue) {
	jint w, h, i;
	jintArray array;
	jint *p = readPixels(env, bitmap, &w, &h, &array);
	if (p == NULL)
		return;
	for (i = 0; i < w * h; i++) {
		int grey = (int) (0.3 * ((p[i] >> 16) & 0xff) + 0.59 * ((p[i] >> 8) & 0xff) + 0.11 * (p[i] & 0xff));
		p[i] = argb(p[i], (int) (grey + depth * red), (int) (grey + depth * green), (int) (grey + depth * blue));
	}
	writePixels(env, bitmap, w, h, array, p);
}

JNIEXPORT void JNICALL Java_com_norrovel_photoup1_utils_ImageProcessor_applyGrayscale(JNIEnv *env,
		jobject self, jobject bitmap) {
	jint w, h, i;
	jintArray array;
	jint *p = readPixels(env, bitmap, &w, &h, &array);
	if (p == NULL)
		return;
	for (i = 0; i < w * h; i++) {
		int grey = (int) (0.299 * ((p[i] >> 16) & 0xff) + 0.587 * ((p[i] >> 8) & 0xff) + 0.114 * (p[i] & 0xff));
		p[i] = argb(p[i], grey, grey, grey);
	}
	writePixels(env, bitmap, w, h, array, p);
}

/* Darkens each pixel of src by the mask's brightness there: black keeps it, white makes it black. */
JNIEXPORT void JNICALL Java_com_norrovel_photoup1_utils_ImageProcessor_applyDarken(JNIEnv *env,
		jobject self, jobject bitmap, jobject mask) {
	jint w, h, mw, mh, i;
	jintArray array, maskArray;
	jint *p = readPixels(env, bitmap, &w, &h, &array);
	jint *m;
	if (p == NULL)
		return;
	m = readPixels(env, mask, &mw, &mh, &maskArray);
	if (m == NULL || mw != w || mh != h) {
		if (m != NULL)
			(*env)->ReleaseIntArrayElements(env, maskArray, m, JNI_ABORT);
		(*env)->ReleaseIntArrayElements(env, array, p, JNI_ABORT);
		return;
	}
	for (i = 0; i < w * h; i++) {
		int keep = 255 - (((m[i] >> 16) & 0xff) + ((m[i] >> 8) & 0xff) + (m[i] & 0xff)) / 3;
		p[i] = argb(p[i], ((p[i] >> 16) & 0xff) * keep / 255, ((p[i] >> 8) & 0xff) * keep / 255,
				(p[i] & 0xff) * keep / 255);
	}
	(*env)->ReleaseIntArrayElements(env, maskArray, m, JNI_ABORT);
	writePixels(env, bitmap, w, h, array, p);
}
