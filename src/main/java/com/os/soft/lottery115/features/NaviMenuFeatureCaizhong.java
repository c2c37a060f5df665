/*
 * Second-level menu with a single entry, which opens ContentForecastHistoryActivity.
 */
package com.os.soft.lottery115.features;

import com.pelrimex.common.activities.AbstractBaseActivity;
import com.os.soft.lottery115.activities.ContentForecastHistoryActivity;

import java.util.LinkedHashMap;

public class NaviMenuFeatureCaizhong extends NaviMenuFeature
{

    public NaviMenuFeatureCaizhong(AbstractBaseActivity act)
    {
        super(act);
    }

    /**
     * Builds a new one-entry map on each call; populateData turns it into a single button.
     */
    @Override
    protected LinkedHashMap<String, Class<?>> getNaviMenuMap()
    {
        LinkedHashMap<String, Class<?>> menuMap = new LinkedHashMap<String, Class<?>>();
        menuMap.put("预测历史", ContentForecastHistoryActivity.class);
        return menuMap;
    }

    /**
     * Code that the factory's switch maps to this class.
     */
    @Override
    public int getFeatureType()
    {
        return Lt115FeatureType.NaviMenuFeature_Caizhong;
    }
    
}
