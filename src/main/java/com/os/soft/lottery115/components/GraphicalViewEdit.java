/*
 * Builds an AChartEngine line chart of amounts over dates, plus a floating TextView popup that
 * labels a clicked point. getGraphicalView must be called first. It configures the shared renderer
 * and dataset, creates the chart view once (later calls repaint it), creates the container and
 * popup, and attaches the click listener. The caller overlays getContainerLayout on the chart. A
 * click hides the popup; when a data point was hit, the listener hands its screen position to
 * setLocation, which places and relabels the popup. showFirstTextView shows the popup with the
 * series maximum at a fixed spot.
 */
package com.os.soft.lottery115.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrimex.common.utils.ScreenAdapter;
import com.os.soft.lottery115.R;
import com.os.soft.lottery115.context.DynamicSize;

import org.achartengine.GraphicalView;
import org.achartengine.chart.LineChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GraphicalViewEdit {

	private GraphicalView mChartView;

	/**
	 * Date values whose decimal text becomes the x-axis labels; the points themselves use the
	 * indexes 1..n.
	 */
	private double[] xValues;

	/**
	 * Plotted amounts; only the first min(xValues.length, yValues.length) entries are used.
	 */
	private double[] yValues;

	/**
	 * The dataset and renderer are reused on each getGraphicalView call, which clears the old
	 * series and renderers before refilling them.
	 */
	private XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();

	private XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();

	/**
	 * Kept so that a clicked data point can be mapped to screen pixels.
	 */
	private LineChart xychart;

	private Context context;

	/**
	 * Created on the first getGraphicalView call. After CreateTextView or showFirstTextView, it
	 * holds just the popup.
	 */
	private RelativeLayout containerLayout;

	TextView showAwardTextView;

	private int showAwardTextView_Width;// 显示提示信息的textView宽度

	private int showAwardTextView_Height;// 显示提示信息的textView高度

	public GraphicalViewEdit(Context context, double[] xValues, double[] yValues) {
		this.context = context;
		this.xValues = xValues;
		this.yValues = yValues;
	}

	// 最开始进入界面就需要显示出整张图
	public GraphicalView getGraphicalView(String chartName) {
		setRender();
		setDataset(chartName);

		// The chart view is created once over the shared dataset and renderer; later calls only
		// repaint it with the refreshed data.
		if (mChartView == null) {
			xychart = new LineChart(mDataset, mRenderer);
			mChartView = new GraphicalView(context, xychart);
		} else {
			mChartView.repaint();
		}
		if (containerLayout == null) {
			containerLayout = new RelativeLayout(context);
		}
		// 为整个图添加点击事件
		mRenderer.setClickEnabled(true);
		// Clicks within this buffer around a point count as a hit for getCurrentSeriesAndPoint.
		mRenderer.setSelectableBuffer(20);
		mChartView.setOnClickListener(new ChartClickListener());

		if (mDataset.getSeriesAt(0).getItemCount() > 5) {
			mDataset.getSeriesAt(0).getX(5);
		}
		// 程序初始化之时创建好TextView备用
		CreateTextView();

		return mChartView;
	}

	/**
	 * Recreates the popup on each call, sized 90 by 55 scaled units, labelled with the series
	 * maximum, hidden, and made the only child of the container. It reads mDataset, so setDataset
	 * must have run first.
	 */
	public void CreateTextView() {
		// tv默认宽和高
		showAwardTextView_Width = ScreenAdapter.getInstance().ComputeWidth(90);
		showAwardTextView_Height = ScreenAdapter.getInstance().ComputeHeight(55);
		int fontSize = DynamicSize.getTitleFontSize();
		int fontsmall = DynamicSize.getDetailGridFontSize();

		showAwardTextView = new TextView(context);

		RelativeLayout.LayoutParams params =
				new RelativeLayout.LayoutParams(showAwardTextView_Width, showAwardTextView_Height);
		showAwardTextView.setLayoutParams(params);
		showAwardTextView.setGravity(Gravity.CENTER);

		// 默认显示最大点的信息
		String maxAward =
				new StringBuilder(String.valueOf(mDataset.getSeriesAt(0).getMaxY())).append("\u5143").toString();

		Spannable sunAward = new SpannableString(maxAward);
		// Every character but the last uses the title size, and the one-character unit suffix uses
		// the smaller size. A maximum of 120.0 prints as "120.0" plus the suffix (length 6),
		// giving spans 0..5 and 5..6. Here the double is printed as is, while the later labels
		// cast it to int.
		sunAward.setSpan(new AbsoluteSizeSpan(fontSize), 0, (sunAward.length() - 1), 0);
		sunAward.setSpan(new AbsoluteSizeSpan(fontsmall), (sunAward.length() - 1), sunAward.length(), 0);
		showAwardTextView.setTextColor(context.getResources().getColor(R.color.text_title));
		showAwardTextView.setText(sunAward);
		showAwardTextView.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.pop_chart_mylottery_right));
		setTextViewInvisible();

		// containerLayout设计初衷,tv先需要从父类中移出,刷新的时候再添加进去显示
		if (containerLayout.getChildCount() >= 0) {
			containerLayout.removeAllViews();
		}
		containerLayout.addView(showAwardTextView);
	}

	/**
	 * 设置textView的位置和显示的文字
	 * 
	 * @param point
	 *            点在屏幕上的坐标
	 * @param pointValue
	 *            点的数据值
	 */
	public void setLocation(double[] point, double[] pointValue) {
		// point holds chart-view pixels from toScreenPoint, and pointValue holds the data (x, y);
		// only pointValue[1] feeds the text.
		int pointX = (int) point[0];
		int pointY = (int) point[1];

		// 设置tv的上下位置
		RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) showAwardTextView.getLayoutParams();

		int[] location = new int[2];
		mChartView.getLocationOnScreen(location);
		// Vertical placement: a point nearer the top than the popup height pins the popup at 0,
		// and a non-positive y uses the chart's on-screen top. Otherwise the popup sits above the
		// point by its height plus 20 scaled units.
		if (pointY - showAwardTextView_Height < 0 && pointY > 0) {
			lp1.topMargin = 0;
		} else if (pointY <= 0) {
			lp1.topMargin = location[1];
		} else {
			lp1.topMargin = pointY - showAwardTextView_Height - ScreenAdapter.getInstance().ComputeHeight(20);
		}

		// 设置tv的左右位置
		if (pointX - showAwardTextView_Width <= 0) {
			// Near the left edge (x within the popup width), the left-pointing background is used
			// and the popup starts 5 scaled units left of the point, clamped at 0. Otherwise the
			// right-pointing background is used and the popup ends 5 units left of the point. With
			// width 90, x 300 and ComputeWidth(5) equal to 5, leftMargin is 205.
			showAwardTextView.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.pop_chart_mylottery_left));
			lp1.leftMargin =
					(pointX - ScreenAdapter.getInstance().ComputeWidth(5) > 0) ? pointX
							- ScreenAdapter.getInstance().ComputeWidth(5) : 0;
		} else {
			showAwardTextView.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.pop_chart_mylottery_right));

			if (pointX - showAwardTextView_Width - ScreenAdapter.getInstance().ComputeWidth(5) > 0) {
				pointX = pointX - showAwardTextView_Width - ScreenAdapter.getInstance().ComputeWidth(5);
			}

			lp1.leftMargin = pointX;
		}

		// 修改TextView里面的文字
		int fontSize = DynamicSize.getTitleFontSize();
		int fontsmall = DynamicSize.getDetailGridFontSize();
		// The y value is truncated to int before the unit suffix is added, so 120.7 shows as 120.
		String maxAward = new StringBuilder(String.valueOf((int) pointValue[1])).append("\u5143").toString();

		Spannable sunAward = new SpannableString(maxAward);
		sunAward.setSpan(new AbsoluteSizeSpan(fontSize), 0, (sunAward.length() - 1), 0);
		sunAward.setSpan(new AbsoluteSizeSpan(fontsmall), (sunAward.length() - 1), sunAward.length(), 0);
		showAwardTextView.setTextColor(context.getResources().getColor(R.color.text_title));
		showAwardTextView.setText(sunAward);

	}

	public void showFirstTextView() {
		int fontSize = DynamicSize.getTitleFontSize();
		int fontsmall = DynamicSize.getDetailGridFontSize();
		// Same two-size text as CreateTextView, but the maximum is truncated to int.
		String maxAward =
				new StringBuilder(String.valueOf((int) mDataset.getSeriesAt(0).getMaxY())).append("\u5143").toString();
		Spannable sunAward = new SpannableString(maxAward);

		sunAward.setSpan(new AbsoluteSizeSpan(fontSize), 0, (sunAward.length() - 1), 0);
		sunAward.setSpan(new AbsoluteSizeSpan(fontsmall), (sunAward.length() - 1), sunAward.length(), 0);

		showAwardTextView.setText(sunAward);
		showAwardTextView.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.pop_chart_mylottery_right));

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) showAwardTextView.getLayoutParams();
		params.topMargin = DynamicSize.getAppGaps();
		// Places the popup about five sixths across the plot width: (device width - margins[1]) /
		// 6 * 5 - popup width + 30 scaled units. For example, 720, 40, 90 and 30 give 566.67 - 90
		// + 30, which is 506 after the int cast.
		params.leftMargin =
				(int) ((ScreenAdapter.getInstance().getDeviceWidth() - mRenderer.getMargins()[1]) / 6.0 * 5.0
						- showAwardTextView_Width + ScreenAdapter.getInstance().ComputeWidth(30));
		showAwardTextView.setLayoutParams(params);

		// containerLayout设计初衷,tv先需要从父类中移出,刷新的时候再添加进去显示
		if (containerLayout.getChildCount() >= 0) {
			containerLayout.removeAllViews();
			setTextViewVisible();
			containerLayout.addView(showAwardTextView);
		} else {
			containerLayout.addView(showAwardTextView);
		}
	}

	public void setTextViewInvisible() {
		showAwardTextView.setVisibility(View.GONE);
	}

	public void setTextViewVisible() {
		showAwardTextView.setVisibility(View.VISIBLE);
	}

	public RelativeLayout getContainerLayout() {
		return containerLayout;
	}


	public XYMultipleSeriesRenderer getRenderer() {
		return mRenderer;
	}

	/**
	 * Set dataset
	 * 
	 * @param chartName
	 */
	private void setDataset(String chartName) {
		// 设置相关字体的尺寸信息
		int itemMargins = ScreenAdapter.getInstance().ComputeWidth(20);
		int smallGap = DynamicSize.getSmallGap();
		// 设置Series
		XYSeries xySeries = new XYSeries(chartName);
		// Uses the shorter array's length so indexes stay in range. x is the 1-based index, which
		// is why setRender starts the x axis at 1.
		int maxLength = xValues.length > yValues.length ? yValues.length : xValues.length;
		for (int i = 0; i < maxLength; i++) {
			double x = i + 1;
			double y = yValues[i];
			xySeries.add(x, y);
		}
		// Old series and renderers are removed so that repeated getGraphicalView calls replace the
		// line instead of adding another.
		while (mDataset.getSeriesCount() > 0) {
			mDataset.removeSeries(0);
		}
		mRenderer.removeAllRenderers();
		mDataset.addSeries(xySeries);
		// ----------------------------------折线数据设置End-----------------------------------

		// Renderer 设置
		XYSeriesRenderer xySeriesRenderer = new XYSeriesRenderer();

		xySeriesRenderer.setColor(context.getResources().getColor(R.color.bg_title));
		
		xySeriesRenderer.setPointStyle(PointStyle.CIRCLE);
		xySeriesRenderer.setFillPoints(true);
		xySeriesRenderer.setDisplayChartValues(false);
		xySeriesRenderer.setDisplayChartValuesDistance(itemMargins * 2);
		// 对折线进行加粗处理
		xySeriesRenderer.setLineWidth(ScreenAdapter.getInstance().ComputeHeight(6));
		xySeriesRenderer.setChartValuesTextSize(itemMargins);
		xySeriesRenderer.setChartValuesSpacing(smallGap * 3);

		// -------------------------X及Y轴坐标信息设置-------------------------------
		// 设置x坐标
		for (int i = 0; i < maxLength; i++) {
			double valueList = xValues[i];
			double x = i + 1;
			String temp = String.valueOf(valueList);
			String MM;
			String dd;// 格式--11-07
			// The date is read from the double's decimal text. 1107.0 gives "1107.0" (length 6),
			// which becomes "11-07"; 907.0 gives "907.0" (length 5), which becomes "9-07".
			if (temp.length() > 5) {
				MM = temp.substring(0, 2);
				dd = temp.substring(2, 4);
			} else {
				MM = temp.substring(0, 1);
				dd = temp.substring(1, 3);
			}
			StringBuilder time = new StringBuilder(MM);
			time.append("-").append(dd);
			mRenderer.addXTextLabel(x, time.toString());
		}
		// Zero numeric x labels leaves only the text labels added above.
		mRenderer.setXLabels(0);
		mRenderer.addSeriesRenderer(xySeriesRenderer);
	}

	/**
	 * set render
	 */
	private void setRender() {
		// Text sizes derive from 20 scaled width units. The margin array is top, left, bottom,
		// right, so the margins[1] read by showFirstTextView is twice this value.
		int itemMargins = ScreenAdapter.getInstance().ComputeWidth(20);
		mRenderer.setApplyBackgroundColor(true);
		mRenderer.setBackgroundColor(context.getResources().getColor(R.color.bg_caption));
		mRenderer.setAxisTitleTextSize(itemMargins);
		mRenderer.setChartTitleTextSize(DynamicSize.getContentFontSize());
		mRenderer.setLabelsTextSize(itemMargins);
		mRenderer.setLegendTextSize(itemMargins);
		mRenderer.setLegendHeight(itemMargins * 3);
		mRenderer.setZoomButtonsVisible(false);
		mRenderer.setPointSize(ScreenAdapter.getInstance().ComputeHeight(8));
		mRenderer.setShowGrid(true);
		mRenderer.setXLabelsAlign(Paint.Align.CENTER);
		mRenderer.setYLabelsAlign(Paint.Align.RIGHT);
		mRenderer.setShowLabels(true);
		mRenderer.setMarginsColor(context.getResources().getColor(R.color.bg_caption));
		mRenderer.setAxesColor(context.getResources().getColor(R.color.text_caption));
		mRenderer.setLabelsColor(context.getResources().getColor(R.color.text_normal));
		mRenderer.setXLabelsColor(Color.BLACK);
		mRenderer.setYLabelsColor(0, Color.BLACK);
		mRenderer.setShowLegend(false);
		// 设置X与Y轴方向能否放大
		mRenderer.setZoomEnabled(false, false);
		mRenderer.setPanEnabled(false);
		// 外边距
		int bigGap = DynamicSize.getBigGap();
		mRenderer.setMargins(new int[] { bigGap * 2, itemMargins * 2, bigGap * 2, 0 });
		// 改变X轴的最小值起始点
		mRenderer.setXAxisMin(1D);
		// Both axes start at fixed minimums: x at 1 to match the first index, y at 0.
		mRenderer.setYAxisMin(0D);
	}

	// 单击事件
	class ChartClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// 首先需要将tv设为不可见状态
			setTextViewInvisible();
			// The popup has just been hidden, so a click away from any point leaves it hidden.
			GraphicalView gv = (GraphicalView) v;

			SeriesSelection seriesSelection = gv.getCurrentSeriesAndPoint();
			if (seriesSelection != null) {// 没有点中数据点时selection是null的
				double[] point = new double[] { seriesSelection.getXValue(), seriesSelection.getValue() };
				// The screen point positions the popup, while the data point supplies the
				// displayed amount.
				double[] pointS = xychart.toScreenPoint(point);
				// 需要显示tv
				setTextViewVisible();
				setLocation(pointS, point);
			}
		}
	}
}
