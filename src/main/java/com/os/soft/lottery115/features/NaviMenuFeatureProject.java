/*
 * Project section menu with one button, which opens ContentForecastHistoryActivity.
 */
package com.os.soft.lottery115.features;

import com.pelrimex.common.activities.AbstractBaseActivity;
import com.os.soft.lottery115.activities.ContentForecastHistoryActivity;

import java.util.LinkedHashMap;

public class NaviMenuFeatureProject extends NaviMenuFeature
{

    public NaviMenuFeatureProject(AbstractBaseActivity act)
    {
        super(act);
    }

    /**
     * Built fresh on each call; its single entry yields a single button in the menu.
     */
    @Override
    protected LinkedHashMap<String, Class<?>> getNaviMenuMap()
    {
        LinkedHashMap<String, Class<?>> menuMap = new LinkedHashMap<String, Class<?>>();
        menuMap.put("预测历史", ContentForecastHistoryActivity.class);
        return menuMap;
    }

    /**
     * Type code checked by the factory's switch.
     */
    @Override
    public int getFeatureType()
    {
        return Lt115FeatureType.NaviMenuFeature_Project;
    }

}
