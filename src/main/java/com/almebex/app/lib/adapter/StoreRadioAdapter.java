/*
 * Shows pickup stores as single-choice radio rows with a text search filter. Two lists back it:
 * addressList holds every store and addressListFiltered holds the rows on screen, and both start
 * as the same list. A row click records the filtered index in mSelectedItem and flags the matching
 * store as default in both lists by id. It also writes the store's index in the full list to
 * CheckoutPickupActivity.addressPosition. Filtering replaces only addressListFiltered, and
 * publishResults then moves mSelectedItem to the selected store's new index.
 */
package com.almebex.app.lib.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.almebex.app.lib.R;
import com.almebex.app.lib.checkout.CheckoutPickupActivity;
import com.almebex.app.lib.model.StoreAddress;

import java.util.ArrayList;
import java.util.List;

public class StoreRadioAdapter extends RecyclerView.Adapter<StoreRadioAdapter.MyViewHolder> implements Filterable {

    private static final String TAG = "StoreRadioAdapter";
    /**
     * Index into addressListFiltered, not addressList. Filtering moves it to the selected store's
     * index in the new filtered list, or -1 while that store is filtered out.
     */
    public int mSelectedItem = 0;
    /**
     * Remembers the selected store object across filter runs; publishResults captures it from the
     * old filtered list before the swap.
     */
    private StoreAddress mSelectedStore;
    private List<StoreAddress> addressList;
    /**
     * Shares the addressList reference until the first filter result replaces it.
     */
    private List<StoreAddress> addressListFiltered;
    private Context mContext;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtName, txtStoreAddress, btnViewMap, txtPhone;
        public RadioButton mRadio;
        public RelativeLayout phoneLayout;

        public MyViewHolder(View view) {
            super(view);
            mRadio = view.findViewById(R.id.radio);
            txtName = view.findViewById(R.id.txtName);
            txtStoreAddress = view.findViewById(R.id.txtStoreAddress);
            txtPhone = view.findViewById(R.id.txtPhone);
            phoneLayout = view.findViewById(R.id.phoneLayout);
            btnViewMap = view.findViewById(R.id.btnViewMap);

            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click while a layout is pending (NO_POSITION) is ignored.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    mSelectedItem = getAdapterPosition();

                    // Clears the default flag on every store first, so no store keeps a stale
                    // flag.
                    for (int i = 0; i < addressList.size(); i++) {
                        StoreAddress addressMain = addressList.get(i);
                        addressMain.setDefault(false);
                    }

                    // Walks the visible list, flags only the row at mSelectedItem and clears the
                    // flag on every other visible row.
                    for (int i = 0; i < addressListFiltered.size(); i++) {
                        StoreAddress addressFiltered = addressListFiltered.get(i);
                        if (mSelectedItem == i) {
                            addressFiltered.setDefault(true);
                            for (int j = 0; j < addressList.size(); j++) {
                                StoreAddress addressMain = addressList.get(j);
                                // Matches by id to turn the filtered index into a full-list index;
                                // e.g. if the filter leaves [C, F] and F is tapped at index 1,
                                // finding F at j = 5 sets addressPosition to 5.
                                if (addressMain.getId().equals(addressFiltered.getId())) {
                                    CheckoutPickupActivity.addressPosition = j;
                                    addressMain.setDefault(true);
                                } else {
                                    addressMain.setDefault(false);
                                }
                            }
                        } else {
                            addressFiltered.setDefault(false);
                        }
                    }

                    //refresh the radiobuttons to show changed statuses
                    notifyItemRangeChanged(0, addressListFiltered.size());
                }
            };

            //check for click events on the item and set the position of the item so that later we can use it to check which item is selected
            itemView.setOnClickListener(clickListener);

            //check for click events on the radiobutton
            mRadio.setOnClickListener(clickListener);
        }
    }

    public StoreRadioAdapter(Context mContext, ArrayList<StoreAddress> addressList) {
        this.mContext = mContext;
        this.addressList = addressList;
        this.addressListFiltered = addressList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_store_address, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        holder.mRadio.setChecked(position == mSelectedItem);
        final StoreAddress address = addressListFiltered.get(position);
        holder.txtName.setText(address.getStoreName());

        //preparing address format
        String address_1 = address.getAddress();
        String country_1 = address.getCountry();
        String state_1 = address.getState();
        String city_1 = address.getCity();
        String zip_1 = address.getZip();
        if (address_1.isEmpty()) {
            address_1 = "";
        }
        if (!city_1.isEmpty()) {
            if (!address_1.isEmpty()) {
                address_1 = address_1 + ", ";
            }
            address_1 = address_1 + city_1;
        }
        if (!state_1.isEmpty()) {
            if (!address_1.isEmpty()) {
                address_1 = address_1 + ", ";
            }
            address_1 = address_1 + state_1;
        }
        if (!country_1.isEmpty()) {
            if (!address_1.isEmpty()) {
                address_1 = address_1 + ", ";
            }
            address_1 = address_1 + country_1;
        }

        if (!zip_1.isEmpty()) {
            if (!address_1.isEmpty()) {
                address_1 = address_1 + " - ";
            }
            address_1 = address_1 + zip_1;
        }


        holder.txtStoreAddress.setText(address_1);

        // The phone row is hidden when the store has no phone number.
        if (address.getPhone().isEmpty()) {
            holder.phoneLayout.setVisibility(View.GONE);
        } else {
            holder.phoneLayout.setVisibility(View.VISIBLE);
            holder.txtPhone.setText(address.getPhone());
        }

        holder.btnViewMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a map view intent with the store's latitude and longitude as the
                // destination, started from the adapter's context.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + address.getLatitude() + "," + address.getLongitude()));
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return addressListFiltered.size();
    }

    @Override
    public Filter getFilter() {
        // A new Filter is created on each call, so filtering holds no state beyond the adapter's
        // fields.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<StoreAddress> result;
                // An empty query restores the full list object itself instead of a copy.
                if (charString.isEmpty()) {
                    result = addressList;
                } else {
                    List<StoreAddress> filteredList = new ArrayList<>();
                    for (StoreAddress model : addressList) {
                        // Name, address, state, city and country are matched case-insensitively,
                        // while zip and phone must contain the query exactly as typed.
                        if (model.getStoreName().toLowerCase().contains(charString.toLowerCase()) || model.getAddress().toLowerCase().contains(charString.toLowerCase()) || model.getState().toLowerCase().contains(charString.toLowerCase()) || model.getCity().toLowerCase().contains(charString.toLowerCase()) || model.getCountry().toLowerCase().contains(charString.toLowerCase()) || model.getZip().contains(charSequence) || model.getPhone().contains(charSequence)) {
                            filteredList.add(model);
                        }
                    }
                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The selected store is captured only when the index is valid; at -1 the previous
                // mSelectedStore is kept, so a store filtered out and shown again comes back
                // checked.
                if (mSelectedItem >= 0 && mSelectedItem < addressListFiltered.size()) {
                    mSelectedStore = addressListFiltered.get(mSelectedItem);
                }
                // Both possible results, the constructor's ArrayList and the new filteredList, are
                // ArrayLists, so this cast holds for results from performFiltering.
                addressListFiltered = (ArrayList<StoreAddress>) filterResults.values;
                // indexOf compares with equals and returns -1 when the store is not in the new
                // list, so no radio is checked until it reappears or a row is tapped.
                mSelectedItem = addressListFiltered.indexOf(mSelectedStore);
                notifyDataSetChanged();
            }
        };
    }
}
