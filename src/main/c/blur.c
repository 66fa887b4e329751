/*
 * libblur: nativeBlur of com.meizu.common.renderer.BlurBitmap. Blurs an ARGB_8888
 * android.graphics.Bitmap in place with three passes of a separable box blur of the given
 * radius (close to a Gaussian), reading and writing the pixels through Bitmap.getPixels and
 * Bitmap.setPixels.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

/* One box-blur pass along a line of n pixels, stride apart, from src into dst. */
static void box_line(const jint *src, jint *dst, int n, int stride, int radius) {
    long sum[4] = {0, 0, 0, 0};
    int window = 2 * radius + 1;
    for (int i = -radius; i <= radius; i++) {
        int k = i < 0 ? 0 : (i >= n ? n - 1 : i);
        unsigned int p = (unsigned int) src[k * stride];
        for (int c = 0; c < 4; c++) sum[c] += (p >> (c * 8)) & 0xff;
    }
    for (int i = 0; i < n; i++) {
        unsigned int out = 0;
        for (int c = 0; c < 4; c++) out |= (unsigned int) (((sum[c] + window / 2) / window) & 0xff) << (c * 8);
        dst[i * stride] = (jint) out;
        int add = i + radius + 1, drop = i - radius;
        add = add >= n ? n - 1 : add;
        drop = drop < 0 ? 0 : drop;
        unsigned int pa = (unsigned int) src[add * stride], pd = (unsigned int) src[drop * stride];
        for (int c = 0; c < 4; c++) sum[c] += (long) ((pa >> (c * 8)) & 0xff) - (long) ((pd >> (c * 8)) & 0xff);
    }
}

JNIEXPORT void JNICALL
Java_com_meizu_common_renderer_BlurBitmap_nativeBlur(JNIEnv *env, jclass cls, jobject bitmap, jint radius) {
    if (bitmap == NULL || radius < 1) return;
    jclass bitmapClass = (*env)->GetObjectClass(env, bitmap);
    jmethodID getWidth = (*env)->GetMethodID(env, bitmapClass, "getWidth", "()I");
    jmethodID getHeight = (*env)->GetMethodID(env, bitmapClass, "getHeight", "()I");
    jmethodID getPixels = (*env)->GetMethodID(env, bitmapClass, "getPixels", "([IIIIIII)V");
    jmethodID setPixels = (*env)->GetMethodID(env, bitmapClass, "setPixels", "([IIIIIII)V");
    if (!getWidth || !getHeight || !getPixels || !setPixels) return;
    jint w = (*env)->CallIntMethod(env, bitmap, getWidth);
    jint h = (*env)->CallIntMethod(env, bitmap, getHeight);
    if (w <= 0 || h <= 0) return;
    jintArray array = (*env)->NewIntArray(env, w * h);
    if (array == NULL) return;
    (*env)->CallVoidMethod(env, bitmap, getPixels, array, 0, w, 0, 0, w, h);
    if ((*env)->ExceptionCheck(env)) return;
    jint *pixels = malloc(sizeof(jint) * (size_t) w * h);
    jint *tmp = malloc(sizeof(jint) * (size_t) w * h);
    if (pixels == NULL || tmp == NULL) {
        free(pixels);
        free(tmp);
        return;
    }
    (*env)->GetIntArrayRegion(env, array, 0, w * h, pixels);
    for (int pass = 0; pass < 3; pass++) {
        for (int y = 0; y < h; y++) box_line(pixels + y * w, tmp + y * w, w, 1, radius);
        for (int x = 0; x < w; x++) box_line(tmp + x, pixels + x, h, w, radius);
    }
    (*env)->SetIntArrayRegion(env, array, 0, w * h, pixels);
    free(pixels);
    free(tmp);
    (*env)->CallVoidMethod(env, bitmap, setPixels, array, 0, w, 0, 0, w, h);
}
