package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the AdWords conversion tracking SDK's AdWordsRemarketingReporter: nothing is sent
 * anywhere; each report is kept in memory as "conversionId/label/value" so a test can see it.
 */
public class AdWordsRemarketingReporter {

	private static final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

	private AdWordsRemarketingReporter() {
	}

	public static void reportWithConversionId(Context context, String conversionId, String label, String value) {
		reports.add(conversionId + "/" + label + "/" + value);
	}

	public static List<String> getReports() {
		return reports;
	}
}
