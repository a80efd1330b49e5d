/*
 * Single-method listener that receives an ExitCallback and answers through its confirm or cancel
 * method.
 */
package com.telrazo.gamebox;

public interface ExitConfirmListener {
    void 是否确认退出(ExitCallback exitCallback);
}
