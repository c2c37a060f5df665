/*
 * Shows a pull-to-refresh list of draw results for the current game. The first batch comes from
 * doLoadData and is handed to onLoadDataCompleted, which looks up, styles and fills the views and
 * then attaches listeners. Pull-to-refresh re-queries from the current game's sequence and
 * replaces the rows. Load-more queries from the sequence of the last row and appends. The adapter
 * field is shared by both background tasks and stays null until the first load completes, which is
 * why each task checks it.
 */
package com.os.soft.lottery115.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.os.soft.lottery115.R;
import com.os.soft.lottery115.adapters.DrawInfoListAdapter;
import com.os.soft.lottery115.beans.CurrentGame;
import com.os.soft.lottery115.beans.DrawnData;
import com.os.soft.lottery115.components.PullToRefreshListView;
import com.os.soft.lottery115.context.DynamicSize;
import com.os.soft.lottery115.features.NaviMenuFeature;
import com.os.soft.lottery115.utils.LayoutUtils;
import com.os.soft.lottery115.utils.ServerProxy;

import java.util.Arrays;
import java.util.List;

public class ContentDrawListActivity extends OSContentBaseActivity<List<DrawnData>> {
	private LinearLayout container;
	private PullToRefreshListView listView;
	/**
	 * Created only in populateData, so it is null until the first load finishes; both AsyncTasks
	 * read and mutate this same instance.
	 */
	private DrawInfoListAdapter listAdapter;
	private TextView emptyPlaceholder;
	private TextView txtSequence;
	private TextView txtFirstNumber;
	private TextView txtSecondNumber;
	private TextView txtThirdNumber;
	private TextView txtFourNumber;
	private TextView txtFiveNumber;
	private TextView txtDaxiaoRatio;
	private TextView txtJiouRatio;

	@Override
	protected int[] assignFeatures() {
		// The parent's feature ids are copied into an array one slot longer, so the inherited
		// features are kept and the new id lands in the last slot.
		int[] type = super.assignFeatures();
		type = Arrays.copyOf(type, type.length + 1);
		// 32: navigation menu feature
		type[type.length - 1] = 32;
		return type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The lookup uses the same id appended in assignFeatures; when a menu comes back, it is
		// told to finish this activity after navigating away, so this list does not stay on the
		// back stack.
		NaviMenuFeature naviMenu = (NaviMenuFeature) getFeature(32);
		if (naviMenu != null) {
			naviMenu.setFinishCurrentActivityAfterNavi(true);
		}
	}

	@Override
	protected boolean isTitleBackButtonShown() {
		return true;
	}

	@Override
	protected boolean isLoaderEnabled() {
		return true;
	}

	@Override
	protected View getContentView() {
		return inflateView(R.layout.lt_page_drawinfo);
	}

	@Override
	protected List<DrawnData> doLoadData() {
		CurrentGame currentGame = CurrentGame.getCurrent();
		// Seeds the list with the draws fetched relative to the current game's sequence;
		// RefreshTask repeats this exact query later.
		return ServerProxy.getLatest30DrawnOlderThanSeq(currentGame.getSequence());
	}

	@Override
	protected void onLoadDataCompleted(List<DrawnData> result) {
		// The order matters: every later step dereferences the view fields that findViews assigns,
		// and the listeners must not fire before an adapter exists.
		this.findViews();
		this.formatView();
		this.populateData(result);
		this.setEventListeners();
	}

	private void findViews() {
		this.container = (LinearLayout) this.findViewById(R.id.drawinfo_container);
		this.listView = (PullToRefreshListView) this.findViewById(R.id.drawinfo_listView);
		this.emptyPlaceholder = (TextView) this.findViewById(R.id.drawinfo_empty_placeholder);
		this.txtSequence = (TextView) this.findViewById(R.id.drawinfo_txt_sequence);
		this.txtFirstNumber = (TextView) this.findViewById(R.id.drawinfo_txt_firstnumber);
		this.txtSecondNumber = (TextView) this.findViewById(R.id.drawinfo_txt_secondnumber);
		this.txtThirdNumber = (TextView) this.findViewById(R.id.drawinfo_txt_thirdnumber);
		this.txtFourNumber = (TextView) this.findViewById(R.id.drawinfo_txt_fournumber);
		this.txtFiveNumber = (TextView) this.findViewById(R.id.drawinfo_txt_fivenumber);
		this.txtDaxiaoRatio = (TextView) this.findViewById(R.id.drawinfo_txt_daxiao_ratio);
		this.txtJiouRatio = (TextView) this.findViewById(R.id.drawinfo_txt_jiou_ratio);
	}

	private void formatView() {
		LayoutUtils.formatListView(this, this.listView);
		LayoutUtils.formatEmptyPlaceholder(this, this.emptyPlaceholder, this.getString(R.string.page_drawinfo_nodata));
		// With no rows, such as an empty server result, the list shows the formatted no-data
		// placeholder instead.
		this.listView.setEmptyView(this.emptyPlaceholder);
		int magin = DynamicSize.getAppGaps();
		// Top padding is three app gaps and bottom is two; with a gap of 10 px that gives 30 px
		// above and 20 px below the caption row.
		this.container.setPadding(0, magin * 3, 0, magin * 2);
		this.txtSequence.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());
		this.txtFirstNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());
		this.txtSecondNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());
		this.txtThirdNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());
		this.txtFourNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());
		this.txtFiveNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());
		this.txtDaxiaoRatio.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());
		this.txtJiouRatio.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());
		
		this.container.setBackgroundColor(this.getResources().getColor(R.color.bg_caption));
		this.txtSequence.setTextColor(this.getResources().getColor(R.color.text_caption));
		this.txtFirstNumber.setTextColor(this.getResources().getColor(R.color.text_caption));
		this.txtSecondNumber.setTextColor(this.getResources().getColor(R.color.text_caption));
		this.txtThirdNumber.setTextColor(this.getResources().getColor(R.color.text_caption));
		this.txtFourNumber.setTextColor(this.getResources().getColor(R.color.text_caption));
		this.txtFiveNumber.setTextColor(this.getResources().getColor(R.color.text_caption));
		this.txtDaxiaoRatio.setTextColor(this.getResources().getColor(R.color.text_caption));
		this.txtJiouRatio.setTextColor(this.getResources().getColor(R.color.text_caption));
		
		this.txtSequence.setText(this.getString(R.string.page_drawinfo_sequence));
		this.txtFirstNumber.setText(this.getString(R.string.page_drawinfo_one));
		this.txtSecondNumber.setText(this.getString(R.string.page_drawinfo_two));
		this.txtThirdNumber.setText(this.getString(R.string.page_drawinfo_three));
		this.txtFourNumber.setText(this.getString(R.string.page_drawinfo_four));
		this.txtFiveNumber.setText(this.getString(R.string.page_drawinfo_five));
		this.txtDaxiaoRatio.setText(R.string.page_drawinfo_daxiao_ratio);
		this.txtJiouRatio.setText(R.string.page_drawinfo_jiou_ratio);
	}

	private void populateData(List<DrawnData> result) {
		// Each completed load builds a fresh adapter over the result; refresh and load-more then
		// change this adapter's data rather than replacing it.
		this.listAdapter = new DrawInfoListAdapter(this, result);
		this.listView.setAdapter(this.listAdapter);
	}
	
	private void setEventListeners() {
		this.listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A new task is created per pull because an AsyncTask instance can be executed
				// only once.
				ContentDrawListActivity.RefreshTask refreshTask = new ContentDrawListActivity.RefreshTask();
				refreshTask.execute();
			}
		});
		
		this.listView.setOnLoadingMoreListener(new PullToRefreshListView.OnLoadingMoreListener() {
			@Override
			public void onLoadingMore() {
				ContentDrawListActivity.LoadingMoreTask loadingMoreTask = new ContentDrawListActivity.LoadingMoreTask();
				loadingMoreTask.execute();
			}
		});
	}
	
	/**
	 * Fetches the next page in the background, using the sequence of the last row as the cursor.
	 */
	private class LoadingMoreTask extends AsyncTask<Void, Void, List<DrawnData>> {
		@Override
		protected List<DrawnData> doInBackground(Void... params) {
			List<DrawnData> result = null;
			if(ContentDrawListActivity.this.listAdapter != null) {
				// The item is read from the adapter on the background thread, and its sequence
				// becomes the starting point of the next query.
				Object item = ContentDrawListActivity.this.listAdapter.getItem(ContentDrawListActivity.this.listAdapter.getCount() - 1);
				// If the last item is not a DrawnData, nothing is fetched and a null result is
				// passed to appendData.
				if(item instanceof DrawnData) {
					int sequence = ((DrawnData)item).getSequence();
					result = ServerProxy.getLatest30DrawnOlderThanSeq(sequence);
				}
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(List<DrawnData> result) {
			if(ContentDrawListActivity.this.listAdapter != null) {
				ContentDrawListActivity.this.listAdapter.appendData(result);
			}
			// Completion is signalled even when nothing was fetched, so the list's loading-more
			// state is always reset.
			ContentDrawListActivity.this.listView.onLoadingMoreComplete();
		}
	}

	/**
	 * Re-runs the initial query from the current game's sequence and swaps the adapter's rows for
	 * the fresh result.
	 */
	private class RefreshTask extends AsyncTask<Void, Void, List<DrawnData>> {
		@Override
		protected List<DrawnData> doInBackground(Void... params) {
			List<DrawnData> result = null;
			// Before the first load completes there is no adapter, so no request is made and only
			// the refresh-complete signal is sent.
			if(ContentDrawListActivity.this.listAdapter != null) {
				CurrentGame currentGame = CurrentGame.getCurrent();
				int sequence = currentGame.getSequence();
				result = ServerProxy.getLatest30DrawnOlderThanSeq(sequence);
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(List<DrawnData> result) {
			if(ContentDrawListActivity.this.listAdapter != null) {
				ContentDrawListActivity.this.listAdapter.refreshData(result);
			}
			// Called on every outcome so the pull-to-refresh header always returns to its idle
			// state.
			ContentDrawListActivity.this.listView.onRefreshComplete();
		}
	}
}
