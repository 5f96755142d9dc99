/*
 * Ties a Material TabLayout to a set of fragments shown in one container. Callers first set the
 * container id and FragmentManager, add each tab with its fragment class, optionally pass a saved
 * Bundle, then call build. Fragments are created by reflection the first time their tab is chosen
 * and tagged with their index. Switching hides the current fragment and shows or adds the new one
 * in a single transaction. mCurrentPosition and mFragment are shared between selectTab and the tab
 * listener, and the change listener hears of every switch.
 */
package com.teltavo.mesh.lishuai.ui.widget.tabview;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

/**
 * 首页TAB栏
 */
public class HomeTabLayout extends TabLayout {
    private int mCurrentPosition = -1;
    private ArrayList<Class<? extends Fragment>> mFgClassList = new ArrayList<>();
    /**
     * Indexed like mFgClassList; an entry stays null until its tab is first selected or it is
     * found again after restore.
     */
    private Fragment[] mFragment;
    private int mContentLayoutResId = -1;
    private FragmentManager mFg;
    private TabChangeListener mTabChangeListener;
    private Bundle savedInstanceState = null;

    private FragmentCreateListener mFragmentCreateListener;

    public HomeTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HomeTabLayout(Context context) {
        this(context, null);
    }

    public HomeTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeTabLayout setFragmentLayoutId(int layoutResId) {
        mContentLayoutResId = layoutResId;
        return this;
    }

    public HomeTabLayout setFragmentTransaction(FragmentManager fg) {
        mFg = fg;
        return this;
    }

    public HomeTabLayout addTabItem(View tabItem, Class<? extends Fragment> fragment) {
        addTab(this.newTab().setCustomView(tabItem));
        mFgClassList.add(fragment);
        return this;
    }

    public void build() {
        if (savedInstanceState != null) {
            // Only the key "TAG" is read, and the restored position has to be a valid index into
            // the tab list or selectTab fails on the array.
            mCurrentPosition = savedInstanceState.getInt("TAG");
        } else {
            mCurrentPosition = 0;
        }
        // With no tabs, mFragment stays null, so selectTab and getCurrentFragment must not be
        // called afterwards.
        if (mFgClassList.size() < 1) {
            return;
        }
        mFragment = new Fragment[mFgClassList.size()];
        if (savedInstanceState != null) {
            for (int i = 0; i < mFgClassList.size(); i++) {
                // Reattaches fragments that the FragmentManager recreated, found by the same index
                // tags that selectTab gives them, so they are shown again instead of added twice.
                mFragment[i] = mFg.findFragmentByTag(String.valueOf(i));
            }
        }
        //默认选择第一个
        selectTab(mCurrentPosition);
        // Registered after the first selectTab, so that call's select() does not reach this
        // listener; later taps switch only when the position differs from mCurrentPosition.
        addOnTabSelectedListener(new OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                if (tab.getPosition() != mCurrentPosition) {
                    selectTab(tab.getPosition());
                }
            }

            @Override
            public void onTabUnselected(Tab tab) {

            }

            @Override
            public void onTabReselected(Tab tab) {

            }
        });
    }

    /**
     * 选择Tab数据页面
     */
    public void selectTab(int index) {
        // Without a FragmentManager nothing changes. Otherwise index must lie in 0 to tab count
        // minus one, and build must have run.
        if (mFg == null) {
            return;
        }
        FragmentTransaction ft = mFg.beginTransaction();
        if (mFragment[mCurrentPosition] != null) {
            ft.hide(mFragment[mCurrentPosition]);
        }
        if (mFragment[index] == null) {
            try {
                // Needs a public no-argument constructor; on failure the exception is printed and
                // the slot stays null, so nothing is added and the change listener receives null.
                mFragment[index] = mFgClassList.get(index).newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mFragment[index] != null) {
                ft.add(mContentLayoutResId, mFragment[index], String.valueOf(index));
                // A fragment just created is not added until the transaction runs, so this fires
                // once for each creation.
                if (null != mFragmentCreateListener && !mFragment[index].isAdded()) {
                    mFragmentCreateListener.onFragmentCreate(mFragment[index]);
                }
            }
        } else {
            ft.show(mFragment[index]);
        }
        if (mCurrentPosition != index) {
            if (mCurrentPosition >= 0) {
                if (getTabAt(mCurrentPosition) != null && getTabAt(mCurrentPosition).getCustomView() != null) {
                    getTabAt(mCurrentPosition).getCustomView().setSelected(false);
                }
            }
        }
        // Set before select(), so the tab listener sees this tab as current and does not re-enter.
        mCurrentPosition = index;
        if (getTabAt(index) != null && getTabAt(index).getCustomView() != null) {
            getTabAt(index).select();
        }
        // Allowing state loss means a switch made after the host saved its state does not throw,
        // though that switch may not survive a restore.
        ft.commitAllowingStateLoss();

        if (mTabChangeListener != null) {
            mTabChangeListener.onTabChange(mCurrentPosition, mFragment[mCurrentPosition]);
        }
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public Fragment getCurrentFragment() {
        return mFragment[mCurrentPosition];
    }

    public HomeTabLayout setTabChangeListener(TabChangeListener tabChangeListener) {
        mTabChangeListener = tabChangeListener;
        return this;
    }

    public HomeTabLayout setmFragmentCreateListener(FragmentCreateListener mFragmentCreateListener) {
        this.mFragmentCreateListener = mFragmentCreateListener;
        return this;
    }

    public HomeTabLayout setSavedInstanceState(Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
        return this;
    }

    /**
     * Tab切换监听
     */
    public interface TabChangeListener {
        void onTabChange(int position, Fragment fragment);
    }

    public interface FragmentCreateListener {
        void onFragmentCreate(Fragment fragment);
    }
}
