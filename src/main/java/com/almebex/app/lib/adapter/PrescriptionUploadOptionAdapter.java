/*
 * Shows a list of prescription upload choices as single-choice radio rows: row 0 uses a layout
 * with a browse button and a file preview, and every other row uses a heading-plus-description
 * layout. The checked row is tracked only by the index mSelectedItem, which onBindViewHolder
 * compares against each position. Callers supply the list with updatePrescriptionUploadOptionData,
 * which also resets the selection to row 0. They replace single rows with
 * updatePrescriptionUploadOptionItem and move the selection with updateOptionSelectedPosition. A
 * tap on the browse button goes to BrowseDocumentListener.browseDocument, while a tap on any row
 * or its radio moves the selection and rebinds the rows.
 */
package com.almebex.app.lib.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.almebex.app.lib.R;
import com.almebex.app.lib.model.PrescriptionUploadOptionDetails;
import com.almebex.app.lib.utils.StoreFrontFileUtils;
import com.almebex.app.lib.utils.StoreFrontImageUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PrescriptionUploadOptionAdapter extends RecyclerView.Adapter<PrescriptionUploadOptionAdapter.ViewHolder> {

    /**
     * View-type constants returned by getItemViewType and switched on in onCreateViewHolder; 0
     * picks the browse layout and 1 the description layout.
     */
    public static final int VIEW_UPLOAD_NOW = 0;
    public static final int VIEW_UPLOAD_LATER = 1;
    private final Context mContext;
    private final BrowseDocumentListener mBrowseDocumentListener;
    /**
     * Index of the row whose radio is checked. It is set by row clicks and
     * updateOptionSelectedPosition, and reset to 0 when a new list arrives.
     */
    public int mSelectedItem = 0;
    /**
     * Starts as an empty list so getItemCount returns 0 before any data is supplied;
     * updatePrescriptionUploadOptionData later replaces the reference.
     */
    public List<PrescriptionUploadOptionDetails> mPrescriptionUploadOptionsList = new ArrayList<>();


    public PrescriptionUploadOptionAdapter(Context context, BrowseDocumentListener browseDocumentListener) {
        this.mContext = context;
        this.mBrowseDocumentListener = browseDocumentListener;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The radio state is set before the list and null checks, so every bound holder gets a
        // fresh checked state even when its item is missing.
        holder.mUploadDocumentRadio.setChecked(mSelectedItem == position);
        if (mPrescriptionUploadOptionsList != null && !mPrescriptionUploadOptionsList.isEmpty()) {
            PrescriptionUploadOptionDetails prescriptionUploadOptionDetails = mPrescriptionUploadOptionsList.get(position);
            if (prescriptionUploadOptionDetails != null) {
                // Dispatches to the populateData of the holder subclass that onCreateViewHolder
                // built for this view type.
                holder.populateData(position, prescriptionUploadOptionDetails);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mPrescriptionUploadOptionsList.size();
    }

    @NonNull
    @Override
    public PrescriptionUploadOptionAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        PrescriptionUploadOptionAdapter.ViewHolder holder;
        View prescriptionUploadOptionItemView;
        // Any view type other than VIEW_UPLOAD_NOW falls through to the description layout, so the
        // first row is the only one with a browse button.
        switch (viewType) {
            case VIEW_UPLOAD_NOW:
                prescriptionUploadOptionItemView = inflater.inflate(R.layout.document_upload_item_one, parent, false);
                holder = new UploadNowOptionViewHolder(prescriptionUploadOptionItemView);
                break;
            case VIEW_UPLOAD_LATER:
                prescriptionUploadOptionItemView = inflater.inflate(R.layout.document_upload_item_two, parent, false);
                holder = new UploadLaterOptionViewHolder(prescriptionUploadOptionItemView);
                break;
            default:
                prescriptionUploadOptionItemView = inflater.inflate(R.layout.document_upload_item_two, parent, false);
                holder = new UploadLaterOptionViewHolder(prescriptionUploadOptionItemView);
                break;
        }
        return holder;
    }

    public void updatePrescriptionUploadOptionData(ArrayList<PrescriptionUploadOptionDetails> prescriptionUploadOptionsList) {
        // The caller's list object is kept rather than copied, so later set calls from
        // updatePrescriptionUploadOptionItem change that same list.
        mPrescriptionUploadOptionsList = prescriptionUploadOptionsList;
        // Selection returns to row 0, the upload-now row, on every new list.
        mSelectedItem = 0;
        notifyDataSetChanged();
    }

    /**
     * To do modify the document upload option which was already displayed.
     *
     * @param prescriptionUploadOptionDetails Prescription upload option
     * @param position                        Item position
     */
    public void updatePrescriptionUploadOptionItem(PrescriptionUploadOptionDetails prescriptionUploadOptionDetails, int position) {
        // Ignores NO_POSITION (-1), which getAdapterPosition returns for a detached holder;
        // otherwise the position must lie within the list size.
        if (RecyclerView.NO_POSITION != position) {
            // Replaces the entry in place, so the list must support set, and only that row is
            // rebound.
            mPrescriptionUploadOptionsList.set(position, prescriptionUploadOptionDetails);
            notifyItemChanged(position);
        }
    }

    /**
     * To update the document selected viewed item.
     *
     * @param selectedPosition Selected item position.
     */
    public void updateOptionSelectedPosition(int selectedPosition) {
        if (selectedPosition != RecyclerView.NO_POSITION) {
            mSelectedItem = selectedPosition;
            // A full refresh rebinds both the previously checked row and the new one so that a
            // single radio stays checked.
            notifyDataSetChanged();
        }
    }

    public PrescriptionUploadOptionDetails getItem(int position) {
        PrescriptionUploadOptionDetails uploadOptionDetails = null;
        // Returns null only when the list reference is null; an out-of-range position still
        // reaches List.get.
        if (mPrescriptionUploadOptionsList != null) {
            uploadOptionDetails = mPrescriptionUploadOptionsList.get(position);
        }
        return uploadOptionDetails;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 gets the upload-now view type; e.g. a three-item list yields types 0, 1,
        // 1.
        return (position == 0) ? VIEW_UPLOAD_NOW : VIEW_UPLOAD_LATER;
    }

    /**
     * To Handle document browse item.
     */
    private class UploadNowOptionViewHolder extends ViewHolder {
        TextView mSelectedFileName;
        Button mBrowseFileButton;
        ImageView mPreviewImage;
        /**
         * Sends each browse tap to the adapter's listener without any row data, so the listener
         * must be non-null by the time a tap happens.
         */
        View.OnClickListener browseFileButtonClickListener = v -> mBrowseDocumentListener.browseDocument();

        UploadNowOptionViewHolder(View imageOrInstructionsOptionsView) {
            super(imageOrInstructionsOptionsView);
            mBrowseFileButton = imageOrInstructionsOptionsView.findViewById(R.id.browse_document_btn);
            mSelectedFileName = imageOrInstructionsOptionsView.findViewById(R.id.selected_file_name_tv);
            mPreviewImage = imageOrInstructionsOptionsView.findViewById(R.id.document_preview_image);
            mBrowseFileButton.setOnClickListener(browseFileButtonClickListener);
        }

        /**
         * To populate the prescription upload option data into user interface.
         *
         * @param position                        Selected item position.
         * @param prescriptionUploadOptionDetails Prescription upload option details.
         */
        void populateData(int position, PrescriptionUploadOptionDetails prescriptionUploadOptionDetails) {
            // TextUtils.isEmpty is true for both null and "", so a missing heading shows as blank
            // text instead of passing null to setText.
            mUploadOptionTitleTV.setText(TextUtils.isEmpty(prescriptionUploadOptionDetails.getOptionHeadingText()) ? "" : prescriptionUploadOptionDetails.getOptionHeadingText());
            // Image selections show the preview and hide the file name; other files do the
            // opposite, so a recycled holder never shows both.
            if (prescriptionUploadOptionDetails.isImage()) {
                mPreviewImage.setVisibility(View.VISIBLE);
                mSelectedFileName.setVisibility(View.GONE);
                // The rotation comes from the preview path, while Picasso loads the image from the
                // selected URI and applies that rotation before drawing into the preview.
                int rotation = StoreFrontImageUtils.getRotation(prescriptionUploadOptionDetails.getPreviewPath());
                Picasso.get()
                        .load(prescriptionUploadOptionDetails.getSelectedFileURI()).rotate(rotation)
                        .into(mPreviewImage);
            } else {
                mPreviewImage.setVisibility(View.GONE);
                mSelectedFileName.setVisibility(View.VISIBLE);
                // A null URI leaves the name blank; otherwise the displayed name is resolved from
                // the URI through the adapter's context.
                mSelectedFileName.setText(prescriptionUploadOptionDetails.getSelectedFileURI() != null ? StoreFrontFileUtils.getFileNameFromURI(mContext, prescriptionUploadOptionDetails.getSelectedFileURI()) : "");
            }
        }
    }

    /**
     * To handle upload later
     */
    private class UploadLaterOptionViewHolder extends ViewHolder {
        TextView mUploadOptionDescTV;

        UploadLaterOptionViewHolder(View prescriptionUploadOptionsView) {
            super(prescriptionUploadOptionsView);
            mUploadOptionDescTV = prescriptionUploadOptionsView.findViewById(R.id.prescription_upload_option_desc);
        }

        void populateData(int position, PrescriptionUploadOptionDetails prescriptionUploadOptionDetails) {
            mUploadOptionTitleTV.setText(TextUtils.isEmpty(prescriptionUploadOptionDetails.getOptionHeadingText()) ? "" : prescriptionUploadOptionDetails.getOptionHeadingText());
            // A null or empty description shows as blank text, just as the heading does.
            mUploadOptionDescTV.setText(!TextUtils.isEmpty(prescriptionUploadOptionDetails.getOptionDescText()) ? prescriptionUploadOptionDetails.getOptionDescText() : "");
        }
    }

    /**
     * Base holder for both layouts: it binds the radio and heading, which must exist under the
     * same ids in both item layouts, and it wires the selection click.
     */
    abstract class ViewHolder extends RecyclerView.ViewHolder {
        TextView mUploadOptionTitleTV;
        RadioButton mUploadDocumentRadio;

        public ViewHolder(View uploadPrescriptionOptionView) {
            super(uploadPrescriptionOptionView);
            mUploadDocumentRadio = uploadPrescriptionOptionView.findViewById(R.id.document_upload_option_radio);
            mUploadOptionTitleTV = uploadPrescriptionOptionView.findViewById(R.id.prescription_upload_option_heading);
            // The same listener is attached to the whole row and to the radio, so tapping either
            // one selects the row.
            uploadPrescriptionOptionView.setOnClickListener(clickListener);
            mUploadDocumentRadio.setOnClickListener(clickListener);
        }

        /**
         * This field initializer runs after super() but before the constructor body, so
         * clickListener is already set when the constructor attaches it above.
         */
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition returns NO_POSITION (-1) while the row is detached or pending
                // layout; such a click is ignored.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                mSelectedItem = getAdapterPosition();
                // Rebinding every row clears the old radio and checks the new one; e.g. a tap on
                // row 2 of 3 rebinds rows 0 to 2, and only row 2 matches mSelectedItem.
                notifyItemRangeChanged(0, mPrescriptionUploadOptionsList.size());
            }
        };

        abstract void populateData(int position, PrescriptionUploadOptionDetails prescriptionUploadOptionDetails);
    }

    /**
     * Prescription Upload Option Listener
     */
    public interface BrowseDocumentListener {
        /**
         * Called with no arguments whenever the upload-now row's browse button is tapped.
         */
        void browseDocument();
    }
}
