/*
 * Binds a list of ProjectPlan entries to list rows, one row per plan, showing its step, multiple,
 * bet amount, cost, award, profit and profit percent. getView inflates a row layout only when no
 * recycled view is offered. It then builds an ItemViewWrapper that holds the row's text views,
 * sets their font size once and stores the wrapper as the view's tag. Recycled views get their
 * wrapper back from that tag. On every call the wrapper refills the row from the plan at that
 * position, giving the first config.getAggresiveFollowups() rows the common panel background and
 * the rest a protective one.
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

public class ProjectFollowupsListAdapter extends BaseAdapter {
	private AbstractBaseActivity activity;
	private List<ProjectPlan> items;
	private ProjectConfig config;
	
	public ProjectFollowupsListAdapter(AbstractBaseActivity activity, List<ProjectPlan> items, ProjectConfig config) {
		this.activity = activity;
		this.items = items;
		this.config = config;
	}

	@Override
	public int getCount() {
		// A null list and an empty list both give zero rows, so the list shows nothing instead of
		// failing.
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
			convertView = activity.inflateView(R.layout.lt_page_project_item);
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
			// The size is applied in raw pixels and only at inflation, because a recycled row
			// keeps the size it already has.
			int fontSize = DynamicSize.getDetailGridFontSize();
			txtStep.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			txtMultiple.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			txtAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			txtCost.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			txtAward.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			txtProfit.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			txtProfitPercent.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		}
		
		/**
		 * 设置元素的数据
		 * @param position 当前元素的序号信息
		 */
		private void populateViewData(int position) {
			// Positions are zero-based, so with getAggresiveFollowups() of 3 the rows at positions
			// 0 to 2 keep the panel background, and from position 3 (3+1 > 3) on they are
			// protective. Both branches set every cell, so a recycled row never keeps the other
			// style.
			if (position+1>config.getAggresiveFollowups()) {				
				txtStep.setBackgroundResource(R.drawable.lt_page_project_item_protective_bg);
				txtMultiple.setBackgroundResource(R.drawable.lt_page_project_item_protective_bg);
				txtAmount.setBackgroundResource(R.drawable.lt_page_project_item_protective_bg);
				txtCost.setBackgroundResource(R.drawable.lt_page_project_item_protective_bg);
				txtAward.setBackgroundResource(R.drawable.lt_page_project_item_protective_bg);
				txtProfit.setBackgroundResource(R.drawable.lt_page_project_item_protective_bg);
				txtProfitPercent.setBackgroundResource(R.drawable.lt_page_project_item_protective_bg);
			} else {
				txtStep.setBackgroundResource(R.drawable.lt_common_panel_bg);
				txtMultiple.setBackgroundResource(R.drawable.lt_common_panel_bg);
				txtAmount.setBackgroundResource(R.drawable.lt_common_panel_bg);
				txtCost.setBackgroundResource(R.drawable.lt_common_panel_bg);
				txtAward.setBackgroundResource(R.drawable.lt_common_panel_bg);
				txtProfit.setBackgroundResource(R.drawable.lt_common_panel_bg);
				txtProfitPercent.setBackgroundResource(R.drawable.lt_common_panel_bg);
			}
			
			// getView is only asked for positions below getCount, so this index stays within the
			// list.
			ProjectPlan item = items.get(position);
			txtStep.setText(String.valueOf(item.getStep()));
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
