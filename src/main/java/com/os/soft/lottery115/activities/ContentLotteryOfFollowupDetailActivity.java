/*
 * Shows the details of one follow-up plan item: the item and its project arrive as serializable
 * intent extras, and the draw result for the item's sequence is looked up beside them. doLoadData
 * stores the item in a field and returns the project and draw result as a two-element array.
 * onLoadDataCompleted then binds views, styles the table and fills it. The order matters:
 * findViews must run first, because formatViews and populateData read the view fields it sets. The
 * project's plans fill the list view, and the draw state chooses between drawn numbers with award,
 * in period, or not drawn.
 */
package com.os.soft.lottery115.activities;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.os.soft.lottery115.R;
import com.os.soft.lottery115.adapters.FollowupsSetupItemListAdapter;
import com.os.soft.lottery115.beans.CurrentGame;
import com.os.soft.lottery115.beans.DrawnData;
import com.os.soft.lottery115.beans.FollowupPlan;
import com.os.soft.lottery115.beans.Plan;
import com.os.soft.lottery115.beans.ProjectFollowups;
import com.os.soft.lottery115.beans.ProjectItemFollowup;
import com.os.soft.lottery115.context.DynamicSize;
import com.os.soft.lottery115.context.Enums;

import java.util.ArrayList;
import java.util.List;

/**
 * 跟单中计划详细信息
 * 
 */
public class ContentLotteryOfFollowupDetailActivity extends
		OSContentBaseActivity<Object[]> {

	/**
	 * Bundle key for the ProjectFollowups extra; the caller must put it as a Serializable under
	 * this key.
	 */
	public static final String Project_Followups = "projectFollowups";
	/**
	 * Bundle key for the ProjectItemFollowup extra, read the same way.
	 */
	public static final String Project_Followups_Item = "item";
	private TableLayout planDetailTable;

	private TextView txtSequence;
	private TextView txtMultiple;
	private TextView txtSourceType;
	private TextView txtBuyMoney;
	private TextView txtAwardMoney;
	private TextView txtDrawns;
	private ListView numberListView;
	private FollowupsSetupItemListAdapter adapter;
	/**
	 * Set in doLoadData and read later in populateData, so it carries the item from the load step
	 * to the display step.
	 */
	private ProjectItemFollowup followupsItem;

	@Override
	protected boolean isLoaderEnabled() {
		return true;
	}

	@Override
	protected boolean isTitleBackButtonShown() {
		return true;
	}

	@Override
	protected View getContentView() {
		return inflateView(R.layout.lt_page_lotteryoffollowup_detail);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected Object[] doLoadData() {
		Bundle bundle = getIntent().getExtras();

		ProjectFollowups projectFollowups = (ProjectFollowups) bundle
				.getSerializable(Project_Followups);
		followupsItem = (ProjectItemFollowup) bundle
				.getSerializable(Project_Followups_Item);
		int sequence = followupsItem.getSequence();
		DrawnData drawn = DrawnData.getDrawnDataBySequence(sequence);

		// populateData reads these by position, so index 0 must stay the project and index 1 the
		// draw result, which may be null.
		return new Object[] { projectFollowups, drawn };
	}

	@Override
	protected void onLoadDataCompleted(Object[] result) {
		findViews();
		formatViews();
		populateData(result);
	}

	private void populateData(Object[] result) {
		ProjectFollowups projectFollowups = (ProjectFollowups) result[0];
		DrawnData drawn = (DrawnData) result[1];

		if (followupsItem == null || projectFollowups == null)
			return;

		List<FollowupPlan> followupPlans = projectFollowups.getPlans();
		// A List<FollowupPlan> cannot be passed where a List<Plan> is expected, so each plan is
		// copied into a list of the supertype.
		List<Plan> list = new ArrayList<Plan>();
		for (FollowupPlan fp : followupPlans) {
			list.add(fp);
		}
		adapter = new FollowupsSetupItemListAdapter(
				ContentLotteryOfFollowupDetailActivity.this, list, false, false,
				false);
		numberListView.setAdapter(adapter);

		txtSequence.setText(getString(R.string.page_lotterydetail_sequence,
				followupsItem.getSequence()));
		txtMultiple.setText(getString(R.string.lt_char_bei,
				followupsItem.getMultiple()));
		// Any type other than BASIC takes the second text; both versions format the item's step.
		if (projectFollowups.getType() == Enums.FollowupType.BASIC) {
			txtSourceType.setText(getString(
					R.string.page_lotterydetail_sourceType_basefollowupproject,
					followupsItem.getStep()));
		} else {
			txtSourceType.setText(getString(
					R.string.page_lotterydetail_sourceType_followupproject,
					followupsItem.getStep()));
		}
		// Total is count × 2 × multiple; the item's count already holds the bets of all its plans.
		txtBuyMoney.setText(getString(R.string.lt_char_yuan, followupsItem
				.getCount() * 2 * followupsItem.getMultiple()));

		// Five numbers are needed because the text is built from exactly the first five; a shorter
		// or missing list counts as not drawn.
		if ((drawn != null) && drawn.getNumbers() != null
				&& drawn.getNumbers().size() >= 5) {
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < 5; i++) {
				builder.append(drawn.getNumbers().get(i)).append(" ");
			}
			// Drops the space left after the fifth number; for example, 3, 7, 9, 1, 11 become "3 7
			// 9 1 11".
			builder.deleteCharAt(builder.length() - 1);
			txtDrawns.setText(builder);

			if (followupsItem.isWinning()) {
				txtAwardMoney.setText(getString(R.string.lt_char_yuan,
						followupsItem.getAward()));
			} else {
				txtAwardMoney
						.setText(getString(R.string.page_lotterydetail_isnot_winning));
			}
		} else {
			// With no usable draw, the item is either in the game now running (its sequence equals
			// the current one) or its draw is still to come.
			int currentSeq = CurrentGame.getCurrent().getSequence();
			if (followupsItem.getSequence() == currentSeq) {
				txtAwardMoney
						.setText(getString(R.string.page_lotterydetail_in_perioding));

				txtDrawns
						.setText(getString(R.string.page_lotterydetail_in_perioding));
			} else {
				txtAwardMoney.setText(getString(R.string.lottery_hasnotdrawn));

				txtDrawns.setText(getString(R.string.lottery_hasnotdrawn));
			}
			// Only the not-drawn branch resets the colour; the drawn branch keeps the colour the
			// layout gives.
			txtDrawns.setTextColor(getResources().getColor(
					R.color.text_normal));
		}
	}

	private void formatViews() {
		int gap = DynamicSize.getBigGap();
		((ViewGroup.MarginLayoutParams) planDetailTable.getLayoutParams()).topMargin = gap;

		// Only TextViews placed directly in a TableRow are styled; other children of the table and
		// nested views keep their layout values.
		for (int i = 0; i < planDetailTable.getChildCount(); i++) {
			View row = planDetailTable.getChildAt(i);
			if (row instanceof TableRow) {
				TableRow tableRow = (TableRow) row;
				for (int j = 0; j < tableRow.getChildCount(); j++) {
					View view = tableRow.getChildAt(j);
					if (view instanceof TextView) {
						TextView textView = (TextView) view;
						// The left padding is twice the gap, so text is inset further from the
						// left edge than on the other three sides.
						textView.setPadding(gap * 2, gap, gap, gap);
						textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
						textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
								DynamicSize.getContentFontSize());
					}
				}
			}
		}
	}

	/**
	 * 查找绑定视图。
	 */
	private void findViews() {
		numberListView = (ListView) findViewById(R.id.lotteryofFollowupDetail_numberList);
		planDetailTable = (TableLayout) findViewById(R.id.lotteryofFollowupDetail_planDetailTable);
		txtSequence = (TextView) findViewById(R.id.lotteryofFollowupDetail_sequence);
		txtMultiple = (TextView) findViewById(R.id.lotteryofFollowupDetail_multiple);
		txtSourceType = (TextView) findViewById(R.id.lotteryofFollowupDetail_sourceType);
		txtBuyMoney = (TextView) findViewById(R.id.lotteryofFollowupDetail_buyMoney);
		txtAwardMoney = (TextView) findViewById(R.id.lotteryofFollowupDetail_awardMoney);
		txtDrawns = (TextView) findViewById(R.id.lotteryofFollowupDetail_drawnData);
	}
}
