package com.huawei.hms.scankit.p;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public final class z {
    private final String a;
    private final byte[] b;
    private final int c;
    private aa[] d;
    private final f e;
    private final long f_2;
    private final float i;
    private final boolean h;
    private int j;
    private List<Rect> k;

    private boolean g = false;
    public z(float scale) {
        this.i = scale;
        this.a = null;
        this.b = new byte[0];
        this.c = 0;
        this.d = new aa[0];
        this.e = f.NONE;
        this.f_2 = 0L;
        this.h = false;
        this.j = 0;
        this.k = new ArrayList<>();
    }

    public z(String text, byte[] rawBytes, int bitCount, aa[] points, f format, long timestamp) {
        this.a = text;
        this.b = rawBytes;
        this.c = bitCount;
        this.d = points;
        this.e = format;
        this.f_2 = timestamp;
        this.i = 1.0F;
        this.h = false;
        this.k = new ArrayList<>();
    }

    public void a(boolean inverted) {
        g = inverted;
    }

    public z(String text, byte[] rawBytes, aa[] resultPoints, f format) {
        this(text, rawBytes, resultPoints, format, System.currentTimeMillis());
    }

    public z(String text, byte[] rawBytes, aa[] resultPoints, f format, long timestamp) {
        this(text, rawBytes, rawBytes == null ? 0 : 8 * rawBytes.length, resultPoints, format, timestamp);
    }

    public float a() {
        return this.i;
    }

    public void a(float average) {
        if (average < 50.0F) {
            this.j = 2;
        } else if (average < 90.0F) {
            this.j = 1;
        } else if (average < 140.0F) {
            this.j = 0;
        } else if (average < 190.0F) {
            this.j = -1;
        } else if (average <= 255.0F) {
            this.j = -2;
        }

    }

    public int b() {
        return this.j;
    }

    public void a(List<au> pts) {
        for (au pt : pts) {
            int left = (int)pt.a();
            int top = (int)pt.b();
            int width = (int)pt.c();
            int height = (int)pt.d();
            this.k.add(new Rect(left, top, left + width, top + height));
        }

    }

    public List<Rect> c() {
        return this.k;
    }

    public String d() {
        return this.a;
    }

    public byte[] e() {
        return this.b;
    }

    public aa[] f() {
        return this.d;
    }

    public f g() {
        return this.e;
    }

    public void a(aa[] morePoints) {
        if (this.d == null) {
            this.d = morePoints;
        } else if (morePoints != null && morePoints.length > 0) {
            aa[] allPoints = new aa[this.d.length + morePoints.length];
            System.arraycopy(this.d, 0, allPoints, 0, this.d.length);
            System.arraycopy(morePoints, 0, allPoints, this.d.length, morePoints.length);
            this.d = allPoints;
        }

    }

    @Override
    public String toString() {
        return this.a;
    }

    public void h() {
        this.d = new aa[0];
    }

    public void b(aa[] pts) {
        this.d = pts;
    }
}
