/*
 * Groups a trader's performance figures, a set of scores and the user identifiers, all as strings.
 * checkData fills null fields with defaults: "0" for numeric figures and "" for ids. When no score
 * holder exists, it creates one with only the overall fdt score set to "0". performance must be
 * non-null before checkData is called.
 */
package com.gallerex.core.manager.data.social;

public class SocialPerformance {
    /**
     * Every figure here is a string. checkData guarantees non-null values only for trading_acc,
     * winratio, pl_per, pl, numtrades, ranking, mtd, qtd, ytd, itd, biggest_win and biggest_loss.
     * ur_pnl, pnl, cash, daily_pnl, account_value and margin may stay null.
     */
    public static class Performance {
        public String trading_acc;
        public String winratio;
        public String pl_per;
        public String pl;

        public String ur_pnl;
        public String pnl;
        public String cash;
        public String daily_pnl;
        public String account_value;

        public String numtrades;
        public String ranking;

        public String mtd;
        public String qtd;
        public String ytd;
        public String itd;
        public String biggest_win;
        public String biggest_loss;

        public String margin;
    }

    /**
     * One score with its change value and change status, each kept as a string.
     */
    public static class PointScore {
        public String score;
        public String change_val;
        public String change_status;
    }

    /**
     * fdt is the only score that checkData fills in. The other four are left null when checkData
     * creates the holder.
     */
    public static class FDTScore {
        public PointScore fdt;
        public PointScore profitability;
        public PointScore consistency;
        public PointScore riskCtrl;
        public PointScore activity;
    }

    public Performance performance;
    public FDTScore score;
    public String userid;
    public String userlevel;
    
    /**
     * Dereferences performance on its first check, so performance must already be set. The score
     * fallback sets only score.fdt. An existing score is left untouched, even if its fdt is null.
     */
    public void checkData(){
        
        if (this.performance.ranking == null) {
            this.performance.ranking="0";
        }
        
        if (this.userid == null) {
            this.userid = "";
        }
        
        if (this.performance.trading_acc == null) {
            this.performance.trading_acc = "";
        }
        
        if (this.performance.mtd == null) {
            this.performance.mtd = "0";
        }
        
        if (this.performance.qtd == null) {
            this.performance.qtd = "0";
        }
        
        if (this.performance.ytd == null) {
            this.performance.ytd = "0";
        }
        
        if (this.performance.itd == null) {
            this.performance.itd = "0";
        }
        
        if (this.performance.biggest_win == null) {
            this.performance.biggest_win = "0";
        }
        
        if (this.performance.biggest_loss == null) {
            this.performance.biggest_loss = "0";
        }
        
        if (this.performance.numtrades == null) {
            this.performance.numtrades = "0";
        }
        
        if (this.performance.winratio == null) {
            this.performance.winratio = "0";
        }
        
        if (this.performance.pl == null) {
            this.performance.pl = "0";
        }
        
        if (this.performance.pl_per == null) {
            this.performance.pl_per = "0";
        }
        
        if (this.score == null) {
            this.score = new FDTScore();
            this.score.fdt = new PointScore();
            this.score.fdt.score = "0";
        }
    }
}
