/*
 * Stand-in for the VideoCrop library's resize callback (the library is not served): the crop
 * window's width and height in view pixels after each resize, by touch or by a ratio call.
 */
package net.vrgsoft.videcrop.cropview.window.handle;

public interface OnResizeFreeListener {
    void onCropSizeChange(float width, float height);
}
