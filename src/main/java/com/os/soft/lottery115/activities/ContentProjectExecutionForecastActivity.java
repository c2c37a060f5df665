/*
 * Runs an in-progress forecast project. It shows the project's plans and lets the user forecast
 * numbers for the plan still waiting to be bought, buy that plan, or stop the project. doLoadData
 * reads the Project and an origin flag from the Intent, reloads plans when needed, picks the
 * pending plan and returns the current forecast parameters. onLoadDataCompleted passes those
 * parameters to setEventListener after finding, styling and filling the views. A forecast is
 * started through ProjectForecastStatusManager, and processMessage handles message 999 by writing
 * the forecast numbers into the pending plan. The button handlers and that message handler share
 * isForecasting and inProgressNotBuyPlan.
 */
package com.os.soft.lottery115.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrimex.common.activities.AbstractBaseActivity;
import com.pelrimex.common.components.CustomDialog;
import com.pelrimex.common.utils.ActivityUtils;
import com.pelrimex.common.utils.AndroidUtils;
import com.os.soft.lottery115.R;
import com.os.soft.lottery115.adapters.ProjectExecutionItemListAdapter;
import com.os.soft.lottery115.beans.Association;
import com.os.soft.lottery115.beans.Chromosome;
import com.os.soft.lottery115.beans.CurrentGame;
import com.os.soft.lottery115.beans.ForecastParams;
import com.os.soft.lottery115.beans.ForecastPlan;
import com.os.soft.lottery115.beans.Project;
import com.os.soft.lottery115.beans.ProjectPlan;
import com.os.soft.lottery115.context.AppContext;
import com.os.soft.lottery115.context.DynamicSize;
import com.os.soft.lottery115.context.Enums;
import com.os.soft.lottery115.dialogs.OSDialogFactory;
import com.os.soft.lottery115.tasks.ProjectForecastStatusManager;
import com.os.soft.lottery115.utils.LayoutUtils;
import com.os.soft.lottery115.utils.LotteryUtils;

import java.util.List;

/**
 *	执行页面
 */
public class ContentProjectExecutionForecastActivity extends OSContentBaseActivity<ForecastParams>{

	/**
	 * Extras key for the serialized Project being executed.
	 */
	public static String Key_Project = "project";
	/**
	 * Extras key for a boolean that is true when the page was opened from the project page; it
	 * decides where stopping leads.
	 */
	public static String Key_Project_Form = "detail";
	
	private LinearLayout listHeader;
	private TextView txtType;
	private TextView type;
	private TextView txtCreatedDate;
	private TextView createdDate;
	private ListView listView;
	private Button btnStop;
	private Button btnBuy;
	private Button btnForecast;
	
	private Project project;
	private boolean isFromProjectPage;
	
	/**
	 * The first plan with status InProgressNotBuy, or null. Forecasting fills in its numbers and
	 * buying submits it.
	 */
	private ProjectPlan inProgressNotBuyPlan;
	/**
	 * True from the start of a forecast until processMessage receives a completed forecast with a
	 * plan; while it is set, buying is refused.
	 */
	private boolean isForecasting;
	
	protected boolean isTitleBackButtonShown() {
		return true;
	}
	
	@Override
	protected boolean isLoaderEnabled() {
		return true;
	}
	
	@Override
	protected View getContentView() {
		return this.inflateView(R.layout.lt_page_project_execution);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 999 with RESULT_OK calls refresh. doLoadData reloads the plans from storage
		// whenever isRefreshing is true.
		if(requestCode == 999 && resultCode == Activity.RESULT_OK) {
			this.refresh();
		}
	}
	
	@Override
	protected void processMessage(Message msg) {
		switch (msg.what) {
			case 999:
				//当前预测进度
				int curSequence = msg.arg1;
				Chromosome extremeSolution = (Chromosome)msg.obj;
				if(curSequence == 100) {
					ForecastPlan fPlan = extremeSolution.getPlan();
					if(fPlan != null) {
						// These guards skip the update if views or the adapter are not yet set, as
						// happens before onLoadDataCompleted has run.
						if(this.btnForecast != null && this.listView != null && this.listView.getAdapter() != null) {
							this.btnForecast.clearAnimation();
							this.btnForecast.setEnabled(true);
							// The pending plan is an element of the same plan list the adapter was
							// built from, so notifyDataSetChanged shows the new numbers.
							this.inProgressNotBuyPlan.setNumbers(fPlan.getNumbers());
							((BaseAdapter)this.listView.getAdapter()).notifyDataSetChanged();
							this.isForecasting = false;
							//预测完成，并有结果，清除预测cache
							ProjectForecastStatusManager.getInstance().ClearForecastPlan();
						}
					}
				}				
				break;
		}
	}

	@Override
	protected ForecastParams doLoadData() {
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// Precondition: the extras carry a serializable Project. A missing origin flag reads as
		// false, so stopping then simply finishes the page.
		this.project = (Project)bundle.getSerializable(Key_Project);
		this.isFromProjectPage = bundle.getBoolean(Key_Project_Form);
		
		// Plans carried in the Intent are reused unless they are absent or empty, or a refresh is
		// under way; in those cases they are reloaded by project id.
		if (project.getPlans() == null || project.getPlans().isEmpty() || this.isRefreshing) {
			List<ProjectPlan> pps = ProjectPlan.getPlansByProjectId(project.getId());
			project.setPlans(pps);
		}
		// Must come after the plan list is settled, since it scans project.getPlans().
		this.inProgressNotBuyPlan = this.lookForInProgressNotBuyPlan();
		//读取当前预测参数
		ForecastParams params = ForecastParams.getCurrentForecastParams();
		// These parameters arrive in onLoadDataCompleted and are captured by the forecast button's
		// listener, which uses them for every forecast it starts.
		return params;
	}
	
	@Override
	protected void onLoadDataCompleted(ForecastParams result) {
		this.findViews();
		this.formatViews();
		this.populateData();
		this.setEventListener(result);
	}
	
	/**
	 *	寻找容器
	 */
	private void findViews() {
		this.txtType = (TextView)this.findViewById(R.id.projectExecution_txt_type);
		this.type = (TextView)this.findViewById(R.id.projectExecution_type);
		this.txtCreatedDate = (TextView)this.findViewById(R.id.projectExecution_txt_createdDate);
		this.createdDate = (TextView)this.findViewById(R.id.projectExecution_createdDate);
		this.listView = (ListView)this.findViewById(R.id.projectExecution_list);
		this.btnStop = (Button)this.findViewById(R.id.projectExecution_btnStop);
		this.btnForecast = (Button)this.findViewById(R.id.projectExecution_btnForecast);
		this.btnBuy = (Button)this.findViewById(R.id.projectExecution_btnBuy);
		this.listHeader = (LinearLayout)this.findViewById(R.id.projectExecution_listHeader);
	}
	
	/**
	 *	格式化布局
	 */
	private void formatViews() {
		LayoutUtils.formatRoundButton(this.btnStop);
		LayoutUtils.formatRoundButton(this.btnBuy);
		// Makes the forecast button a square three times the highlight font size; for example, 40
		// px gives 120 by 120.
		this.btnForecast.getLayoutParams().width = DynamicSize.getHighlightButtonFontSize() * 3;
		this.btnForecast.getLayoutParams().height = DynamicSize.getHighlightButtonFontSize() * 3;
		
		this.listView.setVerticalFadingEdgeEnabled(false);		
		this.listView.setCacheColorHint(this.getResources().getColor(R.color.bg_content));
		
		this.txtType.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());
		this.txtCreatedDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());
		this.type.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());
		this.createdDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());
		this.btnStop.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());
		this.btnBuy.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());
		
		for(int ihl=0; ihl<this.listHeader.getChildCount(); ihl++) {
			View child = this.listHeader.getChildAt(ihl);
			if(child instanceof TextView) {
				((TextView)child).setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getDetailGridFontSize());
				((TextView)child).setTextColor(this.getResources().getColor(R.color.text_caption));
			}
		}
		
		int mediumGap = DynamicSize.getMediumGap();
		int bigGap = DynamicSize.getBigGap();
		this.txtType.setPadding(bigGap * 3, mediumGap * 2, mediumGap, mediumGap);
		this.type.setPadding(mediumGap, mediumGap * 2, mediumGap, mediumGap);
		this.txtCreatedDate.setPadding(bigGap * 3, mediumGap, mediumGap, mediumGap * 2);
		this.createdDate.setPadding(mediumGap, mediumGap, mediumGap, mediumGap * 2);
		((ViewGroup.MarginLayoutParams)this.listView.getLayoutParams()).bottomMargin = bigGap * 1; 
		((ViewGroup.MarginLayoutParams)this.btnStop.getLayoutParams()).rightMargin = bigGap * 2;
		((ViewGroup.MarginLayoutParams)this.btnForecast.getLayoutParams()).rightMargin = bigGap * 2;
		((ViewGroup.MarginLayoutParams)this.btnStop.getLayoutParams()).bottomMargin = bigGap * 1;
		// Stop and buy start disabled and forecast hidden. populateData re-enables them only for
		// an InProgress project, so it must run after this method.
		this.btnStop.setEnabled(false);
		this.btnBuy.setEnabled(false);
		this.btnForecast.setVisibility(View.GONE);
	}
	
	/**
	 *	填充数据
	 */
	private void populateData() {				
		this.type.setText(this.getString(R.string.page_project_forecast));
		this.createdDate.setText(project.getCreatedDate());
		ProjectExecutionItemListAdapter adapter = 
			new ProjectExecutionItemListAdapter(ContentProjectExecutionForecastActivity.this, project.getPlans());
		this.listView.setAdapter(adapter);		
		if(project != null && project.getStatus() == Enums.ProjectStatus.InProgress) {
			this.btnStop.setEnabled(true);
			this.btnBuy.setEnabled(true);
			this.btnForecast.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 设置监听
	 */
	private void setEventListener(final ForecastParams params){
		//预测监听器
		this.btnForecast.setOnClickListener(new View.OnClickListener() {
			private long lastClick = 0;
			@Override
			public void onClick(View v) {
				// 500 ms tap guard; because lastClick starts at 0, the first tap always passes.
				if(System.currentTimeMillis() - lastClick < 500)
					return;
				lastClick = System.currentTimeMillis();
				
				// Checks run in order: no pending plan, no current draw sequence, then no history
				// data. Each failed check only shows a toast.
				if(inProgressNotBuyPlan == null) {
					AndroidUtils.Toast(R.string.page_project_execution_inprogress_bought);
				} else if(CurrentGame.getCurrent().getSequence() == 0) {
					AndroidUtils.Toast(R.string.msg_forecast_no_drawndata);
				} else {
					Association historyAssociation = LotteryUtils.getHistoryAssociation();
					if(historyAssociation != null && historyAssociation.size() != 0) {
						// Set before starting so that a buy tap during the run is refused. The
						// manager receives the current sequence, the loaded params, the plan's
						// gameplay and this activity.
						isForecasting = true;
						ProjectForecastStatusManager.getInstance().startForecast(CurrentGame.getCurrent().getSequence(), params, 
								inProgressNotBuyPlan.getGameplay(), ContentProjectExecutionForecastActivity.this);
						//开启btn旋转动画
						Animation animation = AnimationUtils.loadAnimation(ContentProjectExecutionForecastActivity.this, R.anim.forecasting);
						btnForecast.startAnimation(animation);
						// Stays spinning and disabled until processMessage receives progress 100
						// with a plan.
						btnForecast.setEnabled(false);
					} else {
						AndroidUtils.Toast(R.string.msg_forecast_no_drawndata);
					}
				}
			}
		});
		
		//购买
		this.btnBuy.setOnClickListener(new View.OnClickListener() {
			private long lastClick = 0;
			@Override
			public void onClick(View v) {
				if(System.currentTimeMillis() - lastClick < 800)
					return;
				lastClick = System.currentTimeMillis();
				if(inProgressNotBuyPlan == null) {
					AndroidUtils.Toast(R.string.page_project_execution_inprogress_bought);
				} else if(isForecasting) {
					AndroidUtils.Toast(R.string.page_project_execution_forecasting);
				} else if(inProgressNotBuyPlan.getNumbers() == null || inProgressNotBuyPlan.getNumbers().isEmpty()) {
					AndroidUtils.Toast(R.string.page_project_execution_no_number);
				} else {
					if (project != null)
						inProgressNotBuyPlan.setProjectId(project.getId());
					LotteryUtils.goToBuyPage(ContentProjectExecutionForecastActivity.this, 
						inProgressNotBuyPlan, inProgressNotBuyPlan.getMultiple());
				}
			}
		});
		//停止监听器
		this.btnStop.setOnClickListener(new View.OnClickListener() {
			private long lastClick = 0;
			@Override
			public void onClick(View v) {
				if(System.currentTimeMillis() - lastClick < 800)
					return;
				lastClick = System.currentTimeMillis();
				Bundle extras = new Bundle();
				extras.putString("notify_title", "停止计划");
				extras.putString("notify_message", "计划停止后将不能恢复。");
				CustomDialog dialog = OSDialogFactory.getInstance().createDialog((AbstractBaseActivity)AppContext.activeActivity, 
						OSDialogFactory.DialogId.Confirm_Dialog, extras, new View.OnClickListener(){
							private long lastClick;
							@Override
							public void onClick(View v) {
								// Its own 500 ms guard, independent of the outer 800 ms one, so a
								// quick double confirm stops the project only once.
								if(System.currentTimeMillis() - lastClick < 500)
									return;
								lastClick = System.currentTimeMillis();
								// inProgressNotBuyPlan is null here when no plan has status
								// InProgressNotBuy, and it is passed on as it is.
								Project.stopProjectForecast(project, inProgressNotBuyPlan);
								// If the page was opened from the project page, it is replaced by
								// the setup page; otherwise it just closes and returns to the
								// caller.
								if(isFromProjectPage)
									ActivityUtils.changeActivity(ContentProjectExecutionForecastActivity.this, 
											ContentProjectSetupForecastActivity.class, true, new int[] {});
								else
									finish();
							}
				});
				dialog.show();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Hands this instance to the forecast manager on every resume; it is the same object that
		// startForecast receives.
		ProjectForecastStatusManager.getInstance().setActivity(ContentProjectExecutionForecastActivity.this);
	}
	
	/**
	 *	找到需要继续预测的计划
	 */
	private ProjectPlan lookForInProgressNotBuyPlan() {
		// Returns the first InProgressNotBuy plan in list order, or null when none matches. It
		// iterates project.getPlans() directly, so the plan list must be set first.
		ProjectPlan notBuyPlanT = null;
		for(ProjectPlan p : project.getPlans())
			if(p.getStatus() == Enums.ProjectPlanStatus.InProgressNotBuy) {
				notBuyPlanT = p;
				break;
			}
		return notBuyPlanT;
	}
}
