/*
 * For a logged-in session only, fills the inherited review author name and email from the locally
 * stored user record. Otherwise it leaves those fields as the superclass set them.
 */
package in.evrario.activity;

import android.os.Bundle;

import com.almebex.app.lib.helper.SQLiteHandler;
import com.almebex.app.lib.helper.SessionManager;

import in.evrario.app.AppConfig;

import java.util.HashMap;

public class AddProductReviewActivity extends com.almebex.app.lib.activity.AddProductReviewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SessionManager session = new SessionManager(mContext, AppConfig.PREF_NAME);
        SQLiteHandler db = new SQLiteHandler(mContext, AppConfig.DB_NAME);
        // When the user is logged out, the database is opened but never read.
        if (session.isLoggedIn()) {
            HashMap<String, String> user = db.getUserDetails();
            mCustomerName = user.get("customerName");
            mCustomerEmail = user.get("customerEmail");
        }
    }
}
