/*
 * My-lottery section menu with three buttons opening ContentMyCommonLotteryActivity,
 * ContentMyProjectActivity and ContentCommonWebViewActivity, in that order.
 */
package com.os.soft.lottery115.features;

import com.pelrimex.common.activities.AbstractBaseActivity;
import com.os.soft.lottery115.activities.ContentCommonWebViewActivity;
import com.os.soft.lottery115.activities.ContentMyCommonLotteryActivity;
import com.os.soft.lottery115.activities.ContentMyProjectActivity;

import java.util.LinkedHashMap;

public class NaviMenuFeatureMyLottery extends NaviMenuFeature
{
    public NaviMenuFeatureMyLottery(AbstractBaseActivity act)
    {
        super(act);
    }

    /**
     * Each key becomes a button label and its class becomes the target passed to
     * ActivityUtils.changeActivity; entry order sets the button order.
     */
    @Override
    protected LinkedHashMap<String, Class<?>> getNaviMenuMap()
    {
        LinkedHashMap<String, Class<?>> menuMap = new LinkedHashMap<String, Class<?>>();
        menuMap.put("普通投注", ContentMyCommonLotteryActivity.class);
        menuMap.put("我的计划", ContentMyProjectActivity.class);
        menuMap.put("个人中心", ContentCommonWebViewActivity.class);
        return menuMap;
    }

    /**
     * Returned so the code matches NaviMenuFeature_MyLottery in the factory.
     */
    @Override
    public int getFeatureType()
    {
        return Lt115FeatureType.NaviMenuFeature_MyLottery;
    }
    
}
