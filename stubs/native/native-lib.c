/*
 * Stand-in for the game-speed library "native-lib" loaded by SpeedManager.
 * It keeps the rate in effect for this process (1 = normal speed) and
 * answers each call with the rate in effect before it.
 */
#include <jni.h>

static jint rate = 1;

JNIEXPORT jint JNICALL
Java_cn_sy233_sdk_usercenter_controller_SpeedManager_apply(JNIEnv *env, jclass cls, jboolean enabled, jint speed) {
    jint previous = rate;
    rate = enabled ? speed : 1;
    return previous;
}
