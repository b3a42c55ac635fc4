package in.evrario;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.almebex.app.lib.activity.HomeActivity;
import com.almebex.app.lib.app.AppController;
import com.squareup.picasso.PicassoProvider;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

import java.time.Duration;

import in.evrario.activity.SplashActivity;
import store.StoreServer;

/**
 * Runs the app against the store stand-in: one server per test class, reached through AppController's setting.
 */
public abstract class StoreTest {

    protected static StoreServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StoreServer().start(0);
        System.setProperty(AppController.STORE_URL_SETTING, server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty(AppController.STORE_URL_SETTING);
    }

    /** Lets the main looper run for four seconds of its clock, and the requests to the stand-in come back. */
    public static void settle() {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Runs the splash screen, which sets the app up and ends at the store's expiry check; the screens behind the
     * check are then started directly, as their tests need.
     */
    public static void runSplash() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        settle();
    }

    /**
     * Creates the providers of the manifest, as the Android host does before the app starts; the home screen's
     * tab statics outlive a test here, unlike in a new process, so they start as the app starts.
     */
    @Before
    public void startApp() {
        HomeActivity.navItemIndex = 0;
        HomeActivity.CURRENT_TAG = HomeActivity.TAG_HOME;
        Robolectric.setupContentProvider(PicassoProvider.class, "in.evrario.com.squareup.picasso");
    }

    /** Starts the activity the given one asked for, as the system would. */
    public static Activity next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }
}
