/*
 * The start command's runner (not part of the app): Robolectric is the host. It brings the
 * backend stand-in up, lets Robolectric create the manifest's Application (com.App), starts
 * LauncherActivity as a phone would with location allowed and GPS on, follows the screens the
 * app opens, and prints the screen it reached and what that screen shows.
 * Run: see README.md ("Start").
 */
package standin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        BackendServer.start();
        try {
            Phone phone = new Phone();
            phone.launch();
            System.out.println("Started: " + phone.describe());
            phone.waitForNextScreen(15000);
            System.out.println("Reached " + phone.describe());
        } finally {
            BackendServer.stop();
        }
    }
}
