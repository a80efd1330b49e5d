/*
 * Shows the installed versionName in the single TextView inflated from box_info. If the package
 * lookup fails, the stack trace is printed and the view keeps the text from its layout.
 */
package com.telrazo.gamebox;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 版本信息标签页: 显示安装的版本
 */
public class BoxInfo extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView v = (TextView) inflater.inflate(R.layout.box_info, container, false);
		try {
			// Flag 0 asks only for the basic package info, which includes versionName.
			String 当前版本号 = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
			v.setText("当前版本：" + 当前版本号);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return v;
	}
}
