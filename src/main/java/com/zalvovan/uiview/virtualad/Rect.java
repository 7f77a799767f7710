package com.zalvovan.uiview.virtualad;

/**
 * Where an ad sits on the screen, in percent of the screen's width and height.
 */
public class Rect {
    public float x;
    public float y;
    public float width;
    public float height;

    public Rect(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
