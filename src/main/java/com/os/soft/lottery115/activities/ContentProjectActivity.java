/*
 * Builds the project hub: a forecast row, an omission row and a follow-ups row, each with a status
 * line, plus help and history buttons. doLoadData returns a map that holds the latest forecast
 * under "forecast" only when one exists. It also leaves the latest follow-up and a count of
 * DoneNotWin follow-ups in fields. onLoadDataCompleted then finds, formats, fills and wires the
 * views in that order, and the listeners read the same map. Child screens are opened with
 * Request_Code_NeedRefresh, which onActivityResult answers with refresh().
 */
package com.os.soft.lottery115.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelrimex.common.utils.ActivityUtils;
import com.pelrimex.common.utils.AndroidUtils;
import com.pelrimex.common.utils.ScreenAdapter;
import com.os.soft.lottery115.R;
import com.os.soft.lottery115.beans.Project;
import com.os.soft.lottery115.beans.ProjectFollowups;
import com.os.soft.lottery115.context.DynamicSize;
import com.os.soft.lottery115.context.Enums;
import com.os.soft.lottery115.dialogs.OSDialogFactory;
import com.os.soft.lottery115.features.NaviPlateFeature;
import com.os.soft.lottery115.utils.InitUtils;
import com.os.soft.lottery115.utils.LayoutUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentProjectActivity extends OSContentBaseActivity<Map<String, Project>> {
	/**
	 * Bundle key read by ContentMyProjectActivity. Its value is one of the Key_Group constants and
	 * selects the group to expand.
	 */
	public static final String Key_Is_Expand = "isExpand";
	public static final int Key_Group_Forecast = 1;
	public static final int Key_Group_Omission = 2;
	public static final int Key_Group_Followups = 3;
	
	private static final int Request_Code_NeedRefresh = 1;
	
	private ViewGroup baseContainer;
	private ViewGroup listContainer;
	private ViewGroup forecastContainer;
	private ViewGroup omissionContainer;
	private ViewGroup followupsContainer;
	private TextView txtListTitle;
	private TextView txtForecast;
	private TextView txtForecastStatuc;
	private TextView txtFollowupsStatus;
	private TextView txtOmission;
	private TextView txtOmissionStatus;
	private TextView txtFollowups;
	private TextView txtTodo;
	private Button btnHelp;
	private TextView txtHelp;
	private Button btnHistory;
	
	private int count;
	private ProjectFollowups followups;
	
	/**
	 * Time of the last back press that did not exit. It backs the two-second double press that
	 * closes the app.
	 */
	private long lastBackClick;
	
	@Override
	protected int[] assignFeatures() {
		int[] features = super.assignFeatures();
		features = java.util.Arrays.copyOf(features, features.length + 1);
		features[features.length - 1] = 2;
		return features;
	}
	
	/**
	 * An open navigation plate takes the first back press. Otherwise two presses within 2000 ms
	 * exit the app, and a single press only records the time and shows the confirmation toast.
	 */
	@Override
	public void onBackPressed() {
		NaviPlateFeature plate = (NaviPlateFeature)getFeature(2);
		if(plate != null && plate.isShown()){
			plate.hide();
		}else{
			if(System.currentTimeMillis() - lastBackClick < 2000L){
				InitUtils.exitApp(this);
			}else{
				lastBackClick = System.currentTimeMillis();
				AndroidUtils.Toast(R.string.exit_confirm);
			}
		}
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == Request_Code_NeedRefresh){
			refresh();
		}
	}
	
	@Override
	protected boolean isLoaderEnabled() {
		return true;
	}
	
	@Override
	protected View getContentView() {
		return inflateView(R.layout.lt_page_project);
	}
	
	@Override
	protected Map<String, Project> doLoadData() {
		Map<String, Project> projects = new HashMap<String, Project>();
		
		Project forecast = Project.getLatestProjectForecast();
		if(forecast != null){
			projects.put("forecast", forecast);
		}
		
		// The field keeps the latest follow-up. The local list declared next shadows it and is
		// used only for counting. If that list is null, count keeps its previous value.
		followups = ProjectFollowups.getLatestProjectForecast();
		List<ProjectFollowups> followups = ProjectFollowups.getProjectFollowupsByProjectStatus(Enums.ProjectStatus.DoneNotWin);
		if(followups != null){
			count = followups.size();
		}
		
		return projects;
	}

	@Override
	protected void onLoadDataCompleted(Map<String, Project> result) {
		findViews();
		formatViews();
		populateData(result);
		setEventListener(result);
	}
	
	private void findViews() {
		baseContainer = (ViewGroup)findViewById(R.id.project_baseContainer);
		listContainer = (ViewGroup)findViewById(R.id.project_listContainer);
		forecastContainer = (ViewGroup)findViewById(R.id.project_forecastContainer);
		omissionContainer = (ViewGroup)findViewById(R.id.project_omissionContainer);
		followupsContainer = (ViewGroup)findViewById(R.id.project_followupsContainer);
		
		txtListTitle = (TextView)findViewById(R.id.project_listTitle);
		txtForecast = (TextView)findViewById(R.id.project_forecast);
		txtForecastStatuc = (TextView)findViewById(R.id.project_forecastStatus);
		txtFollowupsStatus = (TextView)findViewById(R.id.project_followupsStatus);
		txtOmission = (TextView)findViewById(R.id.project_omission);
		txtOmissionStatus = (TextView)findViewById(R.id.project_omissionStatus);
		txtFollowups = (TextView)findViewById(R.id.project_followups);
		txtTodo = (TextView)findViewById(R.id.project_todo);
		btnHelp = (Button)findViewById(R.id.project_btnHelp);
		txtHelp = (TextView)findViewById(R.id.project_txtHelp);
		btnHistory = (Button)findViewById(R.id.project_btn_history);
	}

	private void formatViews() {
		// Despite its name, mediumGap holds the big gap. The help text's margin below uses the
		// real medium gap.
		int mediumGap = DynamicSize.getBigGap();
		int appGap = DynamicSize.getAppGaps();
		
		baseContainer.setPadding(mediumGap, mediumGap * 2, mediumGap, mediumGap * 2);
		formatList(listContainer);
		
		txtForecast.setPadding(0, mediumGap, 0, mediumGap);
		txtOmission.setPadding(0, mediumGap, 0, mediumGap);
		txtFollowups.setPadding(0, mediumGap, 0, mediumGap);
		
		float fontSize = DynamicSize.getContentFontSize();
		
		txtHelp.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		txtHelp.setSingleLine(false);
		((ViewGroup.MarginLayoutParams)txtHelp.getLayoutParams()).leftMargin = DynamicSize.getMediumGap();
		
		int helpSize = ScreenAdapter.getInstance().ComputeWidth(50);
		btnHelp.getLayoutParams().width = helpSize;
		btnHelp.getLayoutParams().height = helpSize;
		LayoutUtils.formatRectangleButton(btnHistory);
		((ViewGroup.MarginLayoutParams)btnHistory.getLayoutParams()).setMargins(0, appGap * 2, 0, mediumGap);
		
		// The forecast status starts hidden, and populateData shows it only when a forecast
		// exists.
		txtForecastStatuc.setVisibility(View.GONE);
	}

	/**
	 * Walks the tree depth first. Every TextView found, including Buttons because they extend
	 * TextView, gets the content font and vertical medium-gap padding, and nested groups are
	 * searched too.
	 */
	private void formatList(ViewGroup container){
		View child; 
		for (int i = 0; i < container.getChildCount(); i++) {
			child = container.getChildAt(i);
			if(child instanceof TextView){
				((TextView)child).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)DynamicSize.getContentFontSize());
				child.setPadding(0, DynamicSize.getMediumGap(), 0, DynamicSize.getMediumGap());
			}else if(child instanceof ViewGroup){
				formatList((ViewGroup)child);
			}
		}
	}
	
	private void populateData(Map<String, Project> result) {
		if(result.containsKey("forecast")){
			Project project = result.get("forecast");
			txtForecastStatuc.setVisibility(View.VISIBLE);
			txtForecastStatuc.setText(getStatusDisplayText(project));
		}
		
		// Three cases: a positive count shows the count. A zero count with a latest follow-up
		// shows the done text. With neither, the line is hidden.
		if(count > 0){
			txtFollowupsStatus.setVisibility(View.VISIBLE);
			txtFollowupsStatus.setText(getString(R.string.project_count, count));
		}else if(count == 0 && followups != null){
			txtFollowupsStatus.setVisibility(View.VISIBLE);
			txtFollowupsStatus.setText(getString(R.string.project_done));
		}else if(count == 0 && followups == null){
			txtFollowupsStatus.setVisibility(View.GONE);
		}
	}

	private void setEventListener(Map<String, Project> result) {
		OnProjectItemClickListener itemListener = new OnProjectItemClickListener(result);
		forecastContainer.setOnClickListener(itemListener);
		omissionContainer.setOnClickListener(itemListener);
		followupsContainer.setOnClickListener(itemListener);
		
		// The forecast status is clickable only when the forecast is not InProgress. When it is
		// InProgress, a tap on the container already opens the execution screen.
		OnProjectStatusClickListener statusListener = new OnProjectStatusClickListener(result);
		if(result.containsKey("forecast")){
			Project project = result.get("forecast");
			if(project.getStatus() != Enums.ProjectStatus.InProgress){
				txtForecastStatuc.setClickable(true);
				txtForecastStatuc.setBackgroundResource(R.drawable.lt_common_rectangle_txt_selector);
				txtForecastStatuc.setOnClickListener(statusListener);
			}else{
				txtForecastStatuc.setClickable(false);
			}
		}
		
		txtFollowupsStatus.setOnClickListener(statusListener);
		
		// Taps within 500 ms of the last accepted tap are ignored, so a double tap does not stack
		// two help dialogs.
		btnHelp.setOnClickListener(new View.OnClickListener() {
			private long lastClick = 0;
			public void onClick(View v) {
				if(System.currentTimeMillis() - lastClick < 500L){
					return;
				}else{
					lastClick = System.currentTimeMillis();
				}
				
				Bundle bundle = new Bundle();
				bundle.putString("notify_title", getString(R.string.pagename_project));
				bundle.putString("notify_message", getString(R.string.page_project_help));
				OSDialogFactory.getInstance().createDialog(ContentProjectActivity.this, OSDialogFactory.DialogId.Notify_Dialog, bundle);
			}
		});
		
		// History taps are throttled to 800 ms, separately from the other listeners, since each
		// has its own lastClick.
		btnHistory.setOnClickListener(new View.OnClickListener() {
			private long lastClick = 0;
			public void onClick(View v) {
				if(System.currentTimeMillis() - lastClick < 800L){
					return;
				}
				
				lastClick = System.currentTimeMillis();
				ActivityUtils.changeActivity(ContentProjectActivity.this, ContentMyProjectActivity.class, new int[]{Request_Code_NeedRefresh});
			}
		});
	}

	private CharSequence getStatusDisplayText(Project project) {
		CharSequence status;
		switch (project.getStatus()) {
		case InProgress:
			// In-progress text is the formatted step sequence followed by the status text.
			status = new StringBuilder(getString(R.string.project_stepSeq, project.getOnGoingStep())).append(project.getStatus().toDisplayText()).toString();
			break;
		case DoneWin:
			String statusStr = new StringBuilder(project.getStatus().toDisplayText())
				.append(getString(R.string.lt_char_yuan, project.getAward())).toString();
			SpannableString span = new SpannableString(statusStr);
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.text_highlight));
			// Highlights from the end of the status text up to, but not including, the last
			// character. For a 4-char status and a 5-char award part, statusStr has length 9, the
			// span covers indices 4 to 7, and index 8 keeps the default color.
			span.setSpan(colorSpan, project.getStatus().toDisplayText().length(), statusStr.length() - 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			status = span;
			break;
		case DoneNotWin:
		case Stopped:
			status = project.getStatus().toDisplayText();
			break;
		default:
			status = "";
			break;
		}	
		return status;
	}

	/**
	 * One instance is shared by all three containers, so its 800 ms throttle applies across them:
	 * a tap on one blocks taps on the others for that time.
	 */
	private final class OnProjectItemClickListener implements View.OnClickListener{
		private Map<String, Project> projects;
		private long lastClick = 0;
		
		public OnProjectItemClickListener(Map<String, Project> projects) {
			this.projects = projects;
		}
		
		public void onClick(View v) {
			if(System.currentTimeMillis() - lastClick < 800L) return;
			
			lastClick = System.currentTimeMillis();
			switch (v.getId()) {
			case R.id.project_forecastContainer:
				// An in-progress forecast opens its execution screen with the project attached. A
				// finished, stopped or absent forecast opens setup for a new one.
				if(projects.containsKey("forecast") && projects.get("forecast").getStatus() == Enums.ProjectStatus.InProgress){
					Project project = projects.get("forecast");
					Bundle bundle = new Bundle();
					bundle.putSerializable(ContentProjectExecutionForecastActivity.Key_Project, project);
					ActivityUtils.changeActivity(ContentProjectActivity.this, ContentProjectExecutionForecastActivity.class, bundle, new int[]{Request_Code_NeedRefresh});
				}else{
					ActivityUtils.changeActivity(ContentProjectActivity.this, ContentProjectSetupForecastActivity.class, new int[]{Request_Code_NeedRefresh});
				}
				break;
			case R.id.project_followupsContainer:
				ActivityUtils.changeActivity(ContentProjectActivity.this, ContentProjectFollowupsSetupActivity.class, new int[]{Request_Code_NeedRefresh});
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Handles the two status lines. The forecast status is only wired when the forecast is not
	 * InProgress, so this path opens execution for a finished or stopped forecast.
	 */
	private final class OnProjectStatusClickListener implements View.OnClickListener{
		private Map<String, Project> projects;
		private long lastClick = 0;
		
		public OnProjectStatusClickListener(Map<String, Project> projects) {
			this.projects = projects;
		}
		
		public void onClick(View v) {
			if(System.currentTimeMillis() - lastClick < 800L) return;
			
			lastClick = System.currentTimeMillis();
			switch (v.getId()) {
			case R.id.project_forecastStatus:
				if(projects.containsKey("forecast")){
					Project project = projects.get("forecast");
					Bundle bundle = new Bundle();
					bundle.putSerializable(ContentProjectExecutionForecastActivity.Key_Project, project);
					ActivityUtils.changeActivity(ContentProjectActivity.this, ContentProjectExecutionForecastActivity.class, bundle, new int[]{Request_Code_NeedRefresh});
				}
				break;
			case R.id.project_followupsStatus:
				// Asks ContentMyProjectActivity to expand its follow-ups group when it opens.
				Bundle bundle = new Bundle();
				bundle.putInt(ContentProjectActivity.Key_Is_Expand, ContentProjectActivity.Key_Group_Followups);
				
				ActivityUtils.changeActivity(ContentProjectActivity.this, ContentMyProjectActivity.class, bundle, new int[]{Request_Code_NeedRefresh});
				break;
			default:
				break;
			}
		}
	}
}
