/*
 * Declares an empty class with no fields or methods.
 */
package com.calnotix.video.bean;

public class ObjectBean {
}
