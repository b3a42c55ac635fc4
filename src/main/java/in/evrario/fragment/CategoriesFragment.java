/*
 * Loads the top level of the category tree from the store's all-categories endpoint each time the
 * tab resumes, and lays it out as the server's item_config asks. onResume refreshes the customer
 * id from the session and local database, then calls getCategoryData, which posts a JSON body
 * built from session values. The response handler refills the shared categoryList, switches the
 * layout manager and decoration, and works out the tile size from the screen width. It then sets a
 * new NewCategoryAdapter. The touch listener reads the same list by position to pick the next
 * screen.
 */
package in.evrario.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.almebex.app.lib.activity.NewCategoryListActivity;
import com.almebex.app.lib.adapter.NewCategoryAdapter;
import com.almebex.app.lib.app.AppController;
import com.almebex.app.lib.helper.GridSpacingItemDecoration;
import com.almebex.app.lib.helper.RecyclerTouchListener;
import com.almebex.app.lib.helper.SQLiteHandler;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.model.Category;

import in.evrario.R;
import in.evrario.activity.ProductListActivity;
import in.evrario.app.AppConfig;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Categories tab: the top level of the category tree, laid out as NewCategoryListActivity lays
 * out a level. A category with children opens that screen one level down; a leaf opens its
 * product list.
 */
public class CategoriesFragment extends Fragment {

    private static final String TAG = CategoriesFragment.class.getSimpleName();

    public Context mContext;
    public RecyclerView categoryRecyclerView;
    /**
     * Shared by the adapter and the touch listener; each response clears and refills it in place.
     */
    public ArrayList<Category> categoryList = new ArrayList<>();
    private SessionManager session;
    private SQLiteHandler db;
    /**
     * Stays "0" while no one is signed in, and that value goes into the request body.
     */
    private String customerId = "0";
    /**
     * Layout state from the last response; isTextOnly and the item sizes are kept across loads
     * when a response does not set them.
     */
    private boolean isLinear = true, isTextOnly = true;
    private int elementsInRow = 1, itemHeight = 0, itemWidth = 0;
    private double imageRatio = 1.0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        session = new SessionManager(mContext, AppConfig.PREF_NAME);
        db = new SQLiteHandler(mContext, AppConfig.DB_NAME);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_categories, container, false);
        categoryRecyclerView = (RecyclerView) view.findViewById(R.id.categoryRecyclerView);
        categoryRecyclerView.setHasFixedSize(false);
        // A placeholder layout until the first response, which sets its own manager.
        categoryRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        categoryRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(mContext, categoryRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The position indexes categoryList directly, so the list must match what the
                // adapter shows.
                Category category = categoryList.get(position);
                Intent intent;
                // A category with children opens the next level and a leaf opens its products;
                // both receive the same catId and catName extras.
                if (category.isHasChild()) {
                    intent = new Intent(mContext, NewCategoryListActivity.class);
                } else {
                    intent = new Intent(mContext, ProductListActivity.class);
                }
                intent.putExtra("catId", category.getId());
                intent.putExtra("catName", category.getName());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }

            // Long press is ignored.
            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on each resume, so signing in or out elsewhere changes the customer id that
        // the next request sends.
        if (session.isLoggedIn()) {
            customerId = db.getUserDetails().get("customerId");
        } else {
            customerId = "0";
        }
        // The list reloads on every resume, not only the first.
        getCategoryData();
    }

    /**
     * Posts the JSON body of GET_ALL_CATEGORIES with category_id "0" (the top level) and lays the
     * list out from item_config: text rows, full-width images or a grid of elementsInRow columns.
     */
    private void getCategoryData() {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.WEB_URL + com.almebex.app.lib.app.AppConfig.GET_ALL_CATEGORIES,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, response);
                        // The fragment may have been left while the request ran.
                        if (getActivity() == null) {
                            return;
                        }
                        // Cleared before parsing, so an unsuccessful response leaves an empty
                        // list, and a JSON error leaves only the categories parsed before it.
                        categoryList.clear();
                        try {
                            JSONObject object = new JSONObject(response).getJSONObject("response");
                            if (object.getBoolean("success")) {
                                object = object.getJSONObject("data");
                                JSONObject configObject = object.getJSONObject("item_config");
                                // device_is_category_linear 1 chooses rows, and then
                                // show_category_type 1 chooses text-only rows; the grid is never
                                // text-only and reads its column count instead.
                                isLinear = (configObject.getInt("device_is_category_linear") == 1);
                                if (isLinear) {
                                    isTextOnly = (configObject.getInt("show_category_type") == 1);
                                } else {
                                    isTextOnly = false;
                                    elementsInRow = configObject.getInt("device_category_item_per_row");
                                }
                                // image_ratio is used as height over width: itemHeight = itemWidth
                                // * imageRatio below.
                                imageRatio = Double.parseDouble(configObject.getString("image_ratio"));

                                JSONArray jsonArray = object.getJSONArray("categories");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jCategory = jsonArray.getJSONObject(i);
                                    Category category = new Category();
                                    category.setName(jCategory.getString("category_name"));
                                    category.setId(jCategory.getString("category_id"));
                                    category.setImgUrl(jCategory.getString("mobile_menu_image_path"));
                                    // has_children 1 marks a category that has a lower level.
                                    category.setHasChild(jCategory.getInt("has_children") == 1);
                                    categoryList.add(category);
                                }

                                // Each load replaces the previous decoration.
                                while (categoryRecyclerView.getItemDecorationCount() > 0) {
                                    categoryRecyclerView.removeItemDecorationAt(0);
                                }
                                // The screen width in pixels is the base for the tile sizes below.
                                DisplayMetrics displaymetrics = new DisplayMetrics();
                                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                                if (isLinear) {
                                    if (isTextOnly) {
                                        // Text rows get a divider and no item size; itemHeight and
                                        // itemWidth keep their earlier values, which are 0 on the
                                        // first load.
                                        categoryRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
                                        categoryRecyclerView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
                                    } else {
                                        // Image rows take the full width in one column: with
                                        // widthPixels 1080 and imageRatio 0.5, a row is 1080 by
                                        // 540.
                                        elementsInRow = 1;
                                        categoryRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 1));
                                        categoryRecyclerView.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(0), false));
                                        itemWidth = displaymetrics.widthPixels;
                                        itemHeight = (int) (itemWidth * imageRatio);
                                    }
                                } else {
                                    // Grid tiles share the width left after elementsInRow + 1 gaps
                                    // of 10dp. At 1080 px wide with 3 columns and a 30 px gap,
                                    // total is 120 and each tile is (1080 - 120) / 3 = 320 px
                                    // wide, and 320 px tall at ratio 1.0.
                                    categoryRecyclerView.setLayoutManager(new GridLayoutManager(mContext, elementsInRow));
                                    categoryRecyclerView.addItemDecoration(new GridSpacingItemDecoration(elementsInRow, dpToPx(10), true));
                                    int total = dpToPx(10) * (elementsInRow + 1);
                                    itemWidth = (displaymetrics.widthPixels - total) / elementsInRow;
                                    itemHeight = (int) (itemWidth * imageRatio);
                                }
                            } else {
                                // When success is false, the server's message is shown and the
                                // adapter below is still set, now over the empty list.
                                Toast.makeText(mContext, object.getString("message"), Toast.LENGTH_LONG).show();
                            }
                            categoryRecyclerView.setItemAnimator(new DefaultItemAnimator());
                            // A new adapter on each response picks up the text-only flag and the
                            // sizes just computed.
                            categoryRecyclerView.setAdapter(new NewCategoryAdapter(mContext, categoryList, isTextOnly, itemHeight, itemWidth));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // The adapter from an earlier load is told the list changed, since the
                            // list was cleared or only partly refilled above.
                            if (categoryRecyclerView.getAdapter() != null) {
                                categoryRecyclerView.getAdapter().notifyDataSetChanged();
                            }
                            Toast.makeText(mContext, "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Categories Error: " + error.getMessage());
                // The toast is shown only while the fragment is still attached.
                if (getActivity() != null) {
                    Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The store token goes as a Bearer credential on every request.
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept", "application/json");
                params.put("Authorization", "Bearer " + AppConfig.TOKEN);
                params.put("Accept-Charset", "utf-8");
                return params;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                JSONObject params = new JSONObject();
                try {
                    // The cart session, address, currency, order and language ids are read from
                    // the session at send time.
                    params.put("session_id", session.getCartSessionId());
                    params.put("customer_id", customerId);
                    params.put("store_address_id", session.getAddressID());
                    params.put("currency_id", session.getCurrencyId());
                    params.put("order_id", session.getCartOrderId());
                    params.put("language_id", session.getLanguageId());
                    params.put("category_id", "0");
                    return params.toString().getBytes("utf-8");
                } catch (JSONException | UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // A null body is returned only when building or encoding the JSON fails.
                return null;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // A 30 s timeout with one retry; with multiplier 1.0, the retry's timeout grows to 60 s.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        // Not cached, so each resume fetches the categories again.
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq, "req_categories");
    }

    /**
     * Converts density-independent pixels to whole pixels with rounding: 10dp at density 2.75 is
     * 27.5, rounded to 28.
     */
    private int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources().getDisplayMetrics()));
    }
}
