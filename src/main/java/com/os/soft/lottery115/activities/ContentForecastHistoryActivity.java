/*
 * Shows saved forecast plans and their draw results in an expandable list. A date spinner and a
 * gameplay spinner filter the list, and the page also shows award totals and offers clear, delete,
 * follow-up and buy actions. doLoadData reads the date and gameplay choices and the first set of
 * plans and drawn data, then onLoadDataCompleted binds views, adapters and listeners in that
 * order. Later spinner changes reload the list through RefreshListViewDataTask. Both loaders pass
 * through tryAddMissingDrawns, which fetches absent drawn data from the server and adds
 * placeholder rows for sequences still missing. Those sequences drive the repeating tick message
 * and the omission update reload.
 */
package com.os.soft.lottery115.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelrimex.common.activities.AbstractBaseActivity;
import com.pelrimex.common.components.CustomDialog;
import com.pelrimex.common.utils.ActivityUtils;
import com.pelrimex.common.utils.AndroidUtils;
import com.pelrimex.common.utils.ScreenAdapter;
import com.os.soft.lottery115.R;
import com.os.soft.lottery115.adapters.ForecastHistoryExpandableListAdapter;
import com.os.soft.lottery115.adapters.ForecastHistoryExpandableListAdapter.OnItemCheckedChangeListener;
import com.os.soft.lottery115.beans.AwardBean;
import com.os.soft.lottery115.beans.CurrentGame;
import com.os.soft.lottery115.beans.DrawnData;
import com.os.soft.lottery115.beans.ForecastPlan;
import com.os.soft.lottery115.beans.ForecastStatistics;
import com.os.soft.lottery115.beans.OmissionBean;
import com.os.soft.lottery115.beans.OmissionBean.OnUpdateListener;
import com.os.soft.lottery115.components.OperationBar;
import com.os.soft.lottery115.context.AppContext;
import com.os.soft.lottery115.context.DynamicSize;
import com.os.soft.lottery115.context.Enums.Gameplay;
import com.os.soft.lottery115.dialogs.OSDialogFactory;
import com.os.soft.lottery115.features.NaviMenuFeature;
import com.os.soft.lottery115.utils.LayoutUtils;
import com.os.soft.lottery115.utils.LotteryUtils;
import com.os.soft.lottery115.utils.ServerProxy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContentForecastHistoryActivity extends OSContentBaseActivity<Object[]>
{
	/**
	 * Confirm-button handler for the clear dialogs: type 0 clears the plans matching the current
	 * spinner choices and type 1 clears every plan. It implements Serializable because
	 * popupConfirmClearDialogs passes it to the dialog factory inside a Bundle. Being an inner
	 * class, it reaches the activity's spinners through ContentForecastHistoryActivity.this.
	 */
	public class ConfirmClearListener implements OnClickListener, Serializable
	{
		private static final long	serialVersionUID	= 1L;
		private final int			type;
		/**
		 * Time of the last accepted click, used to drop repeat taps that come within 500 ms. For
		 * example, taps at 1000 ms and 1300 ms run only once.
		 */
		private long				lastClick			= 0;
		/**
		 * Set through setDialog after the dialog is created, so onClick can close the dialog that
		 * holds this listener; it stays null if setDialog is never called.
		 */
		private CustomDialog 		customDialog;
		
		private ConfirmClearListener(int type)
		{
			this.type = type;
		}
		
		@Override
		public void onClick(View v)
		{
			// Prevent click frequently
			if (System.currentTimeMillis() - lastClick < 500L) return;
			else lastClick = System.currentTimeMillis();
			
			ContentForecastHistoryActivity thisPage = ContentForecastHistoryActivity.this;
			// Delete one of all forecast plans
			String date = (String) thisPage.dateSpinner.getSelectedItem();
			Gameplay gameplay = (Gameplay) thisPage.gameplaySpinner.getSelectedItem();
			// The two flags passed to clear follow the same pattern used for loading: the first is
			// true when gameplay is NONE (all gameplays) and the second is true when the date is
			// the "all" label.
			if (type == 0)
			{
				if (gameplay == Gameplay.NONE && date.equals(thisPage.getString(R.string.page_forecastHistory_all)))
				{
					// All gameplay, all date
					ForecastPlan.clear(gameplay, date, true, true);
				}
				else if (gameplay == Gameplay.NONE && !date.equals(thisPage.getString(R.string.page_forecastHistory_all)))
				{
					// All gameplay, one date
					ForecastPlan.clear(gameplay, date, true, false);
				}
				else if (gameplay != Gameplay.NONE && date.equals(thisPage.getString(R.string.page_forecastHistory_all)))
				{
					// One gameplay, all date
					ForecastPlan.clear(gameplay, date, false, true);
				}
				else
				{
					ForecastPlan.clear(gameplay, date, false, false);
				}
			}
			// Delete all forecast plans
			else
			{
				ForecastPlan.clearAll();
			}
			// Resetting the flag before refresh() makes the spinner handlers skip
			// listAdapter.clear() until a RefreshListViewDataTask finishes again and sets it back
			// to true.
			thisPage.isNotFirstToPage = false;
			thisPage.refresh();
			
			// If contained in a dialog, then disappear the dialog
			if (customDialog!=null)
				customDialog.getDialog().dismiss();
		}

		public void setDialog(CustomDialog customDialog) {
			this.customDialog = customDialog;
		}
	}
	
	/**
	 * what value of the tick Message handled in processMessage; refreshListAdapterData starts the
	 * 1000 ms cycle and processMessage re-posts it.
	 */
	public static final int  MSG_WHAT_TICK     = 1;
	

	
	protected static final String Params_Gameplay = "params_gameplay";
	/**
	 * Creation dates of stored plans, followed by the localized "all" label as the last entry. The
	 * same list instance backs dateSpinnerAdapter, so changes show after notifyDataSetChanged.
	 */
	private List<String>						dates	= new ArrayList<String>();
	/**
	 * Gameplay.NONE at index 0, meaning all gameplays, followed by the gameplays found for the
	 * selected date. This instance backs gameplaySpinnerAdapter.
	 */
	private ArrayList<Gameplay>					gameplays	= new ArrayList<Gameplay>();
	
	/** 是否第一次跳转到本页面 */
	private boolean                             isNotFirstToPage  = false;
	/** 缺奖期号（从服务器无法也无法从本地获取已缺失的相应数据的期号） */
	private List<Integer>                       missingSequences = new ArrayList<Integer>();
	/**
	 * Kept in a field so onDestroy can unregister the same instance from OmissionBean.
	 */
	private OnUpdateListener                    omissionUpdateListener;
	
	private TextView							emptyPlaceHolder;
	private Spinner								dateSpinner;
	private ArrayAdapter<String>				dateSpinnerAdapter;
	private Spinner								gameplaySpinner;
	private ArrayAdapter<Gameplay>				gameplaySpinnerAdapter;
	private LinearLayout						btnContainer;
	private Button								btnClear;
	private Button								btnClearAll;
	private LinearLayout						txtContainer;
	private TextView							txtDateAndGameplay;
	private TextView							txtStatistics;
	private TextView							txtToTalStatistics;
	private ImageView							imgStatistics;
	private OperationBar						operationBar;
	private ExpandableListView					listView;
	private ForecastHistoryExpandableListAdapter	listAdapter;
	/**
	 * The latest list reload; refreshListAdapterData cancels an unfinished one before it starts
	 * another.
	 */
	private RefreshListViewDataTask				refreshListViewDataTask;
	
	@Override
	protected int[] assignFeatures()
	{
		// Appends one feature id to the parent's list. onCreate later fetches the same id and
		// casts it to NaviMenuFeature.
		int[] featureIds = super.assignFeatures();
		int[] result = Arrays.copyOf(featureIds, featureIds.length+1);
		// Navigation menu feature
		result[featureIds.length] = 31;
		return result;
	}
	
	@Override
	protected boolean isTitleBackButtonShown()
	{
		return true;
	}
	
	@Override
	protected boolean isLoaderEnabled() {
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Setting navigation menu to auto return to home page
		NaviMenuFeature naviMenuFeature = (NaviMenuFeature) getFeature(31);
		// getFeature may return null, so the navigation setting is applied only when the feature
		// exists.
		if(naviMenuFeature!=null)
		{
			naviMenuFeature.setFinishCurrentActivityAfterNavi(true);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters before the parent teardown, so OmissionBean no longer calls back into this
		// activity and its views after destruction.
		OmissionBean.removeOnUpdateListener(omissionUpdateListener);
		super.onDestroy();
	}
	
	/**
	 * 尝试修复（从网络下载丢失的数据并添加到已有数据列表drawns中）
	 * @param drawns     已有的开奖数据列表
	 * @param forecastPlan   分析计划列表
	 */
	private void tryAddMissingDrawns(List<DrawnData> drawns, List<ForecastPlan> forecastPlan)
	{
		// Cleared first so the result reflects only the current load. processMessage and the
		// omission listener read it afterwards.
		missingSequences.clear();
		
		// Get all the sequences have no prize data from local database
		List<Integer> localMissingSequences = getLocalMissingSequences(drawns, forecastPlan);
		if(localMissingSequences!=null && !localMissingSequences.isEmpty())
		{
			// Try get drawn data from server (synchronized method but not block UI thread)
			List<DrawnData> drawnsGot = getDrawnFromServerSync(localMissingSequences);
			if(drawnsGot!=null && !drawnsGot.isEmpty())
			{
				// Process award information
				AwardBean.processNewDrawn(drawnsGot);
				// Add to the data list
				drawns.addAll(drawnsGot);
				// Remove the data which got already from server
				for(DrawnData d : drawnsGot)
					if(d!=null)
						localMissingSequences.remove(Integer.valueOf(d.getSequence()));
			}
			
			// Still missing some sequence's drawn data
			if(!localMissingSequences.isEmpty())
			{
				// Each remaining sequence gets a DrawnData with only its sequence set, so its
				// plans still have a row to group under. For example, if plans cover 7 and 6, the
				// store has 7, and the server returns nothing for 6, a placeholder for 6 is added
				// and missingSequences becomes [6].
				for (int missingSeq : localMissingSequences)
				{
					DrawnData fakeData = new DrawnData();
					fakeData.setSequence(missingSeq);
					drawns.add(fakeData);
				}
				missingSequences.addAll(localMissingSequences);
			}
		}
		
		// 按期号倒序排列（最新在前，旧的在后）
		if(drawns!=null && !drawns.isEmpty())
		{
			// Sorts with null entries first and then by descending sequence. For sequences 5 and
			// 8, compare(5, 8) returns 8 - 5 = 3, so 8 is placed before 5.
			Collections.sort(drawns, new Comparator<DrawnData>()
			{
				@Override
				public int compare(DrawnData object1, DrawnData object2)
				{
					if(object1==null && object2==null) //都为空，相等
						return 0;
					else if(object1==null)//非空object小
						return -1;
					else if(object2==null)//非空object小
						return 1;
					else //期号大的object小
						return object2.getSequence() - object1.getSequence();
				}
			});
		}
	}
	
	/**
	 * Get drawn from server and synchronized 
	 * @param localMissingSequences sequence list
	 * @return drawn list 
	 */
	private List<DrawnData> getDrawnFromServerSync(final List<Integer> localMissingSequences) {
		// Works on a copy so the caller's list keeps the current game's sequence. That sequence
		// therefore stays missing, becomes a placeholder row, and keeps the tick in processMessage
		// running.
		final List<Integer> copy = new ArrayList<Integer>(localMissingSequences);
		// Sequence which is not open cannot get from server 
		copy.remove(Integer.valueOf(CurrentGame.getCurrent().getSequence()));
		final List<DrawnData> drawnsGot = new ArrayList<DrawnData>();
		// The request runs on a separate thread and fills drawnsGot, which is returned only after
		// that thread has ended.
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				List<DrawnData> drawnDataBySequences = ServerProxy.getDrawnDataBySequences(copy);
				if(drawnDataBySequences!=null && !drawnDataBySequences.isEmpty())
				{
					drawnsGot.addAll(drawnDataBySequences);
				}
			}
		});
		thread.start();
		// Polls every 50 ms until the worker ends. An interrupt is printed and polling continues,
		// so this method only returns after the worker has finished.
		while(thread.isAlive())
		{
			try
			{
				Thread.sleep(50);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		return drawnsGot;
	}
	
	/**
	 * Find the missing information of DrawnData form DB
	 * @param drawns         drawn data list
	 * @param forecastPlan   forecast plan list
	 * @return list of sequence which is missing data 
	 */
	private List<Integer> getLocalMissingSequences(List<DrawnData> drawns, List<ForecastPlan> forecastPlan) {
		List<Integer> localMissingSequences = new ArrayList<Integer>();
		// Tracks the previous plan's sequence, so consecutive plans with the same sequence are
		// checked once. This relies on plans with equal sequences being adjacent. For example,
		// plans [7, 7, 6] against drawns [7] return [6].
		int planSequence=-1;
		for(ForecastPlan plan : forecastPlan)
		{
			if(planSequence != plan.getSequence())
			{
				planSequence = plan.getSequence();
				boolean found=false;
				// When drawns is null or empty, no lookup runs, found stays false, and every
				// distinct plan sequence counts as missing.
				if(drawns!=null && !drawns.isEmpty())
				for(DrawnData drawnData : drawns)
				{
					if(planSequence == drawnData.getSequence())
					{
						found = true;
						break;
					}
				}
				if(!found)
					localMissingSequences.add(planSequence);
			}
		}
		return localMissingSequences;
	}
	
	@Override
	protected View getContentView()
	{
		View contentView = inflateView(R.layout.lt_page_forecasthistory);
		return contentView;
	}
	
	@Override
	protected Object[] doLoadData()
	{
		// Stays null when no plan dates exist; populateData then builds an empty list adapter.
		Object[] result = null;;
		
		dates.clear();
		gameplays.clear();
		
		List<String> data = ForecastPlan.getForecastPlansCreatedDate();
		if (data != null && !data.isEmpty())
		{
			dates.addAll(data);
			// The "all" label goes last, so index 0 is always a real date when plans exist, and
			// the first load uses that date.
			dates.add(this.getString(R.string.page_forecastHistory_all));
			
			// Gameplays for the first date; the false flag marks a single date, matching the query
			// used for a specific date.
			List<Gameplay> gameplayList = ForecastPlan.getForecastPlansGameplay(dates.get(0), false);
			if (gameplayList != null && !gameplayList.isEmpty())
			{
				gameplays.add(Gameplay.NONE);
				gameplays.addAll(gameplayList);
			}
			
			// First load uses gameplays.get(0), which is NONE, with flags (true, false): all
			// gameplays on the first date. This matches the second branch in
			// RefreshListViewDataTask.
			List<DrawnData> drawns = DrawnData.getDataWithForecastByGamePlayAndDate(gameplays.get(0), dates.get(0), true, false);
			List<ForecastPlan> forecastPlans = ForecastPlan.getForecastPlansExcludeLogicaIsdeleted(gameplays.get(0), dates.get(0), true, false);
			
			// 尝试修复（对于分析计划中的一条、多条或某期的所有奖号记录丢失，尝试从服务器获取并保存到本地）
			this.tryAddMissingDrawns(drawns, forecastPlans);
			
			// Order here is {drawns, plans}, which populateData depends on.
			// RefreshListViewDataTask returns the reverse order, {plans, drawns}.
			result = new Object[]{drawns, forecastPlans};
		}
		
		return result;
	}
	
	@Override
	protected void onLoadDataCompleted(Object[] result)
	{
		// Views must be found before formatting and populating, and setEventListeners goes last
		// because it needs listAdapter, which populateData creates.
		findViews();
		
		formatViews();
		
		populateData(result);
		
		setEventListeners();
	}
	
	private void setEventListeners()
	{
		// Checking any item swaps the clear buttons for the operation bar; unchecking all swaps
		// them back.
		listAdapter.setOnItemCheckedChangeListener(new OnItemCheckedChangeListener()
		{
			@Override
			public void onItemCheckedChanged(boolean hasCheckedItem)
			{
				operationBar.setVisibility(hasCheckedItem ? View.VISIBLE : View.GONE);
				btnContainer.setVisibility(hasCheckedItem ? View.GONE : View.VISIBLE);
			}
		});
		
		dateSpinner.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				List<Gameplay> gameplayList;
				// The "all" entry asks for gameplays across every date (true flag); a real date
				// asks for that date only.
				if (dates.get(position).equals(getString(R.string.page_forecastHistory_all)))
					gameplayList = ForecastPlan.getForecastPlansGameplay(dates.get(position), true);
				else
					gameplayList = ForecastPlan.getForecastPlansGameplay(dates.get(position), false);
				
				// If the query returns nothing, gameplays keeps its previous entries, so the
				// spinner still has something to show.
				if (gameplayList != null && !gameplayList.isEmpty())
				{
					gameplays.clear();
					gameplays.add(Gameplay.NONE);
					gameplays.addAll(gameplayList);
				}
				gameplaySpinnerAdapter.notifyDataSetChanged();
				// Resets the gameplay choice to NONE, and the reload below also uses
				// gameplays.get(0) so the list matches the reset spinner.
				gameplaySpinner.setSelection(0);
				
				if(isNotFirstToPage)
				{
					listAdapter.clear();
				}
				refreshListAdapterData(dates.get(position), gameplays.get(0));
				
				// Statistics use the gameplay spinner's current position, which was just set to 0
				// above.
				populateStatisticsData(dates.get(position), gameplays.get(gameplaySpinner.getSelectedItemPosition()));
				
				operationBar.setVisibility(View.GONE);
				btnContainer.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{}
		});
		
		gameplaySpinner.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				if(isNotFirstToPage)
				{
					listAdapter.clear();
				}
				if (dates == null || dates.isEmpty() || gameplays == null || gameplays.isEmpty())
					return;
					
				// getSelectedItemPosition returns -1 when nothing is selected, so any non-positive
				// position falls back to index 0.
				int dateIndex = dateSpinner.getSelectedItemPosition() > 0 ? dateSpinner.getSelectedItemPosition() : 0;
				refreshListAdapterData(dates.get(dateIndex), gameplays.get(position));
				
				populateStatisticsData(dates.get(dateIndex), gameplays.get(position));
				
				operationBar.setVisibility(View.GONE);
				btnContainer.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
				
			}
		});
		
		// The callback may arrive off the main thread, so the reload is posted with runOnUiThread.
		// It reloads only when some sequence was missing, and it uses the selected date and gameplay.
		OmissionBean.setOnUpdateListener(omissionUpdateListener = new OnUpdateListener()
		{
			@Override
			public void onUpdated()
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if(listAdapter!=null && !missingSequences.isEmpty() && dates!=null && !dates.isEmpty() && gameplays!=null && !gameplays.isEmpty())
						{
							// Both positions are clamped to 0 in the same way as the gameplay
							// handler, so -1 never reaches dates.get or gameplays.get.
							int dateIndex = dateSpinner.getSelectedItemPosition() > 0 ? dateSpinner.getSelectedItemPosition() : 0;
							int gameplayIndex = gameplaySpinner.getSelectedItemPosition() > 0 ? gameplaySpinner.getSelectedItemPosition() : 0;
							 refreshListAdapterData(dates.get(dateIndex), gameplays.get(gameplayIndex));
						}
					}
				});
			}
		});
		
		operationBar.setLeftOnClickListener(new OnClickListener()
		{
			private long lastClick  = 0;
			@Override
			public void onClick(View v)
			{
				// Prevent click frequently
				if (System.currentTimeMillis() - lastClick < 500L) return;
				else lastClick = System.currentTimeMillis();
				
				// Deletes the selected plans from storage first, then from the adapter's own
				// lists.
				ForecastPlan.delete(listAdapter.getSelectedPlans());
				listAdapter.deleteSelected();
				// Once the list is empty, the whole page reloads, because the date and gameplay
				// choices may no longer have any plans.
				if (listAdapter.isEmpty())
				{
					isNotFirstToPage = false;
					refresh();
				}
			}
		});
		
		operationBar.setCenterOnClickListener(new OnClickListener()
		{
			private long lastClick  = 0;
			// Uses an 800 ms window instead of the 500 ms used by the other buttons, since this
			// button opens another screen.
			@Override
			public void onClick(View v)
			{
				// Prevent click frequently
				if (System.currentTimeMillis() - lastClick < 800L) return;
				else lastClick = System.currentTimeMillis();
				
				Bundle bundle = new Bundle();
				bundle.putSerializable("plans", listAdapter.getSelectedPlans());
				
				// 1. 跟踪方案入口
				Bundle extras = getIntent().getExtras();
				// A "followup" extra means the page was opened to pick plans for a follow-up. When
				// ContentProjectFollowupsSetupActivity.isBasic is false, more than one selected
				// plan is rejected with a toast.
				if(extras!=null && extras.containsKey("followup"))
				{
					if(!ContentProjectFollowupsSetupActivity.isBasic && listAdapter.getSelectedPlans().size()>1)
						AndroidUtils.Toast(R.string.msg_project_followups_plans_isone);
					else
					{
						bundle.putBoolean("followup", true);
						LotteryUtils.tryAddPlanToFollowup(ContentForecastHistoryActivity.this, bundle);
					}
				}
				// 2. 历史分析记录入口
				else
				{
					bundle.putBoolean("FOLLOWUPS_HIDDEN_BTN", true);
					// Without the follow-up extra, the selected plans are passed to the follow-up
					// setup screen with its follow-up button hidden.
					ActivityUtils.changeActivity(ContentForecastHistoryActivity.this, ContentProjectFollowupsSetupActivity.class, bundle, new int[]{1});
				}
			}
		});
		
		operationBar.setRightOnClickListener(new OnClickListener()
		{
			private long lastClick  = 0;
			@Override
			public void onClick(View v)
			{
				// Prevent click frequently
				if (System.currentTimeMillis() - lastClick < 500L) return;
				else lastClick = System.currentTimeMillis();
				
				LotteryUtils.goToBuyPage(ContentForecastHistoryActivity.this, listAdapter.getSelectedPlans(), 1);
			}
		});
		
		btnClear.setOnClickListener(new OnClickListener()
		{
			private long lastClick  = 0;
			@Override
			public void onClick(View v)
			{
				// Prevent click frequently
				if (System.currentTimeMillis() - lastClick < 500L) return;
				else lastClick = System.currentTimeMillis();
				
				if(dates != null && !dates.isEmpty() && gameplays != null && !gameplays.isEmpty())
				{
					// Passes the values at the spinner positions. The dialog text comes from them,
					// while ConfirmClearListener reads the spinners again on confirmation.
					popupConfirmClearDialogs(0,dates.get(dateSpinner.getSelectedItemPosition()) ,gameplays.get(gameplaySpinner.getSelectedItemPosition()));
				}
			}
		});
		
		btnClearAll.setOnClickListener(new OnClickListener()
		{
			private long lastClick  = 0;
			@Override
			public void onClick(View v)
			{
				// Prevent click frequently
				if (System.currentTimeMillis() - lastClick < 500L) return;
				else lastClick = System.currentTimeMillis();
				if(dates != null && !dates.isEmpty() && gameplays != null && !gameplays.isEmpty())
				{
					popupConfirmClearDialogs(1,dates.get(dateSpinner.getSelectedItemPosition()) ,gameplays.get(gameplaySpinner.getSelectedItemPosition()));
				}
			}
		});
	}

	/**
	 * Builds the confirm dialog for clearing and does nothing when the list is empty. For type 0
	 * the message is picked by the same four date and gameplay cases as the clear; type 1 always
	 * uses the clear-all message.
	 */
	private void popupConfirmClearDialogs(int type, String date, Gameplay gameplay) {
		if (listAdapter != null && !listAdapter.isEmpty())
		{
			Bundle bundle = new Bundle();
			
			if(type==0)
			{
				bundle.putString("notify_title",	getString(R.string.btn_clear));
				// All gameplay, all date
				if(date.equals(getString(R.string.page_forecastHistory_all)) && gameplay==Gameplay.NONE)
					bundle.putString("notify_message",	getString(R.string.msg_forecasthistory_clear_all_confirm));
				// One gameplay, all date
				else if(date.equals(getString(R.string.page_forecastHistory_all)) && gameplay!=Gameplay.NONE)
					bundle.putString("notify_message",	getString(R.string.msg_forecasthistory_clear_alldate_confirm, gameplay.toDisplayText()));
				// All gameplay, one date 
				else if(!date.equals(getString(R.string.page_forecastHistory_all)) && gameplay==Gameplay.NONE)
					bundle.putString("notify_message",	getString(R.string.msg_forecasthistory_clear_allgameplay_confirm));
				// One gameplay, one date
				else
					bundle.putString("notify_message",	getString(R.string.msg_forecasthistory_clear_confirm, gameplay.toDisplayText()));
			}
			else if(type==1)
			{
				bundle.putString("notify_title",	getString(R.string.btn_clear_all));
				bundle.putString("notify_message",	getString(R.string.msg_forecasthistory_clear_all_confirm));
			}
			
			ConfirmClearListener listener = new ConfirmClearListener(type);
			// The listener goes into the Bundle as a Serializable under the key the dialog factory
			// reads for its OK action.
			bundle.putSerializable("dialog--oklistner", listener);
			
			// The dialog is created on AppContext.activeActivity rather than on this activity
			// directly.
			CustomDialog customDialog = OSDialogFactory.getInstance().createDialog((AbstractBaseActivity)AppContext.activeActivity, OSDialogFactory.DialogId.Confirm_Dialog, bundle);
			// Linked after creation so the listener can dismiss this dialog after clearing.
			listener.setDialog(customDialog);
			
		}
	}
	
	private void formatViews()
	{
		operationBar.setVisibility(View.GONE);
		
		LayoutUtils.formatListView(this, listView);
		
		LayoutUtils.formatEmptyPlaceholder(this, emptyPlaceHolder, getString(R.string.page_forecasthistory_nodata));
		// The placeholder shows automatically whenever listAdapter reports no items.
		listView.setEmptyView(emptyPlaceHolder);
		
		// Formatting begin
		final int gap = DynamicSize.getBigGap();
		// Two spacing units: gap for spinner padding and margins, and half for the text container
		// and statistics margin.
		final int half = DynamicSize.getAppGaps();
		dateSpinner.setPadding(gap, gap, gap, gap);
		MarginLayoutParams dateParams = (MarginLayoutParams) dateSpinner.getLayoutParams();
		// The date spinner has no right margin, so the gameplay spinner's left margin alone
		// separates the two.
		dateParams.setMargins(gap, gap, 0, gap);
		
		gameplaySpinner.setPadding(gap, gap, gap, gap);
		MarginLayoutParams gameplayParams = (MarginLayoutParams) gameplaySpinner.getLayoutParams();
		gameplayParams.setMargins(gap, gap, gap, gap);
		
		MarginLayoutParams listViewParams = (MarginLayoutParams) listView.getLayoutParams();
		listViewParams.topMargin = gap;
		// Formatting end
		
		LayoutUtils.formatRectangleButton(btnClear);
		btnClear.setText(getString(R.string.btn_clear));
		
		LayoutUtils.formatRectangleButton(btnClearAll);
		btnClearAll.setText(getString(R.string.btn_clear_all));
		
		txtDateAndGameplay.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());
		txtStatistics.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());
		txtToTalStatistics.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());
		
		MarginLayoutParams statisticsParams = (MarginLayoutParams)txtStatistics.getLayoutParams();
		statisticsParams.rightMargin = half*2;
		
		MarginLayoutParams clearParams = (MarginLayoutParams) btnClear.getLayoutParams();
		clearParams.rightMargin = gap*3;
		
		btnContainer.setPadding(0, gap, 0, gap*2);
		txtContainer.setPadding(0, half, 0, half);
		
		// The statistics icon gets a square size scaled by ScreenAdapter on each axis and is
		// centred vertically in its row.
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(ScreenAdapter.getInstance().ComputeWidth(32), ScreenAdapter.getInstance().ComputeHeight(32));
		imageParams.gravity=Gravity.CENTER_VERTICAL;
		imgStatistics.setLayoutParams(imageParams);
	}
	
	private void populateData(Object[] result)
	{
		// Date spinner
		if (dateSpinnerAdapter == null)
		{
			dateSpinnerAdapter = new ArrayAdapter<String>(this, R.layout.lt_common_spinner_item, dates)
			{
				@Override
				public View getView(int position, View convertView, ViewGroup parent)
				{
					View view = super.getView(position, convertView, parent);
					if (view != null && view instanceof TextView)
					{
						TextView textView = (TextView) view;
						textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());
					}
					return view;
				}
				
				@Override
				public View getDropDownView(int position, View convertView, ViewGroup parent)
				{
					// Formatting runs only when a new row is inflated. The text is set on every
					// call, so reused rows show the right date.
					if (convertView == null)
					{
						convertView = getLayoutInflater().inflate(R.layout.lt_common_spinner_item, null);
						TextView txtSpinner = (TextView) convertView.findViewById(R.id.txt_spinner);
						
						// Formatting
						final int gap = DynamicSize.getBigGap();
						txtSpinner.setBackgroundResource(R.drawable.lt_common_rectangle_btn_selector);
						txtSpinner.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getHighlightButtonFontSize());
						txtSpinner.setPadding(gap, gap, gap, gap);
					}
					
					TextView txtSpinner = (TextView) convertView.findViewById(R.id.txt_spinner);
					
					// Convert the bean data to display strings
					txtSpinner.setText(dates.get(position));
					
					return convertView;
				}
			};
			
			dateSpinner.setAdapter(dateSpinnerAdapter);
		}
		else
		{
			dateSpinnerAdapter.notifyDataSetChanged();
		}
		
		// Gameplay spinner
		if (gameplaySpinnerAdapter == null)
		{
			gameplaySpinnerAdapter = new ArrayAdapter<Gameplay>(this, R.layout.lt_common_spinner_item, gameplays)
			{
				@Override
				public View getView(int position, View convertView, ViewGroup parent)
				{
					View view = super.getView(position, convertView, parent);
					if (view != null && view instanceof TextView)
					{
						TextView textView = (TextView) view;
						// NONE is shown as the localized "all" label; other gameplays use their
						// display text.
						if (getItem(position) == Gameplay.NONE)
							textView.setText(getString(R.string.page_forecastHistory_all));
						else
							textView.setText(getItem(position).toDisplayText());
						textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());
						
					}
					return view;
				}
				
				@Override
				public View getDropDownView(int position, View convertView, ViewGroup parent)
				{
					if (convertView == null)
					{
						convertView = getLayoutInflater().inflate(R.layout.lt_common_spinner_item, null);
						TextView txtSpinner = (TextView) convertView.findViewById(R.id.txt_spinner);
						
						// Formatting
						final int gap = DynamicSize.getBigGap();
						txtSpinner.setBackgroundResource(R.drawable.lt_common_rectangle_btn_selector);
						txtSpinner.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getHighlightButtonFontSize());
						txtSpinner.setPadding(gap, gap, gap, gap);
					}
					
					TextView txtSpinner = (TextView) convertView.findViewById(R.id.txt_spinner);
					
					// Convert the bean data to display strings
					Gameplay gameplay = getItem(position);
					if (gameplay == Gameplay.NONE)
						txtSpinner.setText(getString(R.string.page_forecastHistory_all));
					else
						txtSpinner.setText(gameplay.toDisplayText());
					
					return convertView;
				}
			};
			
			gameplaySpinner.setAdapter(gameplaySpinnerAdapter);
		}
		else
		{
			gameplaySpinnerAdapter.notifyDataSetChanged();
		}
		
		// List view
		if (listAdapter == null)
		{
			// Expects result in doLoadData's order {drawns, plans}. A null result, from a load
			// with no dates, gives an adapter with null lists.
			if (null != result && result.length>0 && null != (List<DrawnData>)result[0] && null != (List<ForecastPlan>)result[1])
			{
				List<DrawnData> drawns = (List<DrawnData>)result[0];
				List<ForecastPlan> plans = (List<ForecastPlan>)result[1];
				listAdapter = new ForecastHistoryExpandableListAdapter(this, drawns, plans);
			}
			else
			{
				listAdapter = new ForecastHistoryExpandableListAdapter(this, null, null);
			}
			
			listView.setAdapter(listAdapter);
		}
		else
		{
			// On reload the existing adapter is emptied and refilled in place, keeping the
			// listener and the list view binding.
			listAdapter.clearRawPlanList();
			listAdapter.clearDrawns();
			if(null != result && result.length>0 && null != (List<DrawnData>)result[0] && null != (List<ForecastPlan>)result[1])
			{
				List<DrawnData> drawns = (List<DrawnData>)result[0];
				List<ForecastPlan> plans = (List<ForecastPlan>)result[1];
				listAdapter.getDrawns().addAll(drawns);
				listAdapter.getRawPlanList().addAll(plans);
			}
			listAdapter.refresh();
		}
		
		// Shows statistics for index 0 of both lists: the first date and all gameplays, the same
		// choice as the initial list data.
		if (dates != null && !dates.isEmpty() && gameplays != null && !gameplays.isEmpty())
			populateStatisticsData(dates.get(0), gameplays.get(0));
		
		if (dates != null && !dates.isEmpty())
			dateSpinner.setSelection(0);
		
		if (gameplays != null && !gameplays.isEmpty())
			gameplaySpinner.setSelection(0);
		
		Bundle bundle=getIntent().getExtras();
		// In follow-up mode the centre button becomes a confirm action and uses mode 3.
		if(bundle!=null && bundle.containsKey("followup"))
		{
			operationBar.setCenterText(getString(R.string.page_manual_btn_confirm));
			operationBar.setCenterMode(3);
		}
	}
	
	@Override
	protected void processMessage(Message msg) {
		if (msg.what == MSG_WHAT_TICK)
		{
			// With nothing missing, no new tick is posted and the cycle stops.
			if(!missingSequences.isEmpty())
			{
				// 如果缺失的期号都有了奖号则停止刷新列表
				if(missingSequences.contains(CurrentGame.getCurrent().getSequence()))
				{
					// 刷新列表“?”变为“开奖中”状态
					listAdapter.notifyDataSetChanged();
					sendActivityMessageDelay(MSG_WHAT_TICK, 1000l);
				}
			}
		}
	}
	
	private void populateStatisticsData(String date, Gameplay gameplay)
	{
		// The grand total always sums sumaward over every statistics record, whatever filter is
		// chosen.
		long sumStatistics = 0;
		long dailyStatistics = 0;
		long statisticsByGameplay = 0;
		
		List<ForecastStatistics> statistics = ForecastStatistics.getStatistics();
		if (statistics != null && !statistics.isEmpty())
		{
			for (ForecastStatistics data : statistics)
			{
				sumStatistics += data.getSumaward();
			}
		}
		
		// All gameplay, all date
		if (gameplay == Gameplay.NONE && date.equals(getString(R.string.page_forecastHistory_all)))
		{
			// When both filters are "all", only the grand total is shown, so the filtered line is
			// hidden and the caption is cleared.
			txtStatistics.setVisibility(View.GONE);
			txtDateAndGameplay.setText("");
			LayoutUtils.setHighLightText(this, txtToTalStatistics, R.string.page_forecastHistory_statistics_total, String.valueOf(sumStatistics));
		}
		// All gameplay, one date
		else if (gameplay == Gameplay.NONE && !date.equals(getString(R.string.page_forecastHistory_all)))
		{
			statistics = ForecastStatistics.getStatisticsByGameplay(Gameplay.NONE, date, true, false);
			if (statistics != null && !statistics.isEmpty())
			{
				for (ForecastStatistics data : statistics)
				{
					// Records are also filtered by date here, on top of the query's own filtering.
					if (date.equals(data.getDate()))
						dailyStatistics += data.getSumaward();
				}
			}
			
			txtStatistics.setVisibility(View.VISIBLE);
			txtDateAndGameplay.setText(getString(R.string.page_forecastHistory_dateAndgameplay, ""));
			LayoutUtils.setHighLightText(this, txtStatistics, R.string.page_forecastHistory_statistics, String.valueOf(dailyStatistics));
			LayoutUtils.setHighLightText(this, txtToTalStatistics, R.string.page_forecastHistory_statistics_total, String.valueOf(sumStatistics));
		}
		// One gameplay, all date
		else if (gameplay != Gameplay.NONE && date.equals(getString(R.string.page_forecastHistory_all)))
		{
			statistics = ForecastStatistics.getStatisticsByGameplay(gameplay, date, false, true);
			if (statistics != null && !statistics.isEmpty())
			{
				for (ForecastStatistics data : statistics)
				{
					// Adds only records whose gameplay matches, across all dates.
					if (gameplay == data.getGameplay())
						statisticsByGameplay += data.getSumaward();
				}
			}
			
			txtStatistics.setVisibility(View.VISIBLE);
			txtDateAndGameplay.setText(gameplay.toDisplayText());
			LayoutUtils.setHighLightText(this, txtStatistics, R.string.page_forecastHistory_statistics, String.valueOf(statisticsByGameplay));
			LayoutUtils.setHighLightText(this, txtToTalStatistics, R.string.page_forecastHistory_statistics_total, String.valueOf(sumStatistics));
		}
		// One gameplay, one date
		else
		{
			statistics = ForecastStatistics.getStatisticsByGameplay(gameplay, date, false, false);
			if (statistics != null && !statistics.isEmpty())
			{
				for (ForecastStatistics data : statistics)
				{
					// For a single date and gameplay, both fields must match before a record's
					// award is added.
					if (date.equals(data.getDate()) && gameplay == data.getGameplay())
						dailyStatistics += data.getSumaward();
				}
			}
			
			txtStatistics.setVisibility(View.VISIBLE);
			txtDateAndGameplay.setText(getString(R.string.page_forecastHistory_dateAndgameplay, gameplay.toDisplayText()));
			LayoutUtils.setHighLightText(this, txtStatistics, R.string.page_forecastHistory_statistics, String.valueOf(dailyStatistics));
			LayoutUtils.setHighLightText(this, txtToTalStatistics, R.string.page_forecastHistory_statistics_total, String.valueOf(sumStatistics));
		}
	}
	
	private void refreshListAdapterData(String date, Gameplay gameplay)
	{
		// With nothing shown yet, the list and placeholder are hidden and the progress bar appears
		// until onPostExecute runs.
		if (listAdapter == null || listAdapter.isEmpty())
		{
			listView.setVisibility(View.GONE);
			emptyPlaceHolder.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		}
		
		if (refreshListViewDataTask != null && refreshListViewDataTask.getStatus() != AsyncTask.Status.FINISHED)
		{
			// cancel(false) lets the old background work finish but stops its onPostExecute, so a
			// stale result cannot overwrite the newer one.
			refreshListViewDataTask.cancel(false);
		}
		
		refreshListViewDataTask = new RefreshListViewDataTask(date, gameplay);
		refreshListViewDataTask.execute();
		
		// 启动定时刷新
		sendActivityMessageDelay(MSG_WHAT_TICK, 1000l);
	}
	
	/**
	 * Loads plans and drawn data for one date and gameplay off the UI thread, repairs missing
	 * drawns, and refills listAdapter in onPostExecute.
	 */
	private class RefreshListViewDataTask extends AsyncTask<Void, Void, Object[]>
	{
		private String date;
		private Gameplay gameplay;
		
		public RefreshListViewDataTask(String date, Gameplay gameplay)
		{
			this.date = date;
			this.gameplay = gameplay;
		}
		
		@Override
		protected Object[] doInBackground(Void... params)
		{
			List<ForecastPlan> forecastPlans;
			List<DrawnData> drawns;
			
			// Same four-way choice of flags as the clear and statistics code: the first flag is
			// true for all gameplays and the second for the "all" date.
			if (gameplay == Gameplay.NONE && date.equals(getString(R.string.page_forecastHistory_all)))
			{
				forecastPlans = ForecastPlan.getForecastPlansExcludeLogicaIsdeleted(gameplay, date, true, true);
				drawns = DrawnData.getDataWithForecastByGamePlayAndDate(Gameplay.NONE, date, true, true);
			}
			else if (gameplay == Gameplay.NONE && !date.equals(getString(R.string.page_forecastHistory_all)))
			{
				forecastPlans = ForecastPlan.getForecastPlansExcludeLogicaIsdeleted(gameplay, date, true, false);
				drawns = DrawnData.getDataWithForecastByGamePlayAndDate(Gameplay.NONE, date, true, false);
			}
			else if (gameplay != Gameplay.NONE && date.equals(getString(R.string.page_forecastHistory_all)))
			{
				forecastPlans = ForecastPlan.getForecastPlansExcludeLogicaIsdeleted(gameplay, date, false, true);
				drawns = DrawnData.getDataWithForecastByGamePlayAndDate(gameplay, date, false, true);
			}
			else
			{
				forecastPlans = ForecastPlan.getForecastPlansExcludeLogicaIsdeleted(gameplay, date, false, false);
				drawns = DrawnData.getDataWithForecastByGamePlayAndDate(gameplay, date, false, false);
			}
			
			// 尝试修复（对于分析计划中的一条、多条或某期的所有奖号记录丢失，尝试从服务器获取并保存到本地）
			tryAddMissingDrawns(drawns, forecastPlans);
			
			// Order is {plans, drawns}, the reverse of doLoadData's result, and onPostExecute
			// reads it in this order.
			return new Object[]{forecastPlans,drawns};
		}
		
		@Override
		protected void onPostExecute(Object[] result)
		{
			super.onPostExecute(result);
			
			progressBar.setVisibility(View.GONE);
			// From this point, spinner changes clear listAdapter before reloading.
			isNotFirstToPage = true;
			listView.setVisibility(View.VISIBLE);
			emptyPlaceHolder.setVisibility(View.GONE);
			
			// Missing drawn data was already filled in by doInBackground.
			List<ForecastPlan> forecastPlans = (List<ForecastPlan>)result[0];
			List<DrawnData> drawns = (List<DrawnData>)result[1];
			
			// The adapter's lists are refilled in place; null or empty results leave them empty,
			// and the placeholder view then takes over.
			listAdapter.clearRawPlanList();
			listAdapter.clearDrawns();
			if (forecastPlans != null && !forecastPlans.isEmpty())
			{
				listAdapter.getRawPlanList().addAll(forecastPlans);
			}
			if (drawns != null && !drawns.isEmpty())
			{
				listAdapter.getDrawns().addAll(drawns);
			}
			listAdapter.refresh();
		}
	}
	
	/**
	 * Looks up every widget this page uses. It must run before formatViews, populateData and
	 * setEventListeners, which all dereference these fields.
	 */
	private void findViews()
	{
		txtContainer = (LinearLayout) findViewById(R.id.forecastHistory_statistics_container);
		btnContainer = (LinearLayout) findViewById(R.id.forecastHistory_btn_container);
		listView = (ExpandableListView) findViewById(R.id.forecastHistory_expandable_list_view);
		emptyPlaceHolder = (TextView) findViewById(R.id.forecastHistory_empty_placeholder);
		imgStatistics = (ImageView) findViewById(R.id.forecastHistory_img_statistics);
		txtDateAndGameplay = (TextView) findViewById(R.id.forecastHistory_txt_dateAndgameplay);
		txtStatistics = (TextView) findViewById(R.id.forecastHistory_txt_statistics);
		txtToTalStatistics = (TextView) findViewById(R.id.forecastHistory_txt_statistics_total);
		btnClear = (Button) findViewById(R.id.forecastHistory_btn_clear);
		btnClearAll = (Button) findViewById(R.id.forecastHistory_btn_clearAll);
		operationBar = (OperationBar) findViewById(R.id.forecastHistory_operationBar);
		dateSpinner = (Spinner) findViewById(R.id.forecastHistory_time_spinner);
		gameplaySpinner = (Spinner) findViewById(R.id.forecastHistory_gameplay_spinner);
	}
}
