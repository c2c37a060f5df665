/*
 * Builds a bottom action bar with a left, center and right button plus a center text, and lets
 * callers set each part's text, click listener, width or layout weight. Both constructors run
 * initialize first, which inflates the layout, looks up the child views and styles them. The
 * attribute constructor then feeds XML values through the same public setters. setCenterMode
 * decides whether the center slot shows the text, the button or neither. A change of visibility
 * plays a slide animation from the bottom.
 */
package com.os.soft.lottery115.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrimex.common.utils.ScreenAdapter;
import com.os.soft.lottery115.R;
import com.os.soft.lottery115.context.DynamicSize;
import com.os.soft.lottery115.utils.LayoutUtils;

public class OperationBar extends LinearLayout {

	/**
	 * Modes for setCenterMode; the XML attribute read in the constructor defaults to 0, so TEXT
	 * applies when none is given.
	 */
	public final static int TEXT  = 0;
	public final static int BUTTON = 1;
	public final static int NONE = 2;
	public final static int FOLLOWUPS = 3;
	
	private LinearLayout container;
	private Button btnLeft,btnRight,btnCenter;
	private TextView txtCenter;

	/**
	 * Must run before any setter, because every view field stays null until findViews has looked
	 * up the inflated children.
	 */
	private void initialize(Context context){
		inflate(context, R.layout.lt_component_operationbar, this);
		findViews();
		int margin = DynamicSize.getBigGap();
		int padding = ScreenAdapter.getInstance().ComputeWidth(28);
		// Buttons get the shared round style, and other text views get the highlight font size in
		// pixels with equal padding on all sides. The Button check must come first because a
		// Button is also a TextView.
		for(int i=0 ; i< container.getChildCount() ;i++){
			View child = container.getChildAt(i);
			if(child instanceof Button){
				LayoutUtils.formatRoundButton((Button)child);
			}else if(child instanceof TextView){
				TextView txt = (TextView)child;
				txt.setTextSize(TypedValue.COMPLEX_UNIT_PX , DynamicSize.getHighlightButtonFontSize());
				txt.setPadding(padding, padding, padding, padding);
			}
		}
		ViewGroup.MarginLayoutParams  leftParams =
				(ViewGroup.MarginLayoutParams )btnLeft.getLayoutParams();
		ViewGroup.MarginLayoutParams  centerParams =
				(ViewGroup.MarginLayoutParams )btnCenter.getLayoutParams();
		// The doubled gap after the left and center buttons spaces the three buttons apart; the
		// right button keeps its layout margin.
		leftParams.rightMargin = margin * 2;
		centerParams.rightMargin = margin * 2;
		int appMargin = DynamicSize.getAppGaps();
		container.setPadding(0,appMargin, 0, appMargin);
		container.measure(0, LayoutParams.WRAP_CONTENT);
		container.setBackgroundResource(R.color.bg_operationalBar);
	}

	private void findViews(){
		container = (LinearLayout)findViewById(R.id.operationBar_container);
		btnLeft = (Button)findViewById(R.id.operationBar_btnLeft);
		btnRight = (Button)findViewById(R.id.operationBar_btnRight);
		btnCenter = (Button)findViewById(R.id.operationBar_btnCenter);
		txtCenter = (TextView)findViewById(R.id.operationBar_txtCenter);
	}

	public void setLeftButtonText(CharSequence text){
		btnLeft.setText(text);
	}

	public void setRightButtonText(CharSequence text){
		btnRight.setText(text);
	}

	public void setCenterText(CharSequence text){
		btnCenter.setText(text);
	}

	/**
	 * 设置中间模式
	 * @param centerMode
	 * TEXT:文本模式 ， BUTTON：按钮模式
	 */
	public void setCenterMode(int centerMode){
		switch(centerMode){
		case TEXT:
			txtCenter.setVisibility(View.VISIBLE);
			btnCenter.setVisibility(View.GONE);
			break;
		case BUTTON:
			txtCenter.setVisibility(View.GONE);
			btnCenter.setVisibility(View.VISIBLE);
			break;
		case NONE:
			txtCenter.setVisibility(View.GONE);
			btnCenter.setVisibility(View.GONE);
			break;
		// Hides the center text and the right button but leaves the center button in whatever
		// state it was already in.
		case FOLLOWUPS:
			txtCenter.setVisibility(View.GONE);
			btnRight.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置左侧按钮所占比例
	 * @param weight 所占比例
	 */
	public void setLeftWeight(float weight){
		// A zero width lets the weight, not the text, decide how much of the row the button takes.
		// A weight of zero or less leaves the width alone but is still stored.
		if(weight >0)
			btnLeft.setWidth(0);
		LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams)btnLeft.getLayoutParams();
		layout.weight  = weight;
	}

	/**
	 * 设置右侧按钮所占比例
	 * @param weight 所占比例
	 */
	public void setRightWeight(float weight){
		if(weight >0)
			btnRight.setWidth(0);
		LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams)btnRight.getLayoutParams();
		layout.weight  = weight;
	}

	/**
	 * 设置中间按钮所占比例
	 * @param weight 所占比例
	 */
	public void setCenterWeight(float weight){
		if(weight >0)
			btnCenter.setWidth(0);
		LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams)btnCenter.getLayoutParams();
		layout.weight  = weight;
	}

	/**
	 * 为左侧按钮设置单击事件
	 * @param l
	 */
	public void setLeftOnClickListener(View.OnClickListener l){
		btnLeft.setOnClickListener(l);
	}

	/**
	 * 为右侧按钮设置单击事件
	 * @param l
	 */
	public void setRightOnClickListener(View.OnClickListener l){
		btnRight.setOnClickListener(l);
	}	

	/**
	 * 为中间按钮设置单击事件
	 * @param l
	 */
	public void setCenterOnClickListener(View.OnClickListener l){
		btnCenter.setOnClickListener(l);
	}

	/**
	 * 设置左侧按钮宽度，单位像素
	 * @param pixels
	 */
	public void setLeftWidth(int pixels){
		btnLeft.setWidth(pixels);
	}

	/**
	 * 设置右侧按钮宽度，单位像素
	 * @param pixels
	 */
	public void setRightWidth(int pixels){
		btnRight.setWidth(pixels);
	}
	@Override
	public void setVisibility(int visibility) {
		// Only a real change is animated, so repeated calls with the same value do nothing.
		if(getVisibility() != visibility){
			super.setVisibility(visibility);
			Animation anim = null;
			if(visibility == View.VISIBLE){
				// super has already stored the new value, so this nested call finds no change and
				// returns without starting a second animation.
				setVisibility(View.VISIBLE);
				anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_bottom);
				startAnimation(anim);
			}else{
				setVisibility(visibility);
				anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_bottom);
				startAnimation(anim);
			}
		}
	}
	
	/**
	 * Fires the left button's listener as if it were tapped.
	 */
	public void btnClearPerformClick(){
		btnLeft.performClick();
	}
	public OperationBar(Context context) {
		super(context);
		initialize(context);
	}

	public OperationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
		// Attribute indices: 0 left text, 1 center text, 2 right text, 3 center mode, 4 left
		// weight, 5 center weight, 6 right weight.
		TypedArray types = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.com_os_soft_lottery115_components_OperationBar,
				0, 0);
		String leftText , rightText , centerText;
		int centerMode;
		float leftWeight , rightWeight , centerWeight;
		try{
			leftText = types.getString(0);
			rightText = types.getString(2);
			centerText = types.getString(1);
			centerMode = types.getInt(3, 0);
			leftWeight = types.getFloat(4, 0);
			rightWeight = types.getFloat(6, 0);
			centerWeight = types.getFloat(5, 0);
		}finally{
			// Recycling in finally returns the TypedArray even if one of the reads throws.
			types.recycle();
		}
		
		setCenterMode(centerMode);
		// Empty texts and weights of zero or less are skipped, so the inflated layout keeps its
		// own values for them.
		if(!TextUtils.isEmpty(leftText))
			setLeftButtonText(leftText);
		if(!TextUtils.isEmpty(rightText))
			setRightButtonText(rightText);
		if(!TextUtils.isEmpty(centerText))
			setCenterText(centerText);
		if(leftWeight > 0)
			setLeftWeight(leftWeight);
		if(rightWeight > 0)
			setRightWeight(rightWeight);
		if(centerWeight > 0)
			setCenterWeight(centerWeight);
	}
	

}
