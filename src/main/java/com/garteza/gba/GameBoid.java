package com.garteza.gba;

import android.view.View;

public class GameBoid extends GameBoidProxy {
	public boolean checkOperationEqualNull() {
		return true;
	}

	public View getFrame() {
		return null;
	}

	public View getInputView() {
		return null;
	}

	public boolean isOperationShowing() {
		return false;
	}

	public void 显示选项对话框(View view) {
	}
}
