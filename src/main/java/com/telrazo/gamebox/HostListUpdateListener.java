/*
 * Listener that NetworkUiBridge calls, in registration order, after each host is added or each
 * removal attempt.
 */
package com.telrazo.gamebox;

public interface HostListUpdateListener {
    void 请求刷新主机列表();
}
