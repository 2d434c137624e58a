/*
 * Stand-in for the device's collision algorithm (libweltero_shake.so), which is not in the tree.
 * Built for the host JVM by the pom and found through java.library.path.
 * setShakeEvent: 1 alarm, 2 run (starts a new check), 3 cancel. taskShakeOn1Hz is fed once a
 * second with the speed (km/h) and the ACC state of a recorded fix, as AntiCollisionHelper does:
 * a drop of 20 km/h or more between two samples is a collision (8 when the car ends standing with
 * ACC still on, else 4); ACC off reported while an alarm is armed answers 1; anything else 0.
 */
#include <jni.h>

static int mode = 0;
static int last_speed = -1;

JNIEXPORT jint JNICALL Java_com_ym_weltero_weltero_1shake_WelteroShake_setShakeEvent(JNIEnv *env, jobject obj, jchar event) {
    if (event == 3) {
        mode = 0;
    } else {
        mode = event;
    }
    last_speed = -1;
    return 0;
}

JNIEXPORT jchar JNICALL Java_com_ym_weltero_weltero_1shake_WelteroShake_taskShakeOn1Hz(JNIEnv *env, jobject obj, jshort speed, jboolean acc) {
    jchar result = 0;
    if (last_speed >= 0 && last_speed - speed >= 20) {
        result = (speed == 0 && acc) ? 8 : 4;
    } else if (mode == 1 && !acc) {
        result = 1;
    }
    last_speed = speed;
    return result;
}
