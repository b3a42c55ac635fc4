/*
 * Starts the splash screen under three conditions: normal, with no active network, and with an app
 * token the store refuses. The normal run checks the currency and store-pickup settings saved
 * under AppConfig.PREF_NAME. It also checks for a showing dialog whose message ends with the
 * store's phone. The offline run expects the network dialog's title, and the refused run expects
 * the server's message as a toast.
 */
package in.evrario.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.almebex.app.lib.helper.SessionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import in.evrario.StoreTest;
import in.evrario.app.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends StoreTest {

    /**
     * Puts back the token that refusedStoreStartShowsTheServersMessage replaces, so the server
     * data keeps AppConfig.TOKEN after each test.
     */
    @After
    public void restoreStore() throws Exception {
        server.data.getJSONObject("store").put("app_token", AppConfig.TOKEN);
    }

    @Test
    public void startLoadsStoreSettingsAndEndsAtTheExpiryCheck() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        settle();

        // A new SessionManager on the same preference name reads back what the splash stored, not
        // anything held by the activity.
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication(), AppConfig.PREF_NAME);
        assertEquals("INR", session.getCurrencyCode());
        assertEquals("1", session.getCurrencyId());
        assertTrue(session.isStorePickUp());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        String message = shadowOf(dialog).getMessage().toString();
        // The message is passed as the failure text, so a mismatch shows the whole dialog message.
        assertTrue(message, message.endsWith(server.data.getJSONObject("store").getString("phone")));
    }

    @Test
    public void noNetworkAsksToTryAgain() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network info is the offline condition this test expects the splash
        // to detect.
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(SplashActivity.class).setup();
        settle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The title is compared with the string resource rather than literal text, so the test
        // follows any change to the wording.
        assertEquals(RuntimeEnvironment.getApplication().getString(in.evrario.R.string.network_title),
                shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void refusedStoreStartShowsTheServersMessage() throws Exception {
        // Any token other than AppConfig.TOKEN is expected to be refused, with "Invalid store"
        // coming back as the toast.
        server.data.getJSONObject("store").put("app_token", "another-token");
        Robolectric.buildActivity(SplashActivity.class).setup();
        settle();

        assertEquals("Invalid store", ShadowToast.getTextOfLatestToast());
    }
}
