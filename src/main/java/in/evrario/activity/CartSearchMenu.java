/*
 * Turns a tapped menu item id into navigation for the activities that share this menu, each
 * calling onItemSelected from onOptionsItemSelected. Home, and account or wishlist for a signed-in
 * user, restart HomeActivity on a cleared stack; login, cart and search open on top of the current
 * screen.
 */
package in.evrario.activity;

import android.app.Activity;
import android.content.Intent;

import com.almebex.app.lib.helper.SessionManager;

import in.evrario.R;
import in.evrario.app.AppConfig;

/**
 * The cart, search and more menu (menu_cart_search_more) of the screens that show it: what each item opens.
 */
class CartSearchMenu {

    /** Opens the item's target; false for an item that isn't in this menu. */
    static boolean onItemSelected(Activity activity, SessionManager session, int id) {
        // The action bar's up arrow acts as the back key.
        if (id == android.R.id.home) {
            activity.onBackPressed();
            return true;
        } else if (id == R.id.action_home) {
            final Intent intent = new Intent(activity, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Ends this activity and those below it of the same affinity, so the home screen does
            // not sit above the old stack.
            activity.finishAffinity();
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            return true;
        } else if (id == R.id.action_account || id == R.id.action_wishlist) {
            if (session.isLoggedIn()) {
                final Intent intent = new Intent(activity, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The home screen reads navItemIndex to pick its tab: 3 for account, 2 for
                // wishlist.
                intent.putExtra("navItemIndex", id == R.id.action_account ? 3 : 2);
                activity.finishAffinity();
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            } else {
                // A signed-out user gets the login screen on top, with the stack kept, so back
                // returns here.
                Intent intent = new Intent(activity, LoginActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
            }
            return true;
        } else if (id == R.id.action_cart) {
            Intent intent = new Intent(activity, CartListActivity.class);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
            return true;
        } else if (id == R.id.action_search) {
            Intent intent = new Intent(activity, SearchActivity.class);
            intent.putExtra("webUrl", AppConfig.WEB_URL);
            activity.startActivity(intent);
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            return true;
        }
        // False lets the caller fall back to the base activity's handling.
        return false;
    }
}
