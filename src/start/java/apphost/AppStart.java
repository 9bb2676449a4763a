package apphost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import massagedevice.MassageDevice;
import zenmerel.com.airwave_plus.MassageTypeChooseActivity;

/**
 * Starts the app under Robolectric from its launcher with one stand-in massage device in range,
 * prints what the screen shows and saves it as target/screen.png. Run: see README.md.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        new MassageDevice(host.app, "00:11:22:33:44:55", "SOFA-1");
        host.launch(MassageTypeChooseActivity.class);
        System.out.println("Screen: " + host.top().getClass().getSimpleName());
        System.out.println(host.screenText());
        File png = new File("target/screen.png");
        host.savePng(png);
        System.out.println("Saved " + png.getAbsolutePath());
    }
}
