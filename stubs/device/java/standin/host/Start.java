/*
 * The start command's host: runs the app in Robolectric from the manifest's launcher.
 */
package standin.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.grandcentrix.iqairatem.view.main.MainActivity;
import net.grandcentrix.iqairatem.view.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.purifier.Phone;
import standin.purifier.PurifierStandIn;
import standin.registration.RegistrationServer;

/**
 * The app's start on this machine (the README's start command): Robolectric is the host. It builds the
 * manifest's launcher activity with the manifest's Application class, as a phone would, follows it to
 * MainActivity, with a purifier stand-in in reach and the registration server stand-in on loopback, then
 * writes a screenshot of the screen shown to target/start.png and prints the texts visible on it.
 */
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Host.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Host {

        @Test
        public void start() throws Exception {
            RegistrationServer registrationServer = RegistrationServer.start(0);
            registrationServer.useForApp();
            Application application = RuntimeEnvironment.getApplication();
            Phone.prepare(application);
            new PurifierStandIn("Living room", "C0:FF:EE:00:00:01").setInRange(true);

            Robolectric.buildActivity(SplashActivity.class).setup();
            Intent next = shadowOf(application).getNextStartedActivity();
            Activity activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start.png");
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: " + activity.getClass().getSimpleName() + ", screenshot " + png.getAbsolutePath());
            printTexts(root);
            registrationServer.stop();
        }

        private static void printTexts(View view) {
            if (!view.isShown()) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    printTexts(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
