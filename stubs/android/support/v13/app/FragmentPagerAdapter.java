// Stand-in for support-v13 r19's android.support.v13.app.FragmentPagerAdapter (the library is not served by the
// reachable registries): a v4 PagerAdapter whose pages are android.app.Fragments of the given FragmentManager.
// A page is added (from getItem) the first time ViewPager asks for it, tagged "android:switcher:<pager id>:<position>",
// detached when ViewPager drops it and attached again when asked anew; the transaction is committed at finishUpdate.
// It saves no state (PagerAdapter's saveState returns null and restoreState does nothing).
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter extends PagerAdapter {
    private final FragmentManager mFragmentManager;
    private FragmentTransaction mCurTransaction = null;
    private Fragment mCurrentPrimaryItem = null;

    public FragmentPagerAdapter(FragmentManager _fm) {
        mFragmentManager = _fm;
    }

    // The fragment shown at that position
    public abstract Fragment getItem(int _position);

    @Override
    public Object instantiateItem(ViewGroup _container, int _position) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // The tag uses the position itself; the library's adapter builds it from getItemId, which
        // subclasses can override and this stub lacks.
        String tag = "android:switcher:" + _container.getId() + ":" + _position;
        Fragment fragment = mFragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            mCurTransaction.attach(fragment);
        } else {
            fragment = getItem(_position);
            mCurTransaction.add(_container.getId(), fragment, tag);
        }
        if (fragment != mCurrentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup _container, int _position, Object _object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        mCurTransaction.detach((Fragment) _object);
    }

    // The page in front gets the menu and the user-visible hint
    @Override
    public void setPrimaryItem(ViewGroup _container, int _position, Object _object) {
        Fragment fragment = (Fragment) _object;
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup _container) {
        if (mCurTransaction != null) {
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View _view, Object _object) {
        return ((Fragment) _object).getView() == _view;
    }
}
