/*
 * Order values returned by contentViewSetOrder: plate 199, menu 198, title 197.
 */
package com.os.soft.lottery115.features;

public class Lt115FeatureOrder
{
    /**
     * 导航盘Feature创建顺序
     */
    public static int NaviPlate = 199;
    /**
     * 左侧二级菜单Feature创建顺序
     */
    public static int NaviMenu = 198;
    /**
     * 标题栏Feature创建顺序
     */
    public static int Title = 197;
}
