/*
 * Stand-in for the sample tab strip that no registry serves, written from this app's callers: one
 * icon tab per page of the pager, a tap selects the page, the selected tab is underlined in the
 * colorizer's indicator colour and tabs are divided in its divider colour.
 */
package com.example.android.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ru.valdabex.avatars.pony.adapters.TabsPagerAdapter;

public class SlidingTabLayout extends HorizontalScrollView {

    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    private final TabStrip strip;
    private TabColorizer colorizer;
    private ViewPager viewPager;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        strip = new TabStrip(context);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setCustomTabColorizer(TabColorizer colorizer) {
        this.colorizer = colorizer;
        strip.invalidate();
    }

    /**
     * Tabs here are icons from TabsPagerAdapter.getTabId, so any other adapter fails the cast. The
     * sample class builds text tabs from page titles unless a custom tab view is set. The
     * indicator here moves only when a page is selected, not while the pager is dragged.
     */
    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        strip.removeAllViews();
        TabsPagerAdapter adapter = (TabsPagerAdapter) pager.getAdapter();
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            ImageView tab = new ImageView(getContext());
            tab.setImageResource(adapter.getTabId(i));
            tab.setPadding(size / 6, size / 6, size / 6, size / 6);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewPager.setCurrentItem(position);
                }
            });
            strip.addView(tab, new LinearLayout.LayoutParams(size, size));
        }
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                strip.invalidate();
                smoothScrollTo(strip.getChildAt(position).getLeft(), 0);
            }
        });
    }

    private class TabStrip extends LinearLayout {
        private final Paint paint = new Paint();

        TabStrip(Context context) {
            super(context);
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (colorizer == null || viewPager == null || getChildCount() == 0) {
                return;
            }
            float density = getResources().getDisplayMetrics().density;
            for (int i = 0; i < getChildCount(); i++) {
                View tab = getChildAt(i);
                paint.setColor(colorizer.getDividerColor(i));
                canvas.drawRect(tab.getRight() - density, getHeight() / 4, tab.getRight(), getHeight() * 3 / 4, paint);
            }
            int selected = viewPager.getCurrentItem();
            View tab = getChildAt(selected);
            paint.setColor(colorizer.getIndicatorColor(selected));
            canvas.drawRect(tab.getLeft(), getHeight() - 3 * density, tab.getRight(), getHeight(), paint);
        }
    }
}
