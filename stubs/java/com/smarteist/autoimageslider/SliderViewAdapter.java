/* Stand-in for the image slider: the pages' adapter. */
package com.smarteist.autoimageslider;

import android.view.View;
import android.view.ViewGroup;

/**
 * It is not a PagerAdapter here, unlike the library's adapter, which extends one.
 */
public abstract class SliderViewAdapter<VH extends SliderViewAdapter.ViewHolder> {
    Runnable observer;

    public abstract int getCount();

    public abstract VH onCreateViewHolder(ViewGroup parent);

    public abstract void onBindViewHolder(VH viewHolder, int position);

    public void notifyDataSetChanged() {
        if (observer != null) {
            observer.run();
        }
    }

    public static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
