/*
 * Shows the gameplay rules for the currently selected lottery region: the region name, its draw
 * time, and a table with one row per gameplay giving its winning condition and prize. onCreate
 * binds the views, sets sizes and margins, and then fills the text and builds the table in code.
 * Whether the navigation menu feature is added depends on whether the launching intent carries
 * extras. When the menu is present, it is set to finish this activity after it navigates.
 */
package com.os.soft.lottery115.activities;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.os.soft.lottery115.R;
import com.os.soft.lottery115.context.AppContext;
import com.os.soft.lottery115.context.DynamicSize;
import com.os.soft.lottery115.context.Enums.Gameplay;
import com.os.soft.lottery115.features.NaviMenuFeature;
import com.os.soft.lottery115.utils.LayoutUtils;
import com.os.soft.lottery115.utils.LotteryUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 玩法说明Activity
 */
public class ContentInstructionActivity extends OSContentBaseActivity<Void> {
	/**
	 * Bound in findViews; formatViews and populateData rely on them being set first.
	 */
	private LinearLayout baseContainer, firstContainer;
	private LinearLayout tableContainer;
	private TextView txtCaizhong, txtTime, drawTime, txtRule, awardRule;

	@Override
	protected int[] assignFeatures() {
		// Only the presence of extras is tested, not their content. The help page passes a bundle
		// when it opens this screen, while any launch without extras gets feature 32 appended
		// after the base features.
		Bundle bundle = getIntent().getExtras();
		int[] features;
		if (bundle != null) {// 子页面时不开象限菜单
			features = super.assignFeatures();
		} else {
			features = super.assignFeatures();
			features = Arrays.copyOf(features, features.length + 1);
			// 导航菜单
			features[features.length - 1] = 32;
		}
		return features;
	}

	@Override
	protected boolean isLoaderEnabled() {
		return false;
	}

	@Override
	protected boolean isTitleBackButtonShown() {
		return true;
	}

	@Override
	protected View getContentView() {
		return inflateView(R.layout.lt_page_gameplay_instruction);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getFeature(32) returns null when assignFeatures did not add the menu, so the setter is
		// only called on the menu-enabled path.
		NaviMenuFeature menuFeature = (NaviMenuFeature) getFeature(32);
		if (menuFeature != null) {
			menuFeature.setFinishCurrentActivityAfterNavi(true);
		}
		findViews();
		formatViews();
		populateData();
	}

	private void populateData() {
		// Each known region sets both its name and its draw-time text. Any other value leaves both
		// views blank rather than keeping the layout's text.
		switch (AppContext.getCurrentCaizhong()) {
		case Guangdong:
			txtCaizhong.setText(getString(R.string.caizhong_guangdong));
			drawTime.setText(getString(R.string.page_gameplayInstruction_time_guangdong));
			break;
		case Jiangxi:
			txtCaizhong.setText(getString(R.string.caizhong_jiangxi));
			drawTime.setText(getString(R.string.page_gameplayInstruction_time_jiangxi));
			break;
		case Shandong:
			txtCaizhong.setText(getString(R.string.caizhong_shandong));
			drawTime.setText(getString(R.string.page_gameplayInstruction_time_shandong));
			break;
		case Shanghai:
			txtCaizhong.setText(getString(R.string.caizhong_shanghai));
			drawTime.setText(getString(R.string.page_gameplayInstruction_time_shanghai));
			break;
		default:
			txtCaizhong.setText("");
			drawTime.setText("");
			break;
		}

		// The table is built entirely in code. All columns stretch to fill the width, and column
		// 1, which holds the long winning-condition text, may also shrink so that it wraps instead
		// of pushing the prize column off screen.
		TableLayout table = new TableLayout(this);
		LayoutUtils.formatTable(this, table);
		table.setStretchAllColumns(true);
		table.setColumnShrinkable(1, true);
		TableRow first = new TableRow(this);
		TextView gameplayName = LayoutUtils.createTableCell(this,
				getString(R.string.page_gameplayInstruction_gameplay_index), R.color.text_caption, R.color.bg_caption);
		first.addView(gameplayName);
		TextView factor = LayoutUtils.createTableCell(this,
				getString(R.string.page_gameplayInstruction_factor_index), R.color.text_caption, R.color.bg_caption);
		first.addView(factor);
		TextView award = LayoutUtils.createTableCell(this, getString(R.string.page_gameplayInstruction_award_index),
				R.color.text_caption, R.color.bg_caption);
		// 网格布局-内容字体大小
		gameplayName.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getDetailGridFontSize());
		factor.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getDetailGridFontSize());
		award.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getDetailGridFontSize());
		first.addView(award);
		table.addView(first);

		// This list fixes the row order of the table. A gameplay left out of it gets no row.
		List<Gameplay> gameplayList = new ArrayList<Gameplay>();
		gameplayList.add(Gameplay.REN2);
		gameplayList.add(Gameplay.REN3);
		gameplayList.add(Gameplay.REN4);
		gameplayList.add(Gameplay.REN5);
		gameplayList.add(Gameplay.REN6);
		gameplayList.add(Gameplay.REN7);
		gameplayList.add(Gameplay.REN8);
		gameplayList.add(Gameplay.ZHI1);
		gameplayList.add(Gameplay.ZHI2);
		gameplayList.add(Gameplay.ZHI3);
		gameplayList.add(Gameplay.ZU2);
		gameplayList.add(Gameplay.ZU3);

		for (Gameplay gameplay : gameplayList) {
			String strGameplay = gameplay.toDisplayText();
			String strFactor = "";
			// bcount is the number of balls the gameplay picks, and it feeds each format string
			// below.
			int bcount = LotteryUtils.getBallCountByGameplay(gameplay);
			switch (gameplay) {
			case REN2:
			case REN3:
			case REN4:
				// The groups differ only in which format and which second argument they use. REN2
				// to REN4 pass bcount twice, REN5 to REN8 pass bcount and "5", ZHI1 passes bcount
				// and "1", and the ZU and ZHI2/ZHI3 cases pass bcount twice. A gameplay not
				// matched here gets an empty condition cell.
				strFactor = getString(R.string.page_gameplayInstruction_renxuan_1, bcount, bcount);
				break;
			case REN5:
			case REN6:
			case REN7:
			case REN8:
				strFactor = getString(R.string.page_gameplayInstruction_renxuan_2, bcount, "5");
				break;
			case ZU2:
			case ZU3:
				strFactor = getString(R.string.page_gameplayInstruction_zuxuan, bcount, bcount);
				break;
			case ZHI1:
				strFactor = getString(R.string.page_gameplayInstruction_zhi1, bcount, "1");
				break;
			case ZHI2:
			case ZHI3:
				strFactor = getString(R.string.page_gameplayInstruction_zhiqian, bcount, bcount);
				break;
			default:
				break;
			}
			// The prize cell is the amount returned for the gameplay with the yuan suffix
			// appended.
			String strAward = LotteryUtils.getAwardByGameplay(gameplay) + "元";
			TableRow row = new TableRow(this);
			TextView itemGameplay = LayoutUtils.createTableCell(this, strGameplay, R.color.text_normal,
					R.color.bg_content);
			row.addView(itemGameplay);
			TextView itemFactor = LayoutUtils.createTableCell(this, strFactor, R.color.text_normal, R.color.bg_content);
			row.addView(itemFactor);
			TextView itemAward = LayoutUtils.createTableCell(this, strAward, R.color.text_normal, R.color.bg_content);
			row.addView(itemAward);
			table.addView(row);

			// 网格布局-内容字体大小
			itemGameplay.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getDetailGridFontSize());
			itemFactor.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getDetailGridFontSize());
			itemAward.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getDetailGridFontSize());

			// 移动表格至布局并加载数据
			if (tableContainer.getChildCount() > 0) {
				tableContainer.removeAllViews();
			}
			tableContainer.addView(table);
		}
	}

	private void formatViews() {
		// A single medium gap sets all spacing here. The region title alone gets a double bottom
		// margin: with a gap of 10 px, for example, it sits 20 px above the next block.
		int gap = DynamicSize.getMediumGap();
		baseContainer.setPadding(gap, gap, gap, gap);

		((ViewGroup.MarginLayoutParams) txtCaizhong.getLayoutParams()).setMargins(gap, gap, gap, gap * 2);
		((ViewGroup.MarginLayoutParams) firstContainer.getLayoutParams()).bottomMargin = gap;

		((ViewGroup.MarginLayoutParams) txtRule.getLayoutParams()).bottomMargin = gap;
		((ViewGroup.MarginLayoutParams) awardRule.getLayoutParams()).bottomMargin = gap;

		txtCaizhong.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getSubTitleFontSize());
		txtTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());
		drawTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());
		txtRule.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());
		awardRule.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());
	}

	private void findViews() {
		baseContainer = (LinearLayout) findViewById(R.id.gameplayInstruction_baseContainer);
		firstContainer = (LinearLayout) findViewById(R.id.gameplayInstruction_first_container);
		tableContainer = (LinearLayout) findViewById(R.id.gameplayInstruction_tableContainer);
		txtCaizhong = (TextView) findViewById(R.id.gameplayInstruction_caizhong);
		txtTime = (TextView) findViewById(R.id.gameplayInstruction_txt_time);
		drawTime = (TextView) findViewById(R.id.gameplayInstruction_time);
		txtRule = (TextView) findViewById(R.id.gameplayInstruction_txt_rule);
		awardRule = (TextView) findViewById(R.id.gameplayInstruction_awardRule);
	}
}
