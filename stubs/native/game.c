/*
 * Stand-in for the game's native library libgame (cocos2d-x engine, renderer and game logic),
 * which is not rebuilt here. It holds one JNI function for each native method that the Java code
 * calls, and each only prints one line with the class, the method and its arguments, through
 * Java's System.out so that the JVM's output (and a test) sees it.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define JNI(cls, name) JNIEXPORT void JNICALL Java_uk_co_alnoria_surgeon3_##cls##_##name

static void println(JNIEnv *env, const char *line)
{
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jobject out = (*env)->GetStaticObjectField(env, system,
			(*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
	jmethodID method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, method, (*env)->NewStringUTF(env, line));
}

/* Appends a Java string (or "null") to the line. */
static void append(JNIEnv *env, char *line, size_t size, jstring s)
{
	const char *chars = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
	strncat(line, chars ? chars : "null", size - strlen(line) - 1);
	if (chars) (*env)->ReleaseStringUTFChars(env, s, chars);
}

static void report(JNIEnv *env, const char *call, const char *args)
{
	char line[512];
	snprintf(line, sizeof line, "libgame %s(%s)", call, args);
	println(env, line);
}

static void reportStrings(JNIEnv *env, const char *call, jstring a, jstring b, jstring c)
{
	char line[2048];
	snprintf(line, sizeof line, "libgame %s(", call);
	append(env, line, sizeof line, a);
	if (b) { strncat(line, ", ", sizeof line - strlen(line) - 1); append(env, line, sizeof line, b); }
	if (c) { strncat(line, ", ", sizeof line - strlen(line) - 1); append(env, line, sizeof line, c); }
	strncat(line, ")", sizeof line - strlen(line) - 1);
	println(env, line);
}

static void reportArray(JNIEnv *env, const char *call, jobjectArray a, jint count)
{
	char line[4096];
	jsize n = a ? (*env)->GetArrayLength(env, a) : 0;
	snprintf(line, sizeof line, "libgame %s([", call);
	for (jsize i = 0; i < n; i++)
	{
		if (i) strncat(line, ", ", sizeof line - strlen(line) - 1);
		append(env, line, sizeof line, (jstring)(*env)->GetObjectArrayElement(env, a, i));
	}
	snprintf(line + strlen(line), sizeof line - strlen(line), "], %d)", (int)count);
	println(env, line);
}

JNI(Surgeon3, onStartJNI)(JNIEnv *env, jobject self) { report(env, "Surgeon3.onStartJNI", ""); }
JNI(Surgeon3, onStopJNI)(JNIEnv *env, jobject self) { report(env, "Surgeon3.onStopJNI", ""); }
JNI(Surgeon3, onResumeJNI)(JNIEnv *env, jobject self) { report(env, "Surgeon3.onResumeJNI", ""); }

JNI(PaymentService, onPurchaseFailed)(JNIEnv *env, jobject self) { report(env, "PaymentService.onPurchaseFailed", ""); }
JNI(PaymentService, onPurchaseCancelled)(JNIEnv *env, jobject self) { report(env, "PaymentService.onPurchaseCancelled", ""); }
JNI(PaymentService, onPurchaseOwned)(JNIEnv *env, jobject self) { report(env, "PaymentService.onPurchaseOwned", ""); }
JNI(PaymentService, onRestoreFailed)(JNIEnv *env, jobject self) { report(env, "PaymentService.onRestoreFailed", ""); }

JNI(PaymentService, onPurchaseSuccess)(JNIEnv *env, jobject self, jstring productId, jstring orderId, jstring token)
{
	reportStrings(env, "PaymentService.onPurchaseSuccess", productId, orderId, token);
}

JNI(PaymentService, onRestoreSuccess)(JNIEnv *env, jobject self, jobjectArray ids, jint count)
{
	reportArray(env, "PaymentService.onRestoreSuccess", ids, count);
}

JNI(PaymentService, onConsumedPendingProducts)(JNIEnv *env, jobject self, jobjectArray ids, jint count)
{
	reportArray(env, "PaymentService.onConsumedPendingProducts", ids, count);
}

JNI(AdUtils, jniOnFailedRequest)(JNIEnv *env, jobject self) { report(env, "AdUtils.jniOnFailedRequest", ""); }

JNI(AdUtils, jniOnDismissContent)(JNIEnv *env, jobject self, jstring tag, jint dismissType)
{
	char type[16];
	snprintf(type, sizeof type, "%d", (int)dismissType);
	reportStrings(env, "AdUtils.jniOnDismissContent", tag, (*env)->NewStringUTF(env, type), NULL);
}

JNI(AdUtils, jniMakePurchaseFromAd)(JNIEnv *env, jobject self, jstring sku)
{
	reportStrings(env, "AdUtils.jniMakePurchaseFromAd", sku, NULL, NULL);
}

JNI(ExpansionDownloader, jniOnStatusChanged)(JNIEnv *env, jobject self, jint state)
{
	char args[16];
	snprintf(args, sizeof args, "%d", (int)state);
	report(env, "ExpansionDownloader.jniOnStatusChanged", args);
}

JNI(ExpansionDownloader, jniOnDownloadProgress)(JNIEnv *env, jobject self, jlong progress, jlong total)
{
	char args[48];
	snprintf(args, sizeof args, "%lld, %lld", (long long)progress, (long long)total);
	report(env, "ExpansionDownloader.jniOnDownloadProgress", args);
}

JNI(AudioService, onAudioFocusGained)(JNIEnv *env, jobject self) { report(env, "AudioService.onAudioFocusGained", ""); }
JNI(AudioService, onAudioFocusLost)(JNIEnv *env, jobject self) { report(env, "AudioService.onAudioFocusLost", ""); }
