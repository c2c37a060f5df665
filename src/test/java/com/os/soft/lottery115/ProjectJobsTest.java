/*
 * Drives the project screens end to end under Robolectric, one screen after another. Each test
 * starts the app, taps a view, takes the started screen from startNext and keeps tapping through
 * the follow-up setup, forecast, manual choice, execution and purchase screens. The purchase
 * page's sale is reported through pageSold, and then rows reads the app database to check what was
 * stored. The helpers share the main looper: idle advances it, loaded waits for a screen's
 * progress bar to hide, and debounce waits out the double-tap guard before the same button is
 * tapped again.
 */
package com.os.soft.lottery115;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.os.soft.lottery115.activities.ContentForecastActivity;
import com.os.soft.lottery115.activities.ContentLotteryDetailActivity;
import com.os.soft.lottery115.activities.ContentLotteryOfFollowupDetailActivity;
import com.os.soft.lottery115.activities.ContentManualChoiceActivity;
import com.os.soft.lottery115.activities.ContentMyProjectActivity;
import com.os.soft.lottery115.activities.ContentProjectActivity;
import com.os.soft.lottery115.activities.ContentProjectExecutionForecastActivity;
import com.os.soft.lottery115.activities.ContentProjectFollowupsActivity;
import com.os.soft.lottery115.activities.ContentProjectFollowupsDetailActivity;
import com.os.soft.lottery115.activities.ContentProjectFollowupsSetupActivity;
import com.os.soft.lottery115.activities.ContentProjectSetupForecastActivity;
import com.os.soft.lottery115.activities.ContentThirdPartyBuyActivity;
import com.os.soft.lottery115.beans.CurrentGame;
import com.os.soft.lottery115.beans.Plan;
import com.os.soft.lottery115.beans.ProjectPlan;
import com.os.soft.lottery115.context.AppContext;
import com.pelrimex.common.utils.NewDataUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

/** Follow-ups and forecast projects, from the project screen of the navigation plate. */
public class ProjectJobsTest extends AppTestBase {

	/**
	 * Walks one follow-up through smart mode, manual picks and basic mode to a purchase, then
	 * checks the three follow-up tables.
	 */
	@Test
	public void followupSetupAddsEditsAndConfirmsPlans() throws Exception {
		ContentProjectActivity project = openProject();
		project.findViewById(R.id.project_followupsContainer).performClick();
		ContentProjectFollowupsSetupActivity setup = startNext(project);
		View next = setup.findViewById(R.id.project_followups_btnNext);
		assertFalse(next.isEnabled());

		// smart mode: one plan from the forecast in follow-up mode
		setup.findViewById(R.id.project_followups_forecast_button).performClick();
		ContentForecastActivity forecast = startNext(setup);
		forecastDone(forecast);
		tick(forecast, R.id.forecast_done_cbnature);
		tick(forecast, R.id.forecast_done_cbconclude);
		// With two boxes ticked the confirm is refused with the one-plan toast, because smart mode
		// takes a single plan.
		forecast.findViewById(R.id.forecast_done_btnConfirm).performClick();
		assertEquals(setup.getString(R.string.msg_project_followups_plans_isone), toast());
		tick(forecast, R.id.forecast_done_cbconclude);
		// The same confirm button was tapped a moment ago, so the double-tap guard must pass
		// first.
		debounce();
		forecast.findViewById(R.id.forecast_done_btnConfirm).performClick();
		// Confirming starts a new setup screen, so setup is reassigned; the old reference would
		// still point at the screen shown before the forecast.
		setup = startNext(forecast);
		assertTrue(forecast.isFinishing());
		assertEquals(1, list(setup).getAdapter().getCount());
		assertTrue(setup.findViewById(R.id.project_followups_btnNext).isEnabled());

		// a second plan in smart mode asks to clear the list first
		setup.findViewById(R.id.project_followups_manual_button).performClick();
		// Adding a plan by hand while smart mode already holds one shows a dialog, and OK clears
		// the list to 0 before manual choice opens.
		confirmDialog(setup.getString(R.string.page_followups_btn_noopsyche_radio));
		assertEquals(0, list(setup).getAdapter().getCount());
		// Waits for the manual screen to finish loading before the random pick; the new plan makes
		// the count 1 again.
		setup = pickByHand(loaded((ContentManualChoiceActivity) startNext(setup)));
		assertEquals(1, list(setup).getAdapter().getCount());

		// basic mode takes more plans: two more from the forecast (its results are kept)
		setup.findViewById(R.id.project_followups_basic).performClick();
		// Basic mode shows the confirm button that goes straight to the purchase page.
		assertEquals(View.VISIBLE, setup.findViewById(R.id.projectExecution_btnConfirm).getVisibility());
		setup.findViewById(R.id.project_followups_forecast_button).performClick();
		forecast = startNext(setup);
		forecastDone(forecast);
		tick(forecast, R.id.forecast_done_cbnature);
		tick(forecast, R.id.forecast_done_cbconclude);
		forecast.findViewById(R.id.forecast_done_btnConfirm).performClick();
		setup = startNext(forecast);
		// One manual plan plus two from the forecast gives 3.
		assertEquals(3, list(setup).getAdapter().getCount());

		// a row opens the plan by hand to edit it in place, an emptied multiple counting as 1; a row's delete removes it
		row(setup, 0).performClick();
		// Tapping row 0 opens manual choice for that plan rather than adding one.
		ContentManualChoiceActivity manual = loaded((ContentManualChoiceActivity) startNext(setup));
		((EditText) manual.findViewById(R.id.manual_edtMultiple)).setText("");
		setup = pickByHand(manual);
		// The emptied multiple field is read as 1 into the static mutiple field. The count stays 3
		// because the plan is replaced in place, and row 0's source type becomes 4.
		assertEquals(1, ContentProjectFollowupsSetupActivity.mutiple);
		assertEquals(3, list(setup).getAdapter().getCount());
		assertEquals(4, ((Plan) list(setup).getAdapter().getItem(0)).getSourceType());
		// Deleting row 2 leaves the first two plans.
		row(setup, 2).findViewById(R.id.followups_item_delete).performClick();
		assertEquals(2, list(setup).getAdapter().getCount());

		// smart mode is refused with two plans unless the list is cleared
		setup.findViewById(R.id.project_followups_noopsyche).performClick();
		// The radio stays on basic while the dialog asks to clear the list.
		assertTrue(((RadioButton) setup.findViewById(R.id.project_followups_basic)).isChecked());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(setup.getString(R.string.page_followups_btn_noopsyche_radio), dialogMessage(dialog));
		((ViewGroup) dialog.findViewById(R.id.osdialog_notify_operationContainer)).getChildAt(1).performClick();
		assertEquals(2, list(setup).getAdapter().getCount());

		((EditText) setup.findViewById(R.id.project_followups_PeriodsEdit)).setText("5");
		((EditText) setup.findViewById(R.id.project_followups_MutipleEdit)).setText("2");
		// Ticking this box sets the cb extra to true, and the stored project later shows
		// stopOnWinning "1".
		setup.findViewById(R.id.project_followups_followupsCheckBox).performClick();
		setup.findViewById(R.id.projectExecution_btnConfirm).performClick();
		// The extras carry the plan list, the multiple as a string, the issue count as an int and
		// the follow-up flag 1.
		ContentThirdPartyBuyActivity buy = startNext(setup);
		Bundle extras = buy.getIntent().getExtras();
		assertEquals(2, ((List<?>) extras.getSerializable("plans")).size());
		assertEquals("2", extras.getString("multiple"));
		assertEquals(5, extras.getInt("issue"));
		assertTrue(extras.getBoolean("cb"));
		assertEquals(1, extras.getInt("followup"));

		// the page reports the multiple of each issue it bought
		reportSale(buy, 5, "2,2,2,2,2", 1);
		// One project row is stored, with type "2" for basic mode; the smart test stores type "1".
		List<HashMap<String, String>> projects = rows("select * from tbl_project_followup");
		assertEquals(1, projects.size());
		assertEquals("2", projects.get(0).get("type"));
		assertEquals("1", projects.get(0).get("stopOnWinning"));
		String id = projects.get(0).get("id");
		assertEquals(2, rows("select * from tbl_project_plan_followup where projectid=?", id).size());
		// Ordered by step, the five issues run from sequence 2026121607 to 2026121611. Only the
		// first has status "2", the status a bought forecast step gets, and the rest have "1".
		List<HashMap<String, String>> items = rows("select * from tbl_project_item_followup where projectid=? order by step", id);
		assertEquals(5, items.size());
		assertEquals("2026121607", items.get(0).get("sequence"));
		assertEquals("2026121611", items.get(4).get("sequence"));
		assertEquals("2", items.get(0).get("status"));
		assertEquals("1", items.get(4).get("status"));
		assertEquals("2", items.get(4).get("multiple"));

		// a new follow-up from the project screen starts in smart mode again
		debounce();
		setup = smartSetupWithForecastPlan(project);
		assertTrue(((RadioButton) setup.findViewById(R.id.project_followups_noopsyche)).isChecked());
		assertEquals(View.VISIBLE, setup.findViewById(R.id.project_followups_btnNext).getVisibility());
	}

	@Test
	public void smartFollowupMultiplesFollowTheRiskAndGoToTheBuyPage() throws Exception {
		ContentProjectFollowupsSetupActivity setup = smartSetupWithForecastPlan(openProject());
		((EditText) setup.findViewById(R.id.project_followups_PeriodsEdit)).setText("30");
		setup.findViewById(R.id.project_followups_btnNext).performClick();
		// Next in smart mode opens the multiples screen instead of the purchase page.
		ContentProjectFollowupsActivity multiples = startNext(setup);
		// REN2 (prize 6): too many issues for the default risk, so the screen cuts them
		assertEquals("风险过高，已自动为您减少追期数。", toast());
		// checkedMultiples also proves the arithmetic of every row before the rows are compared.
		List<ProjectPlan> rows = checkedMultiples(multiples);
		assertTrue(rows.size() < 30);

		// the lowest risk asks for smaller multiples right away
		drag((SeekBar) multiples.findViewById(R.id.projectSetup_seekBar), 0);
		List<ProjectPlan> lowRisk = checkedMultiples(multiples);
		// The last row's invest is the running total, so the lowest risk must cost less in all.
		assertTrue(lowRisk.get(lowRisk.size() - 1).getInvest() < rows.get(rows.size() - 1).getInvest());

		multiples.findViewById(R.id.projectSetup_btnConfirm).performClick();
		ContentThirdPartyBuyActivity buy = startNext(multiples);
		Bundle extras = buy.getIntent().getExtras();
		// Builds the comma-joined multiples the page should send: for example, multiples 1, 1 and
		// 2 give "1,1,2".
		StringBuilder multi = new StringBuilder();
		for (ProjectPlan row : lowRisk) {
			multi.append(multi.length() == 0 ? "" : ",").append(row.getMultiple());
		}
		assertEquals(multi.toString(), extras.getString("multiple"));
		assertEquals(lowRisk.size(), extras.getInt("issue"));
		// Smart mode sends one project plan per issue, with no plain plan list.
		assertEquals(lowRisk.size(), ((List<?>) extras.getSerializable("projectPlans")).size());

		// No multiple list is passed here; the stored items must still match the rows.
		reportSale(buy, lowRisk.size(), null, 1);
		List<HashMap<String, String>> projects = rows("select * from tbl_project_followup");
		assertEquals("1", projects.get(0).get("type"));
		List<HashMap<String, String>> items = rows("select * from tbl_project_item_followup order by step");
		assertEquals(lowRisk.size(), items.size());
		// Index 5 needs at least six rows after the cut, and each item keeps its row's multiple
		// and invest.
		assertEquals(String.valueOf(lowRisk.get(5).getMultiple()), items.get(5).get("multiple"));
		assertEquals(String.valueOf(lowRisk.get(5).getInvest()), items.get(5).get("invest"));
	}

	@Test
	public void forecastProjectIsSetUpForecastBoughtAndStopped() throws Exception {
		ContentProjectActivity project = openProject();
		project.findViewById(R.id.project_forecastContainer).performClick();
		ContentProjectSetupForecastActivity setup = startNext(project);
		final ListView steps = (ListView) setup.findViewById(R.id.projectSetup_list);
		TextView coverage = (TextView) setup.findViewById(R.id.projectSetup_winningCoverage);
		// three gameplays to start with: REN3, REN8, then REN2
		assertEquals(21, steps.getAdapter().getCount());
		assertEquals("中奖覆盖率：230%", coverage.getText().toString());
		drag((SeekBar) setup.findViewById(R.id.projectSetup_seekBar), 0);
		// The list is rebuilt after the drag, so the test polls until it holds 12 steps before
		// reading the new coverage.
		waitFor(() -> steps.getAdapter().getCount() == 12);
		assertEquals("中奖覆盖率：218%", coverage.getText().toString());

		setup.findViewById(R.id.projectSetup_btnConfirm).performClick();
		// Confirming saves the project and finishes the setup, so the execution screen is the only
		// one left open.
		ContentProjectExecutionForecastActivity execution = loaded(startNext(setup));
		assertTrue(setup.isFinishing());
		List<HashMap<String, String>> projects = rows("select * from tbl_project_forecast");
		assertEquals(1, projects.size());
		assertEquals("1", projects.get(0).get("status"));
		String id = projects.get(0).get("id");
		List<HashMap<String, String>> plans = rows("select * from tbl_project_plan_forecast where projectid=? order by step", id);
		assertEquals(12, plans.size());
		assertEquals("1", plans.get(0).get("status"));
		assertEquals("5", plans.get(1).get("status"));

		// the open step must be forecast before it is bought
		execution.findViewById(R.id.projectExecution_btnBuy).performClick();
		// The open step has no numbers yet, so buying is refused with a toast.
		assertEquals(execution.getString(R.string.page_project_execution_no_number), toast());
		final View forecast = execution.findViewById(R.id.projectExecution_btnForecast);
		// The forecast button is disabled while it runs and enabled again when it is done; the
		// open step then holds two numbers.
		forecast.performClick();
		assertFalse(forecast.isEnabled());
		waitFor(forecast::isEnabled);
		final ListView list = (ListView) execution.findViewById(R.id.projectExecution_list);
		ProjectPlan open = (ProjectPlan) list.getAdapter().getItem(0);
		assertEquals(2, open.getNumbers().size());

		debounce();
		execution.findViewById(R.id.projectExecution_btnBuy).performClick();
		ContentThirdPartyBuyActivity buy = startNext(execution);
		// Zero issues and cb 0, as a single bought step is no follow-up.
		reportSale(buy, 0, null, 0);
		// leaving the page hands its result back
		shadowOf(execution).receiveResult(buy.getIntent(), shadowOf(buy).getResultCode(), null);
		loaded(execution);
		// Step 1 turns to status "2", takes the current game's sequence and has its two numbers
		// stored.
		HashMap<String, String> bought = rows("select * from tbl_project_plan_forecast where projectid=? and step=1", id).get(0);
		assertEquals("2", bought.get("status"));
		assertEquals(String.valueOf(CurrentGame.getCurrent().getSequence()), bought.get("sequence"));
		assertEquals(2, rows("select * from tbl_project_number_forecast where planid=?", bought.get("id")).size());
		debounce();
		forecast.performClick();
		// A step that is already bought refuses a new forecast with a toast.
		assertEquals(execution.getString(R.string.page_project_execution_inprogress_bought), toast());

		// the bought step's detail (type 2)
		idle(0);
		list.getChildAt(0).findViewById(R.id.project_execution_item_container).performClick();
		ContentLotteryDetailActivity detail = loaded(startNext(execution));
		assertEquals(2, detail.getIntent().getIntExtra("type", 0));
		assertEquals("预测计划第1期", text(detail, R.id.lotteryDetail_sourceType));
		// Two yuan per bet at the plan's multiple, with two numbers counted as two bets.
		assertEquals(detail.getString(R.string.lt_char_yuan, 2 * open.getMultiple()), text(detail, R.id.lotteryDetail_buyMoney));
		assertEquals(detail.getString(R.string.page_lotterydetail_in_perioding), text(detail, R.id.lotteryDetail_drawnData));

		// stop, after the confirm dialog, goes back to a new setup
		execution.findViewById(R.id.projectExecution_btnStop).performClick();
		// After OK the project is stored with status "5", the screen finishes and a new forecast
		// setup is started.
		confirmDialog("计划停止后将不能恢复。");
		assertEquals("5", rows("select * from tbl_project_forecast where id=?", id).get(0).get("status"));
		assertTrue(execution.isFinishing());
		assertEquals(ContentProjectSetupForecastActivity.class.getName(),
				shadowOf(execution).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Buys a basic follow-up of two forecast plans, saves a forecast project, then opens both from
	 * My projects.
	 */
	@Test
	public void myProjectsOpenTheFollowupAndItsIssueDetail() throws Exception {
		// two forecast plans followed up: the setup falls back to basic mode with the add buttons hidden
		ContentForecastActivity forecast = startApp();
		forecastDone(forecast);
		tick(forecast, R.id.forecast_done_cbnature);
		tick(forecast, R.id.forecast_done_cbcomposite);
		forecast.findViewById(R.id.forecast_done_btnFollowup).performClick();
		ContentProjectFollowupsSetupActivity setup = startNext(forecast);
		// Two plans make smart mode fall back to basic with a toast, and the add buttons are
		// removed from their group.
		assertEquals(setup.getString(R.string.msg_project_followups_validation_bet_single), toast());
		assertTrue(((RadioButton) setup.findViewById(R.id.project_followups_basic)).isChecked());
		assertEquals(0, ((ViewGroup) setup.findViewById(R.id.project_followups_buttonGroup)).getChildCount());
		setup.findViewById(R.id.projectExecution_btnConfirm).performClick();
		ContentThirdPartyBuyActivity buy = startNext(setup);
		Bundle extras = buy.getIntent().getExtras();
		// Nothing was typed, so the defaults go to the page: multiple "1", 10 issues and no cb.
		assertEquals("1", extras.getString("multiple"));
		assertEquals(10, extras.getInt("issue"));
		assertFalse(extras.getBoolean("cb"));
		reportSale(buy, 10, "1,1,1,1,1,1,1,1,1,1", 0);

		// and a forecast project
		forecast.findViewById(R.id.naviPlate_item3).performClick();
		ContentProjectActivity project = loaded(startNext(forecast));
		assertEquals("1个追号进行中", text(project, R.id.project_followupsStatus));
		project.findViewById(R.id.project_forecastContainer).performClick();
		ContentProjectSetupForecastActivity projectSetup = startNext(project);
		projectSetup.findViewById(R.id.projectSetup_btnConfirm).performClick();
		// The started execution screen is not used. The project screen gets a canceled result and
		// reloads, so the status row below is current.
		startNext(projectSetup);
		shadowOf(project).receiveResult(projectSetup.getIntent(), Activity.RESULT_CANCELED, null);
		loaded(project);

		project.findViewById(R.id.project_followupsStatus).performClick();
		ContentMyProjectActivity mine = loaded(startNext(project));
		assertEquals("中奖次数：0", text(mine, R.id.myproject_txt_count));
		// both groups, the follow-ups expanded: forecast group, follow-up group, its project, its statistics
		ExpandableListView groups = (ExpandableListView) mine.findViewById(R.id.myproject_expandable_list_view);
		// Runs the layout so the expandable list's children exist before they are counted.
		idle(0);
		assertEquals(4, groups.getChildCount());
		// Child 2 is the follow-up project row, and its status starts with issue 1.
		assertTrue(text(groups.getChildAt(2), R.id.myproject_item_status).startsWith("第1期"));
		groups.getChildAt(2).findViewById(R.id.myproject_item_container).performClick();
		ContentProjectFollowupsDetailActivity detail = loaded(startNext(mine));
		assertEquals("基础追号", text(detail, R.id.projectFollowupDetail_project_type));
		// two bets at multiple 1: 4 yuan an issue
		assertEquals("当前投入4元，10期共需投入40元", text(detail, R.id.projectFollowupDetail_project_invest));
		// Two numbers in the project and 10 issues to follow.
		assertEquals(2, ((ListView) detail.findViewById(R.id.projectFollowupDetail_numberList)).getAdapter().getCount());
		ListView issues = (ListView) detail.findViewById(R.id.projectFollowupDetail_list);
		assertEquals(10, issues.getAdapter().getCount());

		// the first issue, bought and waiting for its draw
		idle(0);
		View first = issues.getChildAt(0);
		// The first issue uses the current game's sequence and costs 4, two bets at multiple 1.
		assertEquals(String.valueOf(CurrentGame.getCurrent().getSequence()), text(first, R.id.projectFollowupsDetail_item_sequence));
		assertEquals("4", text(first, R.id.projectFollowupsDetail_item_amount));
		first.findViewById(R.id.projectFollowupsDetail_item_container).performClick();
		ContentLotteryOfFollowupDetailActivity issue = loaded(startNext(detail));
		// The source line names the basic mode and issue 1.
		assertEquals("基础追号第1期", text(issue, R.id.lotteryofFollowupDetail_sourceType));
		assertEquals(issue.getString(R.string.lt_char_yuan, 4), text(issue, R.id.lotteryofFollowupDetail_buyMoney));
		assertEquals(issue.getString(R.string.page_lotterydetail_in_perioding), text(issue, R.id.lotteryofFollowupDetail_drawnData));

		// the forecast project opens its execution
		groups.expandGroup(0);
		idle(0);
		groups.getChildAt(1).findViewById(R.id.myproject_item_container).performClick();
		ContentProjectExecutionForecastActivity execution = loaded(startNext(mine));
		// The project was confirmed without a drag, so it keeps the default 21 steps.
		assertEquals(21, ((ListView) execution.findViewById(R.id.projectExecution_list)).getAdapter().getCount());
	}

	// ---- helpers: the screens as the program joins them ----

	private static ContentProjectActivity openProject() throws Exception {
		// Starts the app and opens the project screen from the navigation plate, waiting for it to
		// load.
		ContentForecastActivity forecast = startApp();
		forecast.findViewById(R.id.naviPlate_item3).performClick();
		return loaded(startNext(forecast));
	}

	private static <A extends Activity> A loaded(final A activity) throws Exception {
		// Every screen used here must hold the progress bar; without it findViewById gives null
		// and the condition throws.
		waitFor(() -> activity.findViewById(R.id.contentBase_progressBar).getVisibility() != View.VISIBLE);
		return activity;
	}

	/** The forecast results, kept from the last run or run now. */
	private static void forecastDone(final ContentForecastActivity forecast) throws Exception {
		loaded(forecast);
		// The done layout with its confirm button appears only after a forecast has run, so the
		// forecast runs only when it is absent.
		if (forecast.findViewById(R.id.forecast_done_btnConfirm) == null) {
			forecast.findViewById(R.id.forecast_btnForecast).performClick();
		}
		// Confirm is enabled only when results are shown, so the caller may tick and confirm right
		// after.
		waitFor(() -> forecast.findViewById(R.id.forecast_done_btnConfirm).isEnabled());
	}

	/** The follow-up setup from the project screen, in smart mode with one forecast plan. */
	private static ContentProjectFollowupsSetupActivity smartSetupWithForecastPlan(ContentProjectActivity project)
			throws Exception {
		// Ticks one plan only, so smart mode accepts it and the setup screen opens again.
		project.findViewById(R.id.project_followupsContainer).performClick();
		ContentProjectFollowupsSetupActivity setup = startNext(project);
		setup.findViewById(R.id.project_followups_forecast_button).performClick();
		ContentForecastActivity forecast = startNext(setup);
		forecastDone(forecast);
		tick(forecast, R.id.forecast_done_cbnature);
		forecast.findViewById(R.id.forecast_done_btnConfirm).performClick();
		return startNext(forecast);
	}

	/** The rows shown for each issue: each costs 2 a bet and multiple, wins 6 a multiple; the total is the last invest. */
	private static List<ProjectPlan> checkedMultiples(ContentProjectFollowupsActivity multiples) {
		// For example, multiples 1, 1 and 2 give invests 2, 4 and 8, awards 6, 6 and 12, profits
		// 4, 2 and 4, and a cost of 8.
		ListView list = (ListView) multiples.findViewById(R.id.projectSetup_list);
		List<ProjectPlan> rows = new java.util.ArrayList<ProjectPlan>();
		int invest = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ProjectPlan row = (ProjectPlan) list.getAdapter().getItem(i);
			invest += 2 * row.getMultiple();
			assertEquals(invest, row.getInvest());
			assertEquals(6 * row.getMultiple(), row.getAward());
			assertEquals(row.getAward() - invest, row.getProfit());
			// Every issue must still profit, so a row whose award does not beat the total so far
			// fails the test.
			assertTrue(row.getProfit() > 0);
			rows.add(row);
		}
		assertEquals("共" + invest + "元", ((TextView) multiples.findViewById(R.id.projectSetup_cost)).getText().toString());
		return rows;
	}

	/** A user's drag of the slider to a position. */
	private static void drag(SeekBar bar, int progress) throws Exception {
		bar.setProgress(progress);
		// setProgress alone reports fromUser false, so the listener is called again as a user
		// change; idle(0) then runs the work it posted.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
		idle(0);
	}

	/** A random pick by hand, handed back to the follow-up setup. */
	private static ContentProjectFollowupsSetupActivity pickByHand(ContentManualChoiceActivity manual) throws Exception {
		manual.findViewById(R.id.manual_btn_random).performClick();
		// The operation bar's center button hands the pick back, which starts a new setup screen
		// and finishes the manual one.
		manual.findViewById(R.id.manual_operationBar).findViewById(R.id.operationBar_btnCenter).performClick();
		ContentProjectFollowupsSetupActivity setup = startNext(manual);
		assertTrue(manual.isFinishing());
		return setup;
	}

	private static View row(ContentProjectFollowupsSetupActivity setup, int position) {
		ListView list = list(setup);
		// Lays out the list so its children exist.
		idle(0);
		// Children are counted from the first visible row, so the adapter position is turned into
		// a child index; a row scrolled out of view gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static void tick(Activity activity, int id) {
		CheckBox box = (CheckBox) activity.findViewById(id);
		box.setChecked(!box.isChecked());
	}

	private static ListView list(ContentProjectFollowupsSetupActivity setup) {
		return (ListView) setup.findViewById(R.id.project_followups_listView);
	}

	private static void idle(long millis) {
		// Advances the main looper's clock by the given time and runs the tasks due; 0 runs only
		// what is due now.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
	}

	/** Lets the 800 ms guard against double taps pass before the same button is tapped again. */
	private static void debounce() throws InterruptedException {
		// Sleeps in real time and moves the looper's clock by the same 850 ms, 50 ms past the
		// guard, covering both clocks.
		Thread.sleep(850);
		idle(850);
	}

	private static String toast() {
		// Runs pending tasks first so a toast posted by the last tap is shown.
		idle(0);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Taps OK on the confirm dialog (9000002) after checking its message. */
	private static void confirmDialog(String message) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A wrong message fails before OK is tapped, so no other dialog is accepted by mistake.
		assertEquals(message, dialogMessage(dialog));
		((ViewGroup) dialog.findViewById(R.id.osdialog_notify_operationContainer)).getChildAt(0).performClick();
		idle(0);
	}

	private static String dialogMessage(Dialog dialog) {
		// Reads the message view of the app's notify dialog layout.
		return ((TextView) dialog.findViewById(R.id.osdialog_notify_message)).getText().toString();
	}

	/** The purchase page reports the sale it was asked for. */
	private static void reportSale(ContentThirdPartyBuyActivity buy, int issue, String multi, int cb) throws Exception {
		// No extra data; the toast proves the purchase screen took the sale as ended.
		pageSold(buy, null, issue, multi, cb);
		assertEquals(buy.getString(R.string.msg_thirdpartybuy_end_buy), toast());
	}

	private static List<HashMap<String, String>> rows(String sql, String... args) {
		// Args bind to the ? marks in order, and each row maps column names to string values,
		// which is why the tests compare strings such as "2".
		return NewDataUtils.getSqlResult(AppContext.activeContext, AppContext.currentDbName, sql, args);
	}
}
