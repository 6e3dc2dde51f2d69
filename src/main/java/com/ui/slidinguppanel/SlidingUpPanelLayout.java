/*
 * Lays out two children: the main view at the top, shortened by panelHeight, and the panel, placed
 * by slideOffset. At offset 0 only panelHeight pixels of the panel show at the bottom; offset 1
 * raises it by slideRange, its measured height minus panelHeight, and negative offsets push it
 * below. computePanelTopPosition and computeSlideOffset convert between offset and top. Drags go
 * through a ViewDragHelper whose callback clamps the panel, reports each move as DRAGGING, picks a
 * target on release and maps the final offset to a state when idle. Before the first layout
 * setPanelState only records the state for onLayout; afterwards it animates, with computeScroll
 * driving the settle.
 */
package com.ui.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A layout with a panel that slides up over its content. The first child is the main content;
 * the second child is the panel, of which panelHeight pixels show at the bottom while it is
 * collapsed. The panel can be dragged up to its full height (expanded) or set to a state in code.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    /**
     * DRAGGING is only set internally; setPanelState rejects it.
     */
    public enum PanelState {
        EXPANDED,
        COLLAPSED,
        ANCHORED,
        HIDDEN,
        DRAGGING
    }

    public interface PanelSlideListener {
        /**
         * Called as the panel moves; slideOffset is 0 when collapsed and 1 when expanded.
         */
        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }

    /**
     * The default visible strip is 68dp, and the minimum fling velocity of 400 is scaled by
     * density; an anchor point of 1.0 makes ANCHORED the same position as EXPANDED.
     */
    private static final int DEFAULT_PANEL_HEIGHT_DP = 68;
    private static final float DEFAULT_ANCHOR_POINT = 1.0f;
    private static final int MIN_FLING_VELOCITY = 400;

    /**
     * A copy-on-write list lets a listener add or remove listeners during dispatch without a
     * ConcurrentModificationException.
     */
    private final List<PanelSlideListener> panelSlideListeners = new CopyOnWriteArrayList<>();
    private final ViewDragHelper dragHelper;

    private int panelHeight;
    private float anchorPoint = DEFAULT_ANCHOR_POINT;
    private boolean touchEnabled = true;

    private View mainView;
    private View slideableView;

    private PanelState panelState = PanelState.COLLAPSED;
    /**
     * 0 collapsed, 1 expanded, in between for anchored or mid-drag, and negative while hidden.
     */
    private float slideOffset;
    /**
     * Set in onMeasure, so it is 0 until the panel has been measured.
     */
    private int slideRange;
    /**
     * True until onLayout runs, and set again on attach, detach and height changes, so the next
     * layout places the panel from panelState instead of keeping the old position.
     */
    private boolean firstLayout = true;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        // Rounded to the nearest pixel: 68 at density 2.625 is 178.5, plus 0.5 gives 179.
        panelHeight = (int) (DEFAULT_PANEL_HEIGHT_DP * density + 0.5f);
        // 0.5 is the helper's touch-slop sensitivity.
        dragHelper = ViewDragHelper.create(this, 0.5f, new DragHelperCallback());
        dragHelper.setMinVelocity(MIN_FLING_VELOCITY * density);
        setWillNotDraw(false);
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        panelSlideListeners.add(listener);
    }

    public void removePanelSlideListener(PanelSlideListener listener) {
        panelSlideListeners.remove(listener);
    }

    /**
     * Sets how many pixels of the panel show while it is collapsed.
     */
    public void setPanelHeight(int height) {
        if (panelHeight == height) {
            return;
        }
        panelHeight = height;
        // Before the first layout no relayout is requested; the next onMeasure reads the new
        // height anyway.
        if (!firstLayout) {
            requestLayout();
        }
    }

    public int getPanelHeight() {
        return panelHeight;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public boolean isTouchEnabled() {
        // Touch also needs a panel child and a state other than HIDDEN.
        return touchEnabled && slideableView != null && panelState != PanelState.HIDDEN;
    }

    /**
     * The slide offset (0..1) that ANCHORED stops at; 1 makes it the same as EXPANDED.
     */
    public void setAnchorPoint(float anchorPoint) {
        // Values of 0 or less and above 1 are ignored, keeping the previous anchor.
        if (anchorPoint > 0 && anchorPoint <= 1) {
            this.anchorPoint = anchorPoint;
        }
    }

    public PanelState getPanelState() {
        return panelState;
    }

    public void setPanelState(PanelState state) {
        if (state == null || state == PanelState.DRAGGING) {
            throw new IllegalArgumentException("Panel state cannot be null or DRAGGING.");
        }
        // abort snaps a running settle to its end, so a new target starts from a still panel.
        if (dragHelper.getViewDragState() == ViewDragHelper.STATE_SETTLING) {
            dragHelper.abort();
        }
        // Ignored when disabled, when there is no panel after layout, or when the state is already
        // current.
        if (!isEnabled() || (!firstLayout && slideableView == null) || state == panelState) {
            return;
        }
        if (firstLayout) {
            // Before the first layout the state is only recorded; onLayout places the panel.
            setPanelStateInternal(state);
            return;
        }
        if (panelState == PanelState.HIDDEN) {
            // Coming out of HIDDEN, the panel was made INVISIBLE by settleState and must be shown
            // before it slides back.
            slideableView.setVisibility(View.VISIBLE);
            requestLayout();
        }
        switch (state) {
            case ANCHORED:
                smoothSlideTo(anchorPoint);
                break;
            case COLLAPSED:
                smoothSlideTo(0);
                break;
            case EXPANDED:
                smoothSlideTo(1.0f);
                break;
            case HIDDEN:
                // HIDDEN puts the panel's top panelHeight below the collapsed top, so even the
                // strip is off the bottom; with panelHeight 180 and slideRange 720 the offset is
                // -0.25. When slideRange is 0 the offset comes out as 0.
                int newTop = computePanelTopPosition(0.0f) + panelHeight;
                smoothSlideTo(computeSlideOffset(newTop));
                break;
            default:
                break;
        }
    }

    private void setPanelStateInternal(PanelState state) {
        if (panelState == state) {
            return;
        }
        PanelState oldState = panelState;
        panelState = state;
        for (PanelSlideListener listener : panelSlideListeners) {
            // Listeners get the layout itself when there is no panel child.
            listener.onPanelStateChanged(slideableView != null ? slideableView : this, oldState, state);
        }
    }

    private void dispatchOnPanelSlide(View panel) {
        for (PanelSlideListener listener : panelSlideListeners) {
            listener.onPanelSlide(panel, slideOffset);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are picked up after inflation; onMeasure picks them up again on each pass, so
        // later changes to the children are seen too.
        if (getChildCount() > 0) {
            mainView = getChildAt(0);
        }
        if (getChildCount() > 1) {
            slideableView = getChildAt(1);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        firstLayout = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        firstLayout = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Unspecified sizes fall back to the full screen size.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            heightSize = getResources().getDisplayMetrics().heightPixels;
        }
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            widthSize = getResources().getDisplayMetrics().widthPixels;
        }

        mainView = getChildCount() > 0 ? getChildAt(0) : null;
        slideableView = getChildCount() > 1 ? getChildAt(1) : null;

        int layoutHeight = heightSize - getPaddingTop() - getPaddingBottom();
        int layoutWidth = widthSize - getPaddingLeft() - getPaddingRight();

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Only a GONE first child is skipped; the panel is measured even when GONE.
            if (child.getVisibility() == GONE && i == 0) {
                continue;
            }
            LayoutParams lp = child.getLayoutParams();
            int height = layoutHeight;
            // The main view is shortened by the strip unless the panel is hidden or missing.
            if (child == mainView && panelState != PanelState.HIDDEN && slideableView != null) {
                // The content stops where the collapsed panel begins.
                height -= panelHeight;
            }

            int childWidthSpec;
            if (lp.width == LayoutParams.WRAP_CONTENT) {
                childWidthSpec = MeasureSpec.makeMeasureSpec(layoutWidth, MeasureSpec.AT_MOST);
            } else if (lp.width == LayoutParams.MATCH_PARENT) {
                childWidthSpec = MeasureSpec.makeMeasureSpec(layoutWidth, MeasureSpec.EXACTLY);
            } else {
                childWidthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
            }

            int childHeightSpec;
            // WRAP_CONTENT children are capped at the available height.
            if (child == slideableView && lp.height == LayoutParams.WRAP_CONTENT) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
            } else if (lp.height == LayoutParams.WRAP_CONTENT) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
            } else if (lp.height == LayoutParams.MATCH_PARENT || child == mainView) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            } else {
                // A fixed height is capped at the available height.
                childHeightSpec = MeasureSpec.makeMeasureSpec(Math.min(lp.height, height), MeasureSpec.EXACTLY);
            }

            child.measure(childWidthSpec, childHeightSpec);

            if (child == slideableView) {
                // For example, a panel measured at 900 with a 180 strip gives a slideRange of 720;
                // a panel shorter than the strip gives 0.
                slideRange = Math.max(slideableView.getMeasuredHeight() - panelHeight, 0);
            }
        }

        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();

        // On the first layout the offset is derived from the recorded state.
        if (firstLayout) {
            switch (panelState) {
                case EXPANDED:
                    slideOffset = 1.0f;
                    break;
                case ANCHORED:
                    slideOffset = anchorPoint;
                    break;
                case HIDDEN:
                    int newTop = computePanelTopPosition(0.0f) + panelHeight;
                    slideOffset = computeSlideOffset(newTop);
                    break;
                default:
                    slideOffset = 0.f;
                    break;
            }
        } else if (panelState == PanelState.COLLAPSED) {
            slideOffset = 0f;
        } else if (panelState == PanelState.EXPANDED) {
            slideOffset = 1f;
        }

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // GONE children are skipped if they are first, or on any first layout.
            if (child.getVisibility() == GONE && (i == 0 || firstLayout)) {
                continue;
            }
            int childHeight = child.getMeasuredHeight();
            int childTop = paddingTop;
            // Only the panel is placed by the offset; other children sit at the top padding.
            if (child == slideableView) {
                childTop = computePanelTopPosition(slideOffset);
            }
            child.layout(paddingLeft, childTop, paddingLeft + child.getMeasuredWidth(), childTop + childHeight);
        }

        firstLayout = false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A height change makes the next layout place the panel from its state again.
        if (h != oldh) {
            firstLayout = true;
        }
    }

    private int computePanelTopPosition(float offset) {
        // For example, height 1920, no padding, strip 180 and range 720 give a top of 1740 at
        // offset 0, 1380 at offset 0.5 and 1020 at offset 1.
        int slidePixelOffset = (int) (offset * slideRange);
        return getMeasuredHeight() - getPaddingBottom() - panelHeight - slidePixelOffset;
    }

    private float computeSlideOffset(int topPosition) {
        int topBoundCollapsed = computePanelTopPosition(0);
        // Inverse of computePanelTopPosition: tops below the collapsed top give negative offsets,
        // and a slideRange of 0 always gives 0.
        return slideRange == 0 ? 0f : (float) (topBoundCollapsed - topPosition) / slideRange;
    }

    private boolean smoothSlideTo(float offset) {
        if (!isEnabled() || slideableView == null) {
            return false;
        }
        int panelTop = computePanelTopPosition(offset);
        // True when movement is needed; computeScroll then drives the helper frame by frame.
        if (dragHelper.smoothSlideViewTo(slideableView, slideableView.getLeft(), panelTop)) {
            ViewCompat.postInvalidateOnAnimation(this);
            return true;
        }
        // Already there: settle the state at once.
        onPanelDragged(panelTop);
        settleState();
        return false;
    }

    @Override
    public void computeScroll() {
        // Each call moves the view one step, which reaches onViewPositionChanged, and stays true
        // until the settle ends.
        if (dragHelper.continueSettling(true)) {
            if (!isEnabled()) {
                dragHelper.abort();
                return;
            }
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private void onPanelDragged(int newTop) {
        // Every move passes through DRAGGING first; settleState later gives the final state.
        setPanelStateInternal(PanelState.DRAGGING);
        slideOffset = computeSlideOffset(newTop);
        dispatchOnPanelSlide(slideableView);
    }

    private void settleState() {
        // At or above 1 is EXPANDED, exactly 0 is COLLAPSED, negative is HIDDEN with the panel
        // made INVISIBLE, and anything else is ANCHORED.
        if (slideOffset >= 1f) {
            setPanelStateInternal(PanelState.EXPANDED);
        } else if (slideOffset == 0f) {
            setPanelStateInternal(PanelState.COLLAPSED);
        } else if (slideOffset < 0f) {
            setPanelStateInternal(PanelState.HIDDEN);
            slideableView.setVisibility(View.INVISIBLE);
        } else {
            setPanelStateInternal(PanelState.ANCHORED);
        }
    }

    private boolean isViewUnder(View view, int x, int y) {
        if (view == null) {
            return false;
        }
        // The right and bottom edges are excluded.
        return x >= view.getLeft() && x < view.getRight() && y >= view.getTop() && y < view.getBottom();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || !isTouchEnabled()) {
            dragHelper.abort();
            return super.onInterceptTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        // Up and cancel end any gesture and are never intercepted.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            dragHelper.cancel();
            return false;
        }
        // Downs outside the panel are left to the children, so the main content stays interactive.
        if (action == MotionEvent.ACTION_DOWN && !isViewUnder(slideableView, (int) ev.getX(), (int) ev.getY())) {
            dragHelper.cancel();
            return false;
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || !isTouchEnabled()) {
            return super.onTouchEvent(ev);
        }
        try {
            // Returns true to keep receiving the rest of the gesture.
            dragHelper.processTouchEvent(ev);
            return true;
        } catch (IllegalArgumentException ex) {
            // A pointer the helper did not track; ignore this event.
            return false;
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children added without params fill the layout.
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams && super.checkLayoutParams(p);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    private class DragHelperCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            // Only the panel can be captured, and only while touch is allowed.
            return child == slideableView && isTouchEnabled();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_IDLE) {
                if (slideableView != null) {
                    // When the helper goes idle, the offset is recomputed from the panel's real
                    // top before the state is chosen.
                    slideOffset = computeSlideOffset(slideableView.getTop());
                }
                settleState();
            }
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            onPanelDragged(top);
            invalidate();
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            // Screen y grows downwards: a negative velocity is an upward fling.
            float direction = -yvel;
            int target;
            // An upward fling at or below the anchor goes to the anchor and above it to expanded;
            // a downward fling at or above the anchor goes to the anchor and below it to
            // collapsed. With no fling, velocities under the helper's minimum come through as
            // zero, and the nearest stop is chosen by midpoints. With anchor 0.5, offset 0.8 is at
            // least 0.75 and expands, 0.3 is at least 0.25 and anchors, and 0.2 collapses.
            if (direction > 0 && slideOffset <= anchorPoint) {
                target = computePanelTopPosition(anchorPoint);
            } else if (direction > 0 && slideOffset > anchorPoint) {
                target = computePanelTopPosition(1.0f);
            } else if (direction < 0 && slideOffset >= anchorPoint) {
                target = computePanelTopPosition(anchorPoint);
            } else if (direction < 0 && slideOffset < anchorPoint) {
                target = computePanelTopPosition(0.0f);
            } else if (slideOffset >= (1.f + anchorPoint) / 2) {
                target = computePanelTopPosition(1.0f);
            } else if (slideOffset >= anchorPoint / 2) {
                target = computePanelTopPosition(anchorPoint);
            } else {
                target = computePanelTopPosition(0.0f);
            }
            // The helper animates to the target, and computeScroll keeps it moving.
            dragHelper.settleCapturedViewAt(releasedChild.getLeft(), target);
            invalidate();
        }

        @Override
        public int getViewVerticalDragRange(@NonNull View child) {
            // A nonzero range lets the helper treat the panel as vertically draggable.
            return slideRange;
        }

        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            int collapsedTop = computePanelTopPosition(0.f);
            int expandedTop = computePanelTopPosition(1.0f);
            // Keeps the top between the expanded top (the smaller y) and the collapsed top, so
            // dragging alone can never hide the panel.
            return Math.min(Math.max(top, expandedTop), collapsedTop);
        }
    }
}
