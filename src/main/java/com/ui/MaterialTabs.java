/*
 * Builds a horizontally scrolling strip of text tabs from a ViewPager's adapter and keeps it in
 * step with that pager. setViewPager must get a pager that already has an adapter; it registers a
 * page-change listener and then creates one TextView per page. Scroll callbacks store the page
 * index and fraction in shared fields, scroll the strip so that tab is centred, and request a
 * redraw. onDraw reads the same fields to slide the indicator between the current and next tab,
 * and page selection recolours the tabs.
 */
package com.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A strip of tabs bound to a ViewPager: one tab per page title, a tap selects the page and an
 * indicator line follows the pager as it scrolls.
 */
public class MaterialTabs extends HorizontalScrollView {

    /**
     * Child index equals page index; scrollToTab, onDraw, updateTabStyles and the click listeners
     * all rely on that.
     */
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;
    private ViewPager viewPager;
    private int selectedColor;
    private int unselectedColor;
    /**
     * Written by onPageScrolled and notifyDataSetChanged, read by onDraw; currentOffset is the
     * 0..1 fraction of the way from currentPosition toward the next page.
     */
    private int currentPosition;
    private float currentOffset;

    public MaterialTabs(Context context) {
        this(context, null);
    }

    public MaterialTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the container to at least the viewport width, so a few weighted tabs still
        // span the whole strip.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // A ViewGroup skips onDraw by default; without this the indicator would never be drawn.
        setWillNotDraw(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The indicator is 3dp tall, converted to whole pixels by truncation.
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        TypedValue value = new TypedValue();
        // The accent colour is used only when it resolves to a plain colour value; anything else
        // falls back to black.
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            selectedColor = value.data;
        } else {
            selectedColor = Color.BLACK;
        }
        unselectedColor = Color.GRAY;
        indicatorPaint.setColor(selectedColor);
    }

    public void setViewPager(ViewPager pager) {
        this.viewPager = pager;
        if (pager.getAdapter() == null) {
            // Nothing is registered when the adapter is missing, because the check comes before
            // addOnPageChangeListener.
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // For example, position 2 with offset 0.25 means the pager is a quarter of the way
                // from page 2 to page 3.
                currentPosition = position;
                currentOffset = positionOffset;
                scrollToTab(position, positionOffset);
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                updateTabStyles(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Builds the tabs once the listener is in place, starting from the pager's current item.
        notifyDataSetChanged();
    }

    private void notifyDataSetChanged() {
        // Clears old tabs so rebuilding does not leave duplicates.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter.getCount();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        for (int i = 0; i < count; i++) {
            // A final copy is captured by the click listener, so each tab selects its own page.
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            // A null page title gives an empty tab rather than an error.
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(padding, 0, padding, 0);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Zero width with weight 1 makes the container split its width equally among the tabs.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // The indicator starts under the pager's current item, with no partial offset.
        currentPosition = viewPager.getCurrentItem();
        currentOffset = 0f;
        updateTabStyles(currentPosition);
        invalidate();
    }

    private void updateTabStyles(int selected) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View child = tabsContainer.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(i == selected ? selectedColor : unselectedColor);
            }
            // Selected state is set on every child, even ones that are not TextViews.
            child.setSelected(i == selected);
        }
    }

    private void scrollToTab(int position, float offset) {
        View tab = tabsContainer.getChildAt(position);
        if (tab == null) {
            return;
        }
        // Centres the tab, pushed along by the scroll fraction: a tab at left 300 and width 200,
        // at offset 0.5 in a 600-pixel strip, gives 300 + 100 - 200 = 200.
        int target = tab.getLeft() + (int) (tab.getWidth() * offset) - (getWidth() - tab.getWidth()) / 2;
        // Early tabs give negative targets, which are floored at 0.
        scrollTo(Math.max(target, 0), 0);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        // Null when there are no tabs yet or the stored position is out of range; nothing is drawn
        // then.
        View current = tabsContainer.getChildAt(currentPosition);
        if (current == null) {
            return;
        }
        float left = current.getLeft();
        float right = current.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        // Linear interpolation toward the next tab: current 0..200 and next 200..400 at offset
        // 0.25 give an indicator spanning 50..250.
        if (next != null && currentOffset > 0f) {
            left = left + (next.getLeft() - left) * currentOffset;
            right = right + (next.getRight() - right) * currentOffset;
        }
        int height = getHeight();
        // Drawn along the bottom edge, indicatorHeight pixels tall.
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
    }
}
