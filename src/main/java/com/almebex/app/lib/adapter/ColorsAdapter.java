/*
 * Renders colour choices as tiles whose look depends on a session setting. One mode shows a
 * product image for each colour, the other a rounded swatch tinted with the colour code. A
 * selected entry shows a tick and gets a red outline in place of its background. The adapter only
 * displays the isSelected flag already held on each Masters item and sets no click handling, so
 * selection changes must come from the caller updating the list and refreshing it.
 */
package com.almebex.app.lib.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.almebex.app.lib.R;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.model.Masters;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ColorsAdapter extends RecyclerView.Adapter<ColorsAdapter.MyViewHolder> {

    private List<Masters> colorsList;
    private Context mContext;
    private SessionManager session;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout colorLayout;
        private ImageView imgDone;
        private ImageView imgThumb;
        /**
         * Background captured at inflation so image mode can restore it after an earlier bind left
         * a tinted swatch or red outline on this recycled holder.
         */
        private Drawable defaultBackground;

        public MyViewHolder(View view) {
            super(view);

            colorLayout = (RelativeLayout) view.findViewById(R.id.colorLayout);
            imgDone = (ImageView) view.findViewById(R.id.imgDone);
            imgThumb = (ImageView) view.findViewById(R.id.imgThumb);
            defaultBackground = colorLayout.getBackground();
        }
    }


    public ColorsAdapter(Context mContext, List<Masters> colorsList, SessionManager session) {
        this.colorsList = colorsList;
        this.mContext = mContext;
        this.session = session;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_colors, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final Masters colorObject = colorsList.get(position);

        // Image mode enlarges the tile to 100 dp tall with a 90 dp thumbnail and restores the
        // inflated background; requestLayout makes the new heights take effect.
        if (session.getProductColorVariantSettings()) {
            holder.colorLayout.setBackground(holder.defaultBackground);
            holder.colorLayout.getLayoutParams().height = dpToPx(100);
            holder.colorLayout.requestLayout();
            holder.imgThumb.getLayoutParams().height = dpToPx(90);
            holder.imgThumb.requestLayout();

            // The thumbnail is shown only when the load succeeds; on error it is hidden so no
            // empty frame remains in the enlarged tile.
            Picasso.get().load(colorObject.getImgUrl()).into(holder.imgThumb, new Callback() {
                @Override
                public void onSuccess() {
                    holder.imgThumb.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError(Exception e) {
                    holder.imgThumb.setVisibility(View.GONE);
                }
            });

        } else {
            // Swatch mode hides the thumbnail; SRC_IN keeps the rounded shape's alpha and replaces
            // its colour, so only the shape takes the tint.
            holder.imgThumb.setVisibility(View.GONE);

            try {
                // tint the rounded background with the color code
                Drawable bgShape = mContext.getResources().getDrawable(R.drawable.bg_rounded_green);
                // A code such as "#FF0000" parses to red, while an unrecognised or null code
                // throws and lands in the catch below.
                bgShape.setColorFilter(Color.parseColor(colorObject.getColorCode()), PorterDuff.Mode.SRC_IN);
                holder.colorLayout.setBackground(bgShape);
            } catch (Exception e) {
                e.printStackTrace();
                // fall back to white for an invalid color code
                Drawable bgShape = mContext.getResources().getDrawable(R.drawable.bg_rounded_green);
                bgShape.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
                holder.colorLayout.setBackground(bgShape);
            }
        }

        // Selection is applied after both modes, so its outline replaces whichever background was
        // just set; it is a 5 px red stroke with no fill.
        if (colorObject.isSelected()) {
            holder.imgDone.setVisibility(View.VISIBLE);

            ShapeDrawable drw = new ShapeDrawable();
            Paint p = drw.getPaint();
            p.setColor(Color.RED);
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(5);
            holder.colorLayout.setBackgroundDrawable(drw);

        } else {
            // Unselected items only lose the tick, keeping the background chosen above.
            holder.imgDone.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return colorsList.size();
    }

    /**
     * Supplies the image-mode heights; for example, 100 dp at density 3.0 becomes 300 px.
     */
    private int dpToPx(int dp) {
        Resources r = mContext.getResources();
        int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics())); // dp converted to px;
        return px;
    }

}
