/*
 * Binds Review items into rows of text plus a horizontal strip of photos. Text fields are set
 * straight from the review, and the verified label is shown or removed from the layout per item.
 * The photo strip is torn down and rebuilt with one fixed-size ImageView per image URL, each
 * filled in the background by Picasso.
 */
package com.almebex.app.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.almebex.app.lib.R;
import com.almebex.app.lib.model.Review;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Product reviews, one per row: reviewer, rating, subject, comment, date, a verified-buyer mark
 * and the review's photos.
 */
public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<Review> reviewList;

    public ReviewAdapter(Context mContext, ArrayList<Review> reviewList) {
        this.mContext = mContext;
        this.reviewList = reviewList;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txtCustomerName, txtRating, txtSubject, txtComment, txtDate, txtVerified;
        private LinearLayout imagesLayout;

        public MyViewHolder(View view) {
            super(view);
            txtCustomerName = view.findViewById(R.id.txtCustomerName);
            txtRating = view.findViewById(R.id.txtRating);
            txtSubject = view.findViewById(R.id.txtSubject);
            txtComment = view.findViewById(R.id.txtComment);
            txtDate = view.findViewById(R.id.txtDate);
            txtVerified = view.findViewById(R.id.txtVerified);
            imagesLayout = view.findViewById(R.id.imagesLayout);
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.list_review, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Review review = reviewList.get(position);
        holder.txtCustomerName.setText(review.getCustomerName());
        // The rating is shown as its string value with a fixed suffix appended.
        holder.txtRating.setText(review.getRating() + " \u2605");
        holder.txtSubject.setText(review.getSubject());
        holder.txtComment.setText(review.getComment());
        holder.txtDate.setText(review.getDate());
        // GONE rather than INVISIBLE, so an unverified review leaves no gap.
        holder.txtVerified.setVisibility(review.isVerified() ? View.VISIBLE : View.GONE);

        // The photo strip is rebuilt on every bind, so a recycled holder never keeps another
        // review's photos.
        holder.imagesLayout.removeAllViews();
        // Converts 64 dp to pixels for the current screen: at density 2.0 this is 128 px, and at
        // 2.75 it rounds 176.0 to 176.
        int size = Math.round(64 * mContext.getResources().getDisplayMetrics().density);
        for (String imageUrl : review.getImageList()) {
            ImageView imageView = new ImageView(mContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // The right margin is an eighth of the side, by integer division, so 176 px images sit
            // 22 px apart.
            params.setMargins(0, 0, size / 8, 0);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.imagesLayout.addView(imageView);
            // Picasso loads in the background and fills the view when the image arrives; the view
            // is already added with its fixed size, so the strip does not jump while it is empty.
            Picasso.get().load(imageUrl).into(imageView);
        }
        // An empty image list hides the whole strip instead of leaving an empty row.
        holder.imagesLayout.setVisibility(review.getImageList().isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return reviewList.size();
    }
}
