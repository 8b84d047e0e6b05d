/*
 * Creates fragments. newFragment(Tab, Bundle) looks up the tab's default page in ConfigManager,
 * builds that page's class by reflection, attaches the arguments, and records the page on the
 * fragment. createVideoPlayer picks the tablet or phone player class from a flag.
 */
package com.garlavo.android.nfl.library.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.garlavo.android.nfl.library.ui.fragment.VideoPlayerFragment;
import com.garlavo.android.nfl.library.ui.fragment.VideoPlayerFragment_Tablet;
import com.garlavo.android.nfl.library.ui.fragment.base.NFLBaseFragment;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.framework.application.config.Tab;

public class FragmentUtil {
	
	private FragmentUtil(){}
	
	public static NFLBaseFragment newFragment(final Tab tab, final Bundle args) 
	{
		String fragmentName = ConfigManager.getPage(tab.getDefaultPage()).getClassName();
		NFLBaseFragment fragment = newFragment(fragmentName, args);
		fragment.setTab(tab.getDefaultPage());
		return fragment;
	}
	
	/**
	 * Every failure becomes an IllegalStateException: an unknown class name, a class that is not a
	 * Fragment, or a failed construction, such as a class with no public no-argument constructor.
	 */
	private static NFLBaseFragment newFragment(String fragmentName, Bundle args) {
	        /* Try to instantiate the class. */
	        Class<?> clazz;
	        try {
	            clazz = Class.forName(fragmentName);
	        } catch (ClassNotFoundException e) {
	            throw new IllegalStateException(e);
	        }
	 
	        /* Ensure the class is a fragment. */
	        if (!Fragment.class.isAssignableFrom(clazz)) {
	            throw new IllegalStateException("Class is not a Fragment: " +
	                    fragmentName);
	        }
	 
	        NFLBaseFragment fragment;
	        try {
	        	// The check above accepts any Fragment. A Fragment that is not an NFLBaseFragment
	        	// fails this cast inside the try, and the ClassCastException is rethrown as
	        	// "Failed to create Fragment.".
	        	fragment = (NFLBaseFragment) clazz.newInstance();
	        } catch (Exception e) {
	            throw new IllegalStateException("Failed to create Fragment.", e);
	        }
	 
	        /* Set arguments given to us as input. */
	        if (args != null) {
	            fragment.setArguments(args);
	        }
	        return fragment;
	    }

	public static <T> VideoPlayerFragment createVideoPlayer(boolean isTablet, Bundle args) 
	{
		VideoPlayerFragment playerFragment;
		// The tablet class is returned through the VideoPlayerFragment type. In both branches args
		// is set as given, even when it is null.
		if (isTablet) 
		{
			playerFragment = new VideoPlayerFragment_Tablet();
			playerFragment.setArguments(args);
		}
		else 
		{
			 playerFragment = new VideoPlayerFragment();
			 playerFragment.setArguments(args);
		}
		return playerFragment;
	}
}
