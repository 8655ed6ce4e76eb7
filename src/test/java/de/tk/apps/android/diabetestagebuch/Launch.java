/*
 * Follows the chain of activities from the package's launch intent: each intent is built and set
 * up as an activity, and the loop continues while the shadow application reports a newly started
 * one, so it ends on the last screen. It then prints that screen's class and title, walks the view
 * tree for visible text and hints, draws the decor view into an ARGB bitmap and writes it as a
 * PNG. The BackendStub runs on the endpoint port for the whole run and is stopped in finally.
 */
package de.tk.apps.android.diabetestagebuch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;

import stubs.BackendStub;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command, not a test: starts the app's launcher activity under Robolectric against the
 * stand-in backend, follows the screens it hands over to, prints what the last one shows and saves
 * it as target/launch.png. Run: mvn -q -B test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        BackendStub backend = BackendStub.start(URI.create(System.getProperty("endpoint")).getPort());
        try {
            android.app.Application app = RuntimeEnvironment.getApplication();
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = null;
            while (intent != null) {
                // Loads the component's class by name and narrows it to Activity, so a target that
                // is not an activity throws.
                activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class), intent).setup().get();
                // Idling lets posted work run, such as a finish followed by starting the next
                // screen, before the next started intent is checked.
                shadowOf(Looper.getMainLooper()).idle();
                // getNextStartedActivity consumes the recorded intent, so each started activity is
                // followed once; null ends the loop.
                intent = shadowOf(app).getNextStartedActivity();
            }
            View screen = activity.getWindow().getDecorView();
            System.out.println("Screen: " + activity.getClass().getSimpleName() + ", title: " + activity.getTitle());
            print(screen);

            // The native graphics mode makes draw render real pixels; the bitmap takes the decor
            // view's laid-out size.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File file = new File("target/launch.png");
            // Creates the target directory if it is missing; the result of mkdirs is ignored.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file.getAbsolutePath());
        } finally {
            backend.stop();
        }
    }

    private static void print(View view) {
        // isShown is false if this view or any ancestor is not visible, so hidden subtrees are
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Text takes precedence; a hint is printed, in brackets, only for an empty field.
            if (text.getText().length() > 0) {
                System.out.println("  " + text.getText());
            } else if (text.getHint() != null) {
                System.out.println("  [" + text.getHint() + "]");
            }
        }
        // Recurses depth-first in child order, so lines come out in the same order as the views in
        // the tree.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
