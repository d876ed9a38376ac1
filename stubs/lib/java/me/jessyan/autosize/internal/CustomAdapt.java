// Stand-in for AndroidAutoSize's CustomAdapt: a screen that names its own design size.
package me.jessyan.autosize.internal;

public interface CustomAdapt {

    /** True to fit the design size to the screen width, false to the height. */
    boolean isBaseOnWidth();

    /** The design size in dp; 0 means the configured default. */
    float getSizeInDp();
}
