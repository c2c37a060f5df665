/*
 * Shows one stored project follow-up: its type, creation date, investment summary, plan numbers
 * and per-period items. Loading is enabled. doLoadData reads the ProjectFollowups from the intent
 * extras and fills in its plans and items by project id. onLoadDataCompleted then finds, formats
 * and populates the views from the object it receives, in that order. Because views are looked up
 * only there, the view fields stay null until it runs.
 */
package com.os.soft.lottery115.activities;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.os.soft.lottery115.R;
import com.os.soft.lottery115.adapters.FollowupsProjectDetailListAdapter;
import com.os.soft.lottery115.adapters.FollowupsSetupItemListAdapter;
import com.os.soft.lottery115.beans.FollowupPlan;
import com.os.soft.lottery115.beans.Plan;
import com.os.soft.lottery115.beans.ProjectFollowups;
import com.os.soft.lottery115.beans.ProjectItemFollowup;
import com.os.soft.lottery115.context.DynamicSize;
import com.os.soft.lottery115.context.Enums;

import java.util.ArrayList;
import java.util.List;

/**
 * 方案追号详情
 */
public class ContentProjectFollowupsDetailActivity extends OSContentBaseActivity<ProjectFollowups>{
    
    /**
     * Extra key under which the caller puts the ProjectFollowups. doLoadData needs both the extras
     * and this value to be present.
     */
    public static String Key_Followup_Project_Plan = "followup";
    
    private ListView numberListView;
    
    private TextView txtType;
    private TextView type;
    
    private TextView txtCreatedDate;
    private TextView createdDate;
    
    private TextView txtInvest;
    private TextView sumInvest;
    
    private LinearLayout listHeader;
    
    private ListView listView;
    
    private FollowupsSetupItemListAdapter numberAdapter;
    private FollowupsProjectDetailListAdapter adapter;
    
	@Override
	protected boolean isLoaderEnabled() {
		// Returns true, so the screen is filled through doLoadData and onLoadDataCompleted;
		// onCreate only calls super.
		return true;
	}
	
    @Override
    protected View getContentView() {
        return inflateView(R.layout.lt_page_project_followup_detail);
    }

    @Override
    protected boolean isTitleBackButtonShown() {
        return true;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
	@Override
	protected ProjectFollowups doLoadData() {
		// Both lookups use the id of the followup from the extras. The loaded plans and items
		// replace whatever the passed object held.
		Bundle bundle = getIntent().getExtras();
		ProjectFollowups followups = (ProjectFollowups) bundle.get(Key_Followup_Project_Plan);
		
		List<FollowupPlan> plans = FollowupPlan.getFollowupPlansByProjectId(followups.getId());
		followups.setPlans(plans);
		
		List<ProjectItemFollowup> items = ProjectItemFollowup.getProjectItemFollowupsByProjectId(followups.getId());
		followups.setProjectItems(items);
		
		return followups;
	}

	@Override
	protected void onLoadDataCompleted(ProjectFollowups data) {
		// Views are found and formatted before populateData, which writes into them.
		findViews();
        formatViews();
        populateData(data);
	}
    
    private void populateData(ProjectFollowups data){
    	
    	// When the data is null or has no project items, nothing is filled in and the views keep
    	// their layout defaults.
    	if (data == null)
			return;

		List<ProjectItemFollowup> projectItems = data.getProjectItems();
		if (projectItems == null || projectItems.isEmpty()) {
			return;
		}

		// A BASIC followup always gets the basic label; otherwise the stop-on-winning flag picks
		// between the other two labels.
		if (data.getType() == Enums.FollowupType.BASIC) {
			type.setText(getString(R.string.page_project_base_followup));
		} else if (data.isStopOnWinning()) {
			type.setText(getString(R.string.page_project_followup_isStopOnWinning));
		} else {
			type.setText(getString(R.string.page_project_followup));
		}
		createdDate.setText(data.getCreatedDate());

		// The first figure is the invest at the current step and the second is the invest at the
		// step numbered by the item count. For example, 5 items at step 2 show step 2's invest,
		// step 5's invest and 5.
		ProjectItemFollowup li = ProjectItemFollowup.getProjectItemFollowupsByStep(data.getId(), data.getStep());
		int totalCost = li.getInvest();

		int stepCount = projectItems.size();
		ProjectItemFollowup last = ProjectItemFollowup.getProjectItemFollowupsByStep(data.getId(), stepCount);
		int lastInvest = last.getInvest();
		sumInvest.setText(getString(R.string.page_project_total_invest, totalCost, lastInvest, stepCount));
    	
    	//追号期号
		List<FollowupPlan> followupPlans =  data.getPlans();
		List<Plan> plans = new ArrayList<Plan>();
		// Each FollowupPlan is copied into a List<Plan>, because in Java generics a
		// List<FollowupPlan> is not a List<Plan>.
		for (FollowupPlan lp : followupPlans) {
			plans.add(lp);
		}
        numberAdapter = new FollowupsSetupItemListAdapter(this,plans, false, false, false);
        numberListView.setAdapter(numberAdapter);
    	
    	
        // The detail list adapter gets the whole followup object, not just its items.
        adapter = new FollowupsProjectDetailListAdapter(this,data);
        listView.setAdapter(adapter);
    }
    
    private void formatViews() {
        final int smallMargin = DynamicSize.getSmallGap();
        final int margin = DynamicSize.getMediumGap();
        final int bigMargin = DynamicSize.getBigGap();
        final int contentFontSize = DynamicSize.getContentFontSize();
        
        // Only direct TextView children of the header are restyled.
        for(int i = 0; i < listHeader.getChildCount(); i++) {
            View view = listHeader.getChildAt(i);
            if(view instanceof TextView) {
                ((TextView)view).setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getDetailGridFontSize());
                ((TextView)view).setTextColor(getResources().getColor(R.color.text_caption));
            }
        }
        
        listView.setVerticalFadingEdgeEnabled(false);
        listView.setCacheColorHint(getResources().getColor(R.color.bg_content));
        
        ((ViewGroup.MarginLayoutParams) numberListView.getLayoutParams()).setMargins(0, smallMargin, 0, smallMargin);
        // Labels get a left padding of three big gaps. The first row gets double top padding and
        // the last row double bottom padding, which spaces the block from what lies above and
        // below it.
        txtType.setPadding(bigMargin * 3, margin * 2, margin, margin);
        type.setPadding(margin, margin * 2, margin, margin);
        
        txtCreatedDate.setPadding(bigMargin * 3, margin, margin, margin);
        createdDate.setPadding(margin, margin, margin, margin);
        
        txtInvest.setPadding(bigMargin * 3, margin, margin, margin * 2);
        sumInvest.setPadding(margin, margin, margin, margin * 2);
        
        txtType.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentFontSize);
        type.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentFontSize);
        
        txtCreatedDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentFontSize);
        createdDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentFontSize);
        
        txtInvest.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentFontSize);
        sumInvest.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentFontSize);
    }
    
    /**
     * Must run after the content view is in place; it is called only from onLoadDataCompleted.
     */
    private void findViews(){
        numberListView = (ListView) findViewById(R.id.projectFollowupDetail_numberList);
        
        txtType = (TextView) findViewById(R.id.projectFollowupDetail_txt_project_type);
        type = (TextView) findViewById(R.id.projectFollowupDetail_project_type);
        
        txtCreatedDate = (TextView) findViewById(R.id.projectFollowupDetail_txt_project_createdDate);
        createdDate = (TextView) findViewById(R.id.projectFollowupDetail_project_createdDate);
        
        txtInvest = (TextView) findViewById(R.id.projectFollowupDetail_project_txtinvest);
        sumInvest = (TextView) findViewById(R.id.projectFollowupDetail_project_invest);
        
        listHeader = (LinearLayout) findViewById(R.id.projectFollowupDetail_listHeader);
        listView = (ListView) findViewById(R.id.projectFollowupDetail_list);
    }
}
