/*
 * Serves pager pages from a fixed Fragment array, where page i is simply fragments[i].
 */
package com.miterex.com.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class QueryDetails_Page_Curriculum_Fragment_Adapter extends FragmentPagerAdapter {
	Fragment[] fragments;
	public QueryDetails_Page_Curriculum_Fragment_Adapter(FragmentManager fm,Fragment[] fragments) {
		super(fm);
		if(fragments!=null){
			this.fragments=fragments;
		}
		
	
	}

	@Override
	public Fragment getItem(int arg0) {
		// A null or empty array yields no fragment, returned as null.
		if(fragments==null||fragments.length==0){
			return null;
			
		} 
		return fragments[arg0];
	}

	@Override
	public int getCount() {
		return fragments.length;
	}

}
