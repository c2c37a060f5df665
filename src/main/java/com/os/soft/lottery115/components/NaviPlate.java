/*
 * Square pop-up plate holding seven buttons from an inflated layout. Every child of the layout
 * gets a click handler that hides the plate and then forwards the click to the listener set
 * through setOnItemClickListener. onMeasure sizes the plate from its layout params and scales the
 * buttons, their icons, text and margins to that size. show and hide toggle visibility, play fade
 * animations and turn clicks on the children on or off.
 */
package com.os.soft.lottery115.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.pelrimex.common.utils.ScreenAdapter;
import com.os.soft.lottery115.R;

public class NaviPlate extends FrameLayout {
	private Button item1, item2, item3, item4, item5, item6, item7;

	private int size;

	private View.OnClickListener onItemClickListener;
	private RelativeLayout container;

	public NaviPlate(Context context) {
		this(context, null);
	}

	public NaviPlate(Context context, AttributeSet attrs) {
		super(context, attrs);
		container = (RelativeLayout) inflate(context,
				R.layout.lt_component_naviplate, null);
		addView(container);
		findViews(container);

		// 设置所有子视图的单击事件为一个分发事件
		for (int i = 0; i < container.getChildCount(); i++) {
			View item = container.getChildAt(i);
			item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					hide();
					if (onItemClickListener != null)
						onItemClickListener.onClick(v);
				}
			});
		}
	}

	private void findViews(ViewGroup container) {
		item1 = (Button) container.findViewById(R.id.naviPlate_item1);
		item2 = (Button) container.findViewById(R.id.naviPlate_item2);
		item3 = (Button) container.findViewById(R.id.naviPlate_item3);
		item4 = (Button) container.findViewById(R.id.naviPlate_item4);
		item5 = (Button) container.findViewById(R.id.naviPlate_item5);
		item6 = (Button) container.findViewById(R.id.naviPlate_item6);
		item7 = (Button) container.findViewById(R.id.naviPlate_item7);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		ViewGroup.LayoutParams params = getLayoutParams();
		// Only when both sides are wrap_content is a fixed 420-unit size used. Otherwise a fixed
		// layout height, else the layout width, sets both sides.
		if (params.height == LayoutParams.WRAP_CONTENT
				&& params.width == LayoutParams.WRAP_CONTENT) {
			size = ScreenAdapter.getInstance().ComputeWidth(420);
		} else
			size = params.height >= 0 ? params.height : params.width;

		// 按钮尺寸
		int item = (int) (size / 3.5f);
		// Buttons are size/3.5 square. A 420 plate gives item 120 and padding 10, so the container
		// gets 10 on the sides and 30 top and bottom.
		int padding = item / 12;

		// 重新设置整个控件的大小
		getLayoutParams().height = size;
		getLayoutParams().width = size;

		// 设置内边距
		container.setPadding(padding, padding * 3, padding, padding * 3);

		// 重新适配该控件下的所有按钮的尺寸
		formatButtons(item, item1, item2, item3, item4, item5, item6, item7);

		// 手动调整边距
		((ViewGroup.MarginLayoutParams) item1.getLayoutParams()).leftMargin = item / 2;
		((ViewGroup.MarginLayoutParams) item6.getLayoutParams()).leftMargin = item / 2;
		((ViewGroup.MarginLayoutParams) item2.getLayoutParams()).rightMargin = item / 2;
		((ViewGroup.MarginLayoutParams) item7.getLayoutParams()).rightMargin = item / 2;

		setMeasuredDimension(size, size);
	}

	/** 强制按钮为正规尺寸 */
	private void formatButtons(int item, Button... buttons) {
		// For item 120: icon 60 square, text 30 px, and padding and icon gap 6. Each button needs
		// a top compound drawable, since index 1 is used without a null check.
		int itemDrawableSize = item / 2;
		int itemTextSize = item / 4;
		int defaultPadding = item / 20;
		for (Button b : buttons) {
			b.getLayoutParams().height = item;
			b.getLayoutParams().width = item;
			Drawable drawable = b.getCompoundDrawables()[1];
			drawable.setBounds(0, 0, itemDrawableSize, itemDrawableSize);
			b.setCompoundDrawables(null, drawable, null, null);

			b.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);
			b.setCompoundDrawablePadding(defaultPadding);
			b.setPadding(defaultPadding, defaultPadding, defaultPadding,
					defaultPadding);
		}
	}

	public void show(boolean animation) {
		// Clicks are turned back on after hide disabled them.
		setVisibility(View.VISIBLE);
		if (animation) {
			Animation fadeAnimation = AnimationUtils.loadAnimation(
					getContext(), R.anim.naviplate_fade_in);
			startAnimation(fadeAnimation);
		}
		for (int i = 0; i < container.getChildCount(); i++) {
			container.getChildAt(i).setClickable(true);
		}
	}

	public void hide() {
		// The view becomes GONE right after the fade-out starts, and its children stay unclickable
		// until show is called.
		Animation fadeAnimation = AnimationUtils.loadAnimation(getContext(),
				R.anim.naviplate_fade_out);
		startAnimation(fadeAnimation);
		setVisibility(View.GONE);

		for (int i = 0; i < container.getChildCount(); i++) {
			container.getChildAt(i).setClickable(false);
		}
	}

	public void setOnItemClickListener(View.OnClickListener l) {
		this.onItemClickListener = l;
	}
}
