/*
 * Stand-in for a class of Huawei's scan kit (com.huawei.hms.scankit.p), which no registry here serves.
 * A result point; z.java only keeps them in arrays.
 */
package com.huawei.hms.scankit.p;

public class aa {
}
