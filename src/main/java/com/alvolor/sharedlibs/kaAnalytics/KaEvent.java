/*
 * A named, categorised analytics event that carries a metrics map, copied on the way in and out,
 * plus a separate map of extra values that is not copied and is looked up by name.
 */
package com.alvolor.sharedlibs.kaAnalytics;

import java.util.HashMap;

public class KaEvent
{
	public String evntName = "name";

	public String category = "category";

	private HashMap metricsData;

	private HashMap<String, Object> otherMetricsData = new HashMap();

	public void setMetricsData(HashMap newMetricsData) {
		metricsData = (HashMap) newMetricsData.clone();
	}

	public HashMap getMetricsData() {

		if (metricsData != null)
		{
			// The copy is shallow, and an empty map is returned before any set.
			return (HashMap) metricsData.clone();
		}
		else
		{
			return new HashMap();
		}
	}

	public void addOtherMetricsData(String paramName, Object param)
	{
		otherMetricsData.put(paramName, param);
	}

	public Object getOtherMetricsData(String paramName)
	{
		return otherMetricsData.get(paramName);
	}

}
