/*
 * Gives SlidingTabLayout fixed colours, ignoring the position argument: ColorTabsScroll for every
 * indicator and ColorTabsDivider for every divider, both read from resources on each call.
 */
package ru.valdabex.avatars.pony;

import com.example.android.common.view.SlidingTabLayout;

class TabColorizer implements SlidingTabLayout.TabColorizer {
    final MainActivity activity;

    TabColorizer(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public int getIndicatorColor(int i) {
        return activity.getResources().getColor(R.color.ColorTabsScroll);
    }

    @Override
    public int getDividerColor(int i) {
        return activity.getResources().getColor(R.color.ColorTabsDivider);
    }
    }
