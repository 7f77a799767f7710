package net.zalvovan.m.billing.raven.helper;

import java.util.Comparator;

/**
 * Orders dotted version strings section by section, comparing the number first and then the
 * suffix; trailing zero sections do not count, so "1.0.0" equals "1".
 */
public class VersionComprator implements Comparator {
	public boolean equals(Object object1, Object object2) {
		return compare(object1, object2) == 0;
	}

	@Override
	public int compare(Object object1, Object object2) {
		// Both arguments must be Strings; anything else throws ClassCastException.
		String version1 = (String)object1;
		String version2 = (String)object2;

		int result = 0;
		
		VersionTokenizer tokens1 = new VersionTokenizer(version1);
		VersionTokenizer tokens2 = new VersionTokenizer(version2);

		int number1 = 0, number2 = 0;
		String suffix1 = "", suffix2 = "";

		while (tokens1.MoveNext()) {
			// Version two ran out first, so the rest of version one decides the result.
			if (!tokens2.MoveNext()) {
				do {
					number1 = tokens1.getNumber();
					suffix1 = tokens1.getSuffix();
					if (number1 != 0 || suffix1.length() != 0) {
						// Version one is longer than version two, and a non-zero
						// section of version one starts right here.
						// So version one is higher. (1.0.1 > 1)
						result = 1;
						return result;
					}
				} while (tokens1.MoveNext());
				// Version one is longer than version two, but only with zero sections.
				// So the versions are equal.
				result = 0;
				
				return result;
			} else {
				number1 = tokens1.getNumber();
				suffix1 = tokens1.getSuffix();
				number2 = tokens2.getNumber();
				suffix2 = tokens2.getSuffix();

				if (number1 < number2) {
					// Number one is less than number two.
					// So version one is lower.
					result = -1;
					return result;
				}

				if (number1 > number2) {
					// Number one is greater than number two.
					// So version one is higher.
					result = 1;
					return result;
				}

				boolean empty1 = suffix1.length() == 0;
				boolean empty2 = suffix2.length() == 0;

				if (empty1 && empty2) {
					continue; // Same section, go on with the next one
				}
				// Within the same number, a section without a suffix ranks above one with a
				// suffix.
				if (empty1) {
					// Number one is a release (suffix1 is empty), and number
					// two is not. So version one is
					// the higher version. (1 > 1-rc)
					result = 1;
					return result;
				}
				if (empty2) {
					// Same but for number two.
					// Version one is the RC,
					// so it's lower. (1-rc < 1)
					result = -1;
					return result;
				}

				// Suffixes compare lexicographically and case-sensitively, so the result may be
				// any sign-carrying int, not just -1 or 1.
				result = suffix1.compareTo(suffix2);
				if (result != 0) {
					// Return the difference
					return result;
				}
			}
		}
		// Version one ran out first; this mirrors the loop above with the signs swapped.
		if (tokens2.MoveNext()) {
			// Version two is longer than version one.

			do {
				number2 = tokens2.getNumber();
				suffix2 = tokens2.getSuffix();
				if (number2 != 0 || suffix2.length() != 0) {
					// Version 2 is longer than version 1,
					// and a non-zero section of version 2
					// starts right here.
					// So version 2 is higher.
					result = -1;
					return result;
				}
			} while (tokens2.MoveNext());
			// Version two is longer than version one,
			// but only with zero sections. So both are equal.
			return 0;
		} else {
			// Both are equal
			return 0;
		}
	}
}
