/*
 * Builds the account tab's menu of text buttons and turns each tap into a screen launch or a
 * logout. onCreate opens the session and local database. onCreateView then reads the session to
 * hide the reward points and referral entries when the store has them off. onClick reads the
 * customer id from the database on each tap and passes it, with the store settings from AppConfig,
 * as extras to the library screens that need them. Logout clears the login flag and the stored
 * user, then finishes this task's screens and starts the home screen again.
 */
package in.evrario.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.almebex.app.lib.activity.OutstandingActivity;
import com.almebex.app.lib.activity.ProfileActivity;
import com.almebex.app.lib.activity.RewardPointsLedgerActivity;
import com.almebex.app.lib.activity.TallyLedgersActivity;
import com.almebex.app.lib.activity.referral.ReferralActivity;
import com.almebex.app.lib.helper.SQLiteHandler;
import com.almebex.app.lib.helper.SessionManager;

import in.evrario.R;
import in.evrario.activity.AddressesActivity;
import in.evrario.activity.HomeActivity;
import in.evrario.activity.OrderHistoryActivity;
import in.evrario.app.AppConfig;

/**
 * Account tab for a signed-in customer: entries for profile, addresses, orders, reward points
 * (when the store shows the ledger), referral (when the store has it on), outstanding bills and
 * ledgers, and logout.
 */
public class AccountFragment extends Fragment implements View.OnClickListener {

    public Context mContext;
    public SessionManager session;
    public SQLiteHandler db;
    public TextView btnProfile, btnAddresses, btnOrders, btnRewardPoints, btnReferral, btnOutstanding, btnTallyLedgers, btnLogout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Set here, before onCreateView, which reads session to decide the entry visibility.
        session = new SessionManager(mContext, AppConfig.PREF_NAME);
        db = new SQLiteHandler(mContext, AppConfig.DB_NAME);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account, container, false);
        btnProfile = (TextView) view.findViewById(R.id.btnProfile);
        btnAddresses = (TextView) view.findViewById(R.id.btnAddresses);
        btnOrders = (TextView) view.findViewById(R.id.btnOrders);
        btnRewardPoints = (TextView) view.findViewById(R.id.btnRewardPoints);
        btnReferral = (TextView) view.findViewById(R.id.btnReferral);
        btnOutstanding = (TextView) view.findViewById(R.id.btnOutstanding);
        btnTallyLedgers = (TextView) view.findViewById(R.id.btnTallyLedgers);
        btnLogout = (TextView) view.findViewById(R.id.btnLogout);

        // A hidden entry keeps its listener but cannot be tapped while it is GONE.
        btnRewardPoints.setVisibility(session.isShowRewardPointLedger() ? View.VISIBLE : View.GONE);
        btnReferral.setVisibility(session.getBoolean(SessionManager.KEY_REFERRAL_ENABLED) ? View.VISIBLE : View.GONE);

        btnProfile.setOnClickListener(this);
        btnAddresses.setOnClickListener(this);
        btnOrders.setOnClickListener(this);
        btnRewardPoints.setOnClickListener(this);
        btnReferral.setOnClickListener(this);
        btnOutstanding.setOnClickListener(this);
        btnTallyLedgers.setOnClickListener(this);
        btnLogout.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Looked up on every tap, so it reflects the user stored at that moment; only the reward
        // points and referral extras use it.
        String customerId = db.getUserDetails().get("customerId");
        // Stays null for an id not handled below, and then nothing starts.
        Intent intent = null;
        if (v.getId() == R.id.btnProfile) {
            intent = new Intent(mContext, ProfileActivity.class);
            // The library screens take the store settings as extras, each under its own key names:
            // profile uses prefName, appToken and domainName where reward points uses
            // preferenceName, token and domain, so each key must match what the receiving screen
            // reads.
            intent.putExtra("prefName", AppConfig.PREF_NAME);
            intent.putExtra("dbName", AppConfig.DB_NAME);
            intent.putExtra("mainUrl", AppConfig.URL_MAIN);
            intent.putExtra("appToken", AppConfig.TOKEN);
            intent.putExtra("storeId", AppConfig.STORE_ID);
            intent.putExtra("domainName", AppConfig.DOMAIN);
            intent.putExtra("webUrl", AppConfig.WEB_URL);
        } else if (v.getId() == R.id.btnAddresses) {
            intent = new Intent(mContext, AddressesActivity.class);
        } else if (v.getId() == R.id.btnOrders) {
            intent = new Intent(mContext, OrderHistoryActivity.class);
        } else if (v.getId() == R.id.btnRewardPoints) {
            intent = new Intent(mContext, RewardPointsLedgerActivity.class);
            intent.putExtra("mainUrl", AppConfig.URL_MAIN);
            intent.putExtra("customerId", customerId);
            intent.putExtra("domain", AppConfig.DOMAIN);
            intent.putExtra("webUrl", AppConfig.WEB_URL);
            intent.putExtra("storeId", AppConfig.STORE_ID);
            intent.putExtra("token", AppConfig.TOKEN);
            intent.putExtra("preferenceName", AppConfig.PREF_NAME);
        } else if (v.getId() == R.id.btnReferral) {
            intent = new Intent(mContext, ReferralActivity.class);
            intent.putExtra("storeId", AppConfig.STORE_ID);
            intent.putExtra("customerId", customerId);
            intent.putExtra("webUrl", AppConfig.WEB_URL);
            // A colour resource id; the referral screen colours its apply button with it.
            intent.putExtra("colorAccent", R.color.colorPrimary);
            intent.putExtra("preferenceName", AppConfig.PREF_NAME);
        } else if (v.getId() == R.id.btnOutstanding) {
            intent = new Intent(mContext, OutstandingActivity.class);
        } else if (v.getId() == R.id.btnTallyLedgers) {
            intent = new Intent(mContext, TallyLedgersActivity.class);
        } else if (v.getId() == R.id.btnLogout) {
            // Returns here, since logout starts its own screen with a fade instead of the slide
            // below.
            logout();
            return;
        }
        if (intent != null) {
            startActivity(intent);
            // The slide-in transition applies to every entry except logout.
            getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        }
    }

    /** Forgets the signed-in customer and restarts the home screen on its first tab. */
    private void logout() {
        // The login flag is cleared and the stored user deleted before the restart, so any later
        // read of the session or getUserDetails finds no signed-in customer.
        session.setLogin(false);
        db.deleteUsers();
        Intent intent = new Intent(mContext, HomeActivity.class);
        // Index 0 picks the first tab; CLEAR_TOP together with finishAffinity leaves no earlier
        // screen of this task to go back to.
        intent.putExtra("navItemIndex", 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getActivity().finishAffinity();
        startActivity(intent);
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
