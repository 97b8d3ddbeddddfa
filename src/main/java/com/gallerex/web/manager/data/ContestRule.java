/*
 * Entry rule of one contest; both money bounds are 0 until set, and the join conditions stay raw
 * strings.
 */
package com.gallerex.web.manager.data;

/**
 * Entry rule of a contest (GET contest/v3/{id}/rule/).
 */
public class ContestRule {
    public String contest_id;
    public double least_money;
    public double max_money;
    public String join_cond_has_school;
    public String join_cond_school_checking_before;

    public double getLeastMoney() {
        return least_money;
    }

    public double getMaxMoney() {
        return max_money;
    }
}
