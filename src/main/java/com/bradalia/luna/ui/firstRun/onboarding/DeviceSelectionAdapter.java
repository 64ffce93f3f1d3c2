/*
 * Shows device setup rows in a RecyclerView, one row per DeviceRowItem. getItemViewType asks the
 * layout resolver for a layout resource per position, and onCreateViewHolder inflates that
 * resource directly, so the view type is the layout id. Each holder binds its views once on
 * creation, and bindItem copies an item's images, texts, style and click listener onto it. When
 * the list has exactly three rows, row heights are set to fill the parent and the product image
 * height is capped.
 */
package com.bradalia.luna.ui.firstRun.onboarding;

import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.arch.core.util.Function;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindColor;
import butterknife.BindFont;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.bradalia.luna.Injector;
import com.bradalia.luna.R;
import com.bradalia.luna.commons.model.AugDeviceType;
import com.bradalia.luna.constants.Urls;
import com.bradalia.luna.utils.AugustUtils;

import java.util.List;

public class DeviceSelectionAdapter extends RecyclerView.Adapter<DeviceSelectionAdapter.DeviceSelectionHolder> {

    /**
     * The adapter stores the caller's list itself, so count and bind calls always read its current
     * contents.
     */
    public List<DeviceRowItem> deviceList;
    @NonNull
    public final Function<Integer, Integer> layoutResolver;
    public final boolean hasUserAccount;

    public DeviceSelectionAdapter(List<DeviceRowItem> deviceList,
                                  boolean hasUserAccount,
                                  @Nullable Function<Integer, Integer> layoutResolver) {
        this.deviceList = deviceList;
        this.hasUserAccount = hasUserAccount;

        // Without a resolver every position uses the standard cell layout, giving a single view
        // type.
        if (layoutResolver == null) {
            this.layoutResolver = position -> R.layout.cell_onboard_choose_device;
        } else {
            this.layoutResolver = layoutResolver;
        }
    }

    @Override
    public int getItemCount() {
        return deviceList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, a resolver that returns the disabled cell for position 2 makes that layout
        // id the row's view type, which onCreateViewHolder then inflates.
        return layoutResolver.apply(position);
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceSelectionHolder holder, int position) {
        DeviceRowItem item = deviceList.get(position);
        holder.bindItem(item);
    }

    @NonNull
    @Override
    public DeviceSelectionHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                    @LayoutRes int viewType) {
        // viewType is a layout id from getItemViewType; attachToRoot false lets the RecyclerView
        // add the view itself while still giving it layout params from the parent.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(viewType, parent, false);
        DeviceSelectionHolder holder = new DeviceSelectionHolder(v);

        ViewGroup.LayoutParams lp = v.getLayoutParams();
        int itemCount = getItemCount();

        /* Conditionally adjust 3-count layouts */
        if (itemCount == 3) {
            // Only three-row lists are resized; any other count keeps the heights from the
            // inflated layout.
            DisplayMetrics dm = parent.getResources().getDisplayMetrics();

            // A measured height of 0 means the parent has not been laid out yet, so the screen
            // height is divided by 3.35; on a 2000 px screen each row gets (int)(2000 / 3.35) =
            // 597 px.
            if (parent.getMeasuredHeight() == 0) {
                /* The recyclerview has not been measured, estimate size from screen size */
                lp.height = (int) (dm.heightPixels / ((double) itemCount + 0.35));
            } else {
                // Once measured, each row gets a third of the parent plus one pixel: a 1500 px
                // parent gives 501 px rows, 1503 px in total.
                lp.height = (parent.getMeasuredHeight() / itemCount) + 1;
            }

            /* Fix the size of the product image so as not to take up all the
             * reclaimed space */
            View titleImage = v.findViewById(R.id.onboarding_choose_device_image);
            // The cast requires the image's parent in every cell layout to be a ConstraintLayout,
            // otherwise it throws ClassCastException.
            ConstraintLayout.LayoutParams titleImagelp =
                    (ConstraintLayout.LayoutParams) titleImage.getLayoutParams();
            // 140 dp is converted to pixels with the display's density.
            titleImagelp.matchConstraintMaxHeight = AugustUtils.dpToPx(140, dm);

            titleImage.setLayoutParams(titleImagelp);
        }

        // For other counts the params are set back unchanged.
        v.setLayoutParams(lp);
        return holder;
    }

    /**
     * Describes one row; every field is final except clickListener. Background and icon are passed
     * to setImageResource, title and subtitle to setText.
     */
    public static class DeviceRowItem {
        public final AugDeviceType type;
        @DrawableRes public final int background, icon;
        @StringRes public final int title, subtitle;
        @DeviceRowStyle public final int style;
        public final boolean enabled;

        public View.OnClickListener clickListener;

        public DeviceRowItem(AugDeviceType type,
                      @DrawableRes int background,
                      @DrawableRes int icon,
                      @StringRes int title,
                      @StringRes int subtitle,
                      @DeviceRowStyle int style,
                      boolean enabled,
                      View.OnClickListener l) {
            this.type = type;
            this.background = background;
            this.icon = icon;
            this.title = title;
            this.subtitle = subtitle;
            this.style = style;
            this.enabled = enabled;
            this.clickListener = l;
        }

        /**
         * Style codes 0 to 3. Light styles color both texts white and dark styles dark gray; the
         * emphasis names which text gets the semibold font while the other gets regular.
         */
        public @interface DeviceRowStyle {
            int LIGHT_TITLE_EMPHASIS = 0;
            int LIGHT_SUBTITLE_EMPHASIS = 1;
            int DARK_TITLE_EMPHASIS = 2;
            int DARK_SUBTITLE_EMPHASIS = 3;
        }
    }

    /**
     * Keeps the row's views plus the resolved colors and fonts so bindItem can restyle a recycled
     * row without further lookups.
     */
    public static class DeviceSelectionHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.onboarding_choose_device_background) public ImageView background;
        @BindView(R.id.onboarding_choose_device_image) public ImageView icon;
        @BindView(R.id.onboarding_choose_device_title) public TextView title;
        @BindView(R.id.onboarding_choose_device_subtitle) public TextView subtitle;

        @BindFont(R.font.proxima_nova_semibold) public Typeface proxSemibold;
        @BindFont(R.font.proxima_nova_regular) public Typeface proxRegular;
        @BindColor(android.R.color.white) public int white;
        @BindColor(R.color.aug_dark_gray) public int darkGray;

        public DeviceSelectionHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindItem(DeviceRowItem item) {
            background.setImageResource(item.background);
            icon.setImageResource(item.icon);
            title.setText(item.title);
            subtitle.setText(item.subtitle);

            // Each case sets color and typeface on both texts, so a recycled holder carries no
            // styling from its previous item when style is 0 to 3; any other value leaves the
            // earlier styling in place.
            switch (item.style) {
                case DeviceRowItem.DeviceRowStyle.LIGHT_TITLE_EMPHASIS:
                    title.setTextColor(white);
                    title.setTypeface(proxSemibold);
                    subtitle.setTextColor(white);
                    subtitle.setTypeface(proxRegular);
                    break;
                case DeviceRowItem.DeviceRowStyle.LIGHT_SUBTITLE_EMPHASIS:
                    title.setTextColor(white);
                    title.setTypeface(proxRegular);
                    subtitle.setTextColor(white);
                    subtitle.setTypeface(proxSemibold);
                    break;
                case DeviceRowItem.DeviceRowStyle.DARK_TITLE_EMPHASIS:
                    title.setTextColor(darkGray);
                    title.setTypeface(proxSemibold);
                    subtitle.setTextColor(darkGray);
                    subtitle.setTypeface(proxRegular);
                    break;
                case DeviceRowItem.DeviceRowStyle.DARK_SUBTITLE_EMPHASIS:
                    title.setTextColor(darkGray);
                    title.setTypeface(proxRegular);
                    subtitle.setTextColor(darkGray);
                    subtitle.setTypeface(proxSemibold);
                    break;
            }

            // Disabled rows have any listener from a previous item cleared.
            if (item.enabled) {
                itemView.setOnClickListener(item.clickListener);
            } else {
                itemView.setOnClickListener(null);
            }
        }

        /**
         * Runs only when the row layout has the learn-more view, which the binding attaches; it
         * opens the how-it-works URL with the branded intent from the injector, using the clicked
         * view's context.
         */
        @Optional
        @OnClick(R.id.onboarding_choose_device_learn_more)
        public void onLearnMoreClick(View v) {
            v.getContext()
                    .startActivity(Injector.get()
                            .brandedUrlCreator()
                            .getBrandedIntent(Urls.HOW_IT_WORKS));
        }
    }
}
