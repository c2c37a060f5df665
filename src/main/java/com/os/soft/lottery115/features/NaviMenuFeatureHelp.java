/*
 * Help section menu with two buttons, one opening ContentForecastHistoryActivity and one opening
 * ContentInstructionActivity, in that order.
 */
package com.os.soft.lottery115.features;

import com.pelrimex.common.activities.AbstractBaseActivity;
import com.os.soft.lottery115.activities.ContentForecastHistoryActivity;
import com.os.soft.lottery115.activities.ContentInstructionActivity;

import java.util.LinkedHashMap;

public class NaviMenuFeatureHelp extends NaviMenuFeature
{

	public NaviMenuFeatureHelp(AbstractBaseActivity act)
	{
		super(act);
	}

	/**
	 * Builds a fresh map on each call, so populateData always gets the same two entries.
	 */
	@Override
	protected LinkedHashMap<String, Class<?>> getNaviMenuMap()
	{
        LinkedHashMap<String, Class<?>> menuMap = new LinkedHashMap<String, Class<?>>();
        menuMap.put("预测历史", ContentForecastHistoryActivity.class);
        menuMap.put("玩法说明", ContentInstructionActivity.class);
        return menuMap;
	}

	/**
	 * Code the factory maps to this class.
	 */
	@Override
	public int getFeatureType()
	{
		return Lt115FeatureType.NaviMenuFeature_Help;
	}

}
