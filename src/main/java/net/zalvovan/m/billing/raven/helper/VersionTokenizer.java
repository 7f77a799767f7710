package net.zalvovan.m.billing.raven.helper;

/**
 * Walks a dotted version string section by section; each section is a number followed by an
 * optional suffix, e.g. "2-rc" gives 2 and "-rc".
 */
public class VersionTokenizer {
	private final String mVersion;
	private int mPosition = 0;
	private int mNumber;
	private String mSuffix;

	public VersionTokenizer(String version) {
		mVersion = version;
	}

	public int getNumber() { return mNumber; }
	public String getSuffix() { return mSuffix; }

	/** Reads the next section; false when none is left. */
	public boolean MoveNext() {
		if (mPosition >= mVersion.length())
			return false;

		mNumber = 0;
		while (mPosition < mVersion.length() && Character.isDigit(mVersion.charAt(mPosition))) {
			mNumber = mNumber * 10 + (mVersion.charAt(mPosition) - '0');
			mPosition++;
		}

		int suffixStart = mPosition;
		while (mPosition < mVersion.length() && mVersion.charAt(mPosition) != '.')
			mPosition++;
		mSuffix = mVersion.substring(suffixStart, mPosition);

		if (mPosition < mVersion.length())
			mPosition++;
		return true;
	}
}
