/*
 * 替身: 联机对战的本地库 boxmain (游戏的网络服务端和客户端)。
 * 不与别的机器通信: 只记住本进程告诉它的主机和玩家, 并在调用它的Java线程上
 * 回调 BoxNetwork 的 addHost / addPlayer / delPlayer / changgeHostInfo / delHost / cliStartGame。
 * 只有本机开的一个主机 (再建主先停掉前一个), 本机同一时间在一个主机里 (加入先离开)。
 * 单机游戏 ninitSingleGame 只检查rom文件在rom目录里并且是zip文件。
 */
#include "jni_text.h"

/* 本机开的主机 (标识为0就是没有); 本机是它唯一可能的玩家, 位置0 */
static struct {
	int 标识, 游戏id;
	char ip[64], 游戏名称[256];
} 主机;
static int 下一个标识 = 1001, 当前主机;
static char rom目录[1024], 玩家名称[256];

static void 回调(JNIEnv *env, jclass cls, const char *方法, const char *签名, ...) {
	jmethodID m = (*env)->GetStaticMethodID(env, cls, 方法, 签名);
	if (m == NULL) return;
	va_list 参数;
	va_start(参数, 签名);
	(*env)->CallStaticVoidMethodV(env, cls, m, 参数);
	va_end(参数);
}

/* 本机离开所在的主机 */
static void 离开(JNIEnv *env, jclass cls) {
	if (当前主机 == 0) return;
	int 标识 = 当前主机;
	当前主机 = 0;
	回调(env, cls, "delPlayer", "(I)V", 0);
	回调(env, cls, "changgeHostInfo", "(II)V", 标识, 0);
}

/* 停止本机的主机: 先报告本机离开, 再报告主机消失 */
static void 停止服务端(JNIEnv *env, jclass cls) {
	if (主机.标识 == 0) return;
	int 标识 = 主机.标识;
	离开(env, cls);
	主机.标识 = 0;
	回调(env, cls, "delHost", "(I)V", 标识);
}

JNIEXPORT void JNICALL Java_com_telrazo_gamebox_BoxNetwork_boxnetInit(JNIEnv *env, jclass cls, jstring lib, jstring rom, jstring name) {
	复制(env, rom, rom目录, sizeof rom目录);
	复制(env, name, 玩家名称, sizeof 玩家名称);
}

JNIEXPORT jboolean JNICALL Java_com_telrazo_gamebox_BoxNetwork_nstartClient(JNIEnv *env, jclass cls, jstring ip) {
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_telrazo_gamebox_BoxNetwork_nstopClient(JNIEnv *env, jclass cls) {
	离开(env, cls);
}

JNIEXPORT jint JNICALL Java_com_telrazo_gamebox_BoxNetwork_nstartServer(JNIEnv *env, jclass cls, jint gameid,
		jstring gamename, jstring version, jstring lib, jstring rom, jstring ip) {
	停止服务端(env, cls);
	if (gamename == NULL) return 0;
	主机.标识 = 下一个标识++;
	主机.游戏id = gameid;
	复制(env, gamename, 主机.游戏名称, sizeof 主机.游戏名称);
	复制(env, ip, 主机.ip, sizeof 主机.ip);
	// 本机的客户端发现这个主机
	回调(env, cls, "addHost", "(Ljava/lang/String;Ljava/lang/String;IIII)V", (*env)->NewStringUTF(env, 玩家名称),
		(*env)->NewStringUTF(env, 主机.游戏名称), 主机.游戏id, 主机.标识, 2, 0);
	return 主机.标识;
}

JNIEXPORT void JNICALL Java_com_telrazo_gamebox_BoxNetwork_nstopServer(JNIEnv *env, jclass cls) {
	停止服务端(env, cls);
}

JNIEXPORT jboolean JNICALL Java_com_telrazo_gamebox_BoxNetwork_joinHost(JNIEnv *env, jclass cls, jint 标识) {
	if (标识 == 0 || 标识 != 主机.标识) return JNI_FALSE;
	离开(env, cls);
	当前主机 = 标识;
	回调(env, cls, "addPlayer", "(Ljava/lang/String;I)V", (*env)->NewStringUTF(env, 玩家名称), 0);
	回调(env, cls, "changgeHostInfo", "(II)V", 标识, 1);
	return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_telrazo_gamebox_BoxNetwork_askHostByIP(JNIEnv *env, jclass cls, jstring ip) {
	char 地址[64];
	复制(env, ip, 地址, sizeof 地址);
	return 主机.标识 != 0 && strcmp(主机.ip, 地址) == 0 ? 主机.标识 : 0;
}

JNIEXPORT void JNICALL Java_com_telrazo_gamebox_BoxNetwork_gameBegin(JNIEnv *env, jclass cls) {
	if (当前主机 != 0)
		回调(env, cls, "cliStartGame", "()V");
}

/* 单机: rom目录里有 rom.zip 并且以zip文件头 PK\3\4 开始 */
JNIEXPORT jboolean JNICALL Java_com_telrazo_gamebox_BoxNetwork_ninitSingleGame(JNIEnv *env, jclass cls, jstring lib, jstring rom) {
	char 名称[256], 路径[1400];
	unsigned char 文件头[4] = {0};
	复制(env, rom, 名称, sizeof 名称);
	if (名称[0] == 0 || strchr(名称, '/') != NULL) return JNI_FALSE;
	snprintf(路径, sizeof 路径, "%s/%s.zip", rom目录, 名称);
	FILE *f = fopen(路径, "rb");
	if (f == NULL) return JNI_FALSE;
	size_t n = fread(文件头, 1, 4, f);
	fclose(f);
	return n == 4 && memcmp(文件头, "PK\3\4", 4) == 0;
}
