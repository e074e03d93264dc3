/*
 * Launches the app as a user would and prints each screen it reaches. Grants come from the grants
 * system property and the overlay service is started first. The launcher intent is then followed
 * screen by screen: each activity is built from the intent that started it, its main looper is
 * idled, its visible text is printed, and three seconds of looper time pass. The next activity it
 * started becomes the next screen.
 */
package comm.exadoubletap.exascreenonoff;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): launches the app from its launcher intent, lets the splash pass, follows
 * each activity it starts and prints each screen. -Dgrants=true starts it with every grant held.
 * Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.reset();
        // Boolean.getBoolean is true only when the property is the string "true", ignoring case.
        // An absent or other value runs with grants denied.
        if (Boolean.getBoolean("grants")) {
            Host.grantAll();
        } else {
            Host.denyAll();
        }
        Host.runOverlayService();
        Intent intent = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
        // Stops after five screens, on no started activity, or when the next activity belongs to
        // another package such as Settings, since Class.forName could not load that class here.
        // The cap also ends a cycle of screens starting each other.
        for (int screens = 0; screens < 5 && intent != null && intent.getComponent() != null
                && Host.app().getPackageName().equals(intent.getComponent().getPackageName()); screens++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Runs tasks already posted so views filled in after setup show before printing.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== " + type.getName());
            print(activity.getWindow().getDecorView());
            // Moving the clock three seconds lets starts posted with a delay of up to three
            // seconds happen before the next started activity is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    /**
     * Walks depth first. An invisible view is skipped with its whole subtree. A switch or checkbox
     * prints its text with on or off, and any other TextView, buttons included, prints only
     * non-empty text.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof CompoundButton) {
            System.out.println("  " + ((TextView) view).getText() + ": " + (((CompoundButton) view).isChecked() ? "on" : "off"));
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
