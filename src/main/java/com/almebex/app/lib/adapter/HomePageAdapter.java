/*
 * Turns a list of home-screen elements into rows, one per element, whose name picks both the
 * layout and the binding. Because getItemViewType returns the position, onCreateViewHolder reads
 * the element at that index to choose a holder, and onBindViewHolder casts the holder by the same
 * name. Category, product, testimonial and gallery rows each get a new child RecyclerView layout
 * manager and adapter on every bind. Taps open the product list, product details or a web page.
 * The customer id is read once, when the adapter is built, and goes to product rows; mContext must
 * be an Activity for the screen metrics and transitions.
 */
package com.almebex.app.lib.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.almebex.app.lib.R;
import com.almebex.app.lib.activity.NewProductDetailsActivity;
import com.almebex.app.lib.activity.WebViewActivity;
import com.almebex.app.lib.helper.CustomItemClickListener;
import com.almebex.app.lib.helper.RecyclerTouchListener;
import com.almebex.app.lib.helper.SQLiteHandler;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.model.HomeElement;
import com.almebex.app.lib.viewholder.HomeCategoryViewHolder;
import com.almebex.app.lib.viewholder.HomeImageWithTextOverlayHolder;
import com.almebex.app.lib.viewholder.SliderViewHolder;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class HomePageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Indexed directly by position in every callback, so its size and order must match what the
     * RecyclerView was last notified of.
     */
    private ArrayList<HomeElement> homeElements;
    private Context mContext;
    /**
     * Stays "0" unless a logged-in user is found when the adapter is built; it is then passed to
     * every featured-products child adapter.
     */
    private String customerId = "0";
    private SessionManager session;
    private SQLiteHandler db;

    /**
     * Reads the customer id once; a login or logout after construction does not change customerId
     * for this adapter.
     */
    public HomePageAdapter(Context mContext, ArrayList<HomeElement> homeElements) {
        this.mContext = mContext;
        this.homeElements = homeElements;
        session = new SessionManager(mContext, SessionManager.getSessionName());
        db = new SQLiteHandler(mContext, SessionManager.getDatabaseName());
        if (session.isLoggedIn()) {
            HashMap<String, String> user;
            user = db.getUserDetails();
            // Takes whatever the stored user details hold under "customerId", replacing the "0"
            // default.
            customerId = user.get("customerId");
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each row is its own view type, so onCreateViewHolder can use the type as a list index,
        // and a recycled holder of type N only ever comes back to position N.
        return position;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        // i is the position (see getItemViewType), so the element there decides the holder; four
        // names share the category layout because each is a heading plus a child list.
        switch (homeElements.get(i).getElementName()) {
            case "featured_categories":
            case "gallery":
            case "featured_products":
            case "testimonials":
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_category_layout, viewGroup, false);
                return new HomeCategoryViewHolder(v);
            case "slideshows":
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_slider_layout, viewGroup, false);
                return new SliderViewHolder(v);
            case "image_with_text_overlay":
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_image_text_overlay_layout, viewGroup, false);
                return new HomeImageWithTextOverlayHolder(v);
        }
        // An element name outside these cases gets an empty placeholder view that binds nothing.
        return new RecyclerView.ViewHolder(new View(viewGroup.getContext())) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Stays 0 for vertical grids; the child adapters receive this value as the item width.
        int width = 0;
        DisplayMetrics metrics = new DisplayMetrics();
        HomeElement homeElement = homeElements.get(position);
        // Each case casts viewHolder to the class onCreateViewHolder chose for the same name, so
        // the two switches must stay in step.
        switch (homeElement.getElementName()) {
            case "featured_categories":
                HomeCategoryViewHolder homeCategoryViewHolder = (HomeCategoryViewHolder) viewHolder;
                // A reused holder may have had its heading hidden, so it is set visible again
                // whenever there is text.
                if (homeElement.getHeading().isEmpty()) {
                    homeCategoryViewHolder.txtHeading.setVisibility(View.GONE);
                } else {
                    homeCategoryViewHolder.txtHeading.setVisibility(View.VISIBLE);
                    homeCategoryViewHolder.txtHeading.setText(homeElement.getHeading());
                }
                if (homeElement.isVertical()) {
                    // The grid gets one column per item in the row, as configured on the element.
                    GridLayoutManager layoutManager = new GridLayoutManager(mContext, homeElement.getElementsInRow());
                    homeCategoryViewHolder.childRecyclerView.setLayoutManager(layoutManager);
                    // The grid lays out inside the scrolling outer list, so it does not take part
                    // in nested scrolling itself.
                    homeCategoryViewHolder.childRecyclerView.setNestedScrollingEnabled(false);
                } else {
                    LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
                    homeCategoryViewHolder.childRecyclerView.setLayoutManager(layoutManager);
                    homeCategoryViewHolder.childRecyclerView.setNestedScrollingEnabled(true);
                    ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    // Division runs before the subtraction, on the screen width: 1080 px with 3
                    // per row gives 1080 / 3 - 8 = 352 px per item.
                    width = metrics.widthPixels / homeElement.getElementsInRow() - 8;
                }
                homeCategoryViewHolder.childRecyclerView.setItemAnimator(new DefaultItemAnimator());
                // A new adapter on every bind, so the child list always shows this element's
                // current category list.
                homeCategoryViewHolder.childRecyclerView.setAdapter(new GridCategoryAdapter(this.mContext, homeElement.getCategoryList(), width, homeElement.getImageStyle()));
                //go to product list activity on category click
                setItemTouchListener(homeCategoryViewHolder.childRecyclerView, new RecyclerTouchListener(this.mContext,
                        homeCategoryViewHolder.childRecyclerView, new RecyclerTouchListener.ClickListener() {
                    // The position here is the tapped child item's index in the category list, not
                    // the outer row's position.
                    @Override
                    public void onClick(View view, int position) {
                        // The product list screen is found by name under the app's package at run
                        // time; if no such class exists, the stack trace is printed and nothing
                        // opens.
                        String className = mContext.getPackageName() + ".activity.ProductListActivity";
                        Class<?> aClass = null;
                        try {
                            aClass = Class.forName(className);
                            Intent intent = new Intent(mContext, aClass);
                            // Id and name come from the same category entry the tap hit.
                            intent.putExtra("catId", homeElement.getCategoryList().get(position).getId());
                            intent.putExtra("catName", homeElement.getCategoryList().get(position).getName());
                            mContext.startActivity(intent);
                            ((Activity) mContext).overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }
                }));
                break;
            case "featured_products":
                HomeCategoryViewHolder homeProductViewHolder = (HomeCategoryViewHolder) viewHolder;
                if (homeElement.getHeading().isEmpty()) {
                    homeProductViewHolder.txtHeading.setVisibility(View.GONE);
                } else {
                    homeProductViewHolder.txtHeading.setVisibility(View.VISIBLE);
                    homeProductViewHolder.txtHeading.setText(homeElement.getHeading());
                }
                if (homeElement.isVertical()) {
                    // Vertical product rows always use two columns, whatever elementsInRow says.
                    GridLayoutManager layoutManager = new GridLayoutManager(mContext, 2);
                    homeProductViewHolder.childRecyclerView.setLayoutManager(layoutManager);
                    homeProductViewHolder.childRecyclerView.setNestedScrollingEnabled(false);
                } else {
                    LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
                    homeProductViewHolder.childRecyclerView.setLayoutManager(layoutManager);
                    homeProductViewHolder.childRecyclerView.setNestedScrollingEnabled(true);
                    ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    // Horizontal product items take half the screen width with no margin taken
                    // off, e.g. 1080 px gives 540 px.
                    width = metrics.widthPixels / 2;
                }
                homeProductViewHolder.childRecyclerView.setItemAnimator(new DefaultItemAnimator());
                // The final argument is true only when the row is horizontal.
                homeProductViewHolder.childRecyclerView.setAdapter(new GridProductAdapter(mContext, homeElement.getProductList(), session,
                        SessionManager.getMainUrl(), SessionManager.getDomain(), SessionManager.getWebUrl(), SessionManager.getStoreId(), SessionManager.getStoreId(), customerId, new CustomItemClickListener() {
                    @Override
                    public void onItemClick(View v, int pos) {
                        // pos indexes this element's product list, so the tapped product's id
                        // opens its details.
                        String productId = homeElement.getProductList().get(pos).getId();
                        Intent intent = new Intent(mContext, NewProductDetailsActivity.class);
                        intent.putExtra("productId", productId);
                        mContext.startActivity(intent);
                        ((Activity) mContext).overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    }
                }, !homeElement.isVertical()));
                break;

            case "testimonials":
                HomeCategoryViewHolder homeTestimonialViewHolder = (HomeCategoryViewHolder) viewHolder;
                if (homeElement.getHeading().isEmpty()) {
                    homeTestimonialViewHolder.txtHeading.setVisibility(View.GONE);
                } else {
                    homeTestimonialViewHolder.txtHeading.setVisibility(View.VISIBLE);
                    homeTestimonialViewHolder.txtHeading.setText(homeElement.getHeading());
                }
                // Testimonials are always laid out horizontally; isVertical is not read here.
                LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
                homeTestimonialViewHolder.childRecyclerView.setLayoutManager(layoutManager);
                homeTestimonialViewHolder.childRecyclerView.setNestedScrollingEnabled(true);
                ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // Same width rule as horizontal categories: screen width divided by items per row,
                // minus 8.
                width = metrics.widthPixels / homeElement.getElementsInRow() - 8;
                homeTestimonialViewHolder.childRecyclerView.setItemAnimator(new DefaultItemAnimator());
                homeTestimonialViewHolder.childRecyclerView.setAdapter(new TestimonialAdapter(this.mContext, homeElement.getTestimonialList(), width));
                break;

            case "gallery":
                HomeCategoryViewHolder homeGalleryViewHolder = (HomeCategoryViewHolder) viewHolder;
                if (homeElement.getHeading().isEmpty()) {
                    homeGalleryViewHolder.txtHeading.setVisibility(View.GONE);
                } else {
                    homeGalleryViewHolder.txtHeading.setVisibility(View.VISIBLE);
                    homeGalleryViewHolder.txtHeading.setText(homeElement.getHeading());
                }
                // Galleries are always horizontal and draw their items from the element's slider
                // list.
                LinearLayoutManager layoutManager1 = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
                homeGalleryViewHolder.childRecyclerView.setLayoutManager(layoutManager1);
                homeGalleryViewHolder.childRecyclerView.setNestedScrollingEnabled(true);
                ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
                width = metrics.widthPixels / homeElement.getElementsInRow() - 8;
                homeGalleryViewHolder.childRecyclerView.setItemAnimator(new DefaultItemAnimator());
                homeGalleryViewHolder.childRecyclerView.setAdapter(new GalleryAdapter(this.mContext, homeElement.getSliderList(), width));
                //open the linked category, product or page on item click
                setItemTouchListener(homeGalleryViewHolder.childRecyclerView, new RecyclerTouchListener(this.mContext,
                        homeGalleryViewHolder.childRecyclerView, new RecyclerTouchListener.ClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        Intent intent = null;
                        // Targets are tried in order: category, then product, then page slug, with
                        // null or "0" (or an empty slug) meaning none.
                        if (homeElement.getSliderList().get(position).getCategoryId() != null && !homeElement.getSliderList().get(position).getCategoryId().equals("0")) {
                            String className = mContext.getPackageName() + ".activity.ProductListActivity";
                            Class<?> aClass = null;
                            try {
                                aClass = Class.forName(className);
                                intent = new Intent(mContext, aClass);
                                intent.putExtra("catId", homeElement.getSliderList().get(position).getCategoryId());
                                // The category name is sent empty, since slider entries carry only
                                // an id.
                                intent.putExtra("catName", "");
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                        } else if (homeElement.getSliderList().get(position).getProductId() != null && !homeElement.getSliderList().get(position).getProductId().equals("0")) {
                            intent = new Intent(mContext, NewProductDetailsActivity.class);
                            intent.putExtra("productId", homeElement.getSliderList().get(position).getProductId());
                        } else if (homeElement.getSliderList().get(position).getPageSlug() != null && !homeElement.getSliderList().get(position).getPageSlug().isEmpty()) {
                            intent = new Intent(mContext, WebViewActivity.class);
                            intent.putExtra("pageSlug", homeElement.getSliderList().get(position).getPageSlug());
                            intent.putExtra("webUrl", SessionManager.getWebUrl());
                        }

                        // intent stays null when no target is set or the class lookup failed, and
                        // then the tap does nothing.
                        if (intent != null) {
                            mContext.startActivity(intent);
                            ((Activity) mContext).overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                        }
                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }
                }));
                break;

            case "slideshows":
                SliderViewHolder sliderViewHolder = (SliderViewHolder) viewHolder;
                // The slide pager is built as an infinite loop over the element's slider list.
                sliderViewHolder.sliderViewPager.setAdapter(new HomeSliderAdapter(this.mContext, homeElement.getSliderList(), true));
                sliderViewHolder.wormDotsIndicator.setViewPager(sliderViewHolder.sliderViewPager);
                // Dots only show when there is more than one slide to move between.
                if (homeElement.getSliderList().size() > 1) {
                    sliderViewHolder.wormDotsIndicator.setVisibility(View.VISIBLE);
                } else {
                    sliderViewHolder.wormDotsIndicator.setVisibility(View.GONE);
                }
                break;
            case "image_with_text_overlay":
                ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // The banner is as wide as the screen, and its height comes from the image ratio,
                // e.g. 1080 px at a ratio of 2 gives 540 px; the int cast drops any fraction.
                int height = (int) (metrics.widthPixels / homeElement.getImageRatio());
                HomeImageWithTextOverlayHolder bannerViewHolder = (HomeImageWithTextOverlayHolder) viewHolder;
                ViewGroup.LayoutParams params = bannerViewHolder.itemView.getLayoutParams();
                // The holder's existing layout params are changed in place, fixing the row's
                // height.
                params.height = height;
                // No overlay colour means the background is left as it is; the alpha set next is
                // the Drawable range 0 to 255.
                if (!homeElement.getOverlayColor().isEmpty()) {
                    bannerViewHolder.bgLayout.setBackgroundColor(Color.parseColor(homeElement.getOverlayColor()));
                    bannerViewHolder.bgLayout.getBackground().setAlpha(homeElement.getOverlayOpacity());
                }
                bannerViewHolder.txtHeading.setText(homeElement.getHeading());
                // Falls back to black text when no colour is given.
                bannerViewHolder.txtHeading.setTextColor(Color.parseColor(homeElement.getTextColor().isEmpty() ? "#000000" : homeElement.getTextColor()));
                Picasso.get().load(homeElement.getImageUrl()).into(bannerViewHolder.bg_image, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });

                // The row itself takes the tap, set again on each bind, and uses the same target
                // order as the gallery items.
                viewHolder.itemView.setOnClickListener(view -> {
                    Intent intent = null;
                    if (homeElement.getCategoryId() != null && !homeElement.getCategoryId().equals("0")) {
                        String className = mContext.getPackageName() + ".activity.ProductListActivity";
                        Class<?> aClass = null;
                        try {
                            aClass = Class.forName(className);
                            intent = new Intent(mContext, aClass);
                            intent.putExtra("catId", homeElement.getCategoryId());
                            intent.putExtra("catName", "");
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else if (homeElement.getProductId() != null && !homeElement.getProductId().equals("0")) {
                        intent = new Intent(mContext, NewProductDetailsActivity.class);
                        intent.putExtra("productId", homeElement.getProductId());
                    } else if (homeElement.getPageSlug() != null && !homeElement.getPageSlug().isEmpty()) {
                        intent = new Intent(mContext, WebViewActivity.class);
                        intent.putExtra("pageSlug", homeElement.getPageSlug());
                        intent.putExtra("webUrl", SessionManager.getWebUrl());
                    }

                    if (intent != null) {
                        mContext.startActivity(intent);
                        ((Activity) mContext).overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    }
                });
                break;
        }
    }

    /**
     * Keeps the last listener in the RecyclerView's tag so a rebind removes it before adding the
     * new one; without this, each bind would stack another listener and one tap would open several
     * screens. The tag is used for nothing else here.
     */
    private void setItemTouchListener(RecyclerView recyclerView, RecyclerView.OnItemTouchListener listener) {
        Object previous = recyclerView.getTag();
        if (previous instanceof RecyclerView.OnItemTouchListener) {
            recyclerView.removeOnItemTouchListener((RecyclerView.OnItemTouchListener) previous);
        }
        recyclerView.addOnItemTouchListener(listener);
        recyclerView.setTag(listener);
    }

    @Override
    public int getItemCount() {
        // One row per element, with no extra header or footer rows.
        return homeElements.size();
    }
}
