/*
 * A compact trend chart that shows the newest ten, five or one of a cached set of ten draws, laid
 * out as eleven square columns right of an issue-number indicator area. switchGamePlay and the
 * no-argument refreshTreadChart fetch ten draws from OmissionBean, cache them only when exactly
 * ten arrive, and then redraw the tail slice for the current showMode. The two-argument
 * refreshTreadChart override also fills the cache and remembers the gameplay that the next call
 * compares against. For ZHI2 and ZHI3, cells show two-digit numbers, with leading positions in
 * red; other gameplays use the base rendering.
 */
package com.os.soft.lottery115.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;

import com.pelrimex.common.utils.ScreenAdapter;
import com.os.soft.lottery115.beans.DrawnData;
import com.os.soft.lottery115.beans.OmissionBean;
import com.os.soft.lottery115.context.Enums;

import java.util.List;

public class SmallTrendChart extends TrendChart {

	private List<DrawnData> backDatas = null;
	private Enums.Gameplay gameplay = null;
	private Mode showMode = Mode.SHOWHALF;
	private int ZHIfontSize = ScreenAdapter.getInstance().ComputeHeight(21);
	public static enum Mode {
		SHOWALL, SHOWHALF, SHOWONE
	}

	public SmallTrendChart(Context context) {
		this(context, null);
	}

	public SmallTrendChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		showLinkedLine(false);
	}

	@Override
	protected void initSize() {

		fontSize = ScreenAdapter.getInstance().ComputeHeight(18);
		int junction_X = fontSize * 3;
		// Example: a junction_X of 54 on a 720-wide device gives 666 / 11 = 60 per column, and the
		// remainder of 6 moves the junction to 60.
		int col_width = (ScreenAdapter.getInstance().getDeviceWidth() - junction_X) / 11;
		// the width left over by the 11 columns goes to the indicator area
		junction_X += (ScreenAdapter.getInstance().getDeviceWidth() - junction_X) % 11;
		// Rows match the column width, so every cell is square.
		int row_height = col_width;
		int junction_Y = 0;
		setJunction(new Point(junction_X, junction_Y));
		setColWidth(col_width);
		setRowHeight(row_height);
		setAlternateColor1(Color.LTGRAY);
		setAlternateColor2(Color.WHITE);
		showLinkedLine(false);
	}

	private void switchToNum(int num) {
		// Nothing happens until a full cache and a gameplay exist, and any count other than 1, 5
		// or 10 is ignored.
		if (null != backDatas && 0 != backDatas.size() && null != gameplay) {
			if (num == 1 || num == 5 || num == 10) {
				setMode(num);
				// Takes the newest num entries from the end of the cache, such as the last 5 of 10
				// for SHOWHALF.
				List<DrawnData> temp = backDatas.subList(backDatas.size()
						- num, backDatas.size());
				refreshTreadChart(gameplay, temp);
			}
		}
	}

	public void switchToMode(Mode mode) {
		switchToNum(getTrendShowNumber(mode));
	}

	private int getTrendShowNumber(Mode mode) {
		int num = 0;
		switch (mode) {
		case SHOWALL:
			num = 10;
			break;
		case SHOWHALF:
			num = 5;
			break;
		case SHOWONE:
			num = 1;
			break;
		default:
			num = 0;
			break;
		}
		return num;
	}

	public void switchGamePlay(Enums.Gameplay gameplay) {
		this.gameplay = gameplay;
		updateDrawnDatas(OmissionBean.getLatestOmissions(getTrendShowNumber(Mode.SHOWALL)));
		switchToMode(showMode);
	}

	public void refreshTreadChart() {
		updateDrawnDatas(OmissionBean.getLatestOmissions(getTrendShowNumber(Mode.SHOWALL)));
		switchToMode(showMode);
	}

	private void updateDrawnDatas(List<DrawnData> temp) {
		// A fetch that does not return exactly ten entries keeps the previous cache, so the chart
		// goes on showing older data.
		if (temp.size() == 10) {
			backDatas = temp;
		}
	}

	private void setMode(Mode mode) {
		showMode = mode;
	}

	/**
	 * Any number other than 1 or 5 maps to SHOWALL.
	 */
	private void setMode(int number) {
		setMode(number == 1 ? Mode.SHOWONE : (number == 5 ? Mode.SHOWHALF
				: Mode.SHOWALL));
	}

	public Mode currentMode() {
		return showMode;
	}

	@Override
	public void refreshTreadChart(Enums.Gameplay gameplay,
			List<DrawnData> drawnDatas) {
		if (null == gameplay) {
			return;
		}
		if (drawnDatas.size() == 10) {
			backDatas = drawnDatas;
		}
		List<DrawnData> temp = drawnDatas;
		// When the gameplay changes and more than five rows are passed, only the last five cached
		// rows are drawn.
		if(!gameplay.equals(this.gameplay) && null != drawnDatas && drawnDatas.size() > 5) {
			temp = backDatas.subList(backDatas.size()
					- 5, backDatas.size());
		}
		// Stored after the comparison, so the next call compares against this gameplay.
		this.gameplay = gameplay;
		super.refreshTreadChart(gameplay, temp);
	}

	public int getRowHeight() {
		return rowHeight;
	}

	@Override
	protected void initData() {
		setTagData(null);
		setTitleDataList(null);
	}

	@Override
	protected void formatIndicator(TableView.TableItem tableItem, String _key) {
		// Shows the last two characters of the key followed by "期", so keys must have at least two
		// characters.
		tableItem.setData(_key.substring(_key.length() - 2) + "期");
		tableItem.setTextColor(textColor);
		tableItem.setFontSize(fontSize);
	}

	private void prepareHeadData(TableView.TableItem tableItem, DrawnData data, int col) {
		tableItem.setTextColor(Color.RED);
		tableItem.setFontSize(ZHIfontSize);
		// col is 1-based, hence col - 1, and the format pads to two digits, so 7 becomes "07".
		tableItem.setData(String.format("%1$02d",
				data.getNumbers().get(col - 1)));

	}

	private void prepareTailData(TableView.TableItem tableItem, DrawnData data, int col) {
		tableItem.setTextColor(Color.BLACK);
		tableItem.setFontSize(ZHIfontSize);
		tableItem.setData(String.format("%1$02d",
				data.getNumbers().get(col - 1)));
	}

	@Override
	protected void refreshOneItem(DrawnData temp, Enums.Gameplay gamePlay,
			int col, TableView.TableItem tableItem) {
		if (gamePlay.equals(Enums.Gameplay.ZHI2)) {
			enbleVerticalDivider(false);
			// In ZHI2, columns 1 to 2 are red and 3 to 5 are black, and columns past 5 are left as
			// they are.
			if (col <= 2) {
				prepareHeadData(tableItem, temp, col);
			} else if (col > 2 && col <= 5) {
				prepareTailData(tableItem, temp, col);
			}
		} else if (gamePlay.equals(Enums.Gameplay.ZHI3)) {
			enbleVerticalDivider(false);
			// In ZHI3, columns 1 to 3 are red and 4 to 5 are black.
			if (col <= 3) {
				prepareHeadData(tableItem, temp, col);
			} else if (col > 3 && col <= 5) {
				prepareTailData(tableItem, temp, col);
			}
		} else {
			enbleVerticalDivider(true);
			super.refreshOneItem(temp, gamePlay, col, tableItem);
		}
	}
}
