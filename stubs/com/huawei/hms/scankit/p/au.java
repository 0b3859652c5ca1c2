/*
 * Stand-in for a class of Huawei's scan kit (com.huawei.hms.scankit.p), which no registry here serves.
 * A rectangle: a() left, b() top, c() width, d() height.
 */
package com.huawei.hms.scankit.p;

public class au {
    private final float left;
    private final float top;
    private final float width;
    private final float height;

    public au(float left, float top, float width, float height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    public float a() {
        return left;
    }

    public float b() {
        return top;
    }

    public float c() {
        return width;
    }

    public float d() {
        return height;
    }
}
