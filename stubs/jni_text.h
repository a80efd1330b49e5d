/* 替身共用: 把 Java 字符串复制成 C 字符串 (null 成空串) */
#ifndef JNI_TEXT_H
#define JNI_TEXT_H
#include <jni.h>
#include <stdio.h>
#include <string.h>

static void 复制(JNIEnv *env, jstring s, char *目标, size_t 长度) {
	目标[0] = 0;
	if (s == NULL) return;
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(目标, 长度, "%s", c);
	(*env)->ReleaseStringUTFChars(env, s, c);
}
#endif
