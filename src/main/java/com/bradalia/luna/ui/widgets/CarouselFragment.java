/*
 * Shows swipeable slides. newInstance packs the images, texts, page layout and auto-scroll flag
 * into the arguments. onCreateView reads them back into fields and attaches a SlideAdapter, which
 * needs those fields to be set. Each page is inflated from the given layout, and findFirst fills
 * its first ImageView and TextView. When auto-scroll is on, a self-reposting Runnable turns the
 * pager.
 */
package com.bradalia.luna.ui.widgets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.bradalia.luna.R;
import com.bradalia.luna.ui.BaseFragment;

/**
 * Swipeable slides, each a picture and a text, inflated from the page layout given to
 * newInstance (its first ImageView and first TextView are filled).
 */
public class CarouselFragment extends BaseFragment {
    public static final String ARG_IMAGES = "carousel.images";
    public static final String ARG_TEXTS = "carousel.texts";
    public static final String ARG_PAGE_LAYOUT = "carousel.pageLayout";
    public static final String ARG_AUTO_SCROLL = "carousel.autoScroll";
    /**
     * Serves as both the first delay and the interval between turns.
     */
    public static final long AUTO_SCROLL_MS = 4000;

    public ViewPager viewPager;
    /** A com.rd PageIndicatorView in the binding. */
    public View pageIndicator;

    /**
     * Set from the arguments in onCreateView; SlideAdapter reads them, so it can only run after
     * that.
     */
    public int[] imageIds;
    public String[] texts;
    public int pageLayout;

    /**
     * @param autoScroll true turns to the next slide every few seconds, wrapping round
     */
    public static CarouselFragment newInstance(int[] imageIds, String[] texts, int pageLayout, boolean autoScroll) {
        CarouselFragment fragment = new CarouselFragment();
        Bundle args = new Bundle(4);
        args.putIntArray(ARG_IMAGES, imageIds);
        args.putStringArray(ARG_TEXTS, texts);
        args.putInt(ARG_PAGE_LAYOUT, pageLayout);
        args.putBoolean(ARG_AUTO_SCROLL, autoScroll);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_fragment_carousel, container, false);
        ButterKnife.bind(this, view);
        // Throws if the fragment was created without the arguments that newInstance sets.
        Bundle args = requireArguments();
        imageIds = args.getIntArray(ARG_IMAGES);
        texts = args.getStringArray(ARG_TEXTS);
        pageLayout = args.getInt(ARG_PAGE_LAYOUT);
        // The slide count comes from texts, not imageIds, so the two arrays may differ in length.
        viewPager.setAdapter(new SlideAdapter());
        if (args.getBoolean(ARG_AUTO_SCROLL)) {
            // The Runnable posts itself again after each turn, so it keeps turning on the main
            // thread every AUTO_SCROLL_MS.
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Wraps round: with 3 slides, a turn from slide 2 goes to (2 + 1) % 3 = 0, the
                    // first slide.
                    viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % texts.length);
                    viewPager.postDelayed(this, AUTO_SCROLL_MS);
                }
            }, AUTO_SCROLL_MS);
        }
        return view;
    }

    /**
     * Depth-first search that checks the view itself before its children, in index order, and
     * returns null if nothing matches. Because Button extends TextView, an earlier Button would be
     * the TextView found.
     */
    public static <T extends View> T findFirst(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findFirst(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public class SlideAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return texts.length;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View page = LayoutInflater.from(container.getContext()).inflate(pageLayout, container, false);
            ImageView image = findFirst(page, ImageView.class);
            // A slide past the end of imageIds keeps whatever picture the layout declares.
            if (image != null && position < imageIds.length) {
                image.setImageResource(imageIds[position]);
            }
            TextView text = findFirst(page, TextView.class);
            if (text != null) {
                text.setText(texts[position]);
            }
            // The page view itself serves as the key ViewPager hands back to destroyItem and
            // isViewFromObject.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Identity comparison works because instantiateItem returns the page view as its key.
            return view == object;
        }
    }
}
