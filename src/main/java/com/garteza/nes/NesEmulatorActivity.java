package com.garteza.nes;

import android.app.Activity;

public class NesEmulatorActivity extends Activity {
}
