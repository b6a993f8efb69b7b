/*
 * Stand-in for the native library "adadss" that MyAppication loads. The real library hides the
 * app's ad unit ids and server address parts; none of them is known, so each method returns a
 * placeholder. The app's server address comes from the stored URL setting (Prefs.keyUrl()), which
 * a run points at the recipe server stand-in (stubs/server).
 */
#include <jni.h>

#define PLACEHOLDER(method, value)                                                               \
    JNIEXPORT jstring JNICALL Java_com_torvono_recipes_easycook_MyAppication_##method(           \
        JNIEnv *env, jobject self) {                                                             \
        return (*env)->NewStringUTF(env, value);                                                 \
    }

PLACEHOLDER(start, "http:")
PLACEHOLDER(apdung, "api")
PLACEHOLDER(ghhdfgd, "primary")
PLACEHOLDER(sdfsdfsdg, "secondary")
PLACEHOLDER(duoi, "invalid")
PLACEHOLDER(endlin, "invalid")
PLACEHOLDER(quangcao, "placeholder-ads")
PLACEHOLDER(ungdung, "placeholder-app")
PLACEHOLDER(iphone, "placeholder-iphone")
PLACEHOLDER(footerID, "placeholder-banner-unit")
PLACEHOLDER(fullID, "placeholder-interstitial-unit")
PLACEHOLDER(nativeID, "placeholder-native-unit")
