/*
 * Feeds the image slider: for each SliderItem, Picasso loads its image URL into an inflated
 * item_slider view and shows ic_loading until the image arrives. renewItems replaces the whole
 * list and notifies the slider, and getCount reads that same list, so the page count and the bound
 * pages stay in step.
 */
package com.quadavio.anime.mcpe.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quadavio.anime.mcpe.R;
import com.quadavio.anime.mcpe.models.SliderItem;
import com.smarteist.autoimageslider.SliderViewAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SliderAdapterExample extends SliderViewAdapter<SliderAdapterExample.SliderAdapterVH> {

    private final Context context;
    /**
     * Empty until renewItems, so getCount is 0 at first; the list passed in is stored as it is, so
     * later changes to it show only after another notify.
     */
    private List<SliderItem> mSliderItems = new ArrayList<>();

    public SliderAdapterExample(Context context) {
        this.context = context;
    }

    public void renewItems(List<SliderItem> sliderItems) {
        this.mSliderItems = sliderItems;
        notifyDataSetChanged();
    }

    @Override
    public SliderAdapterVH onCreateViewHolder(ViewGroup parent) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.item_slider, parent, false);
        return new SliderAdapterVH(inflate);
    }

    @Override
    public void onBindViewHolder(SliderAdapterVH viewHolder, int position) {
        // The cast only works if item_slider's root view is an ImageView.
        Picasso.get().load(mSliderItems.get(position).getImageUrl()).placeholder(R.drawable.ic_loading)
                .into((ImageView) viewHolder.itemView);
    }

    @Override
    public int getCount() {
        return mSliderItems.size();
    }

    static class SliderAdapterVH extends SliderViewAdapter.ViewHolder {
        SliderAdapterVH(View itemView) {
            super(itemView);
        }
    }
}
