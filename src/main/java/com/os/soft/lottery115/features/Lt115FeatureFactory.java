/*
 * Maps an integer feature type code to a new Feature bound to the given activity, covering the
 * title, navigation plate and seven second-level menu types of this app. Any other code is passed
 * on to the shared FeatureFactory singleton, so this factory adds cases on top of it rather than
 * replacing it. The factory itself is a lazily built singleton reached through getInstance.
 */
package com.os.soft.lottery115.features;

import com.pelrimex.common.activities.AbstractBaseActivity;
import com.pelrimex.common.feature.Feature;
import com.pelrimex.common.feature.FeatureFactory;
import com.pelrimex.common.feature.IFeatureFactory;

/**
 * Build a named Feature，or product by default features.
 */
public class Lt115FeatureFactory implements IFeatureFactory
{
    /**
     * Created on the first getInstance call; the private constructor keeps other classes from
     * making more.
     */
    private static Lt115FeatureFactory instance = null;

    private Lt115FeatureFactory()
    {

    };

    /**
     * Synchronized on the class, so two threads calling at once cannot both see null and build two
     * instances.
     */
    public synchronized static IFeatureFactory getInstance()
    {
        if (null == instance)
        {
            instance = new Lt115FeatureFactory();
        }
        return instance;
    }

    @Override
    public Feature createFeature(int featureType, AbstractBaseActivity act)
    {
        Feature feature = null;
        switch (featureType)
        {
            case Lt115FeatureType.TitleFeature:
                feature = new TitleFeature(act);
                break;
            case Lt115FeatureType.NaviPlateFeature:
                feature = new NaviPlateFeature(act);
                break;
            case Lt115FeatureType.NaviMenuFeature_Forecast:
                feature = new NaviMenuFeatureForecast(act);
                break;
            case Lt115FeatureType.NaviMenuFeature_ManualChoice:
                feature = new NaviMenuFeatureManualChoice(act);
                break;
            case Lt115FeatureType.NaviMenuFeature_Project:
                feature = new NaviMenuFeatureProject(act);
                break;
            case Lt115FeatureType.NaviMenuFeature_MyLottery:
                feature = new NaviMenuFeatureMyLottery(act);
                break;
            case Lt115FeatureType.NaviMenuFeature_SysConfig:
                feature = new NaviMenuFeatureSysConfig(act);
                break;
            case Lt115FeatureType.NaviMenuFeature_Caizhong:
                feature = new NaviMenuFeatureCaizhong(act);
                break;
            case Lt115FeatureType.NaviMenuFeature_Help:
                feature = new NaviMenuFeatureHelp(act);
                break;
            // Codes not handled here, such as those defined in the parent FeatureType, go to the
            // shared factory, and its result is returned as is.
            default:
                feature = FeatureFactory.getInstance().createFeature(featureType, act);
                break;
        }
        return feature;
    }
}
