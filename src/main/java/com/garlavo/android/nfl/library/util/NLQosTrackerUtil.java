/*
 * Builds the QoS tracker configuration from ConfigManager values. Text flags go through
 * Boolean.valueOf, so a missing or non-"true" value means false, and the update interval is
 * normalized through getPeriodValue.
 */
package com.garlavo.android.nfl.library.util;

import android.content.Context;

import com.garlavo.android.tracker.qos.bean.QosConfig;
import com.garlavo.framework.application.config.ConfigManager;

public class NLQosTrackerUtil
{
	public static QosConfig createConfig(Context context)
	{
		QosConfig.Builder builder = new QosConfig.Builder(context);
		builder.setEnabled(Boolean.valueOf(ConfigManager.getValue("qosEnable")));
		builder.setServerUrl(ConfigManager.getValue("qosServer"));
		builder.setSiteID(ConfigManager.getValue("qosSiteID"));
		builder.setAppType(ConfigManager.getValue("appType"));
		builder.setProductID(ConfigManager.getValue("qosProductID"));
		builder.setUpdateInterval(getPeriodValue());
		builder.setDebug(Boolean.valueOf((ConfigManager.getValue("logging"))));
		QosConfig config = builder.build();
		return config;
	}
	
	private static String getPeriodValue()
	{
		String periodValue = ConfigManager.getValue("qosPeriodTime");
		int periodTime = 0;
		try
		{
			periodTime = Integer.valueOf(periodValue);
			// Values under 1000 are taken as seconds, so "30" becomes "30000" while "5000" stays.
			// A missing or non-numeric value gives "0".
			if (periodTime < 1000)
			{
				periodTime = periodTime*1000;
			}

			periodValue = String.valueOf(periodTime);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			periodValue = "0";
		}

		return periodValue;
	}
}
