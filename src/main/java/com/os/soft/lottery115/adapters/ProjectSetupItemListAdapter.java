/*
 * Binds a replaceable list of ProjectPlan entries to setup rows, showing each plan's step,
 * gameplay, multiple, bet amount, cost, award, profit and profit percent. refresh swaps in a new
 * list and tells the attached list to rebind. getView inflates a row only when no recycled view is
 * offered, and caches that row's views in an ItemViewWrapper kept as the view's tag. Every bind
 * refills the row from the plan at its position. The last config.getAggresiveFollowups() rows get
 * a protective background and the earlier rows the common panel background.
 */
package com.os.soft.lottery115.adapters;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrimex.common.activities.AbstractBaseActivity;
import com.os.soft.lottery115.R;
import com.os.soft.lottery115.beans.ProjectConfig;
import com.os.soft.lottery115.beans.ProjectPlan;
import com.os.soft.lottery115.context.DynamicSize;

import java.text.NumberFormat;
import java.util.List;

public class ProjectSetupItemListAdapter extends BaseAdapter {
	private AbstractBaseActivity activity;
	private List<ProjectPlan> items;
	private ProjectConfig config;
	
	public ProjectSetupItemListAdapter(AbstractBaseActivity activity, List<ProjectPlan> items, ProjectConfig config) {
		this.activity = activity;
		this.items = items;
		this.config = config;
	}
	
	/**
	 * Replaces the list and notifies observers, so the attached list reads getCount again and
	 * rebinds its visible rows. A null list shows no rows.
	 */
	public void refresh(List<ProjectPlan> items){
		this.items = items;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list and an empty list both give zero rows.
		return items != null && !items.isEmpty() ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A position at or past the end returns null instead of throwing.
		return items != null && position < items.size() ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0; ids are not taken from the plans.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewWrapper itemViewWrapper = null;
		// The wrapper stored as the tag here is what the else branch casts back, so any recycled
		// view must first have been built by this branch.
		if (convertView == null) {
			convertView = activity.inflateView(R.layout.lt_page_project_setup_item);
			itemViewWrapper = new ItemViewWrapper(convertView);
			itemViewWrapper.initializeView();
			convertView.setTag(itemViewWrapper);
		} else {
			itemViewWrapper = (ItemViewWrapper) convertView.getTag();
		}
		
		itemViewWrapper.populateViewData(position);
		return convertView;
	}

	/**
	 * Caches one row's views so findViewById runs once per inflated row, not on every bind.
	 */
	private class ItemViewWrapper {
		// 操作容器
		private LinearLayout container;
		// 投注期号
		private TextView txtStep;
		// 投注玩法
		private TextView txtGameplay;
		// 投注倍数
		private TextView txtMultiple;
		// 投注金额
		private TextView txtAmount;
		// 投入资金
		private TextView txtCost;
		// 投注奖金
		private TextView txtAward;
		// 投注收益
		private TextView txtProfit;
		// 投注收益率
		private TextView txtProfitPercent;
		
		/**
		 * 构件元素包装器
		 * @param itemView
		 */
		private ItemViewWrapper(View itemView) {
			findViews(itemView);
		}
		
		/**
		 * 获取元素
		 * @param itemView
		 */
		private void findViews(View itemView) {
			container = (LinearLayout) itemView.findViewById(R.id.project_item_container);
			txtStep = (TextView) itemView.findViewById(R.id.project_item_step);
			txtGameplay = (TextView) itemView.findViewById(R.id.project_item_gameplay);
			txtMultiple = (TextView) itemView.findViewById(R.id.project_item_multiple);
			txtAmount = (TextView) itemView.findViewById(R.id.project_item_amount);
			txtCost = (TextView) itemView.findViewById(R.id.project_item_cost);
			txtAward = (TextView) itemView.findViewById(R.id.project_item_award);
			txtProfit = (TextView) itemView.findViewById(R.id.project_item_profit);
			txtProfitPercent = (TextView) itemView.findViewById(R.id.project_item_profitPercent);
		}
		
		/**
		 * 初始化元素
		 */
		private void initializeView() {
			DynamicSize.getBigGap();
			DynamicSize.getMediumGap();
			// Each cell gets the same pixel size, read from DynamicSize on each call. It is
			// applied only at inflation because a recycled row keeps its size.
			txtStep.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getDetailGridFontSize());
			txtGameplay.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getDetailGridFontSize());
			txtMultiple.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getDetailGridFontSize());
			txtAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getDetailGridFontSize());
			txtCost.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getDetailGridFontSize());
			txtAward.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getDetailGridFontSize());
			txtProfit.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getDetailGridFontSize());
			txtProfitPercent.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getDetailGridFontSize());
		}
		
		/**
		 * 设置元素的数据
		 * @param position 当前元素的序号信息
		 */
		private void populateViewData(int position) {
			// Marks the last getAggresiveFollowups() rows. With 10 rows and a value of 3 the
			// threshold is 7, so positions 7 to 9 (7+1 > 7) are protective and positions 0 to 6
			// use the panel background. A value of 0 marks no row, and a value at or above the row
			// count marks every row. Both branches set every cell, so a recycled row never keeps
			// the previous style.
			if (position+1>getCount() - config.getAggresiveFollowups()) {				
				txtStep.setBackgroundResource(R.drawable.lt_page_project_item_protective_bg);
				txtGameplay.setBackgroundResource(R.drawable.lt_page_project_item_protective_bg);
				txtMultiple.setBackgroundResource(R.drawable.lt_page_project_item_protective_bg);
				txtAmount.setBackgroundResource(R.drawable.lt_page_project_item_protective_bg);
				txtCost.setBackgroundResource(R.drawable.lt_page_project_item_protective_bg);
				txtAward.setBackgroundResource(R.drawable.lt_page_project_item_protective_bg);
				txtProfit.setBackgroundResource(R.drawable.lt_page_project_item_protective_bg);
				txtProfitPercent.setBackgroundResource(R.drawable.lt_page_project_item_protective_bg);
			} else {
				txtStep.setBackgroundResource(R.drawable.lt_common_panel_bg);
				txtGameplay.setBackgroundResource(R.drawable.lt_common_panel_bg);
				txtMultiple.setBackgroundResource(R.drawable.lt_common_panel_bg);
				txtAmount.setBackgroundResource(R.drawable.lt_common_panel_bg);
				txtCost.setBackgroundResource(R.drawable.lt_common_panel_bg);
				txtAward.setBackgroundResource(R.drawable.lt_common_panel_bg);
				txtProfit.setBackgroundResource(R.drawable.lt_common_panel_bg);
				txtProfitPercent.setBackgroundResource(R.drawable.lt_common_panel_bg);
			}
			
			ProjectPlan item = items.get(position);
			txtStep.setText(String.valueOf(item.getStep()));
			// The plan's gameplay is dereferenced directly, so each plan shown here must carry
			// one.
			txtGameplay.setText(item.getGameplay().toDisplayText());
			txtMultiple.setText(String.valueOf(item.getMultiple()));
			// The amount shown is the multiple times 2, so a multiple of 5 shows 10.
			txtAmount.setText(String.valueOf(item.getMultiple() * 2));
			txtCost.setText(String.valueOf(item.getInvest()));
			txtAward.setText(String.valueOf(item.getAward()));
			txtProfit.setText(String.valueOf(item.getProfit()));
			
			// The percent format multiplies by 100 and rounds to a whole number with no grouping,
			// in the default locale: 1.2345 shows as 123% and 0.004 as 0%. At most 9 integer
			// digits are kept.
			NumberFormat nf = NumberFormat.getPercentInstance();
			nf.setGroupingUsed(false);
			nf.setMaximumFractionDigits(0);
			nf.setMaximumIntegerDigits(9);
			nf.setMinimumFractionDigits(0);
			nf.setMinimumIntegerDigits(1);
			String percent = nf.format(item.getProfitPercent());
			txtProfitPercent.setText(percent);
		}
	}
}
