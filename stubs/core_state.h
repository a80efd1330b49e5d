/* 模拟器核心替身共用: 载入的 rom 和按键状态; 存档是记下 rom 路径和按键状态的文本文件 */
#include "jni_text.h"

static int 按键状态;
static char rom[1024];

static jboolean 存档(JNIEnv *env, jstring path) {
	char 路径[1024];
	复制(env, path, 路径, sizeof 路径);
	FILE *f = rom[0] ? fopen(路径, "w") : NULL;
	if (f == NULL) return JNI_FALSE;
	fprintf(f, "rom=%s\nkeys=%d\n", rom, 按键状态);
	return fclose(f) == 0;
}

/* 存档要是当前 rom 的 */
static jboolean 读档(JNIEnv *env, jstring path) {
	char 路径[1024], 存档rom[1024];
	int 按键;
	复制(env, path, 路径, sizeof 路径);
	FILE *f = fopen(路径, "r");
	if (f == NULL) return JNI_FALSE;
	int n = fscanf(f, "rom=%1023[^\n]\nkeys=%d", 存档rom, &按键);
	fclose(f);
	if (n != 2 || rom[0] == 0 || strcmp(存档rom, rom) != 0) return JNI_FALSE;
	按键状态 = 按键;
	return JNI_TRUE;
}
