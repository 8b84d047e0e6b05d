/*
 * Answers region availability questions from ConfigManager values: whether the network stream or
 * the redzone is blocked or hidden for a region, and whether the player schedule is on. Both
 * blackout checks look for the region inside a configured country string, and treat a blank list
 * or a blank region as not blacked out.
 */
package com.garlavo.android.nfl.library.util;

import com.garlavo.common.util.StringUtil;
import com.garlavo.framework.application.config.ConfigManager;

public class BlockUtil {
	
	public static boolean isNetworkBlackout(final String region) 
	{
		final String networkBlackoutRegions = ConfigManager.getValue("noNetworkCountries");
		if (StringUtil.isAllBlankSpace(networkBlackoutRegions) || StringUtil.isAllBlankSpace(region))
		{
			return false;
		}else 
		{
			// This is a plain substring test on the raw config text, with no splitting into
			// separate entries.
			return networkBlackoutRegions.contains(region);
		}
		
	}
	
	/**
	 * A true blockNetworkLive overrides everything and returns false; otherwise networkAvailbile
	 * must be "true" and the region must not be blacked out.
	 */
	public static boolean isNetworkAvailable(final String region)
	{
		boolean blockLive = Boolean.valueOf(ConfigManager.getValue("blockNetworkLive"));
		if (blockLive) 
		{
			return false;
		}
		
		final boolean networkAvailbile = Boolean.valueOf(ConfigManager.getValue("networkAvailbile"));
		return networkAvailbile && !isNetworkBlackout(region);
	}
	
	public static boolean isRedzoneBlackout(final String region) 
	{
		final String redzoneBlackoutRegions = ConfigManager.getValue("noRedzoneCountries");
		if (StringUtil.isAllBlankSpace(redzoneBlackoutRegions) || StringUtil.isAllBlankSpace(region))
		{
			return false;
		}else 
		{
			return redzoneBlackoutRegions.contains(region);
		}
	}
	
	/**
	 * Passing unBlocked as true skips the config and returns true; otherwise redzoneAvailbile must
	 * be "true" and the region must not be in the redzone blackout list.
	 */
	public static boolean isRedzoneVisibile(final String region, final boolean unBlocked)
	{
		boolean isVisibile = true;
		if(!unBlocked)
		{
			final boolean redzoneAvailbile = Boolean.valueOf(ConfigManager.getValue("redzoneAvailbile"));
			if (!redzoneAvailbile)
			{
				isVisibile = false;
			} else 
			{
				isVisibile = !isRedzoneBlackout(region);
			}
		}
		
		return isVisibile;
	}
	public static boolean isPlayerScheduleAvailable() {
		return Boolean.valueOf(ConfigManager.getValue("playerScheduleAvailable"));
	}
}
