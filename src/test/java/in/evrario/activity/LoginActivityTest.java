/*
 * Checks the sign-in screen the way a guest reaches it, through the home screen's account action.
 * For a correct password it checks the customer row in the local SQLite store, the session's
 * logged-in flag and that the login screen closes. For a wrong one it checks the refusal toast,
 * that nothing is stored and that the screen stays open. Both tests go through signIn, which
 * returns the login activity after its submit has settled.
 */
package in.evrario.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.almebex.app.lib.helper.SQLiteHandler;
import com.almebex.app.lib.helper.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import in.evrario.R;
import in.evrario.StoreTest;
import in.evrario.app.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends StoreTest {

    /** Opens sign-in from the account tab of the home screen, as a guest does, and submits the form. */
    public static Activity signIn(String email, String password) throws Exception {
        runSplash();
        // The home screen has to exist before its account action can be clicked. next(home) then
        // yields the activity that click started, and it must be the login screen.
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        home.findViewById(R.id.action_account).performClick();
        Activity login = next(home);
        assertTrue(login instanceof LoginActivity);
        ((EditText) login.findViewById(R.id.inputEmail)).setText(email);
        ((EditText) login.findViewById(R.id.inputPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        // The checks that follow read what the sign-in reply leaves behind, so the reply has to be
        // handled first; settle() runs before returning for that reason.
        settle();
        return login;
    }

    @Test
    public void signInStoresTheCustomerAndMarksTheSessionLoggedIn() throws Exception {
        Activity login = signIn("demo@shop.example", "demo123");

        // getUserDetails returns a map keyed by column name. All three values must match the demo
        // account that server.data holds.
        HashMap<String, String> user = new SQLiteHandler(RuntimeEnvironment.getApplication(), AppConfig.DB_NAME).getUserDetails();
        assertEquals("1", user.get("customerId"));
        assertEquals("Demo Shopper", user.get("customerName"));
        assertEquals("demo@shop.example", user.get("customerEmail"));
        assertTrue(new SessionManager(RuntimeEnvironment.getApplication(), AppConfig.PREF_NAME).isLoggedIn());
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        Activity login = signIn("demo@shop.example", "wrong");

        assertEquals("Invalid email or password", ShadowToast.getTextOfLatestToast());
        assertFalse(new SessionManager(RuntimeEnvironment.getApplication(), AppConfig.PREF_NAME).isLoggedIn());
        // When sign-in is refused, nothing is written locally: the user details map is empty and
        // the screen stays open for another try.
        assertTrue(new SQLiteHandler(RuntimeEnvironment.getApplication(), AppConfig.DB_NAME).getUserDetails().isEmpty());
        assertFalse(login.isFinishing());
    }
}
