/*
 * Host stand-in: starts the app the way Android does, under Robolectric. Run with
 * `mvn test -Dtest=StartApp`: the replacement server starts on 127.0.0.1, the manifest's launcher
 * activity starts with the real application class, each activity the app then starts is started
 * in turn, and the screen it reaches is saved to target/start-screen.png.
 */
package stubhost;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.start();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = AppHost.launch(launcher);
        for (int i = 0; i < 8; i++) {
            try {
                screen = AppHost.follow(5000);
            } catch (AssertionError settled) {
                break;
            }
        }
        File shot = AppHost.screenshot(screen, new File("target/start-screen.png"));
        System.out.println("Muzix is on " + screen.getClass().getSimpleName() + "; screenshot: " + shot.getAbsolutePath());
    }
}
