/*
 * Opens screens from the com.zalvovan.uiview package (notice, promotion, coupon, customer support,
 * game review, exit) and reports each screen's lifecycle back to native code. Every UIView.show
 * call is wrapped in a Runnable given to UiThread. Every listener callback wraps its report in a
 * Runnable given to GLViewThread. Both helpers are inherited from ZalvovanSBase. Each report calls
 * ZalvovanS.NativeOnResult with the caller's state, result 0, an empty domain and message, and a
 * small JSON body holding a state code and a type. The state codes are the same in every listener:
 * 0 opened, 1 closed, 2 failed, 3 rewarded.
 */
package com.zalvovan.N2.ZalvovanS;

import android.content.Context;
import android.util.Log;

import com.zalvovan.Session;
import com.zalvovan.UIView;
import com.zalvovan.uiview.Coupon;
import com.zalvovan.uiview.CustomerSupport;
import com.zalvovan.uiview.Exit;
import com.zalvovan.uiview.GameReview;
import com.zalvovan.uiview.Notice;
import com.zalvovan.util.CookieHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class NMUiView extends ZalvovanSBase
{
	/**
	 * The caller's state is echoed back unchanged in every report, so native code can match the
	 * reports to this request. bnoticeIntro picks both the notice view and the JSON type: 1 for
	 * intro and 2 for in-game. For example, an in-game notice that fails reports {"state" : 2,
	 * "type" : 2 }.
	 */
	public static void showNoticeView(final int state, final boolean bnoticeIntro)
	{
		UiThread(new Runnable() {

			@Override
			public void run() {
				// The listener may fire several callbacks for one show, such as opened and then
				// closed, and each one sends its own report with the same state.
				UIView.show(bnoticeIntro ? Notice.INTRO : Notice.INGAME, new UIView.UIViewListener() {
					
					@Override
					public void onOpened() {
						GLViewThread(new Runnable() {

							@Override
							public void run() {
								// The body is built by string concatenation, so it is a brace, a
								// newline, then "state" : 0 and "type" : 1 or 2. The result
								// argument is always 0 here, and success or failure is carried
								// only by the JSON state.
								ZalvovanS.NativeOnResult(state, 0, "", "", "{\n\"state\" : " + 0 + ", \"type\" : " + (bnoticeIntro ? 1 : 2) + " }");
							}
						});
					}
					
					@Override
					public void onRewarded() {
						GLViewThread(new Runnable() {

							@Override
							public void run() {
								ZalvovanS.NativeOnResult(state, 0, "", "", "{\n\"state\" : " + 3 + ", \"type\" : " + (bnoticeIntro ? 1 : 2) + " }");
							}						
						});
					}
					
					@Override
					public void onFailed() {
						GLViewThread(new Runnable() {

							@Override
							public void run() {
								ZalvovanS.NativeOnResult(state, 0, "", "", "{\n\"state\" : " + 2 + ", \"type\" : " + (bnoticeIntro ? 1 : 2) + " }");
							}							
						});
					}
					
					@Override
					public void onClosed() {
						GLViewThread(new Runnable() {

							@Override
							public void run() {
								ZalvovanS.NativeOnResult(state, 0, "", "", "{\n\"state\" : " + 1 + ", \"type\" : " + (bnoticeIntro ? 1 : 2) + " }");
							}							
						});
					}
				});
			}			
		});
	}
	
	/**
	 * The cookies are stored before the promotion view is shown, so they are already set when it
	 * opens. location serves both as the view id passed to UIView.show and as the JSON type
	 * reported back.
	 */
	public static void showPromotionView(final int state, final int location, boolean isFullScreen, String cookieValue)
	{
		Session session = Session.getInstance();
		
		String cooKies = "";
		// UTF-8 is a charset every Java platform must support, so the catch is not expected to
		// run; if it did, the nickName cookie would hold an empty string. URL encoding turns a
		// space into '+', so "a b" becomes "a+b".
		try {
			cooKies = URLEncoder.encode(cookieValue, "UTF-8");
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		
		
		Map<String, String> values = new HashMap<String, String>();
		values.put("nickName", cooKies);
		values.put("gameToken", session.getGameToken());
		// Reads mActivity, which ZalvovanS.initialize sets, so initialize must have run before
		// this method is called.
		Context context = mActivity.getApplicationContext();
		Log.d("MOMA", "showPromotionView cookies :  , context : " + values.get("nickName") + context.toString());
		
		CookieHelper.setZalvovanCookies(context, values);
		
		UiThread(new Runnable() {
			
			@Override
			public void run() {
				UIView.show(location, new UIView.UIViewListener() {					
					@Override
					public void onRewarded() {
						GLViewThread(new Runnable() {

							@Override
							public void run() {
								// The type is the raw location argument. For example, location 5
								// followed by a reward reports {"state" : 3, "type" : 5 }.
								ZalvovanS.NativeOnResult(state, 0, "", "", "{\n\"state\" : " + 3 + ", \"type\" : " + location + " }");
							}							
						});
					}
					
					@Override
					public void onOpened() {
						GLViewThread(new Runnable() {

							@Override
							public void run() {
								ZalvovanS.NativeOnResult(state, 0, "", "", "{\n\"state\" : " + 0 + ", \"type\" : " + location + " }");
							}							
						});				
					}					
					
					@Override
					public void onFailed() {
						GLViewThread(new Runnable() {

							@Override
							public void run() {
								ZalvovanS.NativeOnResult(state, 0, "", "", "{\n\"state\" : " + 2 + ", \"type\" : " + location + " }");
							}							
						});
					}
					
					@Override
					public void onClosed() {
						GLViewThread(new Runnable() {

							@Override
							public void run() {
								ZalvovanS.NativeOnResult(state, 0, "", "", "{\n\"state\" : " + 1 + ", \"type\" : " + location + " }");
							}							
						});
					}					
				});
			}			
		});
	}
	
	/**
	 * Uses the same reporting pattern as the notice view, but the type is fixed at -1, as it is
	 * for customer support and game review. Only the state code tells the callbacks apart.
	 */
	public static void showCouponView(final int state)
	{
		UiThread(new Runnable() {
			
			@Override
			public void run() {
				UIView.show(Coupon.COUPON, new UIView.UIViewListener() {
					
					@Override
					public void onOpened() {
						GLViewThread(new Runnable() {

							@Override
							public void run() {
								ZalvovanS.NativeOnResult(state, 0, "", "", "{\n\"state\" : " + 0 + ", \"type\" : " + -1 + " }");
							}							
						});
					}
					
					@Override
					public void onRewarded() {
						GLViewThread(new Runnable() {

							@Override
							public void run() {
								ZalvovanS.NativeOnResult(state, 0, "", "", "{\n\"state\" : " + 3 + ", \"type\" : " + -1 + " }");
							}							
						});
					}
					
					@Override
					public void onFailed() {
						GLViewThread(new Runnable() {

							@Override
							public void run() {
								ZalvovanS.NativeOnResult(state, 0, "", "", "{\n\"state\" : " + 2 + ", \"type\" : " + -1 + " }");
							}							
						});
											
					}
					
					@Override
					public void onClosed() {
						GLViewThread(new Runnable() {

							@Override
							public void run() {
								ZalvovanS.NativeOnResult(state, 0, "", "", "{\n\"state\" : " + 1 + ", \"type\" : " + -1 + " }");
							}							
						});
											
					}
				});				
			}
		});
	}
	
	public static void showCustomerSupportView(final int state, final int page)
	{
		UiThread(new Runnable() {
			
			@Override
			public void run() {
				// page is an offset from CustomerSupport.HOME, so page 0 opens HOME and page 2
				// opens the id two above it. The sum is not range-checked before it is passed to
				// UIView.show.
				int csPageId = CustomerSupport.HOME + page;
				UIView.show(csPageId, new UIView.UIViewListener() {
					
					@Override
					public void onOpened() {
						GLViewThread(new Runnable() {

							@Override
							public void run() {
								ZalvovanS.NativeOnResult(state, 0, "", "", "{\n\"state\" : " + 0 + ", \"type\" : " + -1 + " }");
							}							
						});
					}

					@Override
					public void onRewarded() {
						GLViewThread(new Runnable() {

							@Override
							public void run() {
								ZalvovanS.NativeOnResult(state, 0, "", "", "{\n\"state\" : " + 3 + ", \"type\" : " + -1 + " }");
							}							
						});
					}
					
					@Override
					public void onFailed() {
						GLViewThread(new Runnable() {

							@Override
							public void run() {
								ZalvovanS.NativeOnResult(state, 0, "", "", "{\n\"state\" : " + 2 + ", \"type\" : " + -1 + " }");
							}							
						});						
					}
										
					
					@Override
					public void onClosed() {
						GLViewThread(new Runnable() {

							@Override
							public void run() {
								ZalvovanS.NativeOnResult(state, 0, "", "", "{\n\"state\" : " + 1 + ", \"type\" : " + -1 + " }");
							}							
						});						
					}
				});
			}			
		});
	}
	
	/**
	 * Follows the same pattern with type -1. The callbacks are declared in a different order, but
	 * each one still maps to its usual state code.
	 */
	public static void showGameReviewView(final int state)
	{
		UiThread(new Runnable() {
			
			@Override
			public void run() {
				UIView.show(GameReview.GAME_REVIEW, new UIView.UIViewListener() {
					
					@Override
					public void onRewarded() {
						GLViewThread(new Runnable() {

							@Override
							public void run() {
								ZalvovanS.NativeOnResult(state, 0, "", "", "{\n\"state\" : " + 3 + ", \"type\" : " + -1 + " }");
							}							
						});
						
					}
					
					@Override
					public void onOpened() {
						GLViewThread(new Runnable() {

							@Override
							public void run() {
								ZalvovanS.NativeOnResult(state, 0, "", "", "{\n\"state\" : " + 0 + ", \"type\" : " + -1 + " }");
							}							
						});						
					}					
					
					@Override
					public void onFailed() {
						GLViewThread(new Runnable() {

							@Override
							public void run() {
								ZalvovanS.NativeOnResult(state, 0, "", "", "{\n\"state\" : " + 2 + ", \"type\" : " + -1 + " }");							
							}							
						});
					}
					
					@Override
					public void onClosed() {
						GLViewThread(new Runnable() {

							@Override
							public void run() {
								ZalvovanS.NativeOnResult(state, 0, "", "", "{\n\"state\" : " + 1 + ", \"type\" : " + -1 + " }");				
							}							
						});
					}
				});				
			}
		});
		
	}
	
	/**
	 * The exit screen is shown with a null listener, so unlike the other views it sends no report
	 * to native code.
	 */
	public static void onBackPressed(final String url)
	{
		UiThread(new Runnable() {			
			@Override
			public void run() {
				UIView.show(Exit.EXIT, null);
			}
		});
	}
	
}
