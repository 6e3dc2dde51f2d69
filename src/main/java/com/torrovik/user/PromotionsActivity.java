/*
 * Shows a list of promotions with a back button and pull-to-refresh. onCreate binds the views,
 * sets up a vertical list backed by an adapter over this activity's promotions list, then starts
 * the first load. Each later swipe calls the same loader. The loader clears the list, and one
 * second later it adds a promotion on the same thread, tells the adapter to redraw and stops the
 * refresh spinner.
 */
package com.torrovik.user;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torrovik.user.R;
import com.model.PromotionModel;

import com.adapter.files.PromotionAdapter;

import java.util.ArrayList;
import java.util.List;

public class PromotionsActivity extends BaseActivity {

    @BindView(R.id.backImgView)
    ImageView backImgView;

    @BindView(R.id.rvPromotions)
    RecyclerView rvPromotions;

    @BindView(R.id.wipeRefresh)
    SwipeRefreshLayout wipeRefresh;

    @BindView(R.id.noPromotion)
    TextView noPromotion;

    PromotionAdapter adapter;

    /**
     * The same instance is handed to the adapter in onCreate; loadPromotions only clears and adds
     * to it and never replaces it.
     */
    private List<PromotionModel> promotions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotions);
        // Must follow setContentView so the bound ids exist in the layout; the view fields stay
        // null until this runs.
        ButterKnife.bind(this);

        backImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        rvPromotions.setLayoutManager(new LinearLayoutManager(PromotionsActivity.this));

        adapter = new PromotionAdapter(PromotionsActivity.this, promotions);
        adapter.setOnItemClickListener(new PromotionAdapter.PromotionClickListener() {
            @Override
            public void onItemClick(View view, int pos) {

            }
        });
        rvPromotions.setAdapter(adapter);
        rvPromotions.setVisibility(View.VISIBLE);

        wipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPromotions();
            }
        });

        // Loads once at start so the list fills without a swipe, showing the spinner at once.
        loadPromotions();

    }

    private void loadPromotions() {
        wipeRefresh.setRefreshing(true);
        // Cleared before the delayed add, but the adapter is not told until the runnable runs a
        // second later.
        promotions.clear();

        // Fills the list with sample data after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                PromotionModel model = new PromotionModel();
                model.setTitle("Title 1");
                model.setDescription("Description...");
                model.setExpiredDate("20-10-2019");
                model.setUsing(true);
                promotions.add(model);
                // A full redraw, since the list was cleared and refilled rather than changed at
                // one position.
                adapter.notifyDataSetChanged();
                wipeRefresh.setRefreshing(false);
            }
        }, 1000);
    }
}
