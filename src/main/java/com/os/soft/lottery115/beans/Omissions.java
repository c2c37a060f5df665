/*
 * Holds six parallel tables of eleven omission values, one general table and five named first1,
 * first2, first3, second and third, each indexed by number 1 to 11 at slot number - 1.
 */
package com.os.soft.lottery115.beans;

public class Omissions {

    private int[] omissions = new int[11];
    private int[] omissionsFirst1 = new int[11];
    private int[] omissionsFirst2 = new int[11];
    private int[] omissionsFirst3 = new int[11];
    private int[] omissionsSecond = new int[11];
    private int[] omissionsThird = new int[11];

    /**
     * The array getters return the live arrays, so writing into them changes this object directly.
     */
    public int[] getOmissions() {
        return omissions;
    }

    public int[] getOmissionsFirst1() {
        return omissionsFirst1;
    }

    public int[] getOmissionsFirst2() {
        return omissionsFirst2;
    }

    public int[] getOmissionsFirst3() {
        return omissionsFirst3;
    }

    public int[] getOmissionsSecond() {
        return omissionsSecond;
    }

    public int[] getOmissionsThird() {
        return omissionsThird;
    }

    /**
     * Every per-number setter and getter here uses number - 1 with no range check, so a number
     * outside 1 to 11 throws ArrayIndexOutOfBoundsException.
     */
    public void setOmission(int number, int omission) {
        omissions[number - 1] = omission;
    }

    public int getOmission(int number) {
        return omissions[number - 1];
    }

    public void setOmissionFirst1(int number, int omission) {
        omissionsFirst1[number - 1] = omission;
    }

    public int getOmissionFirst1(int number) {
        return omissionsFirst1[number - 1];
    }

    public void setOmissionFirst2(int number, int omission) {
        omissionsFirst2[number - 1] = omission;
    }

    public int getOmissionFirst2(int number) {
        return omissionsFirst2[number - 1];
    }

    public void setOmissionFirst3(int number, int omission) {
        omissionsFirst3[number - 1] = omission;
    }

    public int getOmissionFirst3(int number) {
        return omissionsFirst3[number - 1];
    }

    public void setOmissionSecond(int number, int omission) {
        omissionsSecond[number - 1] = omission;
    }

    public int getOmissionSecond(int number) {
        return omissionsSecond[number - 1];
    }

    public void setOmissionThird(int number, int omission) {
        omissionsThird[number - 1] = omission;
    }

    public int getOmissionThird(int number) {
        return omissionsThird[number - 1];
    }
}
