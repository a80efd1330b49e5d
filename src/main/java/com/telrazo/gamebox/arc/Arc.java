package com.telrazo.gamebox.arc;

import android.app.Activity;

public class Arc extends Activity {
}
