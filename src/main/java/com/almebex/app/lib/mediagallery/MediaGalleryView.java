package com.almebex.app.lib.mediagallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

/**
 * A full-screen image gallery: a swipeable pager of images over a scrolling strip of thumbnails.
 * Tapping a thumbnail opens its image. Call setFragmentManager before addMedia; the pages are
 * fragments. With zoom on, images can be pinched to zoom, dragged while zoomed, and double-tapped
 * back to normal size.
 */
public class MediaGalleryView extends LinearLayout {

    private static final float MAX_ZOOM = 4f;

    private final ArrayList<MediaInfo> mMediaList = new ArrayList<>();
    private final ViewPager mViewPager;
    private final LinearLayout mThumbnailContainer;
    private MediaPagerAdapter mPagerAdapter;
    private int mThumbnailSize;
    private boolean mZoom;

    public MediaGalleryView(Context context) {
        this(context, null);
    }

    public MediaGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.BLACK);
        mThumbnailSize = dpToPx(100);

        mViewPager = new ViewPager(context);
        // The pages are fragments, which need a container with an id.
        mViewPager.setId(View.generateViewId());
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        mThumbnailContainer = new LinearLayout(context);
        mThumbnailContainer.setOrientation(HORIZONTAL);
        scrollView.addView(mThumbnailContainer);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markThumbnail(position);
            }
        });
    }

    /**
     * The fragment manager that hosts the image pages.
     */
    public void setFragmentManager(FragmentManager fragmentManager) {
        mPagerAdapter = new MediaPagerAdapter(fragmentManager);
        mViewPager.setAdapter(mPagerAdapter);
    }

    /**
     * Sets the thumbnail edge length in dp; it applies to thumbnails added afterwards.
     */
    public void setThumbnailSize(int thumbnailSize) {
        mThumbnailSize = dpToPx(thumbnailSize);
    }

    /**
     * Turns pinch zoom on or off for pages created afterwards.
     */
    public void setZoom(boolean zoom) {
        mZoom = zoom;
    }

    /**
     * Appends an image page and its thumbnail.
     */
    public void addMedia(MediaInfo mediaInfo) {
        mMediaList.add(mediaInfo);
        addThumbnail(mediaInfo, mMediaList.size() - 1);
        mPagerAdapter.notifyDataSetChanged();
        markThumbnail(mViewPager.getCurrentItem());
    }

    /**
     * Shows the page at position. Positions past the loaded images are ignored by the pager.
     */
    public void setCurrentItem(int position) {
        mViewPager.setCurrentItem(position, false);
    }

    private void addThumbnail(MediaInfo mediaInfo, final int position) {
        ImageView thumbnail = new ImageView(getContext());
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumbnail.setImageBitmap(mediaInfo.getBitmap());
        int margin = dpToPx(2);
        LayoutParams params = new LayoutParams(mThumbnailSize, mThumbnailSize);
        params.setMargins(margin, margin, margin, margin);
        thumbnail.setOnClickListener(v -> mViewPager.setCurrentItem(position, true));
        mThumbnailContainer.addView(thumbnail, params);
    }

    /**
     * Shows the thumbnail of the current page fully opaque and the others dimmed.
     */
    private void markThumbnail(int position) {
        for (int i = 0; i < mThumbnailContainer.getChildCount(); i++) {
            mThumbnailContainer.getChildAt(i).setAlpha(i == position ? 1f : 0.5f);
        }
    }

    private int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    private class MediaPagerAdapter extends FragmentStatePagerAdapter {

        MediaPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            MediaFragment fragment = new MediaFragment();
            fragment.mediaInfo = mMediaList.get(position);
            fragment.zoom = mZoom;
            return fragment;
        }

        @Override
        public int getCount() {
            return mMediaList.size();
        }
    }

    /**
     * One full-screen image page. A page that the system restores without its gallery shows
     * nothing, since bitmaps are not saved.
     */
    public static class MediaFragment extends Fragment {
        MediaInfo mediaInfo;
        boolean zoom;

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout frame = new FrameLayout(inflater.getContext());
            ImageView imageView = new ImageView(inflater.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (mediaInfo != null) {
                imageView.setImageBitmap(mediaInfo.getBitmap());
            }
            frame.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            if (zoom) {
                enableZoom(frame, imageView);
            }
            return frame;
        }

        /**
         * Pinch scales the image between 1x and MAX_ZOOM, one finger drags it while zoomed (the
         * pager does not swipe then), and a double tap resets it. Touches are read on the frame,
         * which does not move, and applied to the image.
         */
        @SuppressLint("ClickableViewAccessibility")
        private void enableZoom(FrameLayout frame, final ImageView imageView) {
            final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(imageView.getContext(),
                    new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                        @Override
                        public boolean onScale(ScaleGestureDetector detector) {
                            float scale = Math.max(1f, Math.min(MAX_ZOOM, imageView.getScaleX() * detector.getScaleFactor()));
                            imageView.setScaleX(scale);
                            imageView.setScaleY(scale);
                            if (scale == 1f) {
                                imageView.setTranslationX(0);
                                imageView.setTranslationY(0);
                            }
                            return true;
                        }
                    });
            final GestureDetector gestureDetector = new GestureDetector(imageView.getContext(),
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onDown(MotionEvent e) {
                            return true;
                        }

                        @Override
                        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                            if (imageView.getScaleX() > 1f) {
                                imageView.setTranslationX(imageView.getTranslationX() - distanceX);
                                imageView.setTranslationY(imageView.getTranslationY() - distanceY);
                                return true;
                            }
                            return false;
                        }

                        @Override
                        public boolean onDoubleTap(MotionEvent e) {
                            imageView.setScaleX(1f);
                            imageView.setScaleY(1f);
                            imageView.setTranslationX(0);
                            imageView.setTranslationY(0);
                            return true;
                        }
                    });
            frame.setOnTouchListener((v, event) -> {
                // While zoomed, or while two fingers are down, the pager must not take the gesture.
                boolean holdGesture = imageView.getScaleX() > 1f || event.getPointerCount() > 1;
                v.getParent().requestDisallowInterceptTouchEvent(holdGesture);
                scaleDetector.onTouchEvent(event);
                gestureDetector.onTouchEvent(event);
                return true;
            });
        }
    }
}
