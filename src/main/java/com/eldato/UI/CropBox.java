/*
 * Holds a mutable rectangle (float position, width and height) tied to the crop view that created
 * it; the getters and setters read and write the four fields with no checks, so negative or zero
 * sizes are stored as given.
 */
package com.eldato.UI;

class CropBox {
    final PhotoCropView owner;
    float x;
    float y;
    float width;
    float height;

    public CropBox(PhotoCropView owner, float x, float y, float width, float height) {
        this.owner = owner;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }
}
