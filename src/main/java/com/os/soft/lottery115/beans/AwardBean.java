/*
 * Scores newly drawn results against stored forecast plans, bought plans, multi-step projects and
 * follow-up projects, and saves hits, win flags, awards and status changes. processNewDrawn sorts
 * the draws by sequence and skips those already stored. It stores a draw only when some plan,
 * project or follow-up item uses its sequence, then passes each matching group to a helper. Every
 * helper scores plans through computePlanBallHits and computePlanIsWinning, which compare plan
 * numbers with drawn numbers by gameplay. Statistics are recomputed once after the loop, and only
 * for groups that changed.
 */
package com.os.soft.lottery115.beans;

import com.os.soft.lottery115.context.AppContext;
import com.os.soft.lottery115.context.Enums;
import com.os.soft.lottery115.utils.LotteryUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AwardBean {

	/**
	 * Synchronized on the class, so concurrent batches run one after another. A null or empty list
	 * returns at once without touching storage. The caller's list is sorted in place.
	 */
	public static synchronized void processNewDrawn(List<DrawnData> drawns) {

		if (drawns == null || drawns.isEmpty()) {
			return;
		}

		// Set when any item of an active follow-up project is not gathered; it alone decides
		// whether follow-up statistics run at the end.
		boolean hasItemIsNotGathered = false;
		List<Integer> forecastUpdatedSequences = new ArrayList<Integer>();
		List<Integer> boughtUpdatedSequences = new ArrayList<Integer>();
		List<Project> projectsUpdated = new ArrayList<Project>();
		List<Integer> sequenceList = new ArrayList<Integer>();
		// Loaded once before the loop and reused for every draw. A status set on one of these
		// objects while handling an earlier draw, such as DoneWinAndStopped, therefore excludes
		// that project from later draws in the same batch.
		List<ProjectFollowups> projectFollowups = ProjectFollowups.getProjectFollowupsByProjectStatus(Enums.ProjectStatus.DoneNotWin);
		// Ascending order makes earlier sequences score first, so follow-up sequences shifted
		// forward from one draw and project steps advanced by it are in place for the next. For
		// example, draws 12, 10, 11 are handled as 10, 11, 12.
		Collections.sort(drawns, new Comparator<DrawnData>() {
			@Override
			public int compare(DrawnData lhs, DrawnData rhs) {
				if (lhs.getSequence() > rhs.getSequence())
					return 1;
				else {
					if (lhs.getSequence() == rhs.getSequence())
						return 0;
					else
						return -1;
				}
			}
		});

		for (DrawnData newDrawn : drawns) {

			if (newDrawn == null) {
				continue;
			}

			// A sequence that is already stored is not scored again, so resending a batch does not
			// count its awards twice.
			if (DrawnData.containsSequence(newDrawn.getSequence())) {
				continue;
			}

			// Ensures the forecast, bought and project branches store this draw at most once, and
			// only when one of them has matching data.
			boolean hasDrawnInserted = false;

			List<ForecastPlan> forecastPlans = ForecastPlan.getBySequence(newDrawn.getSequence());

			if (forecastPlans != null && forecastPlans.size() > 0) {
				DrawnData.insertDrawn(newDrawn);
				hasDrawnInserted = true;
				updateForecastAwardInfo(newDrawn, forecastPlans);
				// Sequences are only collected here; statistics for them are computed once after
				// every draw has been handled.
				forecastUpdatedSequences.add(newDrawn.getSequence());
			}

			List<BoughtPlan> boughtPlans = BoughtPlan.getBoughtPlanBySequences(newDrawn.getSequence());

			if (boughtPlans != null && boughtPlans.size() > 0) {
				if (!hasDrawnInserted) {
					DrawnData.insertDrawn(newDrawn);
					hasDrawnInserted = true;
				}
				updateBoughtPlanAwardInfo(newDrawn, boughtPlans);
				boughtUpdatedSequences.add(newDrawn.getSequence());
			}

			List<Project> projects = Project.getProjectsWithPlansForecastBySequences(newDrawn.getSequence());

			if (projects != null && projects.size() > 0) {
				if (!hasDrawnInserted) {
					DrawnData.insertDrawn(newDrawn);
					hasDrawnInserted = true;
				}
				processNewDrawnForProjects(newDrawn, projects);
				projectsUpdated.addAll(projects);
			}
			
			if (projectFollowups != null && projectFollowups.size() > 0) {
				
				for (ProjectFollowups project : projectFollowups) {
					// Follow-up projects that have stopped are no longer scored or shifted.
					if(project.getStatus() != Enums.FollowupProjectStatus.DoneWinAndStopped && project.getStatus() != Enums.FollowupProjectStatus.Stopped){
						List<ProjectItemFollowup> projectItems = ProjectItemFollowup.getProjectItemFollowupsByProjectId(project.getId());
						// processNewDrawnForProjectFollowups reads these items back from the
						// project to shift later steps, so they must be set first.
						project.setProjectItems(projectItems);
						
						for (ProjectItemFollowup item : projectItems) {
							// sequenceList holds the drawn follow-up sequences, which are marked gathered
							// after the statistics; it also stops a second insert of the draw.
							if (item.getSequence() == newDrawn.getSequence() && !sequenceList.contains(item.getSequence())) {
								if (!hasDrawnInserted)
									DrawnData.insertDrawn(newDrawn);
								sequenceList.add(newDrawn.getSequence());
							}
							if (!item.isGathered()){
								hasItemIsNotGathered = true;
							}
						}
						
						// Called for every active project, even when none of its items matched;
						// the helper then finds no item for the sequence and returns.
						processNewDrawnForProjectFollowups(newDrawn, project);
					}
				}
			}

		}

		if (!forecastUpdatedSequences.isEmpty()) {
			ForecastStatistics.computeAndUpdateForecastStatistics(forecastUpdatedSequences);
		}

		if (!boughtUpdatedSequences.isEmpty()) {
			BoughtStatistics.computeAndUpdateBoughtStatistics(boughtUpdatedSequences);
		}

		if (!projectsUpdated.isEmpty()) {
			ProjectStatisitcs.computeAndUpdateProjectStatistics(projectsUpdated);
		}
		// Follow-up statistics receive all loaded projects plus the drawn follow-up sequences
		// gathered in the loop.
		if(hasItemIsNotGathered){
			ProjectStatisitcs.computeAndUpdateFollowupProjectStatics(projectFollowups, sequenceList);
		}

	}

	/**
	 * The award count is computed only for a winning plan and is 0 otherwise; each result is saved
	 * by the plan's id.
	 */
	private static void updateBoughtPlanAwardInfo(DrawnData newDrawn, List<BoughtPlan> boughtPlans) {

		for (BoughtPlan boughtPlan : boughtPlans) {

			int ballHits = computePlanBallHits(newDrawn, boughtPlan);
			boolean isWinning = computePlanIsWinning(ballHits, newDrawn, boughtPlan);
			int awardcount = isWinning ? LotteryUtils.computeBoughtPlanAwardCount(ballHits, newDrawn, boughtPlan) : 0;
			BoughtPlan.updateBoughtPlanAwardInfo(isWinning, ballHits, awardcount, boughtPlan.getId());
		}
	}

	/**
	 * Same scoring as for bought plans, but only the win flag and hit count are saved.
	 */
	private static void updateForecastAwardInfo(DrawnData newDrawn, List<ForecastPlan> forecastPlans) {
		for (ForecastPlan plan : forecastPlans) {

			int ballHits = computePlanBallHits(newDrawn, plan);
			boolean isWinning = computePlanIsWinning(ballHits, newDrawn, plan);
			ForecastPlan.updateAwardInfo(isWinning, ballHits, plan.getId());
		}
	}
	/**
	 * Finds this project's item for the drawn sequence, then scores every follow-up plan of the
	 * project against the draw. Hits are summed over the plans. Each winning plan adds award count
	 * × gameplay award × item multiple: a count of 2, an award of 9 and a multiple of 3 add 54.
	 */
	private static void processNewDrawnForProjectFollowups(DrawnData newDrawn, ProjectFollowups project) {
		ProjectItemFollowup projectItem = ProjectItemFollowup.getProjectItemFollowupsBySequence(newDrawn.getSequence(), project.getId());
		
		if (project == null || projectItem == null) {
			return;
		}
		
		int sumBallHits = 0;
		boolean isWin = false;
		int sumAward = 0;
		
		List<FollowupPlan> followupPlans = FollowupPlan.getFollowupPlansByProjectId(project.getId());
		project.setPlans(followupPlans);
		
		for (FollowupPlan followupPlan : followupPlans) {
			Plan plan = followupPlan;
			int ballHits = computePlanBallHits(newDrawn, plan);
			boolean isWinning = computePlanIsWinning(ballHits, newDrawn, plan);
			
			sumBallHits += ballHits;
			
			if(isWinning) {
				isWin = true;
				int awardcount = LotteryUtils.computeBoughtPlanAwardCount(ballHits, newDrawn, followupPlan);
				int award = LotteryUtils.getAwardByGameplay(followupPlan.getGameplay());
				sumAward += awardcount * award * projectItem.getMultiple();
			}
			
		}
		
		updateFollowupProject(isWin, sumBallHits, sumAward, project, projectItem);
		
		// Move the remaining steps onto the following sequences; after the last draw of a day, continue with draw "01" of the current day prefix
		int drawnSequence = newDrawn.getSequence();
		// Each later step gets the sequence following the previous one. If step 2 was drawn, step
		// 3 takes the next sequence and step 4 the one after that.
		for (ProjectItemFollowup item : project.getProjectItems()) {
			if(item.getStep() > projectItem.getStep()){
				int sequence;
				String drawSeqString = String.valueOf(drawnSequence);
				String lastTwoDigits = drawSeqString.substring(drawSeqString.length() - 2, drawSeqString.length());
				String lastSeq = LotteryUtils.getLastSeqInDay(AppContext.getCurrentCaizhong());
				// The last two digits of the drawn sequence are compared with the day's last draw
				// number for the current lottery type.
				if(lastTwoDigits.equals(lastSeq)){
					String seqString = String.valueOf(CurrentGame.getCurrent().getSequence());
					// The date part of the current game's sequence is kept and "01" is appended.
					// For example, 1111222233 becomes 1111222201 (Shandong's 11112233, 11112201).
					sequence = Integer.parseInt(new StringBuilder(seqString.substring(0, seqString.length() - 2)).append("01").toString());
				}else{
					// Otherwise the next number comes from LotteryUtils, based on the previously
					// assigned sequence.
					sequence = LotteryUtils.getNextSequenceByCurrentQihao(drawnSequence);
				}
								
				item.setSequence(sequence);
				ProjectItemFollowup.updateProjectItemFollowupSequence(item);
				drawnSequence = sequence;
			}
		}		

	}

	/**
	 * On a win, a stop-on-winning project ends as DoneWinAndStopped; otherwise it is marked Win
	 * and the next item is readied. The item's award is also added to the project total. On a loss
	 * only the next item is readied. The final check treats steps as numbered 1 to n: after the
	 * last step the project is saved as Stopped, replacing any win status set just above.
	 */
	private static void updateFollowupProject(boolean isWinning, int ballHits, int sumAward, ProjectFollowups project, ProjectItemFollowup projectItem) {
		if (isWinning) {			   
			if (project.isStopOnWinning()) {
				project.setStatus(Enums.FollowupProjectStatus.DoneWinAndStopped);
			} else {
				project.setStatus(Enums.FollowupProjectStatus.Win);
				updateNextItemStatusIfHas(projectItem);
			}			
			projectItem.setStatus(Enums.FollowupPlanStatus.Win);
			projectItem.setAward(sumAward);
			project.setAward(project.getAward() + sumAward);
			ProjectFollowups.updateProjectFollowupStatusAndAwardIfWin(project);
		} else {
			projectItem.setStatus(Enums.FollowupPlanStatus.NotWin);
			updateNextItemStatusIfHas(projectItem);
		}
		
		projectItem.setWinning(isWinning);
		projectItem.setBallHits(ballHits);
		ProjectItemFollowup.updateProjectItemFollowupAwardInfo(projectItem);
		
		if (projectItem.getStep() == project.getProjectItems().size()) {
			project.setStatus(Enums.FollowupProjectStatus.Stopped);
			ProjectFollowups.updateProjectFollowupStatusAndAwardIfWin(project);
		}

	}

	/**
	 * Looks up the item whose step is one higher. If none exists, nothing is changed.
	 */
	private static void updateNextItemStatusIfHas(ProjectItemFollowup projectItem) {
		ProjectItemFollowup nextItem = ProjectItemFollowup.getProjectItemFollowupsByStep(projectItem.getProjectId(), projectItem.getStep() + 1);
		if (nextItem != null) {
			nextItem.setStatus(Enums.FollowupPlanStatus.WaitDrawData);
			ProjectItemFollowup.updateProjectItemFollowupSTatus(nextItem);
			ProjectFollowups.updateProjectFollowupOnGoingStep(nextItem);
		}
	}

	/**
	 * Every plan of every project is scored and saved separately through updateProject.
	 */
	private static void processNewDrawnForProjects(DrawnData newDrawn, List<Project> projects) {

		for (Project project : projects) {

			for (ProjectPlan plan : project.getPlans()) {
				int ballHits = computePlanBallHits(newDrawn, plan);
				boolean isWinning = computePlanIsWinning(ballHits, newDrawn, plan);
				updateProject(isWinning, ballHits, plan, project);
			}

		}
	}

	/**
	 * A win marks the plan Win and the project DoneWin, and takes the award from the plan. A loss
	 * in a project not Stopped marks the plan NotWin and opens the next step as InProgressNotBuy.
	 * Without a next step the project becomes DoneNotWin. In every case the plan's win flag and
	 * hits are saved.
	 */
	private static void updateProject(boolean isWinning, int ballHits, ProjectPlan plan, Project project) {
		if (isWinning) {
			plan.setStatus(Enums.ProjectPlanStatus.Win);

			project.setStatus(Enums.ProjectStatus.DoneWin);
			project.setAward(plan.getAward());
			Project.updateProjectForecastStatusAndAwardIfWin(project);
		} else {
			if (project.getStatus() != Enums.ProjectStatus.Stopped) {
				plan.setStatus(Enums.ProjectPlanStatus.NotWin);
				ProjectPlan nextPlan = ProjectPlan.getPlanByProjectStep(plan.getProjectId(), plan.getStep() + 1);
				if (nextPlan != null) {
					nextPlan.setStatus(Enums.ProjectPlanStatus.InProgressNotBuy);
					ProjectPlan.updateProjectPlanForecastStatus(nextPlan);
					project.setOnGoingStep(nextPlan.getStep());
					Project.updateProjectForecastOnGoingStep(project);
				} else {

					project.setStatus(Enums.ProjectStatus.DoneNotWin);
					Project.updateProjectForecastStatusAndAwardIfWin(project);
				}
			}
		}
		plan.setWinning(isWinning);
		plan.setBallHits(ballHits);
		ProjectPlan.updateProjectPlanForecastAwardAndStatus(plan);
	}

	/**
	 * The ballHits argument is used only for non-dantuo plans; dantuo plans recount dan and tuo
	 * hits here.
	 */
	private static boolean computePlanIsWinning(int ballHits, DrawnData drawn, Plan plan) {

		boolean result = false;
		List<Integer> danNumbers = new ArrayList<Integer>();
		List<Integer> tuoNumbers = new ArrayList<Integer>();

		if (plan.isDantuo) {

			int tuoBallHits = 0;

			for (PlanNumber planNumber : plan.getNumbers()) {

				if (planNumber.isDan()) {
					danNumbers.add(planNumber.getNumber());
				} else {
					tuoNumbers.add(planNumber.getNumber());
				}

			}

			// For REN2 to REN5 every dan number must be drawn, otherwise the plan loses whatever
			// the tuo hits are. For example, a REN3 plan with dan {1} and tuo {2,3,4} loses on a
			// draw holding 2, 3 and 4 but not 1. REN6 to REN8 bets may hold undrawn dan numbers.
			int ballCount = LotteryUtils.getBallCountByGameplay(plan.getGameplay());
			// Plans with more than five balls skip the all-dan check. Other plans whose dan
			// numbers were not all drawn return false.
			if (ballCount > 5 || drawn.getNumbers().containsAll(danNumbers)) {
				for (int number : drawn.getNumbers()) {
					if (tuoNumbers.contains(number)) {
						tuoBallHits++;
					}
				}

				int danBallHits = 0;
				for (int number : drawn.getNumbers()) {
					if (danNumbers.contains(number)) {
						danBallHits++;
					}
				}
				// Number of dan numbers that are absent from the draw.
				int danMissed = danNumbers.size() - danBallHits;

				switch (plan.getGameplay()) {
				case REN2:
					return (danBallHits + tuoBallHits) >= 2;
				case REN3:
					return (danBallHits + tuoBallHits) >= 3;
				case REN4:
					return (danBallHits + tuoBallHits) >= 4;
				case REN5:
					return (danBallHits + tuoBallHits) >= 5;
				case REN6:
				case REN7:
				case REN8:
					// REN6 to REN8 need all 5 drawn numbers in a bet, leaving one to three seats
					// for undrawn dan numbers.
					return (danBallHits + tuoBallHits) >= 5 && danMissed <= ballCount - 5;

				// Dantuo gameplays not listed above leave the switch and reach the final return
				// with false.
				default:
					break;
				}
			} else {
				return result;
			}

		} else {

			// REN6 to REN8 need only five hits because a draw holds five numbers. A REN7 plan of
			// seven numbers wins when all five drawn numbers are among them.
			switch (plan.getGameplay()) {
			case REN2:
				result = ballHits >= 2 ? true : false;
				break;
			case REN3:
				result = ballHits >= 3 ? true : false;
				break;
			case REN4:
				result = ballHits >= 4 ? true : false;
				break;
			case REN5:
			case REN6:
			case REN7:
			case REN8:
				result = ballHits >= 5 ? true : false;
				break;
			// Wins when any plan number equals the first drawn number; position is not checked
			// here.
			case ZHI1:
				for (PlanNumber planNumber : plan.getNumbers()) {

					if (planNumber.getNumber() == drawn.getNumbers().get(0)) {
						result = true;
					}
				}
				break;
			// Needs a position-1 number equal to the first drawn number and a position-2 number
			// equal to the second. With a draw starting 03, 07, position-1 {03} and position-2
			// {07} win, but position-1 {07} and position-2 {03} lose.
			case ZHI2:
				int firstBallHits = 0;
				int secondBallHits = 0;

				for (PlanNumber planNumber : plan.getNumbers()) {

					if ((planNumber.getPosition() == 1) && (planNumber.getNumber() == drawn.getNumbers().get(0))) {
						firstBallHits = 1;
					}
					if ((planNumber.getPosition() == 2) && (planNumber.getNumber() == drawn.getNumbers().get(1))) {
						secondBallHits = 1;
					}

					result = (firstBallHits + secondBallHits) >= 2;
				}
				break;

			// Each drawn position from one to three must be matched by a plan number at the same
			// position.
			case ZHI3:

				int firstBallHit = 0;
				int secondBallHit = 0;
				int thirdBallHit = 0;
				for (PlanNumber planNumber : plan.getNumbers()) {

					if ((planNumber.getPosition() == 1) && (planNumber.getNumber() == drawn.getNumbers().get(0))) {

						firstBallHit = 1;
					} else if ((planNumber.getPosition() == 2) && (planNumber.getNumber() == drawn.getNumbers().get(1))) {

						secondBallHit = 1;
					} else if ((planNumber.getPosition() == 3) && (planNumber.getNumber() == drawn.getNumbers().get(2))) {

						thirdBallHit = 1;
					}

					result = (firstBallHit + secondBallHit + thirdBallHit) >= 3;

				}

				break;
			case ZU2:
			case ZU3:
				// The plan's numbers must hold the first two (ZU2) or three (ZU3) drawn numbers.
				List<Integer> planNumbers = new ArrayList<Integer>();
				for (PlanNumber planNumber : plan.getNumbers()) {
					planNumbers.add(planNumber.getNumber());
				}
				result = planNumbers.containsAll(drawn.getNumbers().subList(0,
						plan.getGameplay() == Enums.Gameplay.ZU2 ? 2 : 3));
				break;
			default:
				break;
			}
		}
		return result;
	}

	/**
	 * For dantuo plans, counts drawn numbers equal to any dan or tuo number. For ZHI plans, sets
	 * one flag per matched position. For any other gameplay, counts plan numbers found anywhere in
	 * the draw: plan {1,2,3} against draw {2,3,5,7,9} gives 2.
	 */
	private static int computePlanBallHits(DrawnData drawn, Plan plan) {
		int ballHits = 0;
		List<Integer> danNumbers = new ArrayList<Integer>();
		List<Integer> tuoNumbers = new ArrayList<Integer>();

		if (plan.isDantuo) {

			int danBallHits = 0;
			int tuoBallHits = 0;

			for (PlanNumber planNumber : plan.getNumbers()) {

				if (planNumber.isDan()) {
					danNumbers.add(planNumber.getNumber());
				} else {
					tuoNumbers.add(planNumber.getNumber());
				}

			}

			for (int number : drawn.getNumbers()) {

				for (int danNumber : danNumbers) {
					if (number == danNumber) {
						danBallHits++;
					}
				}
				for (int tuoNumber : tuoNumbers) {
					if (number == tuoNumber) {
						tuoBallHits++;
					}
				}

			}

			ballHits = danBallHits + tuoBallHits;

		} else {

			int firstBallHits = 0;
			int secondBallHits = 0;
			int thirdBallHits = 0;

			for (PlanNumber planNumber : plan.getNumbers()) {
				switch (plan.getGameplay()) {
				case ZHI1:
					if ((planNumber.getPosition() == 1) && (planNumber.getNumber() == (drawn.getNumbers().get(0)))) {
						ballHits++;
					}
					break;
				case ZHI2:

					if ((planNumber.getPosition() == 1) && (planNumber.getNumber() == (drawn.getNumbers().get(0)))) {
						firstBallHits = 1;
					} else if ((planNumber.getPosition() == 2) && (planNumber.getNumber() == drawn.getNumbers().get(1))) {
						secondBallHits = 1;
					}
					ballHits = firstBallHits + secondBallHits;
					break;

				case ZHI3:

					if ((planNumber.getPosition() == 1) && (planNumber.getNumber() == (drawn.getNumbers().get(0)))) {
						firstBallHits = 1;
					} else if ((planNumber.getPosition() == 2) && (planNumber.getNumber() == drawn.getNumbers().get(1))) {
						secondBallHits = 1;
					} else if ((planNumber.getPosition() == 3) && (planNumber.getNumber() == drawn.getNumbers().get(2))) {
						thirdBallHits = 1;
					}

					ballHits = firstBallHits + secondBallHits + thirdBallHits;
					break;
				default:
					for (int number : drawn.getNumbers()) {
						if (number == planNumber.getNumber()) {
							ballHits++;
							// Stops at the first matching drawn number, so each plan number counts
							// at most once.
							break;
						}
					}
					break;

				}
			}

		}

		return ballHits;

	}

}
