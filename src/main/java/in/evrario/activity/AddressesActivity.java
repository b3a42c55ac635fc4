/*
 * Shows the customer's saved addresses with the inherited list screen, wiring its adapter and add
 * button to this app's configuration. The list is fetched again on every resume, so returning from
 * the add or update screens brings fresh data.
 */
package in.evrario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.almebex.app.lib.adapter.AddressAdapter;
import com.almebex.app.lib.helper.SessionManager;

import in.evrario.R;
import in.evrario.app.AppConfig;

public class AddressesActivity extends com.almebex.app.lib.activity.AddressesActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extras replace the customer only when customerId is present. customerEmail is read
        // alongside it and is null if it was not sent.
        if (getIntent().hasExtra("customerId")) {
            customerId = getIntent().getStringExtra("customerId");
            customerEmail = getIntent().getStringExtra("customerEmail");
        }

        sessionManager = new SessionManager(mContext, AppConfig.PREF_NAME);

        btnAddAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AddAddressActivity.class);
                // An empty list marks the new address as the default, and AddAddressActivity uses
                // this to pre-tick its default checkbox.
                if (addressList.isEmpty())
                    intent.putExtra("isDefault", true);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
            }
        });

        // The adapter is built once here with the customerId known at this point, while onResume
        // refills the shared addressList.
        addressAdapter = new AddressAdapter(mContext, addressList, AppConfig.URL_MAIN, AppConfig.DOMAIN, AppConfig.WEB_URL, AppConfig.STORE_ID, AppConfig.TOKEN, customerId, UpdateAddressActivity.class);
        mRecyclerView.setAdapter(addressAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getAddressList(AppConfig.URL_MAIN, AppConfig.DOMAIN, AppConfig.WEB_URL, AppConfig.STORE_ID, AppConfig.TOKEN);
    }
}
