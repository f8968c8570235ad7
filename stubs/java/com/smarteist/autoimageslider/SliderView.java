/*
 * Stand-in for the image slider: shows the adapter's current page with a "page / count" indicator
 * below it, and once auto cycling starts moves to the next page every scroll time, wrapping round.
 * It draws no animations.
 */
package com.smarteist.autoimageslider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;

public class SliderView extends FrameLayout {
    private final TextView pagerIndicator;
    private SliderViewAdapter adapter;
    private int position;
    private int scrollTimeInSec = 2;
    private boolean autoCycle;
    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            if (adapter.getCount() > 0) {
                showPage((position + 1) % adapter.getCount());
            }
            postDelayed(this, scrollTimeInSec * 1000L);
        }
    };

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pagerIndicator = new TextView(context);
        addView(pagerIndicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    /**
     * This is a TextView here, where the library returns its dot indicator view.
     */
    public TextView getPagerIndicator() {
        return pagerIndicator;
    }

    public void setSliderAdapter(SliderViewAdapter adapter) {
        this.adapter = adapter;
        adapter.observer = () -> showPage(0);
        showPage(0);
    }

    @SuppressWarnings("unchecked")
    private void showPage(int page) {
        position = page;
        removeViews(0, getChildCount() - 1);
        if (page < adapter.getCount()) {
            SliderViewAdapter.ViewHolder holder = adapter.onCreateViewHolder(this);
            adapter.onBindViewHolder(holder, page);
            addView(holder.itemView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            pagerIndicator.setText((page + 1) + " / " + adapter.getCount());
        }
    }

    public int getCurrentPagePosition() {
        return position;
    }

    public void setIndicatorAnimation(IndicatorAnimationType type) {
    }

    public void setSliderTransformAnimation(SliderAnimations animation) {
    }

    /**
     * The direction is ignored and pages always move forward, though the library can cycle left,
     * right or back and forth.
     */
    public void setAutoCycleDirection(int direction) {
    }

    /**
     * Here the two colors go to the text and to its background, where the library colors the
     * selected and unselected dots.
     */
    public void setIndicatorSelectedColor(int color) {
        pagerIndicator.setTextColor(color);
    }

    public void setIndicatorUnselectedColor(int color) {
        pagerIndicator.setBackgroundColor(color);
    }

    public void setScrollTimeInSec(int scrollTimeInSec) {
        this.scrollTimeInSec = scrollTimeInSec;
    }

    public void setAutoCycle(boolean autoCycle) {
        this.autoCycle = autoCycle;
    }

    public void startAutoCycle() {
        removeCallbacks(cycle);
        if (autoCycle) {
            postDelayed(cycle, scrollTimeInSec * 1000L);
        }
    }

    public void setOnIndicatorClickListener(OnIndicatorClickListener listener) {
        pagerIndicator.setOnClickListener(v -> listener.onIndicatorClicked(position));
    }

    public interface OnIndicatorClickListener {
        void onIndicatorClicked(int position);
    }
}
