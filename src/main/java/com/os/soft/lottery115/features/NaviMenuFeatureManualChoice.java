/*
 * Manual choice menu listing three activities, trend charts, draw list and instructions, shown in
 * that order.
 */
package com.os.soft.lottery115.features;

import com.pelrimex.common.activities.AbstractBaseActivity;
import com.os.soft.lottery115.activities.ContentDrawListActivity;
import com.os.soft.lottery115.activities.ContentInstructionActivity;
import com.os.soft.lottery115.activities.ContentTrendChartsActivity;

import java.util.LinkedHashMap;

/**
 * 手工选号二级菜单Feature。
 */
public class NaviMenuFeatureManualChoice extends NaviMenuFeature
{

    public NaviMenuFeatureManualChoice(AbstractBaseActivity act)
    {
        super(act);
    }

    /**
     * Returns a new LinkedHashMap on each call. Labels are the keys, so putting a repeated label
     * would replace the earlier entry and leave one button fewer.
     */
    @Override
    protected LinkedHashMap<String, Class<?>> getNaviMenuMap()
    {
        LinkedHashMap<String, Class<?>> menuMap = new LinkedHashMap<String, Class<?>>();
        menuMap.put("开奖走势", ContentTrendChartsActivity.class);
        menuMap.put("开奖信息", ContentDrawListActivity.class);
        menuMap.put("玩法说明", ContentInstructionActivity.class);
        return menuMap;
    }

    @Override
    public int getFeatureType()
    {
        return Lt115FeatureType.NaviMenuFeature_ManualChoice;
    }

}
