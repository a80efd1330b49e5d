/*
 * 替身: 联机对战的本地库 boxmain (游戏的网络服务端和客户端)。
 * 不与别的机器通信: 只记住本进程告诉它的主机和玩家, 并在调用它的Java线程上
 * 回调 BoxNetwork 的 addHost / addPlayer / delPlayer / changgeHostInfo / delHost / cliStartGame。
 * 本机同一时间在一个主机里 (加入别的主机先离开), 只开一个主机 (再建主先停掉前一个)。
 * 单机游戏 ninitSingleGame 只检查rom文件在rom目录里并且是zip文件。
 */
#include "jni_text.h"

#define 最多主机 16

typedef struct {
	int 标识, 游戏id, 玩家数, 本机创建;
	char ip[64], 游戏名称[256];
} 主机;

static 主机 主机列表[最多主机];
static int 主机数, 下一个标识 = 1001, 当前主机, 本机位置;
static char rom目录[1024], 玩家名称[256];

static 主机 *查找(int 标识) {
	for (int i = 0; i < 主机数; i++)
		if (主机列表[i].标识 == 标识) return &主机列表[i];
	return NULL;
}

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
	主机 *h = 查找(当前主机);
	当前主机 = 0;
	if (h == NULL) return;
	h->玩家数--;
	回调(env, cls, "delPlayer", "(I)V", 本机位置);
	回调(env, cls, "changgeHostInfo", "(II)V", h->标识, h->玩家数);
}

/* 停止本机创建的主机: 先报告本机离开, 再报告主机消失 */
static void 停止服务端(JNIEnv *env, jclass cls) {
	for (int i = 主机数 - 1; i >= 0; i--) {
		if (!主机列表[i].本机创建) continue;
		int 标识 = 主机列表[i].标识;
		if (当前主机 == 标识) 离开(env, cls);
		主机列表[i] = 主机列表[--主机数];
		回调(env, cls, "delHost", "(I)V", 标识);
	}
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
	if (gamename == NULL || 主机数 == 最多主机) return 0;
	主机 *h = &主机列表[主机数++];
	memset(h, 0, sizeof *h);
	h->标识 = 下一个标识++;
	h->游戏id = gameid;
	h->本机创建 = 1;
	复制(env, gamename, h->游戏名称, sizeof h->游戏名称);
	复制(env, ip, h->ip, sizeof h->ip);
	// 本机的客户端发现这个主机
	回调(env, cls, "addHost", "(Ljava/lang/String;Ljava/lang/String;IIII)V", (*env)->NewStringUTF(env, 玩家名称),
		(*env)->NewStringUTF(env, h->游戏名称), h->游戏id, h->标识, 2, 0);
	return h->标识;
}

JNIEXPORT void JNICALL Java_com_telrazo_gamebox_BoxNetwork_nstopServer(JNIEnv *env, jclass cls) {
	停止服务端(env, cls);
}

JNIEXPORT jboolean JNICALL Java_com_telrazo_gamebox_BoxNetwork_joinHost(JNIEnv *env, jclass cls, jint 标识) {
	主机 *h = 查找(标识);
	if (h == NULL) return JNI_FALSE;
	离开(env, cls);
	当前主机 = 标识;
	本机位置 = h->玩家数++;
	回调(env, cls, "addPlayer", "(Ljava/lang/String;I)V", (*env)->NewStringUTF(env, 玩家名称), 本机位置);
	回调(env, cls, "changgeHostInfo", "(II)V", 标识, h->玩家数);
	return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_telrazo_gamebox_BoxNetwork_askHostByIP(JNIEnv *env, jclass cls, jstring ip) {
	char 地址[64];
	复制(env, ip, 地址, sizeof 地址);
	for (int i = 0; i < 主机数; i++)
		if (strcmp(主机列表[i].ip, 地址) == 0) return 主机列表[i].标识;
	return 0;
}

JNIEXPORT void JNICALL Java_com_telrazo_gamebox_BoxNetwork_gameBegin(JNIEnv *env, jclass cls) {
	if (查找(当前主机) != NULL)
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
