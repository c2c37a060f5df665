/*
 * Runs the follow-up setup screen, where the user picks between the smart and single-form
 * follow-up modes, reviews the plans handed in by the launching intent, and sets a period count
 * and a multiple. onCreate calls findViews, formatViews, setEventListener and populateData in that
 * order, because formatting and listeners need the views looked up first, and populateData relies
 * on the radio and text listeners already being attached. The plan list, isBasic, period and
 * mutiple are static, so they outlive one instance when the forecast or manual-choice pages
 * relaunch this screen. Next sends the plans and the period count to
 * ContentProjectFollowupsActivity. Confirm sends the plans, multiple, periods and stop-on-win flag
 * to LotteryUtils.goToFollowupPage.
 */
package com.os.soft.lottery115.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelrimex.common.activities.AbstractBaseActivity;
import com.pelrimex.common.components.CustomDialog;
import com.pelrimex.common.utils.ActivityUtils;
import com.pelrimex.common.utils.AndroidUtils;
import com.pelrimex.common.utils.ScreenAdapter;
import com.pelrimex.common.utils.StringUtils;
import com.os.soft.lottery115.R;
import com.os.soft.lottery115.adapters.FollowupsSetupItemListAdapter;
import com.os.soft.lottery115.beans.Plan;
import com.os.soft.lottery115.context.AppContext;
import com.os.soft.lottery115.context.DynamicSize;
import com.os.soft.lottery115.dialogs.OSDialogFactory;
import com.os.soft.lottery115.utils.LayoutUtils;
import com.os.soft.lottery115.utils.LotteryUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 追号设置页面
 */
public class ContentProjectFollowupsSetupActivity extends OSContentBaseActivity<Void> {

	/**
	 * Static so the chosen mode survives a relaunch; populateData re-checks the single-form radio
	 * from it, and it is reset to false whenever no plans arrive.
	 */
	public static boolean isBasic = false; // 选择单式追号时标识
	/**
	 * Bundle key under which NextOnClickListener passes the plan list to the next activity.
	 */
	public static final String Followups_Plan_Key = "currentPlans";
	/**
	 * Shared by every instance: populateData either clears it, splices edited plans into it,
	 * appends to it or replaces it, depending on the incoming extras. The adapter and both action
	 * listeners are given the list object that exists at that point.
	 */
	private static ArrayList<Plan> currentPlans = new ArrayList<Plan>();
	/**
	 * When the incoming extras lack this key, populateData treats the visit as a fresh start and
	 * clears the static plan list and mode.
	 */
	public static final String ISFOLLOWUP = "followup";// 判定是否来源页为追号设置页
	/**
	 * When true in the incoming extras, the forecast/manual button group is removed, and period
	 * and multiple are reset to 10 and 1.
	 */
	public static final String FOLLOWUPS_HIDDEN_BTN="FOLLOWUPS_HIDDEN_BTN";
	
	private RadioButton radioNoopsyche; // 智能追号单选按钮
	private RadioButton radioBasic; // 单式追号单选按钮
	private RadioGroup radioGroup; // 两个单选按钮组合
	private Button btnForecast; // 预测追号按钮
	private Button btnManual; // 手动设置追号按钮
	private EditText edtPeriods; // 追号期数
	private EditText edtMutiple; // 追号倍数
	private CheckBox followupsCheckBox; // 止盈功能
	private TextView followupsStop; // 中奖后停止追号
	private TextView txtPeriods;// 期
	private TextView txtMutiple;// 倍
	private LinearLayout checkBoxContenter;//停止追号选择容器
	private LinearLayout buttonGroup; // 存放预测追号与手动设置追号按钮的容器
	private Button btnConfirm; // 确定按钮
	private Button btnNext; // 下一步按钮
	private LinearLayout mutipleContenter;// 追号期数/倍数容器
	private FollowupsSetupItemListAdapter adapter;//适配器
	private ListView listView;//列表
	private LinearLayout contenter;
	private boolean isHidden = false;// 从追号投注页面来，该值为true,隐藏追号按钮与输入框
	/**
	 * Default 10 periods and 1 multiple; the text watchers overwrite these with each parsed entry,
	 * and populateData writes them back into the inputs.
	 */
	public static int period = 10;
	public static int mutiple = 1;

	@Override
	protected boolean isTitleBackButtonShown() {
		return true;
	}

	@Override
	protected boolean isLoaderEnabled() {
		return false;
	}

	@Override
	protected View getContentView() {
		return inflateView(R.layout.lt_page_project_followups_setup);
	}

	@Override
	protected boolean isGameplaySwitcherEnabled() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 按钮，listView初始化
		findViews();
		// 格式化视图
		formatViews();
		// 设置监听事件
		setEventListener();
		// 初始化数据
		populateData();
		// 默认隐藏软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	/**
	 * 格式化部分视图
	 */
	private void formatViews() {
		LayoutUtils.formatRectangleButton(btnForecast);
		LayoutUtils.formatRectangleButton(btnManual);
		LayoutUtils.formatRoundButton(btnConfirm);
		LayoutUtils.formatCompoundButton(this, followupsCheckBox);
		LayoutUtils.formatRectangleButton(btnNext);
		LayoutUtils.formatTabRadoiButton(this, radioBasic);
		LayoutUtils.formatTabRadoiButton(this, radioNoopsyche);

		txtPeriods.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getHighlightButtonFontSize());
		txtMutiple.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getHighlightButtonFontSize());
		followupsStop.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getHighlightButtonFontSize());
		btnConfirm.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getHighlightButtonFontSize());

		int bigGap = DynamicSize.getBigGap();
		int mediumGap = DynamicSize.getMediumGap();
		int smallGap = DynamicSize.getSmallGap();
		// Radio tab height is scaled from a 45-unit design value, so both tabs match on any
		// screen.
		int btnHeight = ScreenAdapter.getInstance().ComputeHeight(45);
		((MarginLayoutParams) radioGroup.getLayoutParams()).setMargins(8 * bigGap, bigGap, 8 * bigGap, bigGap);
		((MarginLayoutParams) radioBasic.getLayoutParams()).height = btnHeight;
		((MarginLayoutParams) radioNoopsyche.getLayoutParams()).height = btnHeight;
		((MarginLayoutParams) buttonGroup.getLayoutParams()).bottomMargin = bigGap;
		((MarginLayoutParams) btnManual.getLayoutParams()).rightMargin = 3 * bigGap;
		((MarginLayoutParams) txtMutiple.getLayoutParams()).leftMargin = 2 * DynamicSize.getHighlightButtonFontSize() + mediumGap;
		((MarginLayoutParams) checkBoxContenter.getLayoutParams()).topMargin = mediumGap;
		((MarginLayoutParams) btnNext.getLayoutParams()).setMargins(0, mediumGap, 0, smallGap);
		((MarginLayoutParams) btnConfirm.getLayoutParams()).setMargins(0, smallGap, 0, smallGap);
		((MarginLayoutParams) txtPeriods.getLayoutParams()).setMargins(mediumGap, 0, smallGap, 0);
		((MarginLayoutParams) txtMutiple.getLayoutParams()).rightMargin = smallGap;
		edtPeriods.setHeight(bigGap);
		edtMutiple.setHeight(bigGap);
		listView.setPadding(bigGap, bigGap, bigGap, bigGap);
		contenter.setPadding(0, 0, 0, bigGap*2);
		
		listView.setVerticalFadingEdgeEnabled(false);
		titleView.setText(R.string.pagename_project_followups);
		
	}

	/**
	 * 查找页面中的视图
	 */
	private void findViews() {
		radioNoopsyche = (RadioButton) findViewById(R.id.project_followups_noopsyche);
		radioBasic = (RadioButton) findViewById(R.id.project_followups_basic);
		radioGroup = (RadioGroup) findViewById(R.id.project_followups_radioGroup);
		btnForecast = (Button) findViewById(R.id.project_followups_forecast_button);
		btnManual = (Button) findViewById(R.id.project_followups_manual_button);
		edtPeriods = (EditText) findViewById(R.id.project_followups_PeriodsEdit);
		edtMutiple = (EditText) findViewById(R.id.project_followups_MutipleEdit);
		txtPeriods = (TextView) findViewById(R.id.project_followups_Periods);
		txtMutiple = (TextView) findViewById(R.id.project_followups_Mutiple);
		followupsCheckBox = (CheckBox) findViewById(R.id.project_followups_followupsCheckBox);
		followupsStop = (TextView) this.findViewById(R.id.project_followups_followupsStop);
		checkBoxContenter = (LinearLayout) findViewById(R.id.project_followups_checkBoxContenter);
		buttonGroup = (LinearLayout) findViewById(R.id.project_followups_buttonGroup);
		btnConfirm = (Button) this.findViewById(R.id.projectExecution_btnConfirm);
		btnNext = (Button) this.findViewById(R.id.project_followups_btnNext);
		mutipleContenter = (LinearLayout) this.findViewById(R.id.project_followups_mutipleContenter);
		listView = (ListView) this.findViewById(R.id.project_followups_listView);
		
		contenter = (LinearLayout) this.findViewById(R.id.project_followups_contenter);

	}

	/**
	 * 给变量设置监听事件
	 */
	private void setEventListener() {

		// Keeps the visible controls in step with the chosen mode: single-form shows the inputs,
		// the stop-on-win box and Confirm, while smart mode shows only Next.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.project_followups_basic) {
					// In single-form mode with an empty list, Confirm stays disabled.
					if(adapter!=null&&adapter.getCount()<=0){
						btnConfirm.setEnabled(false);
					}
					radioNoopsyche.setChecked(false);
					radioBasic.setChecked(true);
					btnNext.setVisibility(View.GONE);
					checkBoxContenter.setVisibility(View.VISIBLE);
					mutipleContenter.setVisibility(View.VISIBLE);
					btnConfirm.setVisibility(View.VISIBLE);
					isBasic = true;

					
				} else {
					// Smart mode allows at most one plan. With more than one, single-form is
					// checked again and confirm dialog type 1 offers to clear the list. That
					// setChecked call re-enters this listener with the single-form id, so the
					// single-form layout is already restored before the early return.
					if (adapter != null) {
						if(adapter.getCount()>1){
							radioBasic.setChecked(true);
							radioNoopsyche.setChecked(false);
							popupConfirmDialogs(1, null);
							return;
						}else if (adapter.getCount()<=0) {
							// An empty list leaves Next disabled, even though smart-mode controls
							// are shown.
							btnNext.setEnabled(false);
						}
					}
					btnNext.setVisibility(View.VISIBLE);
					checkBoxContenter.setVisibility(View.GONE);
					mutipleContenter.setVisibility(View.GONE);
					btnConfirm.setVisibility(View.GONE);
					isBasic = false;

					
				}
			}
		});

		btnForecast.setOnClickListener(new OnClickListener() {
			// Per-button timestamp: a tap within 800 ms of the last accepted one is ignored, e.g.
			// a second tap at 500 ms is dropped and one at 900 ms goes through.
			long lastClick = 0; 
			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - lastClick < 800) {
					return;
				}
				lastClick = System.currentTimeMillis();
				// In smart mode with exactly one plan listed, the user must first confirm dialog
				// type 0, which clears the list before opening the forecast page. Otherwise the
				// page opens directly with ISFOLLOWUP set, so populateData keeps the static list
				// when it returns here.
				if(radioGroup.getCheckedRadioButtonId() == R.id.project_followups_noopsyche
						&& adapter!=null && adapter.getCount()==1){
					popupConfirmDialogs(0, ContentForecastActivity.class);
				}else{
					Bundle bundle = new Bundle();
					bundle.putBoolean(ISFOLLOWUP, true);
					ActivityUtils.changeActivity(ContentProjectFollowupsSetupActivity.this, ContentForecastActivity.class, bundle, new int[] {});
				}
				isHidden = false; //预测页面来时，按钮、输入框末隐藏
				
			}
		});


		// Same flow as the forecast button, but it targets the manual-choice page.
		btnManual.setOnClickListener(new OnClickListener() {
			private long lastClick = 0;
			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - lastClick < 800) {
					return;
				}
				lastClick = System.currentTimeMillis();
				if(radioGroup.getCheckedRadioButtonId() == R.id.project_followups_noopsyche
						&& adapter!=null && adapter.getCount()==1){
					popupConfirmDialogs(0, ContentManualChoiceActivity.class);
				}else{
					Bundle bundle = new Bundle();
					bundle.putBoolean(ISFOLLOWUP, true);
					ActivityUtils.changeActivity(ContentProjectFollowupsSetupActivity.this, ContentManualChoiceActivity.class, bundle, new int[] {});
				}
				isHidden = false;

			}
		});

		edtPeriods.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty period field disables both actions, because both rely on a period
				// count.
				if(s.toString().equals("")){
					btnConfirm.setEnabled(false);
					btnNext.setEnabled(false);
				}else{
					// Text that fails the numeric check leaves period and the buttons unchanged. A
					// number too large for an int throws NumberFormatException and is ignored the
					// same way.
					if(StringUtils.isNumeric(s.toString())){
						try {
							period = Integer.parseInt(s.toString());
						} catch (NumberFormatException e) {
							return;
						}
						// When the adapter holds at least one plan, Next is enabled; Confirm is
						// enabled only if the multiple field is also filled. Otherwise both are
						// turned off.
						if(adapter!=null && (adapter == null || adapter.getCount()>0)){
							btnNext.setEnabled(true);
							if(!TextUtils.isEmpty(edtMutiple.getText()))
							 btnConfirm.setEnabled(true);						
						}else{							
							btnConfirm.setEnabled(false);
							btnNext.setEnabled(false);
						}
					}					
				}
			
				
			}
		});
		
		edtMutiple.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only Confirm depends on the multiple, so an empty multiple field leaves Next as
				// it was.
				if(s.toString().equals("")){
					btnConfirm.setEnabled(false);
				}else{
					if(StringUtils.isNumeric(s.toString())){
						try {
							mutiple = Integer.parseInt(s.toString());
						} catch (NumberFormatException e) {
							return;
						}
						// Confirm needs both fields filled and at least one plan; with no plans
						// both actions are turned off.
						if(adapter!=null && (adapter == null || adapter.getCount()>0)){
							if(!TextUtils.isEmpty(edtPeriods.getText()))
								btnConfirm.setEnabled(true);
							
						}else{						
							btnConfirm.setEnabled(false);
							btnNext.setEnabled(false);
						}
						
					}					
				}
			}
		});

	}


	/**
	 * 初始化数据
	 */
	@SuppressWarnings("unchecked")
	private void populateData() {
		// Without extras, none of the plan handling runs. The adapter then stays null, so both
		// actions are disabled below.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// A launch without ISFOLLOWUP starts from an empty static list in smart mode.
			if (!bundle.containsKey(ISFOLLOWUP)) {
				currentPlans.clear();
				isBasic = false;
				isHidden = true;
			}
			// 从追号投注页面进来，隐藏智能追号/手动设置追号按钮
			isHidden = bundle.getBoolean(FOLLOWUPS_HIDDEN_BTN);
			// Launched from the follow-up betting page: the forecast/manual buttons and their
			// bottom margin go away, and the inputs return to 10 periods and 1 multiple.
			if(isHidden){
				buttonGroup.removeAllViews();
				((MarginLayoutParams) buttonGroup.getLayoutParams()).bottomMargin = 0;
				period = 10;
				mutiple = 1;
			}
			// Restores the single-form radio for a relaunch in that mode. The radio listener then
			// shows the single-form controls.
			if(isBasic){
				radioBasic.setChecked(true);
			}
			// Starts at -2 and changes only when the extras carry a planIndex.
			int planIndex = -2;
			// The extras are expected to carry a "plans" list; its contents decide how the static
			// list is updated.
			ArrayList<Plan> plans = (ArrayList<Plan>) bundle.get("plans");
			if (!plans.isEmpty()) {
				// Returned from editing one entry: the plan at planIndex is replaced by the
				// returned plans. For example, index 1 in a three-plan list with one returned plan
				// keeps the size at three. An index outside the list leaves it untouched.
				if (bundle.containsKey("planIndex")) {// 如果来自编辑页面完成编辑后的数据
					planIndex = bundle.getInt("planIndex");
					if (currentPlans != null && currentPlans.size() > 0 && planIndex < currentPlans.size() && planIndex >= 0) {
						currentPlans.remove(planIndex); // 先移除旧数据
						currentPlans.addAll(planIndex, plans);// 再添加新的数据
					}
				} else if (isBasic) { // 单式批量导入追号模式或编辑单式内容页面
					if(planIndex != -1){
					currentPlans.addAll(plans);
					}
				}else {// 普通编辑页
					currentPlans = plans;
				}
				// The adapter is built over the same list object that the Confirm and Next
				// listeners receive below, so deletions made through the adapter affect what those
				// buttons send.
				adapter = new FollowupsSetupItemListAdapter(this, currentPlans, true, true, isHidden);
				listView.setAdapter(adapter);
				
				btnNext.setEnabled(true);
				btnConfirm.setEnabled(true);
				btnConfirm.setOnClickListener(new ConfirmOnClickListener(currentPlans));
				// More than one plan forces single-form mode. If the page was not already in that
				// mode, a toast explains this first.
				if (currentPlans.size()>1) {
					if(!isBasic)
						AndroidUtils.Toast(R.string.msg_project_followups_validation_bet_single);
					radioBasic.setChecked(true);
				}
				btnNext.setOnClickListener(new NextOnClickListener(currentPlans));
				
			} else {
				// An empty incoming list resets the static list and mode, and the adapter stays
				// null.
				currentPlans.clear();
				isBasic = false;
			}
		}

		if (adapter != null) {
			// Deleting a checked item disables both actions until the user edits a field again,
			// which lets the watchers re-check the state.
			adapter.setOnItemDeletedListener(new FollowupsSetupItemListAdapter.OnItemDeletedListener() {
				@Override
				public void onItemDeleted(boolean hasCheckedItem) {
					if (hasCheckedItem) {
						btnNext.setEnabled(false);
						btnConfirm.setEnabled(false);
					}
				}
			});
		} else {
			// No plans came in, so both actions stay off and the static list and mode are reset.
			btnNext.setEnabled(false);
			btnConfirm.setEnabled(false);
			currentPlans.clear();
			isBasic = false;
		}
		
		// setText fires both text watchers, so button enabling is evaluated again here. With plans
		// present, both actions end up enabled; with no adapter, both stay off.
		edtPeriods.setText(String.valueOf(period));
		edtMutiple.setText(String.valueOf(mutiple));
	}

	/**
	 * Sends the plan list and the maximum follow-up count from the period field to the follow-up
	 * page. It uses the same 800 ms tap guard as the other buttons.
	 */
	private class NextOnClickListener implements OnClickListener {

		private ArrayList<Plan> plans;
		private long lastClick = 0;

		public NextOnClickListener(ArrayList<Plan> plans) {
			this.plans = plans;
		}

		@Override
		public void onClick(View v) {
			if (System.currentTimeMillis() - lastClick < 800) {
				return;
			}
			lastClick = System.currentTimeMillis();


			String followups = edtPeriods.getText().toString();
			// Falls back to 10 when the field is empty or does not parse as an int.
			int intFollowups = 10;
			if (!TextUtils.isEmpty(followups)) {
				try {
					intFollowups = Integer.parseInt(followups);
				} catch (NumberFormatException e) {
				}
			}
			Bundle bundle = new Bundle();
			bundle.putSerializable(Followups_Plan_Key, plans);
			bundle.putInt("maxFollowups", intFollowups);
			ActivityUtils.changeActivity(ContentProjectFollowupsSetupActivity.this, ContentProjectFollowupsActivity.class,
					bundle, new int[] {});
		}
	}

	/**
	 * Starts the follow-up purchase in single-form mode, using the multiple, period count and
	 * stop-on-win choice from the screen.
	 */
	private class ConfirmOnClickListener implements android.view.View.OnClickListener {

		private ArrayList<Plan> plans;
		private long lastClick = 0;

		public ConfirmOnClickListener(ArrayList<Plan> plans) {
			this.plans = plans;
		}

		@Override
		public void onClick(View v) {
			if (System.currentTimeMillis() - lastClick < 800) {
				return;
			}
			lastClick = System.currentTimeMillis();
			// An empty list (for example after every item was deleted) shows a toast instead of
			// continuing.
			if (plans.isEmpty()) {
				AndroidUtils.Toast(R.string.page_forecast_noplantobuy);
				return;
			}
			// Defaults are a multiple of 1 and 5 periods when a field is empty or unparsable. The
			// 5 differs from the 10 used by Next.
			int intMutiple = 1;
			String mutiple = edtMutiple.getText().toString();
			if (!TextUtils.isEmpty(mutiple)) {
				try {
					intMutiple = Integer.parseInt(mutiple);
				} catch (NumberFormatException e) {
				}

			}
			int intIssues = 5;
			String issues = edtPeriods.getText().toString();
			if (!TextUtils.isEmpty(issues)) {
				try {
					intIssues = Integer.parseInt(issues);
				} catch (NumberFormatException e) {
				}
			}
			boolean stopFollowAfterWinning = followupsCheckBox.isChecked();

			// The multiple is passed as a string, while the period count stays an int.
			LotteryUtils.goToFollowupPage(ContentProjectFollowupsSetupActivity.this, plans, null, String.valueOf(intMutiple), intIssues, stopFollowAfterWinning);

		}

	}

	/**
	 * 弹出追号设置中选择单式追号的对话框
	 */
	private void popupConfirmDialogs(int type,Class<?> cls) {

		// Builds the confirm dialog arguments. The OK listener travels inside the Bundle, which is
		// why ConfirmListener is Serializable.
		Bundle dialogArgs = new Bundle();
		dialogArgs.putString("notify_title", getString(R.string.btn_ok));
		dialogArgs.putString("notify_message", getString(R.string.page_followups_btn_noopsyche_radio));
		ConfirmListener l = new ConfirmListener(type ,cls);
		dialogArgs.putSerializable("dialog--oklistner", l);
		
		// The dialog is created on whatever activity AppContext marks as active. The listener gets
		// the dialog only after creation, so it can dismiss it on click.
		CustomDialog dialog = OSDialogFactory.getInstance().createDialog(
				(AbstractBaseActivity) AppContext.activeActivity, OSDialogFactory.DialogId.Confirm_Dialog,
				dialogArgs);
		l.setDialog(dialog);
		
	}

	/**
	 * OK handler for the confirm dialog. Type 0 clears the list and opens the chosen selection
	 * page; type 1 clears the list and switches the screen to smart mode.
	 */
	private class ConfirmListener implements OnClickListener,Serializable {
		private static final long serialVersionUID = 1L;

		private long lastClick = 0;
		
		private int type = 0;
		
		private Class<?> cls = null;
		
		private CustomDialog customDialog;
		
		public ConfirmListener(int type,Class<?> cls) {
			this.type=type;
			this.cls=cls;
		}

		@Override
		public void onClick(View v) {
			// A shorter 500 ms guard than the buttons use, so a second tap on OK within half a
			// second is ignored.
			if (System.currentTimeMillis() - lastClick < 500) {
				return;
			}
			lastClick = System.currentTimeMillis();
			// Clears the plans before opening the selection page, so the single smart-mode plan is
			// replaced instead of joined.
			if(type==0){// 清空数据后进入选号页面
				adapter.clearData();
				btnNext.setEnabled(false);
				Bundle bundle = new Bundle();
				bundle.putBoolean(ISFOLLOWUP, true);
				ActivityUtils.changeActivity(ContentProjectFollowupsSetupActivity.this, cls, bundle, new int[] {});
			}else if (type == 1){// 清空数据并切换到智能追号模式
				// Puts the smart-mode layout back directly instead of going through the radio
				// listener. That listener would refuse the switch again if more than one plan
				// remained.
				if(adapter!=null)
					adapter.clearData();
				buttonGroup.setVisibility(View.VISIBLE);
				radioNoopsyche.setChecked(true);
				radioBasic.setChecked(false);
				btnNext.setEnabled(false);
				btnConfirm.setEnabled(false);
				btnNext.setVisibility(View.VISIBLE);
				checkBoxContenter.setVisibility(View.GONE);
				mutipleContenter.setVisibility(View.GONE);
				btnConfirm.setVisibility(View.GONE);
				isBasic = false;
			}
			// The dialog is dismissed after either action runs. No dialog is set if setDialog was
			// never called.
			if(customDialog!=null){
				customDialog.getDialog().dismiss();
			}
			
		}

		/**
		 * @param customDialog the customDialog to set
		 */
		public void setDialog(CustomDialog customDialog) {
			this.customDialog = customDialog;
		}
		
	}
	
	
}
