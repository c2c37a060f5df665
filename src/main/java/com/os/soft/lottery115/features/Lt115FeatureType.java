package com.os.soft.lottery115.features;

import com.pelrimex.common.feature.FeatureType;

/**
 * 彩种系统使用的 Feature 类型码定义
 * 
 */
public class Lt115FeatureType extends FeatureType
{
    /**
     * 标题栏Feature类型码：<pre>1</pre>
     */
    public static final int TitleFeature = 1;

    /**
     * 导航盘Feature类型码：<pre>2</pre>
     */
    public static final int NaviPlateFeature = 2;
    
    /**
     * 左侧二级菜单Feature类型码：<pre>3（开始）</pre>
     */    
    
    /**
     * 预测导航Feature类型码：<pre>31</pre>
     */
    public static final int NaviMenuFeature_Forecast = 31;
    /**
     * 手工选号导航Feature类型码：<pre>32</pre>
     */
    public static final int NaviMenuFeature_ManualChoice = 32;
    
    
    /**
     * 项目二级菜单Feature类型码：<pre>33</pre>
     */
    public static final int NaviMenuFeature_Project = 33;
    
    
    /**
     * 我的彩票二级菜单Feature类型码：<pre>34</pre>
     */
    public static final int NaviMenuFeature_MyLottery = 34;
    /**
     * 系统设置二级菜单Feature类型码：<pre>35</pre>
     */
    public static final int NaviMenuFeature_SysConfig = 35;    
    /**
     * 彩种二级菜单Feature类型码：<pre>36</pre>
     */
    public static final int NaviMenuFeature_Caizhong = 36;
    /**
     * 帮助二级菜单Feature类型码：<pre>37</pre>
     */
    public static final int NaviMenuFeature_Help = 37;
}
