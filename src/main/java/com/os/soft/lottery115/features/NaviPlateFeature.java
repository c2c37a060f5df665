/*
 * Adds the main navigation plate to an activity. Tapping a handle button slides it away and, 500
 * ms later, shows a plate of buttons, each tagged with the class name of an activity. The handle's
 * background comes from a map keyed by the current activity's simple class name. Picking a plate
 * button collapses the handle, updates its background and, 810 ms later, replaces the current
 * activity with the chosen one. The switch is refused if the choice is ContentCaizhongActivity
 * while ForecastStatusManager reports a forecast running.
 */
package com.os.soft.lottery115.features;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.pelrimex.common.activities.AbstractBaseActivity;
import com.pelrimex.common.feature.Feature;
import com.pelrimex.common.utils.ActivityUtils;
import com.pelrimex.common.utils.AndroidUtils;
import com.os.soft.lottery115.R;
import com.os.soft.lottery115.components.NaviPlate;
import com.os.soft.lottery115.context.DynamicSize;
import com.os.soft.lottery115.tasks.ForecastStatusManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 导航盘Feature类。主导航处理句柄
 */
public class NaviPlateFeature extends Feature
{
    /**
     * 所有容器的直接 parent
     */
    private RelativeLayout outerContainer;
    
    /**
     * 内容容器
     */
    private ViewGroup innerContainer;
    
    /**
     * 导航拖柄
     */
    private Button naviHandler;

    /**
     * 导航盘。承载各导航按钮
     */
    private NaviPlate naviPlate;
    
    /**
     * 导航盘的包装。点击时收起导航盘
     */
    private ViewGroup naviPlateContainer;
    
    /**
     * Keys are activity simple names and values are drawable ids; the initial capacity of 7
     * matches the seven entries put in the constructor.
     */
    private Map<String,Integer> handlerBackgrounds = new HashMap<String,Integer>(7);
    
    public NaviPlateFeature(AbstractBaseActivity act)
    {
        super(act);
                
        //导航盘背景初始化
        this.handlerBackgrounds.put("ContentForecastActivity", R.drawable.navi_handler_forecast_selector);
        this.handlerBackgrounds.put("ContentManualChoiceActivity", R.drawable.navi_handler_manual_selector);
        this.handlerBackgrounds.put("ContentProjectActivity", R.drawable.navi_handler_project_selector);
        this.handlerBackgrounds.put("ContentMyLotteryActivity", R.drawable.navi_handler_mylottery_selector);
        this.handlerBackgrounds.put("ContentCaizhongActivity", R.drawable.navi_handler_caizhong_selector);
        this.handlerBackgrounds.put("ContentSysConfigActivity", R.drawable.navi_handler_sysconfig_selector);
        this.handlerBackgrounds.put("ContentHelpActivity", R.drawable.navi_handler_help_selector);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Inflated before findViews, which reads every child from this layout; getContentView
        // returns null until this has run.
        outerContainer = (RelativeLayout) targetActivity.inflateView(R.layout.lt_feature_naviplate);
        findViews();
        formatViews();
        populateData();
        setEventListener();
    }

    /**
     * Locate child views from outerContainer
     */
    private void findViews()
    {
        innerContainer = (ViewGroup) outerContainer.findViewById(R.id.naviplatefeature_innerContainer);
        naviHandler = (Button) outerContainer.findViewById(R.id.naviplatefeature_navihandler);
        naviPlate = (NaviPlate) outerContainer.findViewById(R.id.naviplatefeature_naviplate);
        naviPlateContainer = (ViewGroup) outerContainer.findViewById(R.id.naviplatefeature_naviplateContainer);
    }
    
    /**
     * Format and resize childviews and update LayoutParams
     */
    
    private void formatViews()
    {
        // naviHandler
        int titleButtonSize = DynamicSize.getTitleButtonSize();
        int margin = DynamicSize.getMediumGap();
        // Sized to the title button size with medium gaps on the left, right and top; the bottom
        // margin stays as the layout sets it.
        ViewGroup.MarginLayoutParams params=(ViewGroup.MarginLayoutParams) naviHandler.getLayoutParams();
        params.width=titleButtonSize;
        params.height=titleButtonSize;
        params.rightMargin = margin;
        params.leftMargin = margin;
        params.topMargin = margin;
        
    }
    
    /**
     * Load data and populate them into views
     */
    
    private void populateData()
    {
        // Uses the simple name, so an activity with no map entry keeps the handle background from
        // the layout.
        String className = targetActivity.getClass().getSimpleName();
        changeHandlerBgByClassSimpleName(className);
    }
    
    /**
     * 根据出现的简易类名来修改导航拖柄背景
     */
    private void changeHandlerBgByClassSimpleName(String className)
    {
        Integer backgroundResId = this.handlerBackgrounds.get(className);
        // A lookup miss returns null and is skipped, leaving the current background.
        if(null != backgroundResId)
        {
            this.naviHandler.setBackgroundResource(backgroundResId);  
        }
    }
    
    /**
     * Set Events listener for activity
     */
    
    private void setEventListener()
    {
        this.naviHandler.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Hides the handle at once; the plate itself appears 500 ms later.
                expandNaviHandler();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable()
                {
                    
                    @Override
                    public void run()
                    {
                        naviPlate.show(true);
                        naviPlateContainer.setVisibility(View.VISIBLE);
                    }
                }, 500);
                
            }
        });
        this.naviPlate.setOnItemClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Collapse is scheduled for every item click, even when the tag below is unusable
                // and no switch follows.
                collapseNaviHandler();

                // Only a Button whose tag is a String names a target; any other item just
                // collapses the handle.
                if ((v instanceof Button && v.getTag() instanceof String))
                {
                    String className = (String) v.getTag();
                    Class<?> clazz;
                    try
                    {
                        // The tag must be a fully qualified class name; otherwise forName throws
                        // and the error is logged below.
                        clazz = Class.forName(className);
                        // Compares the simple name case-insensitively. While a forecast runs, this
                        // target is refused with a toast and the background is left unchanged.
                        if(clazz.getSimpleName().equalsIgnoreCase("ContentCaizhongActivity") && ForecastStatusManager.getInstance().isRunning())
                        {
                            // 预测进行中，不予切换
                            AndroidUtils.Toast(R.string.page_caizhong_switch_fail_forecasting);
                        }
                        else
                        {
                            changeHandlerBgByClassSimpleName(clazz.getSimpleName());
                            Handler handler = new Handler();
                            // Runs at 810 ms, after the 300 ms collapse task, and passes true so
                            // the current activity is finished.
                            handler.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    ActivityUtils.changeActivity(targetActivity, clazz, true);
                                }
                            }, 810);
                        }
                    } 
                    catch (ClassNotFoundException e)
                    {
                        Log.e(getClass().getSimpleName(), "导航盘跳转失败，tag未指定跳转activity类名。");
                    }
                }
            }
        });
        // A clickable view consumes the touches it receives, so taps on the plate body do not
        // reach the container listener that closes it.
        this.naviPlate.setClickable(true);
        this.naviPlateContainer.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Taps on the container close the plate only while it is shown; otherwise they do
                // nothing.
                if(naviPlate.getVisibility() == View.VISIBLE)
                {
                    collapseNaviHandler();
                    naviPlate.hide();
                }
            }
        });
    }
    
    /**
     * 收缩导航句柄
     */
    private void collapseNaviHandler()
    {
        // Runs 300 ms after the call, through a fresh Handler on the calling thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                Animation animation = AnimationUtils.loadAnimation(targetActivity, R.anim.navihandler_slide_out);
                naviHandler.startAnimation(animation);
                naviHandler.setVisibility(View.VISIBLE);
                naviHandler.setClickable(true);
                naviPlateContainer.setVisibility(View.GONE);
            }
        }, 300);
    }
    
    /**
     * Slides the handle out and makes it unclickable at once, so a second tap cannot start another
     * expand while the plate is on its way.
     */
    private void expandNaviHandler()
    {
        // 左移动画，使拖柄消失
        Animation animation = AnimationUtils.loadAnimation(targetActivity, R.anim.navihandler_slide_in);
        naviHandler.startAnimation(animation);
        naviHandler.setVisibility(View.GONE);
        naviHandler.setClickable(false);
    }
    
    /**
     * 显示导航盘。充许外部Feature、Activity调用
     */
    public void showWithoutAnimation()
    {
        // Same end state as a handle tap, but with no slide animation and no 500 ms delay.
        naviHandler.setVisibility(View.GONE);
        naviHandler.setClickable(false);
        naviPlate.show(false);
        naviPlateContainer.setVisibility(View.VISIBLE);
    }
    
    /**
     * 隐藏导航盘。允许外部Feature，Activity调用
     */
    public void hide()
    {
        // The plate hides now; the handle comes back 300 ms later.
        collapseNaviHandler();
        naviPlate.hide();
    }
    
    /**
     * 判断导航盘已显示
     */
    public boolean isShown()
    {
        // Reads the plate rather than the container, since the container's visibility changes at
        // different times.
        return naviPlate.getVisibility() == View.VISIBLE;
    }
    
    @Override
    public int getFeatureType()
    {
        return Lt115FeatureType.NaviPlateFeature;
    }
    
    @Override
    public int contentViewSetOrder()
    {
    	return Lt115FeatureOrder.NaviPlate;
    }
    
    @Override
    public FeatureContainer getContentView()
    {
        FeatureContainer container = null;
        // Both are null until onCreate has inflated the layout.
        if(outerContainer == null || innerContainer == null)
        {
            Log.e(getClass().getSimpleName(), "外或内容器为空。");
        }
        else
        {
            container = new FeatureContainer();
            container.setOuterContainer(outerContainer);
            container.setInnerContainer(innerContainer);
        }
        return container;
    }
    
}
