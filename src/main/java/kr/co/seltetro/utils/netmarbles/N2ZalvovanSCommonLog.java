/*
 * Connects CommonLog callbacks to native code. Both entry points register with CommonLog on the UI
 * thread and pass each result to the rendering thread, so native listeners run there, or on the
 * calling thread when no GL view is set.
 */
package kr.co.seltetro.utils.netmarbles;

import com.zalvovan.log.CommonLog;

public class N2ZalvovanSCommonLog
{
	public static void JcommonLogSetEventListener()
	{
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				CommonLog.setCommonLogEventListener(new CommonLog.CommonLogEventListener()
				{
					@Override
					public void onUpdated()
					{
						N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable()
						{
							@Override
							public void run()
							{
								nativeCommonLogEventListener();
							}
						});
					}
				});
			}
		});
	}

	public static void JcommonLogGetElements()
	{
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				CommonLog.getElements(new CommonLog.ElementListener()
				{
					@Override
					public void onGetElements(final String jsonObjectString)
					{
						N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable()
						{
							@Override
							public void run()
							{
								// A null result becomes an empty string with length 0, so native
								// code always gets a non-null string; length counts UTF-16 units,
								// so "{}" gives 2.
								String strJson = "";
								if(null != jsonObjectString)
								{
									strJson = jsonObjectString;
								}

								nativeCommonLogElementListener(strJson, strJson.length());
							}
						});
					}
				});
			}
		});
	}

	public native static void nativeCommonLogElementListener(String jsonObject, int nLength);
	public native static void nativeCommonLogEventListener();
}
