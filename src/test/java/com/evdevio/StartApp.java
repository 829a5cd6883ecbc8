package com.evdevio;

import com.evdevio.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.BikeController;

/**
 * Starts the app as a phone would, through its manifest (MyApplication, then the launcher
 * activity), with one controller in range, and writes the screen to target/screens/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        Phone.ready();
        BikeController.inRange("XinDa-666", "C4:7F:0E:12:34:56");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.idle();
        Phone.screen(main.getWindow().getDecorView(), "main.png");
    }
}
