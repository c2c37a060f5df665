/*
 * Holds a population of chromosomes and derives statistics from it. getModel builds a per-number
 * model for numbers 1 to 11: occurrences, current omission and share. getStandard averages eight
 * metrics. getBestChromosome scores each chromosome against that standard by a summed relative
 * deviation and keeps the lowest. getLatestChromosome and getModel both work from the newest
 * period. Only addChromosome changes the list, and it skips null.
 */
package com.os.soft.lottery115.beans;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * 遗传算法中的族群，由若干Chromosome组成。
 * 历史族群每期开奖一个染色体（带期号），繁衍出的族群由LotteryUtils.getNextAssociation生成。
 */
public class Association {

	private List<Chromosome> chromosomes = new ArrayList<Chromosome>();
	private Random random = new Random();

	public Association() {
	}

	public int size() {
		return chromosomes.size();
	}

	public void addChromosome(Chromosome chromosome) {
		if (chromosome != null) {
			chromosomes.add(chromosome);
		}
	}

	/**
	 * 随机取出一个染色体，族群为空时返回null。
	 */
	public Chromosome getRandomOne() {
		if (chromosomes.isEmpty()) {
			return null;
		}
		return chromosomes.get(random.nextInt(chromosomes.size()));
	}

	/**
	 * 期号最大的染色体（即最新一期开奖）的副本；族群为空时返回null。
	 * 返回按号码排好的副本：Chromosome把它当作各预测线程共用的上期号码。
	 */
	public Chromosome getLatestChromosome() {
		Chromosome latest = null;
		for (Chromosome chromosome : chromosomes) {
			// Strict greater-than keeps the first-added chromosome when periods tie.
			if (latest == null || chromosome.getPeriod() > latest.getPeriod()) {
				latest = chromosome;
			}
		}
		return latest == null ? null : copyOf(latest);
	}

	/**
	 * 各项指标最接近族群标准值的染色体；族群为空时返回null。
	 */
	public Chromosome getBestChromosome() {
		if (chromosomes.isEmpty()) {
			return null;
		}
		ChromosomeStandard standard = getStandard();
		Chromosome best = null;
		float bestDistance = Float.MAX_VALUE;
		for (Chromosome chromosome : chromosomes) {
			float distance = distance(chromosome, standard);
			// The best == null check makes the first chromosome the candidate even if its distance
			// is not below Float.MAX_VALUE. Strict less-than keeps the earliest chromosome on a
			// tie.
			if (best == null || distance < bestDistance) {
				best = chromosome;
				bestDistance = distance;
			}
		}
		return best;
	}

	/**
	 * 号码1~11的特征模型：出现次数、当前遗漏（按期号从新到旧数到第一次出现）、
	 * 分量（出现次数 / 族群大小，5个球时各号分量之和为5）。
	 */
	public GenoModel getModel() {
		GenoModel model = new GenoModel();
		int size = chromosomes.size();

		// 按期号从新到旧排列，期号相同时保持加入顺序
		List<Chromosome> sorted = new ArrayList<Chromosome>(chromosomes);
		Collections.sort(sorted, new Comparator<Chromosome>() {
			@Override
			public int compare(Chromosome lhs, Chromosome rhs) {
				return Integer.valueOf(rhs.getPeriod()).compareTo(lhs.getPeriod());
			}
		});

		// containsRedball不排序也不用迭代器，历史族群可被多个预测线程同时读取
		for (int number = 1; number <= 11; number++) {
			// -1 means not yet seen. The first index where the number appears becomes its
			// omission, so 0 means it came out in the newest draw.
			int omitted = -1;
			for (int i = 0; i < sorted.size(); i++) {
				if (sorted.get(i).containsRedball(number)) {
					model.addOccurrence(number);
					if (omitted < 0) {
						omitted = i;
					}
				}
			}
			// A number never seen gets the population size as its omission. For example, 30 draws
			// without it gives 30.
			model.setOmitted(number, omitted < 0 ? size : omitted);
			// Example: 6 hits among 30 chromosomes gives 0.2. An empty population gives 0 instead
			// of dividing by zero.
			model.setCapacity(number, size == 0 ? 0f : (float) model.getOccurrence(number) / size);
		}
		return model;
	}

	/**
	 * 族群各项指标的平均值；族群为空时使用经验常量（initialOriginData）。
	 */
	public ChromosomeStandard getStandard() {
		ChromosomeStandard standard = new ChromosomeStandard();
		int size = chromosomes.size();
		if (size > 0) {
			float average = 0, sum = 0, continuous = 0, interval = 0;
			float oddCount = 0, span = 0, repeatLast = 0, minusOne = 0;
			for (Chromosome chromosome : chromosomes) {
				average += chromosome.getAverage();
				sum += chromosome.getSum();
				continuous += chromosome.getContinuous();
				interval += chromosome.getInterval();
				oddCount += chromosome.getOddCount();
				span += chromosome.getSpan();
				repeatLast += chromosome.getRepeatLast();
				minusOne += chromosome.getMinusOne();
			}
			standard.setAverage(average / size);
			standard.setSum(sum / size);
			standard.setContinuous(continuous / size);
			standard.setInterval(interval / size);
			standard.setOddCount(oddCount / size);
			standard.setSpan(span / size);
			standard.setRepeatLast(repeatLast / size);
			standard.setMinusOne(minusOne / size);
		}
		standard.initialOriginData();
		return standard;
	}

	/**
	 * 染色体与标准值的差距：各项指标的相对偏差之和，标准值为0时用绝对偏差。
	 */
	private static float distance(Chromosome chromosome, ChromosomeStandard standard) {
		return deviation(chromosome.getAverage(), standard.getAverage())
				+ deviation(chromosome.getSum(), standard.getSum())
				+ deviation(chromosome.getContinuous(), standard.getContinuous())
				+ deviation(chromosome.getInterval(), standard.getInterval())
				+ deviation(chromosome.getOddCount(), standard.getOddCount())
				+ deviation(chromosome.getSpan(), standard.getSpan())
				+ deviation(chromosome.getRepeatLast(), standard.getRepeatLast())
				+ deviation(chromosome.getMinusOne(), standard.getMinusOne());
	}

	private static float deviation(float value, float standard) {
		float diff = Math.abs(value - standard);
		// Example: value 7 against standard 5 gives 2 / 5 = 0.4. Against a standard of 0 or below,
		// the raw difference is used, so no term divides by zero.
		return standard > 0 ? diff / standard : diff;
	}

	/**
	 * 按号码从小到大复制一个染色体（含期号），只用containsRedball读取原染色体。
	 */
	private static Chromosome copyOf(Chromosome chromosome) {
		Chromosome copy = new Chromosome();
		copy.setPeriod(chromosome.getPeriod());
		for (int number = 1; number <= 11; number++) {
			if (chromosome.containsRedball(number)) {
				copy.addRedBall(number);
			}
		}
		return copy;
	}
}
