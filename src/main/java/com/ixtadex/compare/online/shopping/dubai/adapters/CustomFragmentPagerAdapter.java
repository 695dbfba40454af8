/*
 * Pairs each tab page of ViewPagerAdapter with a title kept in a parallel list. addFragment
 * appends to both lists and clearFragments empties both, so a title's index matches its fragment's
 * position and getPageTitle can look it up directly.
 */
package com.ixtadex.compare.online.shopping.dubai.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * ComparisonActivity's store tabs: the tab pages of ViewPagerAdapter, each with its title.
 */
public class CustomFragmentPagerAdapter extends ViewPagerAdapter {

    private final List<String> titles = new ArrayList<>();

    public CustomFragmentPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public void addFragment(Fragment fragment, String title) {
        addFragment(fragment);
        titles.add(title);
    }

    @Override
    public void clearFragments() {
        super.clearFragments();
        titles.clear();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position past the last added title throws IndexOutOfBoundsException.
        return titles.get(position);
    }
}
