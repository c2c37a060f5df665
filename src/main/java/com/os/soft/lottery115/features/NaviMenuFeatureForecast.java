/*
 * Forecast section menu with two buttons, forecast history then forecast parameters, in the order
 * they are put into the map.
 */
package com.os.soft.lottery115.features;

import com.pelrimex.common.activities.AbstractBaseActivity;
import com.os.soft.lottery115.activities.ContentForecastHistoryActivity;
import com.os.soft.lottery115.activities.ContentForecastParamsActivity;

import java.util.LinkedHashMap;

/**
 * 预测导航菜单
 */
public class NaviMenuFeatureForecast extends NaviMenuFeature
{

    public NaviMenuFeatureForecast(AbstractBaseActivity act)
    {
        super(act);
    }

    /**
     * Insertion order here is the top-to-bottom order of the buttons, since the map is a
     * LinkedHashMap.
     */
    @Override
    protected LinkedHashMap<String, Class<?>> getNaviMenuMap()
    {
        LinkedHashMap<String, Class<?>> menuMap = new LinkedHashMap<String, Class<?>>();
        menuMap.put("预测历史", ContentForecastHistoryActivity.class);
        menuMap.put("预测参数", ContentForecastParamsActivity.class);
        return menuMap;
    }

    /**
     * Matches the case the factory switches on.
     */
    @Override
    public int getFeatureType()
    {
        return Lt115FeatureType.NaviMenuFeature_Forecast;
    }

}
