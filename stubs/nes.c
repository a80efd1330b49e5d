/*
 * 替身: FC (NES) 模拟器核心, 本地库 nes (com.garteza.nes.NesEmulator 的 native 方法)。
 * 不模拟也不画图: 检查 rom 文件是 iNES 文件 (文件头 "NES\x1a"), 记住收到的按键状态。
 * 存档是一个文本文件 (rom 路径和按键状态), 读档时核对 rom。
 */
#include "core_state.h"

JNIEXPORT jboolean JNICALL Java_com_garteza_nes_NesEmulator_loadRom(JNIEnv *env, jclass cls, jstring path) {
	char 路径[1024], 文件头[4] = {0};
	复制(env, path, 路径, sizeof 路径);
	rom[0] = 0;
	FILE *f = fopen(路径, "rb");
	if (f == NULL) return JNI_FALSE;
	size_t n = fread(文件头, 1, 4, f);
	fclose(f);
	if (n != 4 || memcmp(文件头, "NES\x1a", 4) != 0) return JNI_FALSE;
	strcpy(rom, 路径);
	按键状态 = 0;
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_garteza_nes_NesEmulator_setKeyStates(JNIEnv *env, jclass cls, jint state) {
	按键状态 = state;
}

JNIEXPORT jboolean JNICALL Java_com_garteza_nes_NesEmulator_saveState(JNIEnv *env, jclass cls, jstring path) {
	return 存档(env, path);
}

JNIEXPORT jboolean JNICALL Java_com_garteza_nes_NesEmulator_loadState(JNIEnv *env, jclass cls, jstring path) {
	return 读档(env, path);
}
