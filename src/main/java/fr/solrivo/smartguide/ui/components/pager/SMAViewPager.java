/*
 * Shows a list of fragments as swipeable pages, with swiping optionally turned off. The fragment
 * manager must be set before create, which builds the adapter over the shared fragments list and
 * attaches it. setFragments may run before or after create; after create it also tells the adapter
 * to refresh. When swiping is off, touches are refused both at intercept and at touch level.
 */
package fr.solrivo.smartguide.ui.components.pager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager of fragments, set up with chained calls: fragmentManager(..).setFragments(..).create().
 * Swiping can be turned off, leaving page changes to setCurrentItem.
 */
public class SMAViewPager extends ViewPager {

    private FragmentManager fragmentManager;
    /**
     * The adapter reads this field on every call, so the pager always reflects whichever list it
     * currently holds.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private FragmentsAdapter fragmentsAdapter;
    private boolean swipeable = true;

    public SMAViewPager(Context context) {
        super(context);
    }

    public SMAViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SMAViewPager fragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        return this;
    }

    /**
     * Once the pager is created, the new list replaces the pages at once.
     */
    public SMAViewPager setFragments(List<Fragment> fragments) {
        this.fragments = fragments;
        if (fragmentsAdapter != null) {
            fragmentsAdapter.notifyDataSetChanged();
        }
        return this;
    }

    public SMAViewPager create() {
        fragmentsAdapter = new FragmentsAdapter(fragmentManager);
        setAdapter(fragmentsAdapter);
        return this;
    }

    public SMAViewPager swipeable(boolean swipeable) {
        this.swipeable = swipeable;
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When swiping is off this returns false without calling super, so the pager never takes a
        // gesture away from its pages, whose own touches still work.
        return swipeable && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false here means a drag on the pager itself is not consumed, so it cannot move
        // between pages.
        return swipeable && super.onTouchEvent(ev);
    }

    private class FragmentsAdapter extends FragmentPagerAdapter {

        FragmentsAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Pages no longer in the list are removed when the list changes.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            // When a list [A, B] is replaced by [B, C], A gives -1 and so POSITION_NONE and its
            // page is removed, while B reports its new index 0 and its page is moved rather than
            // rebuilt.
            int position = fragments.indexOf(object);
            return position >= 0 ? position : POSITION_NONE;
        }
    }
}
