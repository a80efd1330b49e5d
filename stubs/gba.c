/*
 * 替身: GBA 模拟器核心, 本地库 gba (com.garteza.gba.Emulator 的 native 方法)。
 * 不模拟也不画图: 检查 BIOS 文件 (16384 字节) 和 rom 文件 (GBA 文件头 0xB2 处的固定字节 0x96),
 * 记住收到的按键状态。存档是一个文本文件 (rom 路径和按键状态), 读档时核对 rom。
 * nativeRun 在它的线程上等待, 直到 cleanUp。
 */
#include "core_state.h"
#include <pthread.h>
#include <sys/stat.h>

static pthread_mutex_t 锁 = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t 信号 = PTHREAD_COND_INITIALIZER;
static int 已结束, 有bios;

JNIEXPORT jboolean JNICALL Java_com_garteza_gba_Emulator_initialize(JNIEnv *env, jobject obj, jstring lib, jstring data) {
	已结束 = 0;
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_garteza_gba_Emulator_cleanUp(JNIEnv *env, jobject obj) {
	pthread_mutex_lock(&锁);
	已结束 = 1;
	pthread_cond_broadcast(&信号);
	pthread_mutex_unlock(&锁);
}

JNIEXPORT jboolean JNICALL Java_com_garteza_gba_Emulator_loadBIOS(JNIEnv *env, jobject obj, jstring path) {
	char 路径[1024];
	struct stat 信息;
	复制(env, path, 路径, sizeof 路径);
	有bios = stat(路径, &信息) == 0 && S_ISREG(信息.st_mode) && 信息.st_size == 16384;
	return 有bios;
}

/* 要先有 BIOS; rom 的文件头 0xB2 处是固定值 0x96 */
JNIEXPORT jboolean JNICALL Java_com_garteza_gba_Emulator_loadROM(JNIEnv *env, jobject obj, jstring path) {
	char 路径[1024];
	复制(env, path, 路径, sizeof 路径);
	rom[0] = 0;
	FILE *f = fopen(路径, "rb");
	if (f == NULL) return JNI_FALSE;
	int 固定值 = fseek(f, 0xB2, SEEK_SET) == 0 ? fgetc(f) : EOF;
	fclose(f);
	if (!有bios || 固定值 != 0x96) return JNI_FALSE;
	strcpy(rom, 路径);
	按键状态 = 0;
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_garteza_gba_Emulator_unloadROM(JNIEnv *env, jobject obj) {
	rom[0] = 0;
}

JNIEXPORT jboolean JNICALL Java_com_garteza_gba_Emulator_saveState(JNIEnv *env, jobject obj, jstring path) {
	return 存档(env, path);
}

JNIEXPORT jboolean JNICALL Java_com_garteza_gba_Emulator_loadState(JNIEnv *env, jobject obj, jstring path) {
	return 读档(env, path);
}

/* 不模拟: 等到 cleanUp */
JNIEXPORT void JNICALL Java_com_garteza_gba_Emulator_nativeRun(JNIEnv *env, jobject obj) {
	pthread_mutex_lock(&锁);
	while (!已结束)
		pthread_cond_wait(&信号, &锁);
	pthread_mutex_unlock(&锁);
}

JNIEXPORT void JNICALL Java_com_garteza_gba_Emulator_setKeyStates(JNIEnv *env, jobject obj, jint state) {
	按键状态 = state;
}

/* 不模拟也不画图: 没有要暂停、继续、重启的, 没有选项, 没有画面 */
JNIEXPORT void JNICALL Java_com_garteza_gba_Emulator_pause(JNIEnv *env, jobject obj) {}
JNIEXPORT void JNICALL Java_com_garteza_gba_Emulator_resume(JNIEnv *env, jobject obj) {}
JNIEXPORT void JNICALL Java_com_garteza_gba_Emulator_reset(JNIEnv *env, jobject obj) {}
JNIEXPORT void JNICALL Java_com_garteza_gba_Emulator_power(JNIEnv *env, jobject obj) {}
JNIEXPORT void JNICALL Java_com_garteza_gba_Emulator_setOption(JNIEnv *env, jobject obj, jstring key, jstring value) {}
JNIEXPORT void JNICALL Java_com_garteza_gba_Emulator_setRenderSurface(JNIEnv *env, jobject obj, jobject view, jint w, jint h) {}
