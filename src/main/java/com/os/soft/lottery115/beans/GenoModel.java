/*
 * Holds a table of eleven slots for numbers 1 to 11, each with an occurrence count, an omitted
 * count and a capacity value. Callers fill it through the add and set methods. The max and min
 * getters rescan the table while the recompute flag, set by the occurrence and omitted mutators,
 * is on. getReversModel derives a second model with the same counts and a transformed capacity.
 */
package com.os.soft.lottery115.beans;

public class GenoModel {

    /**
     * Cache for getReversModel, rebuilt when it is null or recompute is set.
     */
    private GenoModel reversModel = null;

    private Model[] models = null;
    private int maxRedOccurrence = 0;
    private int maxRedOmitted = 0;
    private int minRedOccurrence = Integer.MAX_VALUE;
    /**
     * Set by every occurrence and omitted mutator so the next max, min or reverse-model call
     * rescans the slots; setCapacity does not set it.
     */
    private boolean recompute = true;
    public GenoModel() {
        models = new Model[11];
        for (int i = 0; i < 11; i++) {
            models[i] = new Model();
            models[i].geno = i + 1;
        }
    }

    /**
     * Number n maps to slot n - 1. Zero and negative numbers fall into slot 0, the slot of number
     * 1, while numbers above 11 throw ArrayIndexOutOfBoundsException. Every per-number accessor in
     * this class uses the same mapping.
     */
    public void addOccurrence(int number) {
        number = number - 1;
        number = number < 0 ? 0 : number;

        models[number].occurrence++;
        recompute = true;
    }

    public void addOmitted(int number) {
        number = number - 1;
        number = number < 0 ? 0 : number;

        models[number].omitted++;
        recompute = true;
    }

    public void setOccurrence(int number, int occurrence) {
        number = number - 1;
        number = number < 0 ? 0 : number;

        models[number].occurrence = occurrence;
        recompute = true;
    }

    public void setOmitted(int number, int omitted) {
        number = number - 1;
        number = number < 0 ? 0 : number;

        models[number].omitted = omitted;
        recompute = true;
    }

    /**
     * 计算红球最大出现次数。
     *
     */
    private void generalMaxOccurrence() {
        // The running max and min are reset, then taken from the current table on each call.
        maxRedOccurrence = Integer.MIN_VALUE;
        minRedOccurrence = Integer.MAX_VALUE;
        for (int i = 0; i < 11; i++) {
            maxRedOccurrence = maxRedOccurrence > models[i].occurrence ? maxRedOccurrence
                    : models[i].occurrence;
            minRedOccurrence = minRedOccurrence < models[i].occurrence ? minRedOccurrence
                    : models[i].occurrence;
        }
    }

    private void generalMaxOmitted() {
        maxRedOmitted = Integer.MIN_VALUE;
        for (int i = 0; i < 11; i++) {
            maxRedOmitted = maxRedOmitted > models[i].omitted ? maxRedOmitted
                    : models[i].omitted;
        }
    }

    public int getOccurrence(int number) {
        number = number - 1;
        number = number < 0 ? 0 : number;

        return models[number].occurrence;
    }

    public int getOmitted(int number) {
        number = number - 1;
        number = number < 0 ? 0 : number;

        return models[number].omitted;
    }

    public int getMaxOccurrence() {
        if (recompute) {
            generalMaxOccurrence();
        }

        return maxRedOccurrence;
    }

    /**
     * 获得红球最小的出现次数。
     *
     */
    public int getMinOccurrence(int color) {
        // Shares the scan in generalMaxOccurrence with getMaxOccurrence, so one rescan refreshes
        // both the maximum and the minimum.
        if (recompute) {
            generalMaxOccurrence();
        }

        return minRedOccurrence;
    }

    public int getMaxOmitted() {
        if (recompute) {
            generalMaxOmitted();
        }

        return maxRedOmitted;
    }

    /**
     * 获得总期数。
     *
     */
    public int getTotalPeriods() {
        if (models == null || models.length == 0) {
            return 0;
        }

        int total = 0;
        for (Model model : models) {
            total += model.occurrence;
        }

        // Integer division truncates, so a total of 52 occurrences gives 10.
        return total / 5;
    }

    public void setCapacity(int number, float capacity) {
        number = number - 1;
        number = number < 0 ? 0 : number;

        models[number].capacity = capacity;
    }

    public float getCapacity(int number) {
        number = number - 1;
        number = number < 0 ? 0 : number;

        return models[number].capacity;
    }

    /**
     * 计算号码在彩票号码中的分量。
     *
     */
    public GenoModel getReversModel() {
        // Copies occurrence and omitted for each number and sets capacity to 5 * (1 - c) / 11, so
        // c = 0.45 becomes 5 * 0.55 / 11 = 0.25.
        if (reversModel == null || recompute) {
            reversModel = new GenoModel();
            for (int i = 1; i <= 11; i++) {
                reversModel.setOccurrence(i, this.models[i - 1].occurrence);
                reversModel.setOmitted(i, this.models[i - 1].omitted);
                float oldCapacity = this.models[i - 1].capacity;
                reversModel.setCapacity(i, 5 * (1 - oldCapacity) / 11);
            }
        }

        return reversModel;
    }

    static class Model {
        int geno = 0;
        int occurrence = 0;
        int omitted = 0;
        float capacity = 0f;
    }

    @Override
    public String toString() {
        // One line per slot from 1 to 11 in the form O:occurrence,M:omitted,C:capacity, each
        // ending in CRLF.
        StringBuilder sb = new StringBuilder();
        for (Model model : models) {
            sb.append("O:").append(model.occurrence).append(",M:").append(
                    model.omitted).append(",C:").append(model.capacity).append(
                    "\r\n");
        }

        return sb.toString();
    }

}
