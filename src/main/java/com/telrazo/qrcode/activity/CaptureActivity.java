package com.telrazo.qrcode.activity;

import android.app.Activity;

public class CaptureActivity extends Activity {
}
