/*
 * Shows product detail sections as expandable rows, each with a heading, body text and a video
 * button. The expanded state lives in each Section object, not in the views. The header and the
 * preview button both flip that state and rebind the whole list, and the bind step then shows or
 * hides the content. The play icon opens a centered DialogPlus dialog with either a Vimeo or a
 * YouTube player, and both players are released when the dialog is dismissed.
 */
package com.almebex.app.lib.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ct7ct7ct7.androidvimeoplayer.view.VimeoPlayerView;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnDismissListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.almebex.app.lib.R;
import com.almebex.app.lib.model.Section;

import java.util.List;

public class ProductDetailSectionAdapter extends RecyclerView.Adapter<ProductDetailSectionAdapter.MyViewHolder> {

    private List<Section> sectionList;
    /**
     * Must be an Activity, because openVideoDialog casts it to get a layout inflater.
     */
    private Context mContext;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout layoutHeader, contentLayout;
        public Button btnPreview;
        public ImageView imgExpand, playVideo;
        public TextView txtHeading, txtContent;

        public MyViewHolder(View view) {
            super(view);
            layoutHeader = view.findViewById(R.id.layoutHeader);
            contentLayout = view.findViewById(R.id.contentLayout);
            btnPreview = view.findViewById(R.id.btnPreview);
            imgExpand = view.findViewById(R.id.imgExpand);
            playVideo = view.findViewById(R.id.playVideo);
            txtHeading = view.findViewById(R.id.txtHeading);
            txtContent = view.findViewById(R.id.txtContent);

        }
    }

    public ProductDetailSectionAdapter(Context mContext, List<Section> sectionList) {
        this.sectionList = sectionList;
        this.mContext = mContext;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_product_detail_section, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final Section section = sectionList.get(position);
        holder.txtHeading.setText(section.getHeading());
        holder.txtContent.setText(section.getContent());
        boolean isExpanded = section.isExpanded();
        // Expanded rows show the content and put the video duration on the button; collapsed rows
        // hide the content and show the fixed label "Preview".
        if (isExpanded) {
            holder.contentLayout.setVisibility(View.VISIBLE);
            holder.btnPreview.setText(section.getVideoDuration());
        } else {
            holder.contentLayout.setVisibility(View.GONE);
            holder.btnPreview.setText("Preview");
        }

        // Listeners are set on every bind and capture this position's Section, so a recycled view
        // always toggles the item it currently shows.
        holder.layoutHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isExpanded = section.isExpanded();
                // The state is stored in the model, so it survives view recycling;
                // notifyDataSetChanged then redraws every row from those flags.
                section.setExpanded(!isExpanded);
                notifyDataSetChanged();
            }
        });


        // The preview button performs the same toggle as the header.
        holder.btnPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isExpanded = section.isExpanded();
                section.setExpanded(!isExpanded);
                notifyDataSetChanged();
            }
        });

        holder.playVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVideoDialog(section.getVideoType(), section.getVideoCode());
            }
        });

    }

    /**
     * A videoType of 1 selects the Vimeo player; any other value selects YouTube, and the unused
     * player view is hidden.
     */
    private void openVideoDialog(int videoType, String code) {

        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
        // Inflated without a parent because the view becomes the dialog's content.
        View view = inflater.inflate(R.layout.dialog_video, null);

        YouTubePlayerView youtubePlayerView = view.findViewById(R.id.youtube_player_view);
        VimeoPlayerView vimeo = view.findViewById(R.id.vimeoPlayer);

        if (videoType == 1) {
            youtubePlayerView.setVisibility(View.GONE);
            vimeo.setVisibility(View.VISIBLE);
            // The Vimeo branch needs a numeric code, because Integer.parseInt throws
            // NumberFormatException on anything else.
            int id = Integer.parseInt(code);
            vimeo.initialize(id);
        } else {
            youtubePlayerView.setVisibility(View.VISIBLE);
            vimeo.setVisibility(View.GONE);
            youtubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
                @Override
                public void onReady(YouTubePlayer youTubePlayer) {
                    // The video is cued at 0 seconds only after onReady, because a player object
                    // is available only from that callback.
                    youTubePlayer.cueVideo(code, 0);
                }
            });
        }


        DialogPlus dialog = DialogPlus.newDialog(mContext)
                .setGravity(Gravity.CENTER)
                .setCancelable(true)
                .setContentHolder(new com.orhanobut.dialogplus.ViewHolder(view))
                .setExpanded(false)
                .setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogPlus dialog) {
                        // Both players are released on dismiss, whichever one was shown, since
                        // each view was inflated with the dialog.
                        youtubePlayerView.release();
                        vimeo.recycle();
                    }
                })
                .create();

        dialog.show();
    }

    @Override
    public int getItemCount() {
        return sectionList.size();
    }
}
