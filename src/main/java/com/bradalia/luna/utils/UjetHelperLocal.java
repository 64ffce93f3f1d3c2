/*
 * Subclass of UjetHelper that adds no behaviour of its own.
 */
package com.bradalia.luna.utils;

import android.content.Context;

public class UjetHelperLocal extends UjetHelper {
    public UjetHelperLocal(Context context) {
        super(context);
    }
}
