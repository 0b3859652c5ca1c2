/*
 * Holds one decode result: text, raw bytes with their bit count, points, format and timestamp,
 * plus a scale, a brightness level derived from an average and rectangles built from au boxes. The
 * float-only constructor makes an empty result with format f.NONE and null text; the others use
 * scale 1.0.
 */
package com.huawei.hms.scankit.p;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public final class z {
    private final String text;
    private final byte[] rawBytes;
    private final int bitCount;
    private aa[] resultPoints;
    private final f format;
    private final long timestamp;
    private final float scale;
    private final boolean h;
    private int brightnessLevel;
    private List<Rect> rects;

    private boolean inverted = false;
    public z(float scale) {
        this.scale = scale;
        this.text = null;
        this.rawBytes = new byte[0];
        this.bitCount = 0;
        this.resultPoints = new aa[0];
        this.format = f.NONE;
        this.timestamp = 0L;
        this.h = false;
        this.brightnessLevel = 0;
        this.rects = new ArrayList<>();
    }

    public z(String text, byte[] rawBytes, int bitCount, aa[] points, f format, long timestamp) {
        this.text = text;
        this.rawBytes = rawBytes;
        this.bitCount = bitCount;
        this.resultPoints = points;
        this.format = format;
        this.timestamp = timestamp;
        this.scale = 1.0F;
        this.h = false;
        this.rects = new ArrayList<>();
    }

    public void a(boolean inverted) {
        this.inverted = inverted;
    }

    public z(String text, byte[] rawBytes, aa[] resultPoints, f format) {
        this(text, rawBytes, resultPoints, format, System.currentTimeMillis());
    }

    public z(String text, byte[] rawBytes, aa[] resultPoints, f format, long timestamp) {
        // Bit count is 8 per byte, so 3 bytes give 24; null bytes give 0.
        this(text, rawBytes, rawBytes == null ? 0 : 8 * rawBytes.length, resultPoints, format, timestamp);
    }

    public float a() {
        return this.scale;
    }

    /**
     * Levels run from 2 down to -2: below 50 gives 2, below 90 gives 1, below 140 gives 0, below
     * 190 gives -1, up to 255 gives -2, so 100 gives 0. Values above 255 leave the level
     * unchanged.
     */
    public void a(float average) {
        if (average < 50.0F) {
            this.brightnessLevel = 2;
        } else if (average < 90.0F) {
            this.brightnessLevel = 1;
        } else if (average < 140.0F) {
            this.brightnessLevel = 0;
        } else if (average < 190.0F) {
            this.brightnessLevel = -1;
        } else if (average <= 255.0F) {
            this.brightnessLevel = -2;
        }

    }

    public int b() {
        return this.brightnessLevel;
    }

    public void a(List<au> pts) {
        for (au pt : pts) {
            int left = (int)pt.a();
            int top = (int)pt.b();
            int width = (int)pt.c();
            int height = (int)pt.d();
            // Each au is read as left, top, width, height, truncated to int: 10.7, 5, 20, 30
            // becomes Rect(10, 5, 30, 35).
            this.rects.add(new Rect(left, top, left + width, top + height));
        }

    }

    public List<Rect> c() {
        return this.rects;
    }

    public String d() {
        return this.text;
    }

    public byte[] e() {
        return this.rawBytes;
    }

    public aa[] f() {
        return this.resultPoints;
    }

    public f g() {
        return this.format;
    }

    public void a(aa[] morePoints) {
        // A null array is replaced outright, even by null; otherwise non-empty points are
        // appended, so 4 plus 2 gives a new 6-element array.
        if (this.resultPoints == null) {
            this.resultPoints = morePoints;
        } else if (morePoints != null && morePoints.length > 0) {
            aa[] allPoints = new aa[this.resultPoints.length + morePoints.length];
            System.arraycopy(this.resultPoints, 0, allPoints, 0, this.resultPoints.length);
            System.arraycopy(morePoints, 0, allPoints, this.resultPoints.length, morePoints.length);
            this.resultPoints = allPoints;
        }

    }

    @Override
    public String toString() {
        return this.text;
    }

    public void h() {
        // Clears to an empty array rather than null, so later appends still copy.
        this.resultPoints = new aa[0];
    }

    public void b(aa[] pts) {
        this.resultPoints = pts;
    }
}
