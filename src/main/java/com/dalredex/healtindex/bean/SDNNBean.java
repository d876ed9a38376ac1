/*
 * Holds one reference range (minimum, standard, maximum) for one sex and an inclusive age band;
 * callers pick the matching entry through inAge and getSex.
 */
package com.dalredex.healtindex.bean;

public class SDNNBean {
    //性别
    private int sex;
    //最小值
    private float min;
    //标准值
    private float standard;
    //最大值
    private float max;
    //最小适用年龄
    private int minAge;
    //最大适用年龄
    private int maxAge;

    public SDNNBean(int sex, float min, float standard, float max, int minAge, int maxAge) {
        this.sex = sex;
        this.min = min;
        this.standard = standard;
        this.max = max;
        this.minAge = minAge;
        this.maxAge = maxAge;
    }

    /**
     * 是否包含年龄
     * @param age 年龄
     * @return true 是
     */
    public boolean inAge(int age){
        // Both bounds are inclusive: with minAge 20 and maxAge 29, ages 20 and 29 match and 30
        // does not.
        return minAge <= age && age <= maxAge;
    }

    public int getSex() {
        return sex;
    }

    public float getStandard() {
        return standard;
    }

    public float getMax() {
        return max;
    }

    public float getMin() {
        return min;
    }
}
