/*
 * Builds the help screen by inflating a layout that holds a ViewPager and giving it an adapter
 * that makes one HelperFragment page per position, from 0 to HelperFragment.MAX_PAGE minus one.
 * The pager asks for pages as the user swipes, so each page is created only when it is first
 * needed.
 */
package com.jalnerio.frederic.flightrecorderproject.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnerio.frederic.flightrecorderproject.R;

/**
 * The help pages (HelperFragment), swiped the way the welcome screen swipes its flight modes.
 */
public class HelperPagerFragment extends Fragment {

    private ViewPager mPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_helper_pager, container, false);

        mPager = (ViewPager) view.findViewById(R.id.helpPager);
        // The pages are children of this fragment, as in WelcomeFragment
        mPager.setAdapter(new HelpPagerAdapter(getChildFragmentManager()));

        return view;
    }

    private class HelpPagerAdapter extends FragmentPagerAdapter {

        public HelpPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when the child manager has no page for the
            // position yet; a page already made is reattached, not built again.
            return HelperFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return HelperFragment.MAX_PAGE;
        }
    }
}
