/*
 * Stages new content on the hidden child of a hero ViewSwitcher and a content TextSwitcher, with
 * optional buttons, and then reveals it. A constructor captures each switcher's next view, chained
 * setters fill those views, and assign() calls showNext on both switchers and clears every
 * reference. Setters must run before assign(), because afterwards every field is null. Button
 * setters change the button views directly and are not switched.
 */
package com.bradalia.luna.ui.setup.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.balysv.materialripple.MaterialRippleLayout;

public class ViewAssignmentHelper {

    public ImageView heroImage;
    public ViewSwitcher heroSwitcher;

    public TextView contentView;
    public TextSwitcher contentSwitcher;

    public TextView posButtonView;
    public TextView neutralButtonView;

    public MaterialRippleLayout posButtonLayout;
    public MaterialRippleLayout neutralButtonLayout;

    public ViewAssignmentHelper(ViewSwitcher hero, TextSwitcher content) {
        this(hero, content, null);
    }

    public ViewAssignmentHelper(ViewSwitcher hero, TextSwitcher content, @Nullable TextView posButton) {
        this(hero, content, posButton, null);
    }

    public ViewAssignmentHelper(ViewSwitcher hero, TextSwitcher content, @Nullable TextView posButton, @Nullable TextView neutralButton) {
        heroImage = (ImageView) hero.getNextView();
        heroSwitcher = hero;
        contentView = (TextView) content.getNextView();
        contentSwitcher = content;
        posButtonView = posButton;
        neutralButtonView = neutralButton;
    }

    /**
     * With ripple layouts the button text views stay null until posButton(String) or
     * neutralButton(String) reads each layout's child view.
     */
    public ViewAssignmentHelper(ViewSwitcher hero, TextSwitcher content, @Nullable MaterialRippleLayout posButton, @Nullable MaterialRippleLayout neutralButton) {
        heroImage = (ImageView) hero.getNextView();
        heroSwitcher = hero;
        contentView = (TextView) content.getNextView();
        contentSwitcher = content;
        posButtonLayout = posButton;
        neutralButtonLayout = neutralButton;
    }

    public void assign() {
        // Shows the views the setters filled in. Since a ViewSwitcher holds at most two children,
        // the old views become the next ones for a later helper.
        heroSwitcher.showNext();
        contentSwitcher.showNext();

        heroImage = null;
        heroSwitcher = null;

        contentView = null;
        contentSwitcher = null;

        posButtonView = null;
        neutralButtonView = null;
        posButtonLayout = null;
        neutralButtonLayout = null;
    }

    @CheckResult
    public ViewAssignmentHelper content(@StringRes int contentId) {
        // getText keeps any styling in the string resource, which a plain String would lose.
        return content(contentView.getContext().getText(contentId));
    }

    @CheckResult
    public ViewAssignmentHelper content(String content) {
        contentView.setText(content);
        return this;
    }

    @CheckResult
    public ViewAssignmentHelper content(CharSequence content) {
        contentView.setText(content);
        return this;
    }

    @CheckResult
    public ViewAssignmentHelper hero(@DrawableRes int resourceId) {
        return hero(ContextCompat.getDrawable(heroImage.getContext(), resourceId));
    }

    @CheckResult
    public ViewAssignmentHelper hero(Drawable drawable) {
        heroImage.setImageDrawable(drawable);
        return this;
    }

    @CheckResult
    public ViewAssignmentHelper neutralButton(@StringRes int resourceId) {
        // Takes the context from whichever of the view or the layout is set. If neither is set,
        // this throws NullPointerException.
        Context context = (neutralButtonView == null) ? neutralButtonLayout.getContext() : neutralButtonView.getContext();
        return neutralButton(context.getString(resourceId));
    }

    @CheckResult
    public ViewAssignmentHelper neutralButton(@Nullable String text) {
        // For a ripple layout the child view replaces any stored text view, so text and visibility
        // apply to the view inside the ripple.
        if (neutralButtonLayout != null)
            neutralButtonView = (TextView) neutralButtonLayout.getChildView();

        if (text == null) {
            // Null hides only the text view; a ripple layout around it keeps its own visibility.
            neutralButtonView.setVisibility(View.GONE);
        } else {
            neutralButtonView.setText(text);
            neutralButtonView.setVisibility(View.VISIBLE);
            // Alpha is reset to 1 and any ripple layout is made visible, so a button that was
            // hidden or faded earlier now shows fully.
            neutralButtonView.setAlpha(1f);
            if(neutralButtonLayout != null) {
                neutralButtonLayout.setVisibility(View.VISIBLE);
            }
        }
        return this;
    }

    @CheckResult
    public ViewAssignmentHelper posButton(@StringRes int resourceId) {
        Context context = (posButtonView == null) ? posButtonLayout.getContext() : posButtonView.getContext();
        return posButton(context.getString(resourceId));
    }

    @CheckResult
    public ViewAssignmentHelper posButton(@Nullable String text) {
        if (posButtonLayout != null)
            posButtonView = (TextView) posButtonLayout.getChildView();

        if (text == null) {
            // Follows the same rules as neutralButton: null hides only the text view, and any
            // other text shows it at full opacity.
            posButtonView.setVisibility(View.GONE);
        } else {
            posButtonView.setText(text);
            posButtonView.setVisibility(View.VISIBLE);
            posButtonView.setAlpha(1f);
            if (posButtonLayout != null) {
                posButtonLayout.setVisibility(View.VISIBLE);
            }
        }
        return this;
    }

}
