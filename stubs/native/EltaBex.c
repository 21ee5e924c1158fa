/*
 * Stand-in for the native renderer library "EltaBex" (libEltaBex.so). The real library is a
 * renderer and is not rebuilt. This plain stand-in only provides the JNI entry points the Java
 * side calls: it takes the command buffers of melvotra.io.nativexfer.Native and draws nothing,
 * reports no renderer capabilities, and its picks find nothing (null).
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static char *s_installDir = NULL;

/* melvotra.io.nativexfer.Native: commands are accepted and dropped; no reply bytes. */
JNIEXPORT jint JNICALL Java_melvotra_io_nativexfer_Native_nativeFlush(JNIEnv *env, jclass cls, jobject commands,
        jint length, jobject reply, jint replyOffset)
{
    return 0;
}

/* melvotra.scene3d.nativebuffered.RenderWindow: no capability works. */
JNIEXPORT jint JNICALL Java_melvotra_scene3d_nativebuffered_RenderWindow_testCapabilities(JNIEnv *env, jclass cls,
        jint mask)
{
    return 0;
}

/* eltabex.EltaBex: remembers the install folder. */
JNIEXPORT void JNICALL Java_eltabex_EltaBex_setNativeInstallDir(JNIEnv *env, jclass cls, jstring dir)
{
    free(s_installDir);
    s_installDir = NULL;
    if (dir != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, dir, NULL);
        if (chars != NULL) {
            s_installDir = strdup(chars);
            (*env)->ReleaseStringUTFChars(env, dir, chars);
        }
    }
}

/* eltabex.mv.Object3DPicker: nothing is picked. */
JNIEXPORT jobject JNICALL Java_eltabex_mv_Object3DPicker_pickRayObjects(JNIEnv *env, jobject self, jint pickID,
        jdouble x1, jdouble y1, jdouble z1, jdouble x2, jdouble y2, jdouble z2, jdouble tolerance, jboolean inclHidden)
{
    return NULL;
}

JNIEXPORT jobject JNICALL Java_eltabex_mv_Object3DPicker_pickFrustumObjects(JNIEnv *env, jobject self, jint pickID,
        jdouble c0x, jdouble c0y, jdouble c0z, jdouble c1x, jdouble c1y, jdouble c1z,
        jdouble c2x, jdouble c2y, jdouble c2z, jdouble c3x, jdouble c3y, jdouble c3z,
        jdouble c4x, jdouble c4y, jdouble c4z, jdouble c5x, jdouble c5y, jdouble c5z,
        jdouble c6x, jdouble c6y, jdouble c6z, jdouble c7x, jdouble c7y, jdouble c7z,
        jboolean inclHidden, jboolean useFrustums)
{
    return NULL;
}
