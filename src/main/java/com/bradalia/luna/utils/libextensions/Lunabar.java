package com.bradalia.luna.utils.libextensions;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.bradalia.luna.R;
import com.google.android.material.snackbar.Snackbar;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Builder for showing a {@link Snackbar} on a CoordinatorLayout.
 */
public class Lunabar {

    public Context context;
    public CoordinatorLayout coordinatorLayout;
    public Snackbar.Callback callback;
    public String message;
    public View.OnClickListener actionListener;
    public String actionLabel;
    public @SnackbarDuration
    int duration = Snackbar.LENGTH_SHORT;
    public @ColorInt
    int textColor;
    /**
     * Cached from the first view measured and reused by every later call, across all instances.
     */
    public static DisplayMetrics displayMetrics;

    /**
     * Determine if the keyboard is visible
     * @return True if the keyboard is visible, otherwise false.
     */
    public static boolean isKeyboardVisible(Snackbar snackbar) {

        final View rootView = snackbar.getView().getRootView();

        if (rootView == null) {
            return false;
        }

        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        if (displayMetrics == null) {
            displayMetrics = rootView.getResources().getDisplayMetrics();
        }
        // Height hidden by overlays, converted from pixels to dp; anything over 100 dp counts as a
        // keyboard. Example: a 1920 px root with a 1200 px visible frame at density 3.0 gives 240
        // dp, so the keyboard counts as visible.
        float heightDiff = Math.abs(rootView.getHeight() - r.height()) / displayMetrics.density;
        return heightDiff > 100;
    }

    public static Lunabar with(CoordinatorLayout coordinatorLayout) {
        return new Lunabar(coordinatorLayout);
    }

    /**
     * Use this to pass the root container (generally a CoordinatorLayout) of the current layout.
     *
     * @param coordinatorLayout Any layout with a coordinator layout. If you have multiple say for
     *                          example a recycler and a desc pic, wrap both with a CoordinatorLayout
     *                          to get a seamless effect.
     */
    public Lunabar(CoordinatorLayout coordinatorLayout) {
        // A null layout or context leaves context null, which makes every setter and show() a
        // no-op.
        if (coordinatorLayout == null || coordinatorLayout.getContext() == null) {
            // After configuration changes, the calling fragment may not be ready
            // ignore calls
        } else {
            this.context = coordinatorLayout.getContext();
            this.coordinatorLayout = coordinatorLayout;
        }
    }

    /**
     * Sets the content of the {@link Snackbar}.</p>
     *
     * @param message The content of the snackbar.
     * @return Same instance of {@link Lunabar} for chaining.
     */
    public Lunabar message(@NonNull String message) {
        if (this.context != null) {
            this.message = message;
        }
        return this;
    }

    /**
     * Sets the content of the {@link Snackbar}(Retrieved from a string resource)</p>
     *
     * @param messageResourceId The content of the snackbar from the resource Id.
     * @return Same instance of {@link Lunabar} for chaining.
     */
    public Lunabar message(@StringRes int messageResourceId) {
        if (this.context != null) {
            // The string is resolved immediately, so this needs the context captured in the
            // constructor.
            this.message = this.context.getString(messageResourceId);
        }
        return this;
    }


    /**
     * Sets the action button on the {@link Snackbar} (Can't have multiple).</p>
     *
     * @param actionLabel    The label of the action button (Most probably a text view).
     * @param actionListener The callback when action button is clicked.
     * @return Same instance of {@link Lunabar} for chaining.
     */
    public Lunabar action(@NonNull String actionLabel, @Nullable View.OnClickListener actionListener) {
        if (this.context != null) {
            this.actionLabel = actionLabel;
            this.actionListener = actionListener;
        }
        return this;
    }

    /**
     * Sets the duration of the snackbar</p>
     *
     * @param duration The time in milliseconds. Can be constant with @SnackbarDuration
     * @return Same instance of {@link Lunabar} for chaining.
     */
    public Lunabar duration(@SnackbarDuration int duration) {
        if (this.context != null) {
            this.duration = duration;
        }
        return this;
    }

    /**
     * Sets the text color of the snackbar</p>
     *
     * @param textColor the text color.
     * @return Same instance of {@link Lunabar} for chaining.
     */
    public Lunabar textColor(@ColorInt int textColor) {
        if (this.context != null) {
            this.textColor = textColor;
        }
        return this;
    }

    /**
     * Sets a callback that is added to the {@link Snackbar} when it is shown.
     *
     * @param sn Callback for the snackbar's events
     * @return Same instance of {@link Lunabar} for chaining.
     */
    public Lunabar dialogCallback(@NonNull Snackbar.Callback sn) {
        if (this.context != null) {
            callback = sn;
        }
        return this;
    }

    /**
     * Activates the snackbar on top of the CoordinatorLayout.
     */
    public void show() {

        if (this.context == null) {
            // After configuration changes, the calling fragment may not be ready
            // ignore calls and return
            return;
        }

        // Runs only after the context check, so a detached instance returns quietly even when it
        // has no message.
        if (TextUtils.isEmpty(message)) {
            throw new IllegalArgumentException("Cannot have empty snackbar content");
        }

        // Integer.MIN_VALUE is treated as unset and falls back to the short duration.
        if (duration == Integer.MIN_VALUE) {
            duration = Snackbar.LENGTH_SHORT;
        }

        final Snackbar snackbar = Snackbar.make(coordinatorLayout, message, duration);
        // A textColor of 0 counts as unset and renders white, so fully transparent text cannot be
        // requested.
        final TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);

        //setting the color of the text
        tv.setTextColor(textColor != 0 ? textColor : Color.WHITE);

        //if there is a label, then only create button
        if (!TextUtils.isEmpty(actionLabel)) {
            snackbar.setAction(actionLabel, actionListener);
        }

        //if there is a callback present add it to the snackbar
        if (callback != null) {
            snackbar.addCallback(callback);
        }

        /*
         * We hide the keyboard if we detect it is open.
         */
        if (isKeyboardVisible(snackbar)) {
            // The keyboard is dismissed before the snackbar is shown.
            final InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) {
                return;
            }
            imm.hideSoftInputFromWindow(coordinatorLayout.getWindowToken(), 0);
        }

        snackbar.show();

        //release references to the view, context and listeners.
        coordinatorLayout = null;
        // Clearing these makes the builder single-use: any later show() or setter call sees a null
        // context and does nothing.
        context = null;
        actionListener = null;
        callback = null;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SnackbarDuration {
    }
}
