/*
 * Base for Amazon review prompting: subclasses decide when the prompt is due, and showing it
 * always delegates to AmazonDialogHelper with the same arguments unchanged.
 */
package com.bradalia.luna.promt.review;

import android.content.Context;

import androidx.annotation.Nullable;

import com.bradalia.luna.commons.model.AugDeviceType;
import com.bradalia.luna.model.AugDevice;

public abstract class AmazonHelper extends BasePromptHelper {

    public abstract boolean shouldShowAmazonDialogRequest(AugDeviceType deviceType, @Nullable AugDevice device);

    public void showAmazonDialogRequests(Context context, AugDeviceType deviceType, @Nullable AugDevice device) {
        AmazonDialogHelper.showAmazonReviewDialog(context, deviceType, device);
    }
}
