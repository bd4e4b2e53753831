/*
 * Stand-in for the maker's native library cutoutimage-procs: the routines that
 * com.fenvaro.cutout.view.DetailView and AlgorithmView call, in plain C. Pixels are read and
 * written through Bitmap.getPixels/setPixels (non-premultiplied ARGB), so the library runs on a
 * device and in the JVM alike. The Maven build compiles it for the host (pom.xml, "native-lib").
 * Each routine returns 1 when done and -1 when a bitmap cannot be read or the sizes differ.
 */
#include <jni.h>
#include <stdlib.h>

typedef struct {
    jint w, h;
    jint *px;
} Image;

static jint call_int(JNIEnv *env, jobject bitmap, const char *name) {
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    return (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, name, "()I"));
}

/* Bitmap.getPixels or setPixels over the whole bitmap */
static void transfer(JNIEnv *env, jobject bitmap, Image *img, jintArray array, const char *name) {
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    jmethodID method = (*env)->GetMethodID(env, cls, name, "([IIIIIII)V");
    (*env)->CallVoidMethod(env, bitmap, method, array, 0, img->w, 0, 0, img->w, img->h);
}

static int load(JNIEnv *env, jobject bitmap, Image *img) {
    img->px = NULL;
    if (bitmap == NULL) return 0;
    img->w = call_int(env, bitmap, "getWidth");
    img->h = call_int(env, bitmap, "getHeight");
    jintArray array = (*env)->NewIntArray(env, img->w * img->h);
    if (array == NULL) return 0;
    transfer(env, bitmap, img, array, "getPixels");
    if ((*env)->ExceptionCheck(env)) return 0;
    img->px = malloc(sizeof(jint) * img->w * img->h);
    (*env)->GetIntArrayRegion(env, array, 0, img->w * img->h, img->px);
    (*env)->DeleteLocalRef(env, array);
    return 1;
}

static void store(JNIEnv *env, jobject bitmap, Image *img) {
    jintArray array = (*env)->NewIntArray(env, img->w * img->h);
    (*env)->SetIntArrayRegion(env, array, 0, img->w * img->h, img->px);
    transfer(env, bitmap, img, array, "setPixels");
    (*env)->DeleteLocalRef(env, array);
}

/* Both bitmaps read, and of one size */
static int load_pair(JNIEnv *env, jobject a, jobject b, Image *imageA, Image *imageB) {
    imageB->px = NULL;
    return load(env, a, imageA) && load(env, b, imageB)
            && imageA->w == imageB->w && imageA->h == imageB->h;
}

static jint finish(Image *a, Image *b, jint result) {
    free(a->px);
    free(b->px);
    return result;
}

#define ALPHA(c) (((unsigned) (c) >> 24) & 0xff)

/*
 * Lasso: outMaskImage is the image with the lasso's area cleared. It becomes maskImage inside
 * the lasso and transparent outside, each pixel keeping maskImage's alpha times the cleared
 * share (so a feathered lasso edge stays soft).
 */
JNIEXPORT jint JNICALL Java_com_fenvaro_cutout_view_DetailView_nativeLasso(
        JNIEnv *env, jobject thiz, jobject maskImage, jobject outMaskImage, jint width, jint height) {
    Image mask, out;
    if (!load_pair(env, maskImage, outMaskImage, &mask, &out)) return finish(&mask, &out, -1);
    for (jint i = 0; i < out.w * out.h; i++) {
        unsigned alpha = ALPHA(mask.px[i]) * (255 - ALPHA(out.px[i])) / 255;
        out.px[i] = (jint) ((alpha << 24) | ((unsigned) mask.px[i] & 0xffffff));
    }
    store(env, outMaskImage, &out);
    return finish(&mask, &out, 1);
}

/*
 * Shape cut: imageSrc keeps its pixels where imageMask is opaque and turns transparent where it
 * is clear. With drawOutline set, the shape's rim (a band about 1/150 of the shorter side wide)
 * is painted in color.
 */
JNIEXPORT jint JNICALL Java_com_fenvaro_cutout_view_AlgorithmView_nativeCutoutShape(
        JNIEnv *env, jobject thiz, jobject imageSrc, jobject imageMask, jint color, jint drawOutline) {
    Image src, mask;
    if (!load_pair(env, imageSrc, imageMask, &src, &mask)) return finish(&src, &mask, -1);
    jint w = src.w, h = src.h;
    for (jint i = 0; i < w * h; i++) {
        unsigned alpha = ALPHA(src.px[i]) * ALPHA(mask.px[i]) / 255;
        src.px[i] = (jint) ((alpha << 24) | ((unsigned) src.px[i] & 0xffffff));
    }
    if (drawOutline) {
        jint band = (w < h ? w : h) / 150 + 1;
        for (jint y = 0; y < h; y++) {
            for (jint x = 0; x < w; x++) {
                if (ALPHA(mask.px[y * w + x]) < 128) continue;
                /* inside the shape, with a pixel outside it band away in one of 8 directions */
                int rim = 0;
                for (int d = 0; d < 8 && !rim; d++) {
                    static const int dx[] = {1, -1, 0, 0, 1, 1, -1, -1}, dy[] = {0, 0, 1, -1, 1, -1, 1, -1};
                    jint nx = x + dx[d] * band, ny = y + dy[d] * band;
                    rim = nx < 0 || ny < 0 || nx >= w || ny >= h || ALPHA(mask.px[ny * w + nx]) < 128;
                }
                if (rim) src.px[y * w + x] = color | (jint) 0xff000000;
            }
        }
    }
    store(env, imageSrc, &src);
    return finish(&src, &mask, 1);
}
