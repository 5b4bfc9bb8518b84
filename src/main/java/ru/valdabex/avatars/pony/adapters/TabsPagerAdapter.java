/*
 * Feeds a view pager from prebuilt fragments. The page count comes from tabIds, so the fragments
 * list needs at least that many entries, in the same order. getItem logs the activity's tab title
 * and returns the stored fragment instead of creating one. getTabId maps a page back to its tab
 * id.
 */
package ru.valdabex.avatars.pony.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

import ru.valdabex.avatars.pony.MainActivity;
import ru.valdabex.avatars.pony.fragments.BaseFragment;

public class TabsPagerAdapter extends FragmentPagerAdapter {

    private int[] tabIds;
    private BaseFragment[] fragments;
    private MainActivity activity;

    public TabsPagerAdapter(FragmentManager fm, MainActivity activity, int[] tabIds, ArrayList fragments) {
        super(fm);
        this.tabIds = tabIds;
        this.fragments = (BaseFragment[]) fragments.toArray(new BaseFragment[fragments.size()]);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        String title = activity.getTabTitle(position);
        System.out.println(title);
        return fragments[position];
    }

    @Override
    public int getCount() {
        return tabIds.length;
    }

    public int getTabId(int position) {
        return tabIds[position];
    }

}
