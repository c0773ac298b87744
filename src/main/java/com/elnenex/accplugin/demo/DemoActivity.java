/*
 * Shows one full-screen button labelled with the demo title, and hands taps on it to a
 * DemoClickListener that is given this activity.
 */
package com.elnenex.accplugin.demo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import com.elnenex.accplugin.R;

/**
 * The demo app's launcher: a game screen that DemoApplication puts the SDK's ball on.
 */
public class DemoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button button = new Button(this);
        button.setText(R.string.demo_title);
        button.setOnClickListener(new DemoClickListener(this));
        // The button is the whole content view, so any ball window is laid over it.
        setContentView(button);
    }
}
