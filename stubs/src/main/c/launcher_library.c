/*
 * Stand-in for the native launcher library (eclipse_1200.dll) that the launcher's JNIBridge calls.
 * It prints each call it receives with its arguments. The build compiles it with gcc.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_org_eclipse_equinox_launcher_JNIBridge__1set_1exit_1data(
		JNIEnv *env, jobject bridge, jstring sharedId, jstring data)
{
	const char *id = (*env)->GetStringUTFChars(env, sharedId, NULL);
	const char *value = (*env)->GetStringUTFChars(env, data, NULL);
	printf("native:setExitData:%s=%s\n", id, value);
	fflush(stdout);
	(*env)->ReleaseStringUTFChars(env, data, value);
	(*env)->ReleaseStringUTFChars(env, sharedId, id);
}

JNIEXPORT void JNICALL Java_org_eclipse_equinox_launcher_JNIBridge__1uninitialize(
		JNIEnv *env, jobject bridge)
{
	printf("native:uninitialize\n");
	fflush(stdout);
}
