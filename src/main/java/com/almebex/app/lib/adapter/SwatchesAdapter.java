package com.almebex.app.lib.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.almebex.app.lib.R;
import com.almebex.app.lib.model.Swatches;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Swatches of one product attribute: image, name and, where the swatch allows it, a checkbox.
 * Checking a box marks the swatch, and the attribute row's add-to-cart button adds every checked
 * swatch's product.
 */
public class SwatchesAdapter extends RecyclerView.Adapter<SwatchesAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<Swatches> swatchesList;

    public SwatchesAdapter(Context mContext, ArrayList<Swatches> swatchesList) {
        this.mContext = mContext;
        this.swatchesList = swatchesList;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgSwatch;
        private TextView txtName;
        private CheckBox checkSwatch;

        public MyViewHolder(View view) {
            super(view);
            imgSwatch = view.findViewById(R.id.imgSwatch);
            txtName = view.findViewById(R.id.txtName);
            checkSwatch = view.findViewById(R.id.checkSwatch);
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.list_swatches, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        final Swatches swatches = swatchesList.get(position);

        // Picasso refuses an empty path, so a swatch without an image keeps an empty view.
        if (!swatches.getImgUrl().isEmpty()) {
            Picasso.get().load(swatches.getImgUrl()).into(holder.imgSwatch);
        } else {
            Picasso.get().cancelRequest(holder.imgSwatch);
            holder.imgSwatch.setImageDrawable(null);
        }
        holder.txtName.setText(Html.fromHtml(swatches.getName()));

        // The listener is cleared before the state is set, so rebinding a recycled holder does not
        // change another swatch's flag.
        holder.checkSwatch.setOnCheckedChangeListener(null);
        holder.checkSwatch.setChecked(swatches.isChecked());
        holder.checkSwatch.setVisibility(swatches.isDisplayCheckbox() ? View.VISIBLE : View.GONE);
        holder.checkSwatch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                swatches.setChecked(isChecked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return swatchesList.size();
    }
}
