/*
 * Builds a lottery trend grid on top of TableView: a header row labelled "期号" plus the two-digit
 * numbers 01 to 11, then one row per drawn period whose cells show either the drawn number on a
 * red disc or that number's omission count. The constructor runs initSize, initBgDrawable and
 * initData in that order, because the disc is sized from the colWidth that initSize sets.
 * refreshTreadChart rebuilds the body and indicator lists from scratch and then calls refresh. For
 * each cell, refreshOneItem picks by gameplay which drawn positions count as a hit and which
 * omission getter fills the other cells.
 */
package com.os.soft.lottery115.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.util.AttributeSet;

import com.pelrimex.common.utils.ScreenAdapter;
import com.os.soft.lottery115.beans.DrawnData;
import com.os.soft.lottery115.beans.Omissions;
import com.os.soft.lottery115.context.Enums;

import java.util.ArrayList;
import java.util.List;

/**
 * 走势图
 * 
 */
public class TrendChart extends TableView {

	public TrendChart(Context context) {
		this(context, null);
	}

	public TrendChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		formatTrendChart();
	}

	/**
	 * Number of columns after the label column, one per selectable number 1 to 11.
	 */
	protected static final int TOTAL_NUMBERS = 11;

	protected int awardTextColor = Color.WHITE;
	protected int textColor = 0xFF858585;
	protected int titleTextColor = 0xFF444444;
	protected int fontSize = ScreenAdapter.getInstance().ComputeHeight(21);

	protected Drawable redBallDrawable = null;

	/**
	 * The label column is four font sizes wide and absorbs the division remainder so the 11 square
	 * columns fill the screen exactly. For example, with width 1080 and fontSize 21: originX 84,
	 * remaining 996, column 90, remainder 6, so originX becomes 90 and 90 + 11 × 90 = 1080.
	 */
	protected void initSize() {
		int originX = fontSize * 4;

		int otherOriginX = ScreenAdapter.getInstance().getDeviceWidth()
				- originX;
		int width = otherOriginX / TOTAL_NUMBERS;

		int remain = otherOriginX % TOTAL_NUMBERS;
		originX += remain;

		// 单元格为正方形，标题行高度与列宽相同
		Point junction = new Point(originX, width);
		setJunction(junction);
		setColWidth(width);
		setRowHeight(width);

		enbleVerticalDivider(true);
	}

	/**
	 * The disc is inset 4 px on every side of a boundsWidth square, so it sits inside one square
	 * cell without touching the dividers.
	 */
	private void initBgDrawable(final int boundsWidth) {
		redBallDrawable = new ShapeDrawable(new Shape() {
			private int factor = 4;
			private final RectF rectf = new RectF(factor, factor, boundsWidth
					- factor, boundsWidth - factor);

			@Override
			public void draw(Canvas canvas, Paint paint) {
				paint.setColor(Color.RED);
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				paint.setAntiAlias(true);

				canvas.drawOval(rectf, paint);
			}
		});
	}

	/**
	 * Called once from the constructor; each call appends eleven more header items to
	 * titleDataList.
	 */
	protected void initData() {
		// 填充第一个单元格数据
		if (tagData == null) {
			tagData = new TableItem();
		}
		tagData.setData("期号");
		tagData.setFontSize(fontSize);
		tagData.setTextColor(titleTextColor);

		// 填充其它单元格
		if (titleDataList == null) {
			titleDataList = new ArrayList<TableItem>();
		}
		for (int i = 1; i < TOTAL_NUMBERS + 1; i++) {
			TableItem tableData = new TableItem();
			tableData.setData(String.format("%1$02d", i));
			tableData.setFontSize(fontSize);
			tableData.setTextColor(titleTextColor);
			titleDataList.add(tableData);
		}
	}

	private void formatTrendChart() {
		initSize();
		initBgDrawable(colWidth);
		initData();

		showLinkedLine(true);
		setLinkedLineColor(Color.RED);
		setLinkedLineWidth(ScreenAdapter.getInstance().ComputeHeight(2));
		setDividerWidth(ScreenAdapter.getInstance().ComputeHeight(1));
	}

	/**
	 * 此方法用于刷新走势图。
	 * 
	 * @param gameplay
	 *            玩法类型
	 * @param drawnDatas
	 *            开奖数据(每期)
	 */
	public void refreshTreadChart(Enums.Gameplay gameplay,
			List<DrawnData> drawnDatas) {
		// Null or empty input returns early, leaving the rows from the previous refresh on screen.
		if (drawnDatas == null || drawnDatas.size() == 0 || gameplay == null) {
			return;
		}
		if (this.bodyDataLists == null) {
			this.bodyDataLists = new ArrayList<List<TableItem>>();
		}
		if (this.indicatorDataList == null) {
			this.indicatorDataList = new ArrayList<TableView.TableItem>();
		}

		// The lists are cleared so that each refresh replaces the rows rather than appending to
		// them.
		this.bodyDataLists.clear();
		this.indicatorDataList.clear();

		int _size = drawnDatas.size();
		for (int sequence = 0; sequence < _size; sequence++) { // 每一行的数据
			DrawnData drawnData = drawnDatas.get(sequence);

			List<TableItem> oneDimesionList = new ArrayList<TableView.TableItem>();
			TableItem tagItem = new TableItem();

			String _sequence = String.valueOf(drawnData.getSequence());
			formatIndicator(tagItem, _sequence);

			// Columns j run from 1 to 11, so the column index is the lottery number itself.
			for (int j = 1; j <= TOTAL_NUMBERS; j++) { // 遍历11个数，确定每个单元格的值
				TableItem bodyItem = new TableItem();

				refreshOneItem(drawnData, gameplay, j, bodyItem);

				oneDimesionList.add(bodyItem);
			}

			this.bodyDataLists.add(oneDimesionList);
			this.indicatorDataList.add(tagItem);
		}
		refresh();
	}

	protected void formatIndicator(TableItem tagItem, String _sequence) {
		// Keeps the last four characters of the period, so "12345678" becomes "5678期". The
		// sequence must have at least four characters, or substring throws.
		tagItem.setData(_sequence.substring(_sequence.length() - 4) + "期");
		tagItem.setTextColor(textColor);
		tagItem.setFontSize(fontSize);
	}

	protected void refreshOneItem(DrawnData drawnData,
			Enums.Gameplay gameplay, int n, TableItem bodyItem) {
		boolean isAwards = false;
		bodyItem.setFontSize(fontSize);
		bodyItem.setLinkedLinePoint(false);

		Omissions omissions = drawnData.getOmissions();
		// The group plays ZU2 and ZU3 hit when n is among the first two or three drawn numbers.
		// The position plays ZHI1, ZHI2 and ZHI3 hit only when n sits at that exact position. Any
		// other gameplay hits when n appears anywhere in the draw.
		switch (gameplay) {
		case ZU2:
			if (drawnData.getNumbers().get(0) == n
					|| drawnData.getNumbers().get(1) == n) {
				isAwards = true;
			}

			if (isAwards) {
				prepareAwardData(n, bodyItem, false);
			} else {
				prepareOmissionData(bodyItem);
				// When omissions is null, a non-hit cell gets no data, so only its colour and
				// linked-line flag are set.
				if (omissions != null) {
					bodyItem.setData(String.valueOf(omissions
							.getOmissionFirst2(n)));
				}
			}
			break;
		case ZU3:
			if (drawnData.getNumbers().get(0) == n
					|| drawnData.getNumbers().get(1) == n
					|| drawnData.getNumbers().get(2) == n) {
				isAwards = true;
			}

			if (isAwards) {
				prepareAwardData(n, bodyItem, false);
			} else {
				prepareOmissionData(bodyItem);
				if (omissions != null) {
					bodyItem.setData(String.valueOf(omissions
							.getOmissionFirst3(n)));
				}
			}
			break;
		case ZHI1:
			if (drawnData.getNumbers().get(0) == n) {
				isAwards = true;
			}

			if (isAwards) {
				// Only the position plays pass true, so only they connect consecutive hits with
				// the red linked line.
				prepareAwardData(n, bodyItem, true);
			} else {
				prepareOmissionData(bodyItem);
				if (omissions != null) {
					bodyItem.setData(String.valueOf(omissions
							.getOmissionFirst1(n)));
				}
			}
			break;
		case ZHI2:
			if (drawnData.getNumbers().get(1) == n) {
				isAwards = true;
			}

			if (isAwards) {
				prepareAwardData(n, bodyItem, true);
			} else {
				prepareOmissionData(bodyItem);
				if (omissions != null) {
					bodyItem.setData(String.valueOf(omissions
							.getOmissionSecond(n)));
				}
			}
			break;
		case ZHI3:
			if (drawnData.getNumbers().get(2) == n) {
				isAwards = true;
			}

			if (isAwards) {
				prepareAwardData(n, bodyItem, true);
			} else {
				prepareOmissionData(bodyItem);
				if (omissions != null) {
					bodyItem.setData(String.valueOf(omissions
							.getOmissionThird(n)));
				}
			}
			break;
		default:
			if (drawnData.getNumbers().contains(n)) {
				isAwards = true;
			}

			if (isAwards) {
				prepareAwardData(n, bodyItem, false);
			} else {
				prepareOmissionData(bodyItem);
				if (omissions != null) {
					bodyItem.setData(String.valueOf(omissions.getOmission(n)));
				}
			}
			break;
		}
	}

	void prepareOmissionData(TableItem bodyItem) {
		bodyItem.setTextColor(textColor);
		bodyItem.setLinkedLinePoint(false);
	}

	/**
	 * Every hit cell shares the single redBallDrawable instance created by initBgDrawable.
	 */
	void prepareAwardData(int n, TableItem bodyItem, boolean enbleTrendLine) {
		bodyItem.setData(String.format("%1$02d", n));
		bodyItem.setTextColor(awardTextColor);
		bodyItem.setBackgroundDrawable(redBallDrawable);
		bodyItem.setLinkedLinePoint(enbleTrendLine);
	}

}
