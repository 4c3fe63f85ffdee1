/*
 * Shows the first-start walkthrough as a four-page ViewPager, each page a FirstStartPageFragment
 * built for its position. It exposes the pager through ViewPagerControllerListener, so code that
 * holds this activity as that listener can move between pages.
 */
package com.ralvinor.scale.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.ralvinor.scale.R;
import com.ralvinor.scale.fragment.FirstStartPageFragment;
import com.ralvinor.scale.listener.ViewPagerControllerListener;
import com.ralvinor.scale.util.AppPref;

public class FirstStartViewPagerActivity extends FragmentActivity implements ViewPagerControllerListener {

	private PagerAdapter mPagerAdapter;
	private ViewPager mViewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_start_view_pager);
        
        AppPref.initContext(getApplicationContext());

        mViewPager = (ViewPager)findViewById(R.id.view_pager);
        mPagerAdapter = new FirstStartPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
    }

	@Override
	public ViewPager getPagerController() {
		return mViewPager;
	}
	
	/**
	 * FragmentStatePagerAdapter keeps only nearby page fragments alive and saves the state of the
	 * others.
	 */
	private class FirstStartPagerAdapter extends FragmentStatePagerAdapter {

		public FirstStartPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return FirstStartPageFragment.newInstance(position);
		}

		@Override
		public int getCount() {
			// Fixed page count; positions 0 to 3 go to FirstStartPageFragment.newInstance, so
			// adding a page means raising this number.
			return 4;
		}

	}
	
}
