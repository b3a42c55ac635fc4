/*
 * Binds each address map to a row with the name, a one-line address, the phone number and a
 * default badge. The Edit button starts updateAddressActivity with the address id plus the
 * customer and connection values given to the constructor. It then applies a slide animation by
 * casting mContext to an Activity, so the adapter must be built with an Activity context.
 */
package com.almebex.app.lib.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.almebex.app.lib.R;

import java.util.HashMap;
import java.util.List;

/**
 * The customer's saved addresses, one per row, each keyed as customer/get_customer_addresses sends
 * it (id, first_name, last_name, phone, address, city_name, state_name, country_name, pincode,
 * is_default). Edit opens updateAddressActivity for that address with the connection settings and
 * customer this adapter was given.
 */
public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * The maps are read by key only. A missing key yields null, which string concatenation shows
     * as the text "null".
     */
    private List<HashMap<String, String>> addressList;
    private String mainUrl, domain, webUrl, storeId, token, customerId;
    /**
     * The screen to open for editing, chosen by the caller.
     */
    private Class updateAddressActivity;

    public AddressAdapter(Context mContext, List<HashMap<String, String>> addressList, String mainUrl, String domain, String webUrl, String storeId, String token, String customerId, Class updateAddressActivity) {
        this.mContext = mContext;
        this.addressList = addressList;
        this.mainUrl = mainUrl;
        this.domain = domain;
        this.webUrl = webUrl;
        this.storeId = storeId;
        this.token = token;
        this.customerId = customerId;
        this.updateAddressActivity = updateAddressActivity;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txtName, txtAddress, txtPhone, txtDefault, btnEdit;

        public MyViewHolder(View view) {
            super(view);
            txtName = view.findViewById(R.id.txtName);
            txtAddress = view.findViewById(R.id.txtAddress);
            txtPhone = view.findViewById(R.id.txtPhone);
            txtDefault = view.findViewById(R.id.txtDefault);
            btnEdit = view.findViewById(R.id.btnEdit);
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with mContext rather than parent's context. attachToRoot is false because
        // RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.list_address, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Final so that the click listener below captures this row's map.
        final HashMap<String, String> address = addressList.get(position);

        // For example, first_name "Ana" and last_name "Ruiz" show as "Ana Ruiz".
        holder.txtName.setText(address.get("first_name") + " " + address.get("last_name"));
        // Shown as "address, city, state, country - pincode".
        holder.txtAddress.setText(address.get("address") + ", " + address.get("city_name") + ", " + address.get("state_name") + ", " + address.get("country_name") + " - " + address.get("pincode"));
        // The phone number is shown exactly as stored.
        holder.txtPhone.setText(address.get("phone"));
        // Comparing from the literal side is null-safe: only the exact string "1" shows the badge,
        // while "0", "true" or a missing key hides it.
        holder.txtDefault.setVisibility("1".equals(address.get("is_default")) ? View.VISIBLE : View.GONE);

        // A new listener is set on each bind, so a recycled row opens the address it currently
        // shows.
        holder.btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, updateAddressActivity);
                // The id is the one thing that picks the address; the remaining extras repeat the
                // adapter's fixed settings.
                intent.putExtra("addressId", address.get("id"));
                intent.putExtra("customerId", customerId);
                intent.putExtra("mainUrl", mainUrl);
                intent.putExtra("domain", domain);
                intent.putExtra("webUrl", webUrl);
                intent.putExtra("storeId", storeId);
                intent.putExtra("token", token);
                // The cast on the next line throws ClassCastException unless mContext is an
                // Activity.
                mContext.startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Follows the caller's list directly; the caller must notify after changing it.
        return addressList.size();
    }
}
