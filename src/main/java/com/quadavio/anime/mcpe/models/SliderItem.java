/*
 * Holds one slider page's image URL for SliderAdapterExample to load; it is null until setImageUrl
 * is called.
 */
package com.quadavio.anime.mcpe.models;

public class SliderItem {
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
