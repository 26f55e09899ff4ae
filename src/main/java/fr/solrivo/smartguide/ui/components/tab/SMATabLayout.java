package fr.solrivo.smartguide.ui.components.tab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import fr.solrivo.smartguide.ui.components.pager.SMAViewPager;

/**
 * TabLayout set up with chained calls (titles, icons, title colours, text size, typeface, linked
 * pager), then built by create. Each tab gets a custom view; its selected state drives the title
 * colour list and state-list icons. create rebuilds every tab, so it can run again.
 */
public class SMATabLayout extends TabLayout {

    private List<String> titles = new ArrayList<>();
    private List<Drawable> icons;
    private ColorStateList titleColors;
    private SMAViewPager viewPager;
    private int textSize = 14;
    private Typeface typeface;

    public SMATabLayout(Context context) {
        super(context);
    }

    public SMATabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SMATabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SMATabLayout titles(List<String> titles) {
        this.titles = titles;
        return this;
    }

    /**
     * One entry per title; a null entry gives a tab without icon.
     */
    public SMATabLayout icons(List<Drawable> icons) {
        this.icons = icons;
        return this;
    }

    public SMATabLayout stateListColorTitle(ColorStateList titleColors) {
        this.titleColors = titleColors;
        return this;
    }

    /**
     * A null pager leaves the tabs unlinked; the caller then reacts to tab selection itself.
     */
    public SMATabLayout viewPager(SMAViewPager viewPager) {
        this.viewPager = viewPager;
        return this;
    }

    /**
     * @param textSize title size in sp
     */
    public SMATabLayout textSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    public SMATabLayout typeFace(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    public SMATabLayout create(SMATabMode mode) {
        if (viewPager != null) {
            // One tab per page, kept in step with the pager both ways.
            setupWithViewPager(viewPager, false);
        } else {
            removeAllTabs();
            for (int i = 0; i < titles.size(); i++) {
                addTab(newTab());
            }
        }
        for (int i = 0; i < getTabCount(); i++) {
            Tab tab = getTabAt(i);
            if (tab != null) {
                tab.setCustomView(createTabView(i, mode));
            }
        }
        return this;
    }

    public void selectTab(int position) {
        Tab tab = getTabAt(position);
        if (tab != null) {
            tab.select();
        }
    }

    private LinearLayout createTabView(int position, SMATabMode mode) {
        LinearLayout tabView = new LinearLayout(getContext());
        tabView.setOrientation(mode == SMATabMode.VERTICAL ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        tabView.setGravity(Gravity.CENTER);
        tabView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Drawable icon = icons != null && position < icons.size() ? icons.get(position) : null;
        if (icon != null) {
            ImageView iconView = new ImageView(getContext());
            iconView.setImageDrawable(icon);
            iconView.setAdjustViewBounds(true);
            int size = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
            tabView.addView(iconView, new LinearLayout.LayoutParams(size, size));
        }

        TextView titleView = new TextView(getContext());
        titleView.setText(position < titles.size() ? titles.get(position) : "");
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        titleView.setGravity(Gravity.CENTER);
        titleView.setMaxLines(2);
        if (titleColors != null) {
            titleView.setTextColor(titleColors);
        }
        if (typeface != null) {
            titleView.setTypeface(typeface);
        }
        tabView.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return tabView;
    }
}

