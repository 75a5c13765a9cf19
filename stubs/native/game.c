/*
 * Stand-in for the game's native library libgame (cocos2d-x engine, renderer and game logic),
 * which is not rebuilt here. It holds one JNI function for each native method that the Java code
 * calls, and each only prints one line with the class, the method and its arguments.
 */
#include <jni.h>
#include <stdio.h>

#define JNI(cls, name) JNIEXPORT void JNICALL Java_uk_co_alnoria_surgeon3_##cls##_##name

static void report(const char *cls, const char *method, const char *args)
{
	printf("libgame %s.%s(%s)\n", cls, method, args);
	fflush(stdout);
}

static void reportString(JNIEnv *env, const char *cls, const char *method, jstring s, const char *rest)
{
	const char *chars = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
	printf("libgame %s.%s(%s%s)\n", cls, method, chars ? chars : "null", rest);
	fflush(stdout);
	if (chars) (*env)->ReleaseStringUTFChars(env, s, chars);
}

static void reportArray(JNIEnv *env, const char *cls, const char *method, jobjectArray a, jint count)
{
	jsize n = a ? (*env)->GetArrayLength(env, a) : 0;
	printf("libgame %s.%s([", cls, method);
	for (jsize i = 0; i < n; i++)
	{
		jstring s = (jstring)(*env)->GetObjectArrayElement(env, a, i);
		const char *chars = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
		printf("%s%s", i ? ", " : "", chars ? chars : "null");
		if (chars) (*env)->ReleaseStringUTFChars(env, s, chars);
	}
	printf("], %d)\n", (int)count);
	fflush(stdout);
}

JNI(Surgeon3, onStartJNI)(JNIEnv *env, jobject self) { report("Surgeon3", "onStartJNI", ""); }
JNI(Surgeon3, onStopJNI)(JNIEnv *env, jobject self) { report("Surgeon3", "onStopJNI", ""); }
JNI(Surgeon3, onResumeJNI)(JNIEnv *env, jobject self) { report("Surgeon3", "onResumeJNI", ""); }

JNI(PaymentService, onPurchaseFailed)(JNIEnv *env, jobject self) { report("PaymentService", "onPurchaseFailed", ""); }
JNI(PaymentService, onPurchaseCancelled)(JNIEnv *env, jobject self) { report("PaymentService", "onPurchaseCancelled", ""); }
JNI(PaymentService, onPurchaseOwned)(JNIEnv *env, jobject self) { report("PaymentService", "onPurchaseOwned", ""); }
JNI(PaymentService, onRestoreFailed)(JNIEnv *env, jobject self) { report("PaymentService", "onRestoreFailed", ""); }

JNI(PaymentService, onPurchaseSuccess)(JNIEnv *env, jobject self, jstring productId, jstring orderId, jstring token)
{
	const char *p = (*env)->GetStringUTFChars(env, productId, NULL);
	const char *o = (*env)->GetStringUTFChars(env, orderId, NULL);
	const char *t = (*env)->GetStringUTFChars(env, token, NULL);
	printf("libgame PaymentService.onPurchaseSuccess(%s, %s, %s)\n", p, o, t);
	fflush(stdout);
	(*env)->ReleaseStringUTFChars(env, productId, p);
	(*env)->ReleaseStringUTFChars(env, orderId, o);
	(*env)->ReleaseStringUTFChars(env, token, t);
}

JNI(PaymentService, onRestoreSuccess)(JNIEnv *env, jobject self, jobjectArray ids, jint count)
{
	reportArray(env, "PaymentService", "onRestoreSuccess", ids, count);
}

JNI(PaymentService, onConsumedPendingProducts)(JNIEnv *env, jobject self, jobjectArray ids, jint count)
{
	reportArray(env, "PaymentService", "onConsumedPendingProducts", ids, count);
}

JNI(AdUtils, jniOnFailedRequest)(JNIEnv *env, jobject self) { report("AdUtils", "jniOnFailedRequest", ""); }

JNI(AdUtils, jniOnDismissContent)(JNIEnv *env, jobject self, jstring tag, jint dismissType)
{
	char rest[32];
	snprintf(rest, sizeof rest, ", %d", (int)dismissType);
	reportString(env, "AdUtils", "jniOnDismissContent", tag, rest);
}

JNI(AdUtils, jniMakePurchaseFromAd)(JNIEnv *env, jobject self, jstring sku)
{
	reportString(env, "AdUtils", "jniMakePurchaseFromAd", sku, "");
}

JNI(ExpansionDownloader, jniOnStatusChanged)(JNIEnv *env, jobject self, jint state)
{
	printf("libgame ExpansionDownloader.jniOnStatusChanged(%d)\n", (int)state);
	fflush(stdout);
}

JNI(ExpansionDownloader, jniOnDownloadProgress)(JNIEnv *env, jobject self, jlong progress, jlong total)
{
	printf("libgame ExpansionDownloader.jniOnDownloadProgress(%lld, %lld)\n", (long long)progress, (long long)total);
	fflush(stdout);
}

JNI(AudioService, onAudioFocusGained)(JNIEnv *env, jobject self) { report("AudioService", "onAudioFocusGained", ""); }
JNI(AudioService, onAudioFocusLost)(JNIEnv *env, jobject self) { report("AudioService", "onAudioFocusLost", ""); }
