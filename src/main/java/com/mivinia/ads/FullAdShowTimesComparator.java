/*
 * Orders full-ad records by ascending show count so the least-shown ad comes first.
 */
package com.mivinia.ads;

import com.mivinia.core.AdShowRecord;

import java.util.Comparator;

final class FullAdShowTimesComparator implements Comparator<AdShowRecord> {
	@Override
	public final int compare(AdShowRecord a1, AdShowRecord a2) {
		return a1.showTimes - a2.showTimes;
	}
}
