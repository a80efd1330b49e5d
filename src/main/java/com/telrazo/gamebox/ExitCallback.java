/*
 * Callback pair handed to ExitConfirmListener, with one method for confirm and one for cancel.
 */
package com.telrazo.gamebox;

public interface ExitCallback {
    void 确定回调();
    void 取消回调();
}
