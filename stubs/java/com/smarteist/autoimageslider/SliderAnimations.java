/* Stand-in for the image slider: page transitions (the stand-in draws none). */
package com.smarteist.autoimageslider;

public enum SliderAnimations {
    /**
     * Only one value exists here, while the library offers many transformations.
     */
    SIMPLETRANSFORMATION
}
