/*
 * Shows the products of one order. Each row has a name, an SKU, a quantity-times-rate line, a
 * rendered variant text, a thumbnail loaded by Picasso and an optional return button. The return
 * button opens ReturnItemStage1Activity with ids from that product and the store address id given
 * to the constructor.
 */
package com.almebex.app.lib.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.almebex.app.lib.R;
import com.almebex.app.lib.activity.returns.ReturnItemStage1Activity;
import com.almebex.app.lib.model.OrderProducts;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class OrderProductsAdapter extends RecyclerView.Adapter<OrderProductsAdapter.MyViewHolder>{

    private List<OrderProducts> productsList;
    private Context mContext;
    /**
     * The same address id goes to every row's return screen, while the other return extras come
     * from each product.
     */
    private String mStoreAddressId;

    public OrderProductsAdapter(Context context, List<OrderProducts> productsList, String STORE_ADDRESS_ID) {
        this.productsList = productsList;
        this.mContext = context;
        this.mStoreAddressId = STORE_ADDRESS_ID;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_orders_products, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // The product is captured by the return button's listener, which is set again on each bind
        // so recycled rows never open a return for an earlier product.
        final OrderProducts products = productsList.get(position);

        holder.txtProductName.setText(products.getProductName());
        holder.txtSKU.setText(products.getSku());
        // Plain string joining: a quantity of 2 and a rate of 150.00 show as "2 x 150.00".
        holder.txtQtyRate.setText(products.getQty() + " x " + products.getRate());

        // Two passes: the first turns markup and entities into text, so "&lt;b&gt;Red&lt;/b&gt;"
        // becomes "<b>Red</b>"; the second renders that text, showing a bold "Red".
        String variant = Html.fromHtml(products.getVariant()).toString();
        holder.txtVariant.setText(Html.fromHtml(variant));

        // The progress bar hides whether the image loads or fails, so a failed load never leaves a
        // spinner running. Picasso refuses an empty path, so a product without a picture loads none.
        if (!products.getImgUrl().isEmpty()) {
            Picasso.get()
                    .load(products.getImgUrl())
                    .into(holder.thumbnail, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            holder.progressBar.setVisibility(View.GONE);
                        }
                    });
        } else {
            // A recycled holder may still have a load running for an earlier row; cancelling it
            // and clearing the drawable keeps that row's image from showing here.
            Picasso.get().cancelRequest(holder.thumbnail);
            holder.thumbnail.setImageDrawable(null);
            holder.progressBar.setVisibility(View.GONE);
        }

        // Set in both branches because holders are recycled; otherwise a return button could stay
        // visible on a product that allows no return.
        if (products.isReturnAvailable()) {
            holder.btnReturn.setVisibility(View.VISIBLE);
        } else {
            holder.btnReturn.setVisibility(View.GONE);
        }

        holder.btnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ReturnItemStage1Activity.class);
                intent.putExtra("webUrl", products.getWebUrl());
                intent.putExtra("orderId", products.getOrderId());
                intent.putExtra("customerId", products.getCustomerId());
                intent.putExtra("orderProductId", products.getStoreProductId());
                intent.putExtra("storeAddressId", mStoreAddressId);
                // mContext must be an Activity; the cast on the next line throws
                // ClassCastException otherwise, after the return screen has already been started.
                mContext.startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        });
    }

    @Override
    public int getItemCount() {
        return productsList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{

        public TextView txtProductName, txtSKU, txtQtyRate, txtVariant;
        public ImageView thumbnail;
        public ProgressBar progressBar;
        public Button btnReturn;

        public MyViewHolder(View view) {
            super(view);

            txtProductName = (TextView) view.findViewById(R.id.txtProductName);
            txtSKU = (TextView) view.findViewById(R.id.txtSKU);
            txtQtyRate = (TextView) view.findViewById(R.id.txtQtyRate);
            txtVariant = (TextView) view.findViewById(R.id.txtVariant);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            btnReturn = (Button) view.findViewById(R.id.btnReturn);

        }
    }

}
