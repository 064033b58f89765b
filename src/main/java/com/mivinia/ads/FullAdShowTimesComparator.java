package com.mivinia.ads;

import com.mivinia.core.AdShowRecord;

import java.util.Comparator;

final class FullAdShowTimesComparator implements Comparator {
	@Override
	public final int compare(Object o1, Object o2) {
		AdShowRecord a1 = (AdShowRecord) o1;
		AdShowRecord a2 = (AdShowRecord) o2;
		return a1.showTimes - a2.showTimes;
	}
}
