/*
 * Replays an app session without a person at the device: it starts one activity, then repeatedly
 * builds whatever activity the previous one started. For each screen it prints the visible texts,
 * a newly shown dialog and the latest toast, and saves a picture. The starting class and string
 * extras come from system properties. Intents that no installed activity can handle are logged and
 * skipped. The run stops after ten screens or when a screen starts nothing.
 */
package in.evrario;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import in.evrario.activity.SplashActivity;

/**
 * Starts the app as the Android host would, against the store stand-in, and follows each activity it starts:
 * prints each screen's visible texts and any dialog or toast, and writes a PNG of each screen under target/screens.
 * Run by its own command (see README): -Dstart=<activity class> -Dextras=key=value,... begins at another screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends StoreTest {

    @Test
    public void run() throws Exception {
        // Defaults to the splash screen when no start property is given.
        String start = System.getProperty("start", SplashActivity.class.getName());
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName("in.evrario", start));
        String extras = System.getProperty("extras", "");
        // Each pair splits at its first '=', so a value may itself contain '='. Pairs without '=',
        // including the single empty pair from an empty property, are skipped.
        for (String pair : extras.split(",")) {
            if (pair.contains("=")) {
                intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }
        new File("target/screens").mkdirs();
        // A run that starts past the splash screen still needs the app set up, so the splash runs
        // first.
        if (!start.equals(SplashActivity.class.getName())) {
            runSplash();
        }
        for (int step = 1; intent != null && step <= 10; step++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // Remembered so that only a dialog shown by this screen is printed, not one left over
            // from an earlier screen.
            Dialog earlier = ShadowDialog.getLatestDialog();
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            settle();
            // Settling twice gives the screen eight seconds of looper time, for follow-up requests
            // started by the first round's answers.
            settle();
            System.out.println("== Screen " + step + ": " + cls.getName());
            View root = activity.getWindow().getDecorView();
            printTexts(root);
            Dialog dialog = ShadowDialog.getLatestDialog();
            View dialogView = null;
            if (dialog != null && dialog != earlier && dialog.isShowing()) {
                System.out.println("-- Dialog:");
                dialogView = dialog.getWindow().getDecorView();
                printTexts(dialogView);
            }
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("-- Toast: " + ShadowToast.getTextOfLatestToast());
            }
            // Files are named by step and class, for example 1-SplashActivity.png, so they sort in
            // run order.
            writePng(root, dialogView, new File("target/screens", step + "-" + cls.getSimpleName() + ".png"));
            intent = shadowOf(activity).getNextStartedActivity();
            // An intent that no activity resolves leaves the app; it is logged, and the next
            // started intent is tried instead.
            while (intent != null && activity.getPackageManager().resolveActivity(intent, 0) == null) {
                System.out.println("-- Leaves the app: " + intent);
                intent = shadowOf(activity).getNextStartedActivity();
            }
        }
    }

    private static void printTexts(View view) {
        // Hidden views end the walk, so nothing inside a view that is not visible is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Draws the screen, and the dialog over it in the middle. */
    private static void writePng(View view, View dialogView, File file) throws Exception {
        // A view that was never laid out has width 0, so a fixed 480 by 800 canvas is used
        // instead.
        int width = view.getWidth() > 0 ? view.getWidth() : 480;
        int height = view.getHeight() > 0 ? view.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        if (dialogView != null) {
            // Shades the whole screen with this colour before the dialog is drawn on top.
            canvas.drawColor(0x80000000);
            // Centres the dialog: for example, a 400 px wide dialog on a 480 px screen is moved
            // right by 40 px.
            canvas.translate((width - dialogView.getWidth()) / 2f, (height - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("-- Picture: " + file);
    }
}
