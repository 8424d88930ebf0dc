/*
 * Stand-in for the native editor-file metadata library "getMetaData": each native method of the asset commands
 * that the library serves is handed to the static method of the same purpose in the Java class getmetadata.MetaData.
 */
#include <jni.h>

#define S "Ljava/lang/String;"
#define SA "[Ljava/lang/String;"
#define PKG(cls, name) Java_com_dratetro_workgroup_abplugins_ ## cls ## _ ## name

static jclass impl(JNIEnv *env, const char *name, const char *sig, jmethodID *m) {
    jclass c = (*env)->FindClass(env, "getmetadata/MetaData");
    if (c != NULL) {
        *m = (*env)->GetStaticMethodID(env, c, name, sig);
    }
    return c != NULL && *m != NULL ? c : NULL;
}

JNIEXPORT void JNICALL PKG(metadata_MetaDataExtractor, initNativeLog)(JNIEnv *env, jclass cls, jobject log) {
}

JNIEXPORT jobjectArray JNICALL PKG(metadata_MetaDataExtractor, getGlobalResolutionsEx)(JNIEnv *env, jclass cls) {
    jmethodID m;
    jclass c = impl(env, "resolutions", "()[Ljava/lang/Object;", &m);
    return c ? (jobjectArray) (*env)->CallStaticObjectMethod(env, c, m) : NULL;
}

JNIEXPORT jstring JNICALL PKG(metadata_MetaDataExtractor, getXMLICS)(JNIEnv *env, jobject self, jstring name, jstring outdir) {
    jmethodID m;
    jclass c = impl(env, "getXML", "(" S S ")" S, &m);
    return c ? (jstring) (*env)->CallStaticObjectMethod(env, c, m, name, outdir) : NULL;
}

JNIEXPORT jint JNICALL PKG(metadata_MetaDataExtractor, cloneMobs)(JNIEnv *env, jobject self, jstring name, jobjectArray ids, jstring outdir) {
    jmethodID m;
    jclass c = impl(env, "cloneMobs", "(" S SA S ")I", &m);
    return c ? (*env)->CallStaticIntMethod(env, c, m, name, ids, outdir) : -1;
}

JNIEXPORT jint JNICALL PKG(metadata_MetaDataExtractor, dupMob)(JNIEnv *env, jobject self, jstring a, jstring b, jstring d, jstring e, jstring f) {
    jmethodID m;
    jclass c = impl(env, "dupMob", "(" S S S S S ")I", &m);
    return c ? (*env)->CallStaticIntMethod(env, c, m, a, b, d, e, f) : -1;
}

JNIEXPORT void JNICALL PKG(metadata_MetaDataExtractor, createSubClip)(JNIEnv *env, jobject self, jstring in, jstring out, jstring name,
        jlong start, jlong duration, jobjectArray locators) {
    jmethodID m;
    jclass c = impl(env, "createSubClip", "(" S S S "JJ" SA ")V", &m);
    if (c) {
        (*env)->CallStaticVoidMethod(env, c, m, in, out, name, start, duration, locators);
    }
}

JNIEXPORT jint JNICALL PKG(metadata_MetaDataExtractor, editMobsMetadata)(JNIEnv *env, jobject self, jstring name, jstring mobid,
        jobjectArray fields, jobjectArray values, jobjectArray annotations, jobjectArray positions, jstring out) {
    jmethodID m;
    jclass c = impl(env, "editMobsMetadata", "(" S S SA SA SA SA S ")I", &m);
    return c ? (*env)->CallStaticIntMethod(env, c, m, name, mobid, fields, values, annotations, positions, out) : -1;
}

JNIEXPORT void JNICALL PKG(commands_shotlist_CreateShotListCommand, createShotList)(JNIEnv *env, jclass cls, jstring path, jstring name,
        jobjectArray segments, jobjectArray locators, jint offset) {
    jmethodID m;
    jclass c = impl(env, "createShotList", "(" S S "[Ljava/lang/Object;" SA "I)V", &m);
    if (c) {
        (*env)->CallStaticVoidMethod(env, c, m, path, name, segments, locators, offset);
    }
}

JNIEXPORT jobjectArray JNICALL PKG(commands_shotlist_ReadShotListCommand, readShotList)(JNIEnv *env, jclass cls, jstring path) {
    jmethodID m;
    jclass c = impl(env, "readShotList", "(" S ")[Ljava/lang/Object;", &m);
    return c ? (jobjectArray) (*env)->CallStaticObjectMethod(env, c, m, path) : NULL;
}
