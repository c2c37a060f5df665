/*
 * Shows one saved forecast project: its type label, creation date and the list of its plans, plus
 * a button that stops the project. doLoadData reads the Project from the launching Intent and
 * attaches its plans from storage. onLoadDataCompleted then looks up the views, styles them and
 * fills them, in that order. The stop button can only be used while the project is in progress.
 * Stopping goes through a confirmation dialog and then closes the page.
 */
package com.os.soft.lottery115.activities;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrimex.common.activities.AbstractBaseActivity;
import com.pelrimex.common.components.CustomDialog;
import com.os.soft.lottery115.R;
import com.os.soft.lottery115.adapters.ProjectDetailListAdapter;
import com.os.soft.lottery115.beans.Project;
import com.os.soft.lottery115.beans.ProjectPlan;
import com.os.soft.lottery115.context.AppContext;
import com.os.soft.lottery115.context.DynamicSize;
import com.os.soft.lottery115.context.Enums;
import com.os.soft.lottery115.dialogs.OSDialogFactory;
import com.os.soft.lottery115.utils.LayoutUtils;

import java.util.List;

/**
 *	预测计划详情
 */
public class ContentProjectDetailActivity extends OSContentBaseActivity<Project> {
	
	/**
	 * Extras key under which the launching Intent carries the Project shown on this page.
	 */
	public static String Key_Forecast_Project_Plan = "project";
	
	private LinearLayout typeContainer;
	private LinearLayout createdDateContainer;
	private LinearLayout listHeader;
	private TextView txtType;
	private TextView type;
	private TextView txtCreatedDate;
	private TextView createdDate;
	private ListView listView;
	private Button btnStop;
	
	private ProjectDetailListAdapter adapter;
	
	protected boolean isTitleBackButtonShown() {
		return true;
	}
	
	@Override
	protected boolean isLoaderEnabled() {
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected View getContentView() {
		return this.inflateView(R.layout.lt_page_project_detail);
	}

	/**
	 *	初始化Detail
	 */
	@Override
	protected Project doLoadData() {
		Bundle bundle = this.getIntent().getExtras();
		// Precondition: the Intent extras hold a Project under Key_Forecast_Project_Plan.
		Project forecastProject = (Project)bundle.get(Key_Forecast_Project_Plan);		
		// Plans are always fetched again by project id here, replacing whatever plan list the
		// passed Project already held.
		List<ProjectPlan> pps = ProjectPlan.getPlansByProjectId(forecastProject.getId());
		forecastProject.setPlans(pps);
		return forecastProject;
	}
	
	@Override
	protected void onLoadDataCompleted(Project data) {
		// Order matters. Views must be found before they are styled. formatViews disables the stop
		// button, so populateData must run after it for the in-progress enable to take effect.
		this.findViews();
		this.formatViews();
		this.populateData(data);
	}
	
	/**
	 *	填充页面数据
	 * @param bean
	 */
	private void populateData(final Project bean) {
				
		type.setText(this.getString(R.string.page_project_forecast));

		this.createdDate.setText(bean.getCreatedDate());
		
		this.adapter = new ProjectDetailListAdapter(this, bean.getPlans());
		this.listView.setAdapter(adapter);
		
		// Only an InProgress project re-enables the stop button that formatViews disabled; for any
		// other status it stays disabled.
		if(bean != null && bean.getStatus() == Enums.ProjectStatus.InProgress) {
			this.btnStop.setEnabled(true);
		}
		
		this.btnStop.setOnClickListener(new View.OnClickListener() {
			private long lastClick = 0;
			@Override
			public void onClick(View v) {
				// Ignores taps within 800 ms of the last accepted one. For example, taps at 1000
				// ms and 1500 ms open a single dialog. Because lastClick starts at 0, the first
				// tap always passes.
				if(System.currentTimeMillis() - lastClick < 800)
					return;
				lastClick = System.currentTimeMillis();
				Bundle extras = new Bundle();
				extras.putString("notify_title", "停止计划");
				extras.putString("notify_message", "计划停止后将不能恢复");
				// The listener passed here stops the project and closes the page. It has its own
				// 500 ms tap guard, separate from the outer 800 ms one.
				CustomDialog dialog = OSDialogFactory.getInstance().createDialog((AbstractBaseActivity)AppContext.activeActivity, 
						OSDialogFactory.DialogId.Confirm_Dialog, extras, new View.OnClickListener(){
							private long lastClick = 0;
							@Override
							public void onClick(View v) {
								if(System.currentTimeMillis() - lastClick < 500)
									return;
								lastClick = System.currentTimeMillis();
								// The first plan still InProgressNotBuy, or null if there is none,
								// is handed to stopProjectForecast together with the project.
								ProjectPlan inProgressNotBuyPlan = lookForInProgressNotBuyPlan(bean);
								Project.stopProjectForecast(bean, inProgressNotBuyPlan);
								// Closes this page right after stopping, returning to the page
								// that opened it.
								finish();
							}
				});
				dialog.show();
			}
		});
	}
	
	/**
	 *	找到需要继续预测的计划
	 * @param project
	 */
	private ProjectPlan lookForInProgressNotBuyPlan(Project project) {
		// Returns the first plan with status InProgressNotBuy, in list order. A null or empty
		// list, or no match, gives null.
		if(project.getPlans() != null && project.getPlans().size() > 0)
			for(ProjectPlan p : project.getPlans())	
				if(p.getStatus() == Enums.ProjectPlanStatus.InProgressNotBuy)
					return p;			
		return null;
	}
	
	/**
	 *	格式化布局
	 */
	private void formatViews() {
		
		this.txtType.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());
		this.txtCreatedDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());
		this.type.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());
		this.createdDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());
		
		// Only TextView children of the header get the grid font size and caption colour; other
		// child views keep their layout styling.
		for(int ihl=0; ihl<this.listHeader.getChildCount(); ihl++) {
			View child = this.listHeader.getChildAt(ihl);
			if(child instanceof TextView) {
				((TextView)child).setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getDetailGridFontSize());
				((TextView)child).setTextColor(this.getResources().getColor(R.color.text_caption));
			}
		}
		
		this.listView.setVerticalFadingEdgeEnabled(false);		
		this.listView.setCacheColorHint(this.getResources().getColor(R.color.bg_content));		
		
		int mediumGap = DynamicSize.getMediumGap();
		int bigGap = DynamicSize.getBigGap();
		// Labels get a wider left inset (three big gaps) than values (one medium gap). The type
		// row has double top padding and the date row double bottom padding. For example,
		// mediumGap 10 and bigGap 15 give the type label padding 45, 20, 10, 10.
		this.txtType.setPadding(bigGap * 3, mediumGap * 2, mediumGap, mediumGap);
		this.type.setPadding(mediumGap, mediumGap * 2, mediumGap, mediumGap);
		this.txtCreatedDate.setPadding(bigGap * 3, mediumGap, mediumGap, mediumGap * 2);
		this.createdDate.setPadding(mediumGap, mediumGap, mediumGap, mediumGap * 2);
		
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)this.btnStop.getLayoutParams();
		mlp.setMargins(0, mediumGap, 0, mediumGap);
		LayoutUtils.formatRoundButton(this.btnStop);
		// Starts disabled; populateData decides whether to enable it.
		this.btnStop.setEnabled(false);
	}
	
	
	/**
	 *	寻找容器
	 */
	private void findViews() {
		typeContainer = (LinearLayout)this.findViewById(R.id.projectDetail_first_container);
		createdDateContainer = (LinearLayout)this.findViewById(R.id.projectDetail_second_container);
		this.txtType = (TextView)this.findViewById(R.id.projectDetail_txt_project_type);
		this.type = (TextView)this.findViewById(R.id.projectDetail_project_type);
		this.txtCreatedDate = (TextView)this.findViewById(R.id.projectDetail_txt_project_createdDate);
		this.createdDate = (TextView)this.findViewById(R.id.projectDetail_project_createdDate);
		this.listHeader = (LinearLayout)this.findViewById(R.id.projectDetail_listHeader);
		this.listView = (ListView)this.findViewById(R.id.projectDetail_list);
		this.btnStop = (Button)this.findViewById(R.id.projectDetail_btn_stop);
	}
}
