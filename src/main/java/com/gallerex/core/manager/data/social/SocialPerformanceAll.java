/*
 * Bundles three SocialPerformance records named fx, sc and fc. checkData runs each record's
 * checkData in that order, so all three records, and each one's performance, must be non-null.
 */
package com.gallerex.core.manager.data.social;

public class SocialPerformanceAll
{
    public SocialPerformance fx;
    public SocialPerformance sc;
    public SocialPerformance fc;

    public SocialPerformanceAll( SocialPerformance fx, SocialPerformance sc, SocialPerformance fc )
    {
        this.fx = fx;
        this.sc = sc;
        this.fc = fc;
    }
    
    public void checkData(){
        this.fx.checkData();
        this.sc.checkData();
        this.fc.checkData();
    }
}
