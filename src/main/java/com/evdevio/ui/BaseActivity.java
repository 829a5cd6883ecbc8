/*
 * Base for screens that drop the window title and inflate the layout each subclass names through
 * getContentLayoutId during onCreate.
 */
package com.evdevio.ui;

import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

public abstract class BaseActivity extends FragmentActivity{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or the framework rejects the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getContentLayoutId());
    }

    public abstract int getContentLayoutId();

}
