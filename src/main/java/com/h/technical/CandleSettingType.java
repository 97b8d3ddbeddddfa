package com.h.technical;

/** Type of the value used to establish the range used to classify the size of the candle. */
public enum CandleSettingType 
{
	BodyLong,/*    < Long Body */
	BodyVeryLong,/*    < Very Long Body */
    BodyShort,/*    < Short Body */
    BodyDoji,/*    < Doji Body */
    ShadowLong,/*    < Long Shadow */
    ShadowVeryLong,/*    < Very Long Shadow */
    ShadowShort,/*    < Short Shadow */
    ShadowVeryShort,/*    < Very Short Shadow */
    Near,/*    < Near */
    Far,/*    < Far */
    Equal,/*    < Equal */
    /**
     * Stands for every setting above at once, not one size category of its own.
     */
    AllCandleSettings /**< All candle settings.*/
}
