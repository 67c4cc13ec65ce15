/*
 * Extends the basic event with a DeltaDNA event kind and public fields for transaction and ad
 * details, which callers fill in directly.
 */
package com.alvolor.sharedlibs.kaAnalytics;

public class KaEventWithDeltaDNA extends KaEvent{


	public enum DeltaDNAEventType
	{
		DELTA_DNA_EVENT_TYPE_REGULAR,
		DELTA_DNA_EVENT_TYPE_TRANSACTION,
		DELTA_DNA_EVENT_TYPE_ADS,
		DELTA_DNA_EVENT_TYPE_PROGRESSIVE
	}

	/**
	 * Stays null until setDeltaDNAEventType is called.
	 */
	private DeltaDNAEventType mDeltaDNAEventType;

	// Specific DeltaDNA Transactions Params
	public String productId;
	public String productDisplayName;
	public double productPrice;
	public int virtualCurrencyAmount;
	public String virtualCurrencyName;

	// Specific DeltaDNA Ads Params
	public String adProviderName="";
	/**
	 * Ad strings default to empty, except adPlacementId, which starts null. adCPM starts at 0 and
	 * wasAdClicked at false.
	 */
	public String adProviderVersion="";
	public String adStatus="";
	public String adType="";
	public String adPlacementId;
	public String adPointShown="";
	public int adCPM;
	public boolean wasAdClicked;
	public String adNetworkName = "";

	public void setDeltaDNAEventType(DeltaDNAEventType newDeltaDNAEventType){
		mDeltaDNAEventType = newDeltaDNAEventType;
	}

	public DeltaDNAEventType getDeltaDNAEventType(){
		return mDeltaDNAEventType;
	}

}
