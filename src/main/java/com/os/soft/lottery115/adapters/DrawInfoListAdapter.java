/*
 * Adapter that shows one row per drawn result: a sequence label, then five drawn numbers, a ratio
 * of counts of numbers above 5 and up to 5, and a ratio of odd to even numbers. ItemViewWrapper
 * builds each row in code and keeps it in the row tag. The container and sequence view are reused
 * across binds, while the seven value cells are rebuilt on every bind.
 */
package com.os.soft.lottery115.adapters;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrimex.common.activities.AbstractBaseActivity;
import com.os.soft.lottery115.R;
import com.os.soft.lottery115.beans.DrawnData;
import com.os.soft.lottery115.context.DynamicSize;

import java.util.List;

/**
 * 开奖信息页面开奖信息List Item
 * 
 *
 */
public class DrawInfoListAdapter extends BaseAdapter {
	private static final int totalColumn = 7; // 序号后的列数: 5个开奖号 + 大小比 + 单双比
	private AbstractBaseActivity activity;
	private List<DrawnData> drawns;
	
	public List<DrawnData> getDrawns() {
		return this.drawns;
	}
	
	/**
	 * @param activity		父类Activity
	 * @param drawns		列表数据
	 */
	public DrawInfoListAdapter(AbstractBaseActivity activity, List<DrawnData> drawns) {
		this.activity = activity;
		this.drawns = drawns;
	}
	
	/**
	 * 填充数据（加载更多）
	 * 
	 * @param list		加载更多的列表数据
	 */
	public void appendData(List<DrawnData> list){
		if (list != null ) {
			// Appends into the list the adapter holds, which may be the caller's own list from the
			// constructor or from refreshData; a null argument is ignored.
			this.drawns.addAll(list);
			this.notifyDataSetChanged();
		}
	}
	
	/**
	 * 刷新数据
	 * 
	 * @param list 刷新的列表数据
	 */
	public void refreshData(List<DrawnData> list){
		if (list != null ) {
			// Keeps the passed reference itself, so later changes to that list show up after the
			// next notifyDataSetChanged; a null argument is ignored.
			this.drawns = list;
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return (this.drawns != null && !this.drawns.isEmpty())? this.drawns.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (this.drawns != null && position < this.drawns.size()) ? this.drawns.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids do not tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewWrapper itemViewWrapper;
		if (convertView == null) {
			itemViewWrapper = new ItemViewWrapper();
			convertView = itemViewWrapper.initializeView();
			convertView.setTag(itemViewWrapper);
		} else {
			itemViewWrapper = (ItemViewWrapper) convertView.getTag();
		}
		
		// With a null or empty list, no data is bound and the row keeps whatever it showed before.
		if (this.drawns != null && !this.drawns.isEmpty()) {
			itemViewWrapper.populateViewData(position);
		}
		return convertView;
	}
	
	/**
	 * ListItem内部类(每个列表项显示抽象)
	 * 
	 * 
	 */
	private class ItemViewWrapper {
		private LinearLayout container;
		private TextView txtSequence;
		
		/** 初始化列表项布局*/
		private View initializeView() {
			container = new LinearLayout(activity);
			container.setOrientation(LinearLayout.HORIZONTAL);
			container.setBackgroundColor(activity.getResources().getColor(R.color.bg_content));
			int padding = DynamicSize.getAppGaps();
			container.setPadding(padding, padding, padding, padding);
			
			txtSequence = new TextView(activity);
			// Weight 2.3, against 1.0 for each number cell and 1.5 for each ratio cell, gives the
			// sequence 2.3 of a total weight of 10.3.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2.3f);
			txtSequence.setLayoutParams(params);
			txtSequence.setTextColor(activity.getResources().getColor(R.color.text_normal));
			txtSequence.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());
			
			container.addView(txtSequence);
			
			return container;
		}
		
		/**
		 * 最终展示出每项的显示数据
		 * 
		 * @param position 列表项的位置
		 */
		private void populateViewData(int position) {
			DrawnData drawnData = drawns.get(position);
			
			String sequence = String.valueOf(drawnData.getSequence());
			
			// Only the last six characters of the sequence are shown, e.g. 1234567890 becomes
			// 567890; a sequence shorter than six characters makes substring throw.
			txtSequence.setText(activity.getString(R.string.lt_char_sequence, sequence.substring(sequence.length() - 6)));
			
			// Drops the cells from the previous bind but keeps child 0, the sequence view, so a
			// recycled row does not pile up cells.
			container.removeViews(1, container.getChildCount() - 1);
			
			for (int index = 0; index < totalColumn; index ++) {
				TextView txtNumber = new TextView(activity);
				txtNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());
				txtNumber.setGravity(Gravity.CENTER);
				
				if (index <= 4) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
					txtNumber.setLayoutParams(params);
					
					txtNumber.setTextColor(activity.getResources().getColor(R.color.text_highlight));
					// Numbers are zero-padded to two digits, so 3 shows as 03; getNumbers must
					// hold at least five entries.
					txtNumber.setText(String.format("%1$02d", drawnData.getNumbers().get(index)));
				} else if(index == 5){
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.5f);
					txtNumber.setLayoutParams(params);
					
					txtNumber.setTextColor(activity.getResources().getColor(R.color.text_normal));	// 大小比
					
					int daCount = 0;
					int xiaoCount = 0;
					for (int i = 0; i <= 4; i ++) {
						int num = drawnData.getNumbers().get(i);
						// Numbers 1 to 5 count into daCount and numbers above 5 into xiaoCount,
						// and the text puts xiaoCount first: for 1, 4, 7, 9, 11 the counts are 2
						// and 3, and the cell reads 3:2. Values of 0 or below count in neither.
						if (num > 0 && num <= 5) {
							daCount ++;
						} else if (num > 5) {
							xiaoCount ++;
						}
					}
					String daxiaoRatio = new StringBuilder(String.valueOf(xiaoCount)).append(":").append(daCount).toString();
					txtNumber.setText(daxiaoRatio);
				} else if (index == 6) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.5f);
					txtNumber.setLayoutParams(params);
					txtNumber.setTextColor(activity.getResources().getColor(R.color.text_normal));	// 单双比
					
					int doubleCount = 0;
					int oddCount = 0;
					
					for (int i = 0; i <= 4; i ++) {
						int num = drawnData.getNumbers().get(i);
						// Even numbers count into oddCount and odd ones into doubleCount, shown as
						// doubleCount:oddCount; for 1, 4, 7, 9, 11 that is 4:1.
						if (num % 2 == 0) {
							oddCount ++;
						} else if (num % 2 == 1) {
							doubleCount ++;
						}
					}
					
					String doubleRatio = new StringBuilder(String.valueOf(doubleCount)).append(":").append(oddCount).toString();
					
					txtNumber.setText(doubleRatio);
				}
				container.addView(txtNumber);
			}
		}
	}

}
