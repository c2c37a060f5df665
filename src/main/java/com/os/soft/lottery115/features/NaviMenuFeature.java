/*
 * Wraps an activity's content with a drop-down list of buttons that switch to other activities.
 * onCreate inflates the layout, then finds, sizes, fills and wires the views in that order, since
 * each step uses fields the one before has set. A subclass supplies only the label-to-activity map
 * and its type code. The handle button, or a tap on the menu itself, toggles the menu between
 * shown and hidden.
 */
package com.os.soft.lottery115.features;

import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrimex.common.activities.AbstractBaseActivity;
import com.pelrimex.common.feature.Feature;
import com.pelrimex.common.utils.ActivityUtils;
import com.pelrimex.common.utils.ScreenAdapter;
import com.os.soft.lottery115.R;
import com.os.soft.lottery115.context.DynamicSize;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 二级导航菜单Feature。
 * <p>
 * 例如：“预测”下的二级“预测历史”导航等
 * </p>
 * */
public abstract class NaviMenuFeature extends Feature implements View.OnClickListener
{
    /**
     * Feature所属的根布局。其中存放 innerContainer 和 naviHandler等
     */
    private RelativeLayout outerContainer;

    /**
     * 内容容器。活动中正常Feature内容将放于其中。
     */
    private ViewGroup innerContainer;

    /**
     * 导航句柄。主要用于监听点击展开导航菜单。
     */
    private Button naviHandler;

    /**
     * 导航菜单。方便用户快速跳转其他业务。
     */
    private LinearLayout naviMenu;
    
    /**
     * Passed to ActivityUtils.changeActivity on each menu click; it stays false unless
     * setFinishCurrentActivityAfterNavi is called.
     */
    private boolean finishCurrent;

    public NaviMenuFeature(AbstractBaseActivity act)
    {
        super(act);
    }

    @Override
    public int contentViewSetOrder()
    {
    	return Lt115FeatureOrder.NaviMenu;
    }
    
    @Override
    public FeatureContainer getContentView()
    {
        FeatureContainer container = null;
        // Both containers are set only by onCreate, so calling this earlier logs an error and
        // returns null.
        if (outerContainer == null || innerContainer == null)
        {
            Log.e(getClass().getSimpleName(), "外或内容器为空。");
        } else
        {
            container = new FeatureContainer();
            container.setOuterContainer(outerContainer);
            container.setInnerContainer(innerContainer);
        }
        return container;
    }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must run before findViews, which looks up every child inside this inflated layout.
		outerContainer = (RelativeLayout) targetActivity.inflateView(R.layout.lt_feature_navimenu); 
		findViews();
		formatViews();
		populateData();
		setEventListener();
	}
    private void populateData()
    {
        LinkedHashMap<String,Class<?>> menuMap = getNaviMenuMap();
        int bigGap = DynamicSize.getBigGap();
        // Clears earlier buttons, so a repeat call does not add duplicates.
        naviMenu.removeAllViews();
        // A null map from the subclass leaves the menu empty instead of failing.
        if (null != menuMap)
        {
            for (final Map.Entry<String, Class<?>> entry:menuMap.entrySet())
            {
                TextView txt = new TextView(targetActivity);
                // Each button is 140 units wide as scaled by ScreenAdapter, with a height that
                // fits its text.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenAdapter.getInstance().ComputeWidth(140),ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.TOP|Gravity.RIGHT; 
                txt.setLayoutParams(params);
                txt.setGravity(Gravity.CENTER);
                txt.setBackgroundResource(R.drawable.lt_common_rectangle_btn_selector);
                txt.setPadding(bigGap, bigGap, bigGap, bigGap);
                txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getTitleFontSize());
                txt.setTextColor(targetActivity.getResources().getColorStateList(
                        R.color.button_function_text));
                txt.setText(entry.getKey());
                
                // Each listener captures its own final entry, so every button opens the class it
                // was built with.
                txt.setOnClickListener(new View.OnClickListener()
                {                    
                    @Override
                    public void onClick(View v)
                    {
                        ActivityUtils.changeActivity(targetActivity, entry.getValue(),finishCurrent);
                        naviMenu.setVisibility(View.GONE);
                    }
                });
                
                naviMenu.addView(txt);
            }
        }            
    }
    /**
     * Keys are button labels and values are the activity classes they open; the map's insertion
     * order is the button order.
     */
    protected abstract LinkedHashMap<String,Class<?>> getNaviMenuMap();

	public void setFinishCurrentActivityAfterNavi(boolean finish)
	{
		finishCurrent = finish;
	}

	@Override
	public void onClick(View v)
	{
		// 在显示与隐藏之间切换
		int visibility = naviMenu.getVisibility();
		// XOR with GONE (8) swaps it with VISIBLE (0): 0^8 gives 8, and 8^8 gives 0.
		int toggled = View.GONE ^ visibility;
		naviMenu.setVisibility(toggled);
	}
	/**
	 * 设置监听事件
	 */
	private void setEventListener() {
		naviHandler.setOnClickListener(this);
		// The menu shares this listener, so a tap on the menu area outside any button also hides
		// it.
		naviMenu.setOnClickListener(this);
	}

	/**
	 * 查找所有子View
	 */
	private void findViews() {
		innerContainer = (ViewGroup) outerContainer.findViewById(R.id.naviMenuFeature_innerContainer);
		naviHandler = (Button) outerContainer.findViewById(R.id.naviMenuFeature_naviHandler);
		naviMenu = (LinearLayout) outerContainer.findViewById(R.id.naviMenuFeature_naviMenu);
	}

	/**
	 * 对子View格式化
	 */
	private void formatViews() {
		int titleButtonSize = DynamicSize.getDefaultButtonHeight();
		int margin = DynamicSize.getMediumGap();
		// Centers the handle in the title bar: with a title height of 60 and a button size of 40,
		// each margin is 10. An odd difference loses one pixel to integer division.
		int vMargin = (DynamicSize.getTitleHeight() - titleButtonSize) / 2;
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) naviHandler
				.getLayoutParams();
		params.width = titleButtonSize;
		params.height = titleButtonSize;
		params.rightMargin = margin;
		params.leftMargin = margin;
		params.topMargin = vMargin;
		params.bottomMargin = vMargin;

	}
    
}
