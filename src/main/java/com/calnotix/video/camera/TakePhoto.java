/*
 * Declares an empty Activity subclass that adds nothing to the base Activity.
 */
package com.calnotix.video.camera;

import android.app.Activity;

public class TakePhoto extends Activity {
}
