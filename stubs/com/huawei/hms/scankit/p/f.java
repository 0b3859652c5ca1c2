/*
 * Stand-in for a class of Huawei's scan kit (com.huawei.hms.scankit.p), which no registry here serves.
 * The format of a scan result; z.java names only NONE.
 */
package com.huawei.hms.scankit.p;

public enum f {
    NONE
}
