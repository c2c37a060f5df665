/*
 * Builds a multi-period betting schedule for the plans passed in the intent, and lets the user
 * tune it with a risk slider before confirming. onCreate finds and sizes the views, sets the
 * starting risk level, then calls populateData. populateData reads the plans from the extras,
 * derives a scaling factor from the first plan's gameplay config, and asks ProjectUtils for the
 * per-period ProjectPlan list that the main list shows. Each user move of the seek bar changes
 * riskLevel and reruns populateData, which replaces projectPlans. The confirm button joins the
 * per-period multiples and passes them, with the plans and the schedule, to
 * LotteryUtils.goToFollowupPage.
 */
package com.os.soft.lottery115.activities;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelrimex.common.utils.AndroidUtils;
import com.pelrimex.common.utils.DataUtils;
import com.os.soft.lottery115.R;
import com.os.soft.lottery115.adapters.FollowupsSetupItemListAdapter;
import com.os.soft.lottery115.adapters.ProjectFollowupsListAdapter;
import com.os.soft.lottery115.beans.Plan;
import com.os.soft.lottery115.beans.ProjectConfig;
import com.os.soft.lottery115.beans.ProjectPlan;
import com.os.soft.lottery115.context.DynamicSize;
import com.os.soft.lottery115.utils.LayoutUtils;
import com.os.soft.lottery115.utils.LotteryUtils;
import com.os.soft.lottery115.utils.ProjectUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 方案追号
 */
public class ContentProjectFollowupsActivity extends OSContentBaseActivity<Void> {
    
    /**
     * Preference key for whether the guide images still need showing. showGuide reads it and
     * onGuideFinished clears it.
     */
    private static final String PROJECT_FOLLOWUPS_HAS_GUIDE = "project_followups_has_guide";
    
    private ListView listView;
    
    private TextView txtLowRisk;
    
    private TextView txtHighRisk;
    
    private SeekBar riskBar;
    
    private Button btnConfirm;
    
    private LinearLayout listHeader;
    
    private LinearLayout numbersContenter;
    private ListView numberListView;
    
    private TextView txtCost;
    
    /**
     * 风险等级
     */
    private int riskLevel;
    
    /**
     * Schedule from the latest populateData run that got past every early return; it stays null
     * until then. Both the cost text and the confirm button read it.
     */
    private ArrayList<ProjectPlan> projectPlans;
    

    @Override
    protected boolean isLoaderEnabled() {
        return false;
    }
    
    /**
     * 上次提示减少追期数的时间
     */
    private long lastClick = 0;

    @Override
    protected View getContentView() {
        return inflateView(R.layout.lt_page_project_followups);
    }
    
    @Override
    protected boolean isTitleBackButtonShown() {
        return true;
    }

    @Override
    protected boolean isGameplaySwitcherEnabled() {
        return false;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViews();
        formatViews();
        // riskLevel must be set before populateData, which scales the schedule by riskLevel * 0.1.
        // The seek bar is set before setEventListener, so this does not trigger a recompute.
        riskLevel = 3;
        riskBar.setProgress(3);
        populateData();
        setEventListener();
    }
    
    private void findViews() {
        listView = (ListView) findViewById(R.id.projectSetup_list);
        txtLowRisk = (TextView) findViewById(R.id.projectSetup_lowRisk);
        txtHighRisk = (TextView) findViewById(R.id.projectSetup_highRisk);
        riskBar = (SeekBar) findViewById(R.id.projectSetup_seekBar);
        btnConfirm = (Button) findViewById(R.id.projectSetup_btnConfirm);
        listHeader = (LinearLayout) findViewById(R.id.projectSetup_listHeader);
        numbersContenter = (LinearLayout) findViewById(R.id.projectSetup_numbersContenter);
        numberListView = (ListView) findViewById(R.id.projectSetup_number);
        txtCost = (TextView) findViewById(R.id.projectSetup_cost);
    }
    
    private void formatViews() {
        final int bigGap = DynamicSize.getBigGap();
        final int mediumGap = DynamicSize.getMediumGap();
        
        LayoutUtils.formatRoundButton(btnConfirm);
        
        listView.setVerticalFadingEdgeEnabled(false);
        listView.setCacheColorHint(getResources().getColor(R.color.bg_content));
        
        txtLowRisk.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());
        txtHighRisk.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());
        btnConfirm.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());
        txtCost.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());
        
        // Only direct TextView children of the list header are restyled; other children keep their
        // layout styling.
        for(int i = 0; i < listHeader.getChildCount(); i++) {
            View view = listHeader.getChildAt(i);
            if(view instanceof TextView) {
                ((TextView)view).setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getDetailGridFontSize());
                ((TextView)view).setTextColor(getResources().getColor(R.color.text_caption));
            }
        }
        
        ((ViewGroup.MarginLayoutParams)listView.getLayoutParams()).bottomMargin = bigGap;
        ((ViewGroup.MarginLayoutParams)txtLowRisk.getLayoutParams()).leftMargin = bigGap * 2;
        ((ViewGroup.MarginLayoutParams)txtHighRisk.getLayoutParams()).rightMargin = bigGap * 2;
        ((ViewGroup.MarginLayoutParams)riskBar.getLayoutParams()).topMargin = DynamicSize.getMediumGap();
        ((ViewGroup.MarginLayoutParams)riskBar.getLayoutParams()).leftMargin = bigGap * 2;
        ((ViewGroup.MarginLayoutParams)riskBar.getLayoutParams()).rightMargin = bigGap * 2;
        ((ViewGroup.MarginLayoutParams)riskBar.getLayoutParams()).bottomMargin = bigGap;
        ((ViewGroup.MarginLayoutParams)btnConfirm.getLayoutParams()).bottomMargin = bigGap;
        
        numberListView.setPadding(0, bigGap, 0, bigGap);
        ((ViewGroup.MarginLayoutParams)txtCost.getLayoutParams()).topMargin = mediumGap * 2 + bigGap;
    }
    
    /**
     * Rebuilds the schedule from the extras and the current riskLevel. With no plans or an empty
     * plan count it returns early and leaves the earlier projectPlans, adapters, button state and
     * cost text as they were.
     */
    private void populateData() {
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            // The schedule defaults to 10 periods when the caller passes no maxFollowups.
            int maxFollowups = 10;
            if(bundle.containsKey("maxFollowups")) {
                maxFollowups = bundle.getInt("maxFollowups");
            }
            @SuppressWarnings("unchecked")
            ArrayList<Plan> currentPlans = (ArrayList<Plan>) bundle.get("currentPlans");
            if (currentPlans == null || currentPlans.isEmpty())
                return;

            numberListView.setAdapter(new FollowupsSetupItemListAdapter(this, currentPlans, false, false, false));

            // Only the first plan decides the gameplay config and the counts, even when several
            // plans were passed.
            Plan plan = currentPlans.get(0);
            ProjectConfig config = ProjectUtils.getConfigByGameplay(plan.getGameplay());
            List<Integer> counts = ProjectUtils.computePlanCount(plan);
            if (counts.isEmpty())
                return;

            // The result of computePlanCount is read as [count, multiplePlus], so any non-empty
            // result must hold at least two entries.
            int count = counts.get(0);
            int multiplePlus = counts.get(1);

            // The factor shrinks as the winning rate or the period count grows. For a winning rate
            // of 0.1 and 10 periods: 1 / 0.1 / 5.5 ≈ 1.818, raised to 1.18 ≈ 2.02, divided by 0.13
            // * 10 = 1.3 gives about 1.56. At riskLevel 3 the value passed below is 0.3 * 1.56 ≈
            // 0.47.
            float times = (float) (Math.pow((1d / config.getWinningRate() / 5.5), 1.18) / (0.13f * maxFollowups));

            // The award is multiplied by count and the period total is set on the config before
            // the list is built, so getProjectItemList sees both values.
            config.setAward(config.getAward() * count);
            config.setTotalFollowups(maxFollowups);
            projectPlans = ProjectUtils.getProjectItemList(config, riskLevel * 0.1f * times, multiplePlus);
            ProjectFollowupsListAdapter adapter = new ProjectFollowupsListAdapter(this, projectPlans, config);
            
            // Fewer rows than requested means the period count was cut, so the user is told. The
            // toast is throttled to once per 1000 ms; the list and button are updated either way.
            if(adapter.getCount() < maxFollowups && System.currentTimeMillis() - lastClick >= 1000) {
            	lastClick = System.currentTimeMillis();
            	AndroidUtils.Toast("风险过高，已自动为您减少追期数。");
            }
            // Confirm is enabled only when at least one period came back.
            btnConfirm.setEnabled(adapter.getCount() > 0);
            listView.setAdapter(adapter);
        }
        
        // The last period's invest value is shown as the total cost.
        if(projectPlans != null && projectPlans.size() >= 1) {
			ProjectPlan tempPl = projectPlans.get(projectPlans.size() -1);
			String totalPrices = String.valueOf(tempPl.getInvest());
			txtCost.setText("共" + totalPrices + "元");
		}
    }
    
    private void setEventListener() {
        riskBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags rebuild the schedule. Progress 0 keeps riskLevel at 0, and any
                // other progress p gives p + 1, so progress 1 gives 2 and progress 3 gives 4.
                if (fromUser) {
                    riskLevel = progress;
                    if(riskLevel != 0) {
                        ++riskLevel;
                    }
                    populateData();
                }
            }
        });
        
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            
            // This is the button's own click time, separate from the activity's lastClick used for
            // the toast. A click within 800 ms of the last accepted one is dropped.
            private long lastClick;
            
            @Override
            public void onClick(View v) {
                if(System.currentTimeMillis() - lastClick < 800) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                
				if (projectPlans == null || projectPlans.isEmpty()) {
					return;
				}
				StringBuilder str = new StringBuilder();
				// 追号
				String multiples = null;
				// Joins each period's multiple with commas and then cuts the trailing comma, so
				// multiples 1, 2 and 4 give "1,2,4".
				if (projectPlans.size() > 0) {
					for (ProjectPlan pp : projectPlans) {
						str.append(pp.getMultiple() + ",");
					}
					multiples = str.toString();
					multiples = multiples.substring(0, multiples.length() - 1);
				}
                
                // The plans are read again from the extras rather than kept from populateData. The
                // period count passed on is the number of schedule rows.
                Bundle bundle = ContentProjectFollowupsActivity.this.getIntent().getExtras();
                if(bundle != null) {
                    @SuppressWarnings("unchecked")
					ArrayList<Plan> currentPlans = (ArrayList<Plan>)bundle.get("currentPlans");
                    if(!currentPlans.isEmpty() && !multiples.isEmpty()) {
                    	LotteryUtils.goToFollowupPage(ContentProjectFollowupsActivity.this, currentPlans, projectPlans, multiples, projectPlans.size(), true);
                    }
                }
            }
        });
    }

	@Override
	protected boolean showGuide() {
		// Defaults to true, so the guide shows until onGuideFinished stores false.
		return DataUtils.getPreference(PROJECT_FOLLOWUPS_HAS_GUIDE, true);
	}
	
	  @Override
	protected int[] getGudieImages() {
		// Three guide pages, shown in this order.
		return new int[] {R.drawable.page_followupsproject_guide1, R.drawable.page_followupsproject_guide2, R.drawable.page_followupsproject_guide3};
	   }
	
	   @Override
	protected void onGuideFinished() {
		DataUtils.savePreference(PROJECT_FOLLOWUPS_HAS_GUIDE, false);
	}
	
}
