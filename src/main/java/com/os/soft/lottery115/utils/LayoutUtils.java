/*
 * Applies the app's shared look to Android widgets, scaling design sizes to the screen through
 * ScreenAdapter and taking gaps and font sizes from DynamicSize. Each format method mutates the
 * view it is given, so it works on views inflated from XML or built in code. createTableCell and
 * formatTable work as a pair to draw grid lines, and the two compound button formatters share
 * formatButton for their checked and unchecked icons. A seconds-to-text formatter and a cached
 * status bar height lookup are also here.
 */
package com.os.soft.lottery115.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelrimex.common.utils.ScreenAdapter;
import com.os.soft.lottery115.R;
import com.os.soft.lottery115.context.AppContext;
import com.os.soft.lottery115.context.DynamicSize;

import java.lang.reflect.Field;

/**
 * 界面布局、调整的相关工具方法
 * 
 */
public class LayoutUtils {
	/**
	 * Pixel height returned by getStatusHeight when neither the window frame nor the system
	 * resource yields a positive value.
	 */
	private static final int DEFAULT_STATUS_BAR_HEIGHT = 38;
	
	/**
	 * 当前蓝色选号字体
	 */
	private static final ForegroundColorSpan blueBallSpan = new ForegroundColorSpan(AppContext.activeActivity
				.getResources().getColor(R.color.number_blue));

	/**
	 *状态栏高度
	 */
	private static int statusBarHeight = 0;


	/**
	 * 调整ListView的布局
	 * 
	 * @param context
	 *            listView所在的Activity
	 * @param listView
	 *            需要调整布局的ListView
	 */
	public static void formatListView(Context context, ListView listView) {
		// One drawable instance serves as divider for groups and, in expandable lists, for
		// children too.
		Drawable dr = new ColorDrawable(context.getResources().getColor(R.color.border_common));
		listView.setDivider(dr);
		if (listView instanceof ExpandableListView) {
			((ExpandableListView) listView).setChildDivider(dr);
		}
		// Divider thickness is a design width of 2 scaled to the screen.
		listView.setDividerHeight(ScreenAdapter.getInstance().ComputeWidth(2));
		listView.setVerticalFadingEdgeEnabled(false);
		// The cache color hint matches the content background so rows do not show a different
		// color behind them while scrolling.
		listView.setCacheColorHint(context.getResources().getColor(R.color.bg_content));
	}

	/**
	 * 设置空列表数据时的占位文本框
	 * 
	 * @param context
	 * @param emptyPlaceholder 占为文本框
	 * @param text 提示信息
	 */
	public static void formatEmptyPlaceholder(Context context, TextView emptyPlaceholder, CharSequence text) {
		int margin = DynamicSize.getBigGap();
		//设置Padding整体与上方拉开更远的距离
		emptyPlaceholder
				.setPadding(margin * 2, margin * 3, margin * 2, margin);
		//设置图标大小
		int width = ScreenAdapter.getInstance().ComputeWidth(96);
		// setCompoundDrawables draws with the drawable's own bounds, so setBounds must come first
		// or the icon would not appear at the scaled 96-unit square.
		Drawable drawable = context.getResources().getDrawable(R.drawable.nodata);
		drawable.setBounds(0, 0, width, width);
		emptyPlaceholder.setCompoundDrawables(null, drawable, null, null);
		//设置图标与文本之间的间距
		emptyPlaceholder.setCompoundDrawablePadding(margin);

		emptyPlaceholder.setGravity(Gravity.CENTER_HORIZONTAL);
		emptyPlaceholder.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DynamicSize.getContentFontSize());
		emptyPlaceholder.getPaint().setAntiAlias(true);

		emptyPlaceholder.setText(text);
	}

	/**
	 * 调整“帮助”按钮的布局
	 * 
	 * @param btn
	 */
	public static void formatHelpButton(Button btn) {

		//设置当前按钮大小
		int width = ScreenAdapter.getInstance().ComputeWidth(36);
		// Existing layout params are resized in place; new MarginLayoutParams are attached only
		// when the button has none, as for a button built in code.
		LayoutParams layoutParams = btn.getLayoutParams();
		if (layoutParams == null) {
			layoutParams = new MarginLayoutParams(width, width);
			btn.setLayoutParams(layoutParams);
		} else {
			layoutParams.width = width;
			layoutParams.height = width;
		}

		//设置背景图
		btn.setBackgroundResource(R.drawable.lt_btn_help_selector);
	}

	
	/**
	 * 文字高亮显示
	 * 该方法简单的改变文字部分内容颜色，做一个高亮提醒
	 * @param textView      需要高亮的文本框控件
	 * @param id            完整内容的对应的資源id
	 * @param countString   需要高亮的部分内容
	 * @param formatStrings 完整内容的格式化参数，若为空则使用countString进行格式化
	 */
	public static void setHighLightText(Context context,TextView textView,int id,String countString,Object... formatStrings){
		String str;
		// When extra format arguments are passed, countString only locates the highlight and does
		// not fill the text.
		if (formatStrings != null && formatStrings.length != 0)
			str = context.getResources().getString(id,formatStrings);
		else
			str = context.getResources().getString(id,countString);
		// The formatted text must contain countString, and only its first match is colored; e.g. a
		// resource text 共%1$s注 with countString 5 gives 共5注, start 1, length 1, span [1, 2). A
		// start of -1 from a missing match makes setSpan throw.
		int start = str.indexOf(String.valueOf(countString));
		int length = String.valueOf(countString).length();

		SpannableString spanString = new SpannableString(str);
		// The highlight color is read from AppContext.activeActivity, not from the context
		// argument.
		ForegroundColorSpan span = new ForegroundColorSpan(AppContext.activeActivity.getResources()
				.getColor(R.color.text_highlight));
		// EXCLUSIVE_EXCLUSIVE keeps the color from spreading to text inserted at either end of the
		// range.
		spanString.setSpan(span, start, start + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(spanString);
	}
	
	
	/**
	 * 调整CompoundButton的样式，包括图标大小与位置，文本大小等。
	 * 
	 * @param cb 需要调整样式的CompoundButton
	 */
	public static void formatCompoundButton(Context context,CompoundButton cb){
		Drawable yellowDrawable=context.getResources().getDrawable(R.drawable.checkbox_checked);
		Drawable greyDrawable=context.getResources().getDrawable(R.drawable.checkbox_unchecked);
		
		formatButton(context,cb,yellowDrawable,greyDrawable);
	}
	
	/**
	 * 调整CompoundButton的样式，包括图标大小与位置，文本大小等。
	 * 
	 * @param cb 需要调整样式的CompoundButton
	 */
	public static void formatCompoundRadoiButton(Context context,CompoundButton cb){
		Drawable checkedDrawable = context.getResources().getDrawable(
				R.drawable.red_radiobutton);

		Drawable unCheckedDrawable = context.getResources().getDrawable(
				R.drawable.grey_radiobutton);
		formatButton(context, cb, checkedDrawable, unCheckedDrawable);
	}
	
	/**
	 * 格式化tab里面的RadioButton
	 * @param cb 需要调整的CompoundButton
	 */
	public static void formatTabRadoiButton(Context context,CompoundButton cb){
		int defaultBacketText = DynamicSize.getContentFontSize();
		int margin = DynamicSize.getMediumGap();
		// Tab buttons get their look from a background selector rather than a side icon, so the
		// default button drawable is replaced with a transparent one.
		cb.setBackgroundResource(R.drawable.lt_common_tab_button_selector);
		cb.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
		cb.setPadding(margin, 0, 0, 0);
		
		cb.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultBacketText);
	}
	
	/**
	 * Builds the state icon for a compound button and lays out its text: the icon is a 34-unit
	 * scaled square shown left of the text, and the system button drawable is hidden so only this
	 * icon shows.
	 */
	private static void formatButton(Context context,CompoundButton cb,Drawable checkedDrawable,Drawable unCheckedDrawable){
		int width = ScreenAdapter.getInstance().ComputeWidth(34);
		StateListDrawable statelistDrawable = new StateListDrawable();
		// StateListDrawable uses the first entry whose states all match, so the empty state set,
		// which matches everything, must be added last as the unchecked fallback.
		statelistDrawable.addState(new int[] { android.R.attr.state_checked,android.R.attr.state_pressed }, checkedDrawable);
		statelistDrawable.addState(new int[] { android.R.attr.state_checked }, checkedDrawable);
		statelistDrawable.addState(new int[] {}, unCheckedDrawable);
		// Bounds are needed because setCompoundDrawables draws with the drawable's own bounds.
		statelistDrawable.setBounds(0, 0, width, width);
		//设置图标与文本之间的间距及周围的Padding
		int margin = DynamicSize.getMediumGap();
		
		cb.setBackgroundColor(Color.TRANSPARENT);
		//隐藏默认的按钮图标，改用左侧的状态图标
		cb.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
		cb.setCompoundDrawables(statelistDrawable, null, null, null);
		cb.setCompoundDrawablePadding(margin);
		//设置CompoundButton周围的Padding
		cb.setPadding(margin, margin, 0, margin);
		cb.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL);
		
		//设置文本颜色与字体大小
		cb.setTextColor(context.getResources().getColor(R.color.text_normal));
		cb.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());
	}

	/**
	 * 设置“查看详情”图片按钮的布局
	 * 
	 * @param indicator
	 */
	public static void formatDetailIndicator(ImageView indicator) {
		int width = ScreenAdapter.getInstance().ComputeWidth(26);

		// Requires the view to already have layout params; the size is written into them in place.
		ViewGroup.LayoutParams params = indicator.getLayoutParams();
		params.width = width;
		params.height = width;
	}

	/**
	 * 调整矩形选择按钮的充满屏幕布局
	 * 
	 * @param button 需要调整的按钮
	 */
	public static void formatRectangleButton(Button button) {
		ViewGroup.LayoutParams layoutParams = button.getLayoutParams();

		// A button with no params gets fresh ViewGroup.LayoutParams whose 0 by 0 size is replaced
		// right after by the scaled 165 by 60 design size.
		if (layoutParams == null) {
			layoutParams = new ViewGroup.LayoutParams(0, 0);
			button.setLayoutParams(layoutParams);
		}
		layoutParams.width = ScreenAdapter.getInstance().ComputeWidth(165);
		layoutParams.height = ScreenAdapter.getInstance().ComputeHeight(60);

		button.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DynamicSize.getHighlightButtonFontSize());
		button.setTextColor(button.getResources().getColorStateList(
				R.color.button_function_text));
		button.setBackgroundResource(R.drawable.lt_common_rectangle_corner_btn_selector);
		button.setGravity(Gravity.CENTER);
	}

	/**
	 * 调整矩形小按钮布局
	 *
	 * @param button 需要调整的按钮
	 */
	public static void formatSmallRectangleButton(Button button) {
		// Same steps as formatRectangleButton but with a 120 by 51 design size and the detail grid
		// font.
		ViewGroup.LayoutParams layoutParams = button.getLayoutParams();

		if (layoutParams == null) {
			layoutParams = new ViewGroup.LayoutParams(0, 0);
			button.setLayoutParams(layoutParams);
		}
		layoutParams.width = ScreenAdapter.getInstance().ComputeWidth(120);
		layoutParams.height = ScreenAdapter.getInstance().ComputeHeight(51);

		button.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DynamicSize.getDetailGridFontSize());
		button.setTextColor(button.getResources().getColorStateList(
				R.color.button_function_text));
		button.setBackgroundResource(R.drawable.lt_common_rectangle_corner_btn_selector);
		button.setGravity(Gravity.CENTER);
	}
	

	/**
	 * 调整圆形按钮布局
	 * 
	 * @param button 需要调整的按钮
	 */
	public static void formatRoundButton(Button button) {
		// The highlight font size in pixels doubles as the padding on all four sides, so padding
		// grows with the text.
		int textSize = DynamicSize.getHighlightButtonFontSize();
		button.setPadding(textSize, textSize, textSize, textSize);// 调整按钮边距
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}

	/**
	 * 调整亮点按钮的布局
	 * 
	 * @param context 该按钮所处的界面
	 * @param button  需要调整的按钮
	 */
	public static void formatHighlightButton(Context context, Button button) {
		int margin = DynamicSize.getBigGap();
		int padding = DynamicSize.getSmallGap();

		button.setBackgroundResource(R.drawable.lt_common_highlight_btn_selector);

		// 调整按钮边距
		button.setPadding(margin * 2, padding * 2, margin * 2, padding * 2);

		button.setGravity(Gravity.CENTER);
		button.setTextColor(context.getResources().getColor(
				R.color.text_button_highlight));
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DynamicSize.getHighlightButtonFontSize());
		button.getPaint().setAntiAlias(true);
		// Shadow of radius 2 offset 2 px right and down in the given ARGB color;
		// formatDialogHighlightButton uses the same shadow.
		button.setShadowLayer(2, 2, 2, 0xff4c2100);
	}

	/**
	 * 调整对话框亮点按钮的布局
	 * 
	 * @param context 该按钮所处对话框
	 * @param button  需要调整的按钮
	 */
	public static void formatDialogHighlightButton(Context context,
			Button button) {
		int margin = DynamicSize.getBigGap();
		int padding = DynamicSize.getSmallGap();

		// Shares the dialog background with formatDialogButton but uses doubled vertical padding
		// and the larger highlight font.
		button.setBackgroundResource(R.drawable.lt_dialog_btn_selector);
		// 调整按钮边距
		button.setPadding(margin * 2, padding * 2, margin * 2, padding * 2);

		button.setTextColor(context.getResources().getColor(
				R.color.text_button_dialog));
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DynamicSize.getHighlightButtonFontSize());
		button.getPaint().setAntiAlias(true);
		button.setShadowLayer(2, 2, 2, 0xff4c2100);
	}

	/**
	 * 调整RadioButton的大小
	 * 
	 * @param radio 需要调整的RadioButton
	 */
	public static void formatRadioButton(RadioButton radio) {
		// Width and height both use the scaled width of 60 so the radio stays square across screen
		// ratios.
		int width=ScreenAdapter.getInstance().ComputeWidth(60);
		radio.setWidth(width);
		radio.setHeight(width);
	}

	/**
	 * 调整对话框中按钮的布局
	 * 
	 * @param context 该按钮所处对话框
	 * @param button  需要调整的按钮
	 */
	public static void formatDialogButton(Context context, Button button) {
		int margin = DynamicSize.getBigGap();
		int padding = DynamicSize.getSmallGap();

		button.setBackgroundResource(R.drawable.lt_dialog_btn_selector);
		button.setTextColor(context.getResources().getColor(
				R.color.text_button_dialog));
		// 调整按钮边距
		button.setPadding(margin * 2, padding, margin * 2, padding);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DynamicSize.getContentFontSize());

	}

	/**
	 * 调整对话框标题布局
	 * 
	 * @param context  标题所处的活动
	 * @param txtTitle 需要调整的对话框标题控件
	 */
	public static void formatDialogTitle(Context context, TextView txtTitle) {
		int margin = DynamicSize.getBigGap();
		int padding = DynamicSize.getSmallGap();

		txtTitle.setPadding(margin, padding * 2, margin, padding * 2);
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DynamicSize.getContentFontSize());
		txtTitle.setGravity(Gravity.CENTER);
		txtTitle.setTextColor(context.getResources().getColor(
				R.color.text_dark));
	}

	/**
	 * 时间格式转换函数
	 * <p>
	 * 传进一个时间(单位:秒)，返回格式化好的天时分秒
	 * </p>
	 * 
	 * @param ticks 需要转换的时间(单位:秒)
	 * @return 格式化好的时间
	 */
	public static String convertMSToMinutesAndSeconds(long ticks) {
		// Takes whole seconds and drops leading units that are zero: e.g. 90061 gives days 1,
		// hours (90061-86400)/3600 = 1, minutes 61/60 = 1, seconds 90061 % 60 = 1, so
		// 01天01时01分01秒; 3599 gives 59分59秒.
		String maskWithDay = "%1$02d天%2$02d时%3$02d分%4$02d秒";
		String maskNotWithDay = "%1$02d时%2$02d分%3$02d秒";
		String maskNotWithHours = "%1$02d分%2$02d秒";
		
		int tickSpanOfDay=24*60*60;
		int tickSpanOfHour=60*60;
		
		int days = (int) (ticks / tickSpanOfDay);
		int hours = (int) ((ticks - tickSpanOfDay*days) / tickSpanOfHour);
		int minutes = (int) ((ticks - tickSpanOfDay*days -tickSpanOfHour*hours)/ 60);
		// ticks % 60 equals the leftover seconds because day and hour spans are whole minutes.
		int seconds = (int) (ticks % 60);

		String timeLeft;
		// Hours are left out only when there is no full day; one day and zero hours still prints a
		// 00时 field.
		if (days >= 1) {
			timeLeft = String.format(maskWithDay, days, hours, minutes, seconds);
		} else if (days < 1 && hours >= 1) {
			timeLeft = String.format(maskNotWithDay, hours, minutes, seconds);
		} else
			timeLeft = String.format(maskNotWithHours, minutes, seconds);

		return timeLeft;
	}

	/**
	 * 获取系统状态栏高度
	 * @param activity 当前Activity
	 */
	public static int getStatusHeight(Activity activity) {
		if (statusBarHeight != 0) {
			return statusBarHeight;
		} else {
			Rect frame = new Rect();
			// The top of the visible display frame is the status bar height, but it can be 0, for
			// example before the window is laid out, hence the fallback.
			activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			statusBarHeight = frame.top;

			if (statusBarHeight == 0) {
				try {
					// Reads the status_bar_height id from the platform's internal dimen class by
					// reflection and resolves it to pixels; any failure is logged and leaves the
					// value at 0.
					Class<?> c = Class.forName("com.android.internal.R$dimen");
					Object obj = c.newInstance();
					Field field = c.getField("status_bar_height");
					int x = Integer.parseInt(field.get(obj).toString());
					statusBarHeight = activity.getResources().getDimensionPixelSize(x);
				} catch (Exception e) {
					Log.e("getStatusHeight", "获取系统状态栏高度失败。", e);
				}
			}

			//未取得有效高度时返回默认值，但不缓存
			return statusBarHeight <= 0 ? DEFAULT_STATUS_BAR_HEIGHT : statusBarHeight;
		}

	}
	

	/**
	 * 生成一个自定义表格列单元格
	 * 
	 * @param context 表格所属Activity
	 * @param text 需要显示的文本
	 * @param textColorResId 文本颜色资源ID
	 * @param bgColorResId 背景颜色资源ID
	 * @return 一个自定义表格TextView
	 */
	public static TextView createTableCell(Context context, CharSequence text,
			int textColorResId, int bgColorResId) {
		int margin=DynamicSize.getBigGap();
		int padding=DynamicSize.getSmallGap();
		
		// The cell is returned unattached; the caller adds it to a TableRow, whose LayoutParams
		// type it already carries.
		TextView txt = new TextView(context);
		TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		int borderWidth=DynamicSize.getDefaultBorderWidth();
		// Margins are the border width on the right and bottom only; formatTable's left and top
		// padding supplies the other edges, and the table background shows through these gaps as
		// grid lines.
		layoutParams.setMargins(0, 0, borderWidth, borderWidth);
		txt.setLayoutParams(layoutParams);
		txt.setPadding(margin, padding, margin, padding);

		txt.setGravity(Gravity.CENTER);
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DynamicSize.getContentFontSize());

		txt.setText(text);
		txt.setTextColor(context.getResources().getColor(textColorResId));
		txt.setBackgroundColor(context.getResources().getColor(bgColorResId));
		return txt;
	}

	/**
	 * 自定义表格布局
	 * 
	 * @param context 表格所属Activity
	 * @param table 需要调整的自定义表格
	 */
	public static void formatTable(Context context, TableLayout table) {
		// The table background takes the border color, which shows between cells made by
		// createTableCell.
		int borderWidth = DynamicSize.getDefaultBorderWidth();

		// Params are set only when missing so that sizes from XML are kept.
		if (table.getLayoutParams() == null) {
			MarginLayoutParams tableLp = new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			table.setLayoutParams(tableLp);
		}

		table.setBackgroundColor(context.getResources().getColor(R.color.border_common));
		table.setPadding(borderWidth, borderWidth, 0, 0);
	}
}
