/*
 * Maps a language name to a Configuration.Language through Configuration.Language.getLanguage.
 */
package com.zalvovan.N2.ZalvovanS;

import com.zalvovan.Configuration;

public class NMConvert
{
	public static Configuration.Language convertToLanguage(String language)
	{
		return Configuration.Language.getLanguage(language);
	}
}
