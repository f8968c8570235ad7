/* Stand-in for the image slider: indicator animations (the stand-in draws none). */
package com.smarteist.autoimageslider.IndicatorView.animation.type;

public enum IndicatorAnimationType {
    /**
     * Only SWAP exists here, while the library's enum has many more types.
     */
    SWAP
}
