/*
 * Binds the hero image and text of a WorksWithHeroFragment from the given root view and clears
 * both on unbind, which may run only once.
 */
package com.bradalia.luna.ui.setup.augustWorksWith;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class WorksWithHeroFragment_ViewBinding implements Unbinder {

    public WorksWithHeroFragment target;

    @UiThread
    public WorksWithHeroFragment_ViewBinding(WorksWithHeroFragment target, View source) {
        this.target = target;

        // Throws IllegalStateException naming the field if the id is missing from source or holds
        // a view that is not an ImageView.
        target.heroImage = Utils.findRequiredViewAsType(source, R.id.workswith_fragment_hero_image, "field 'heroImage'", (ImageView.class));
        target.heroText = Utils.findRequiredViewAsType(source, R.id.workswith_fragment_hero_text, "field 'heroText'", (TextView.class));
    }

    @Override
    @CallSuper
    public void unbind() {
        WorksWithHeroFragment target = this.target;
        // A second unbind fails here.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.heroImage = null;
        target.heroText = null;
    }
}
