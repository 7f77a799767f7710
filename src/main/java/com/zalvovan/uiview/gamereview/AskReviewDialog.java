/*
 * Shows a review prompt built from a layout found by name, and fills its background image, title,
 * description and three buttons from a GameReview.ReviewInformation. That object, the review URL
 * and the pin id must be set before show() runs onCreate. The store button opens the market URL
 * for a result. The opinion button writes cookies for the review URL and opens a full-screen
 * ReviewDialog. The later button, the back key and a review screen closed without sending each
 * raise a saved ask count that stops at 2. Flags record which path the user took, and focus
 * changes reapply system UI flags.
 */
package com.zalvovan.uiview.gamereview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.uiview.GameReview;
import com.zalvovan.uiview.GameReviewViewConfiguration;
import com.zalvovan.uiview.ZalvovanDialog;
import com.zalvovan.util.Utils;

import java.util.Locale;

/**
 * Outcome flags start false and, apart from setIsUserClickLater, are set to true only inside the
 * click, dismiss and back handlers; callers read them through the getters after the dialog closes.
 */
public class AskReviewDialog extends ZalvovanDialog {
    private static final String TAG = AskReviewDialog.class.getName();

    private Activity activity;
    private GameReviewViewConfiguration configuration;
    private String reviewUrl;
    private String pinId;

    private GameReview.ReviewInformation reviewInfo;
    /**
     * Flags read from the activity's decor view in the constructor, so they reflect the activity
     * when the dialog is built, not when it is shown; they stay 0 below Honeycomb and are handed
     * to ReviewDialog and restored on focus when immersive mode is NONE.
     */
    private int systemUiVisibility;
    private boolean isSendReview;
    /**
     * isUserClickMarket and isUserSendReview act as tap guards: once true, the store and opinion
     * handlers return early, and nothing in this class resets them.
     */
    private boolean isUserClickMarket = false;
    private boolean isUserSendReview = false;
    private boolean isUserClickLater = false;

    private boolean isUserClickClose = false;

    public AskReviewDialog(final Activity activity, GameReviewViewConfiguration configuration) {
        super(activity, 0);

        isSendReview = false;

        this.activity = activity;
        this.configuration = configuration;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            systemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
        }
    }

    public boolean getIsSendReview() {
        return isSendReview;
    }

    public boolean getIsUserClickMarket() {
        return isUserClickMarket;
    }

    /**
     * Lets the caller set the later flag itself; the later button also sets it to true before
     * dismissing.
     */
    public void setIsUserClickLater(boolean isUserClickLater) {
        this.isUserClickLater = isUserClickLater;
    }

    public boolean getIsUserClickLater() {
        return isUserClickLater;
    }

    public boolean getIsUserClickClose() {
        return isUserClickClose;
    }

    public void setReviewUrl(String reviewUrl) {
        this.reviewUrl = reviewUrl;
    }

    public void setReviewInformation(GameReview.ReviewInformation info) {
        this.reviewInfo = info;
    }

    public void setPinId(String pinId) {
        this.pinId = pinId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Layout and view ids are resolved by name at run time through Utils, so any lookup below
        // can yield null; each init method logs a warning and skips its view instead of throwing.
        setContentView(Utils.getLayoutId(activity.getApplicationContext(), "nm_gamereview_view"));

        // initButtons returns at the first missing button, which skips the rest of its own setup
        // but not the image, title and description filled before it.
        initRoundLayout();
        initImageView();
        initTitleView();
        initDescriptionView();
        initButtons();
    }

    private void initRoundLayout() {
        View layout_round = this.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_gamereview_round_layout"));
        if(layout_round == null) {
            Log.w(TAG, "nm_gamereview_round_layout is not found. nm_gamereview_view.xml is modified?");
        }
        else {
            // Software rendering of the rounded container applies only on API levels 11 through
            // 17, that is, above GINGERBREAD_MR1 and below JELLY_BEAN_MR2.
            if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
                    && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)) {
                layout_round.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
    }

    private void initImageView() {
        ImageView image_background = (ImageView)this.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_gamereview_background"));
        if(image_background == null) {
            Log.w(TAG, "nm_gamereview_background is not found. nm_gamereview_view.xml is modified?");
        }
        else {
            // The bitmap is applied only when bgImgUrl is non-empty and bgImgBitmap is already
            // loaded; nothing here fetches the URL, so otherwise the layout's own image stays.
            if( reviewInfo == null || TextUtils.isEmpty(reviewInfo.bgImgUrl) ) {
                Log.d(TAG, "reviewInfo or bgImgUrl is null.");
            }
            else {
                if (null != reviewInfo.bgImgBitmap) {
                    image_background.setImageBitmap(reviewInfo.bgImgBitmap);
                }
            }
        }
    }

    private void initTitleView() {
        Context context = activity.getApplicationContext();
        TextView title = (TextView)this.findViewById(Utils.getResourceId(context, "id", "nm_gamereview_title"));
        if(title == null) {
            Log.w(TAG, "nm_gamereview_title is not found. nm_gamereview_view.xml is modified?");
        }
        else {
            if(reviewInfo == null || TextUtils.isEmpty(reviewInfo.title)) {
                Log.d(TAG, "reviewInfo or title is null");
            }
            else {
                // Resize Text
                String[] splitedText = reviewInfo.title.split("\\\\n");

                TextPaint paint = title.getPaint();
                float textWidth = 0;
                float maxTextWidth = 0;
                float maxTextSize = 0;

                Resources resources = context.getResources();
                float reviewTitleWidth = resources.getDimension(Utils.getResourceId(context, "dimen", "nm_gamereview_title_width"));

                // 텍스트의 사이즈 조절
                for(int i=0; i<splitedText.length; i++) {
                    textWidth = paint.measureText(splitedText[i]);
                    if(maxTextWidth < textWidth) {
                        maxTextWidth = textWidth;
                    }
                }

                // If the widest line fits, a fixed size is used: 28dp for one or two lines, 18dp
                // for three or more. Otherwise the current size is scaled by the width ratio, so
                // 40px text whose widest line is 600px in a 300px slot becomes 20px, and only an
                // exactly three-line title is further capped at 18dp.
                if (maxTextWidth <= reviewTitleWidth) {
                    if( splitedText.length < 3 ) {
                        maxTextSize = Utils.dpToPixel(28, context);
                    } else {
                        maxTextSize = Utils.dpToPixel(18, context);
                    }
                } else {
                    maxTextSize = title.getTextSize() * reviewTitleWidth / maxTextWidth;

                    if (splitedText.length == 3) {
                        float convTextSize = Utils.dpToPixel(18, context);
                        maxTextSize = (convTextSize < maxTextSize) ? convTextSize : maxTextSize;
                    }
                }

                // Pixel units are used because every candidate size above is already in pixels,
                // from dpToPixel or getTextSize.
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);

                // 아랍어에 대한 예외처리
                String locale = reviewInfo.locale;
                if (!TextUtils.isEmpty(locale)) {
                    // locale에서 언어 정보만 꺼내온다.
                    locale = locale.replace("_", "-");
                    // Only the part before the first '-' or '_' is compared: "ar_SA" becomes
                    // "ar-SA" and yields "ar", and a plain "ar" yields "ar"; only Arabic changes
                    // the alignment.
                    String[] localeArr = locale.split("-");

                    String language = localeArr[0];

                    if (!TextUtils.isEmpty(language) && (language.equalsIgnoreCase("ar"))) {
                        // RTL
                        float dashBottomMarginRight = resources.getDimension(Utils.getResourceId(context, "dimen", "nm_gamereview_title_margin_right"));
                        // The cast relies on the title sitting in a RelativeLayout; the left
                        // margin is dropped and the dimen right margin applied so the text is
                        // pinned to the bottom-right corner.
                        RelativeLayout.LayoutParams prams = (RelativeLayout.LayoutParams)title.getLayoutParams();
                        prams.leftMargin = 0;
                        prams.rightMargin = (int)dashBottomMarginRight;
                        prams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        prams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        title.setLayoutParams(prams);
                        title.setGravity(Gravity.BOTTOM|Gravity.RIGHT);
                    }
                }

                // The same literal backslash-n markers become the platform line separator, and
                // trim removes surrounding whitespace before display.
                String titleText = reviewInfo.title.replace("\\n", System.getProperty("line.separator")).trim();
                title.setText(titleText);
            }
        }
    }

    /**
     * Mirrors initTitleView with the description dimen: 18dp for up to three fitting lines and
     * 12dp for four or more, while an overflowing description is capped at 12dp only at exactly
     * four lines; Arabic aligns right without the bottom rule.
     */
    private void initDescriptionView() {
        Context context = activity.getApplicationContext();
        TextView description = (TextView)this.findViewById(Utils.getResourceId(context, "id", "nm_gamereview_description"));
        if(description == null) {
            Log.w(TAG, "nm_gamereview_description is not found. nm_gamereview_view.xml is modified?");
        }
        else {
            if(reviewInfo == null || TextUtils.isEmpty(reviewInfo.description)) {
                Log.d(TAG, "reviewInfo or description is null");
            } else {
                // Resize Text
                String[] splitedText = reviewInfo.description.split("\\\\n");

                TextPaint paint = description.getPaint();
                float textWidth = 0;
                float maxTextWidth = 0;
                float maxTextSize = 0;

                Resources resources = context.getResources();
                float reviewDescriptionWidth = resources.getDimension(Utils.getResourceId(context, "dimen", "nm_gamereview_description_width"));

                for (int i = 0; i < splitedText.length; i++) {
                    textWidth = paint.measureText(splitedText[i]);
                    if (maxTextWidth < textWidth) {
                        maxTextWidth = textWidth;
                    }
                }

                if (maxTextWidth <= reviewDescriptionWidth) {
                    if (splitedText.length < 4) {
                        maxTextSize = Utils.dpToPixel(18, context);
                    } else {
                        maxTextSize = Utils.dpToPixel(12, context);
                    }
                } else {
                    maxTextSize = description.getTextSize() * reviewDescriptionWidth / maxTextWidth;

                    if (splitedText.length == 4) {
                        float convTextSize = Utils.dpToPixel(12, context);
                        maxTextSize = (convTextSize < maxTextSize) ? convTextSize : maxTextSize;
                    }
                }

                description.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);

                // 아랍어에 대한 예외처리
                String locale = reviewInfo.locale;
                if (!TextUtils.isEmpty(locale)) {
                    // locale에서 언어 정보만 꺼내온다.
                    locale = locale.replace("_", "-");
                    String[] localeArr = locale.split("-");

                    String language = localeArr[0];

                    if (!TextUtils.isEmpty(language) && (language.equalsIgnoreCase("ar"))) {
                        float dashBottomMarginRight = resources.getDimension(Utils.getResourceId(context, "dimen", "nm_gamereview_description_margin_right"));
                        RelativeLayout.LayoutParams prams = (RelativeLayout.LayoutParams)description.getLayoutParams();
                        prams.leftMargin = 0;
                        prams.rightMargin = (int)dashBottomMarginRight;
                        prams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        description.setLayoutParams(prams);
                        description.setGravity(Gravity.RIGHT);
                    }
                }

                String descriptionText = reviewInfo.description.replace("\\n", System.getProperty("line.separator")).trim();
                description.setText(descriptionText);
            }
        }
    }

    private void initButtons() {
        final Context context = activity.getApplicationContext();
        // Every missing view below ends the method, so the buttons after it get no click listener
        // and no label text or size.
        LinearLayout layout_ask = (LinearLayout)this.findViewById(Utils.getViewId(context, "nm_gamereview_ask"));
        if(layout_ask == null) {
            Log.w(TAG, "nm_gamereview_ask is not found. nm_gamereview_view.xml is modified?");
            return;
        } else {
            layout_ask.setVisibility(View.VISIBLE);
        }

        Button button_confirm = (Button)this.findViewById(Utils.getResourceId(context, "id", "nm_gamereview_confirm"));
        if(button_confirm == null) {
            Log.w(TAG, "nm_gamereview_confirm is not found. nm_gamereview_view.xml is modified?");
            return;
        } else {
            // The single confirm button is hidden because this dialog shows the three-button ask
            // row instead.
            button_confirm.setVisibility(View.GONE);
        }

        Button button_market = (Button)this.findViewById(Utils.getResourceId(context, "id", "nm_gamereview_market"));
        if(button_market == null) {
            Log.w(TAG, "nm_gamereview_market is not found. nm_gamereview_view.xml is modified?");
            return;
        } else {
            button_market.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i(TAG, "User Clicked : market Button");
                    // The flag is set only after a market intent starts, so when
                    // Utils.isAvailableIntent rejects the URL the user can tap again, and each
                    // such tap is still logged.
                    if (true == isUserClickMarket) {
                        Log.i(TAG, "Processing now... You already touch the going to market button.");
                        return;
                    }

                    if (Utils.isAvailableIntent(context, reviewInfo.marketUrl)) {
                        Intent goingToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(reviewInfo.marketUrl));
                        // GAME_REVIEW_REQUEST_CODE is the request code; the dismiss handler below
                        // passes the same value to GameReview.onActivityResult.
                        activity.startActivityForResult(goingToMarket, GameReview.GAME_REVIEW_REQUEST_CODE);
                        isUserClickMarket = true;
                    } else {
                        Log.i(TAG, "Market url not supported : " + reviewInfo.marketUrl);
                    }

                    GameReviewLog.clickReviewButton(1);
                }
            });
        }

        Button button_opinion = (Button)this.findViewById(Utils.getResourceId(context, "id", "nm_gamereview_opinion"));
        if(button_opinion == null) {
            Log.w(TAG, "nm_gamereview_opinion is not found. nm_gamereview_view.xml is modified?");
            return;
        } else {
            button_opinion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i(TAG, "User clicked : opinion Button");
                    if (true == isUserSendReview) {
                        Log.i(TAG, "Processing now... You already touch the sending review button.");
                        return;
                    }

                    // Cookies for reviewUrl are written before the ReviewDialog that is given the
                    // same URL is created.
                    setCookie(activity, reviewUrl);

                    // Captured before any change so the dismiss listener can restore exactly the
                    // orientation the activity had.
                    final int requestedOrientation = activity.getRequestedOrientation();
                    // let the review screen follow the sensor; restored when it is dismissed
                    if(configuration.isUseRotation()) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }

                    final ReviewDialog reviewDialog = new ReviewDialog(activity,
                            android.R.style.Theme_Translucent_NoTitleBar_Fullscreen, reviewUrl, configuration, systemUiVisibility);

                    DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface arg0)
                        {
                            Log.i(TAG, "User sent review : " + reviewDialog.getIsSendReview());

                            if(configuration.isUseRotation()) {
                                activity.setRequestedOrientation(requestedOrientation);
                            }

                            // A sent review is reported through the same GAME_REVIEW_REQUEST_CODE
                            // result path as the store button. Any other close counts as a
                            // dismissal and closes this dialog too, while a sent review leaves this
                            // dialog open.
                            if (reviewDialog.getIsSendReview()) {
                                isSendReview = true;

                                GameReviewLog.showGoodReviewViewSuccess();
                                GameReview.getInstance().onActivityResult(GameReview.GAME_REVIEW_REQUEST_CODE, Activity.RESULT_CANCELED, null);
                            } else {
                                isUserClickClose = true;

                                // The count is stored per pinId and reviewInfo.version and raised
                                // only while below 2: 0 becomes 1, 1 becomes 2, and 2 stays 2.
                                int prevAskCount = GameReviewDataManager.loadReviewStatus(activity.getApplicationContext(), pinId, reviewInfo.version);
                                if (prevAskCount < 2) {
                                    prevAskCount++;
                                    GameReviewDataManager.saveReviewStatus(activity.getApplicationContext(), pinId, reviewInfo.version, prevAskCount);
                                }
                                dismiss();
                            }
                        }
                    };

                    // Set before show() so a second tap returns early while the review screen
                    // opens; since it is never cleared, the opinion button opens a review screen
                    // only once per dialog.
                    isUserSendReview = true;

                    reviewDialog.setOnDismissListener(onDismissListener);
                    reviewDialog.show();

                    GameReviewLog.clickReviewButton(2);
                }
            });
        }

        Button button_later = (Button)this.findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_gamereview_later"));
        if(button_later == null) {
            Log.w(TAG, "nm_gamereview_later is not found. nm_gamereview_view.xml is modified?");
            return;
        } else {
            button_later.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i(TAG, "User Clicked : later Button");
                    // activity becomes null once dismiss() has run; the count update is then
                    // skipped, but the flag, the log and dismiss() still happen.
                    if(activity == null) {
                        Log.e(TAG, "activity is null");
                    } else {
                        int prevAskCount = GameReviewDataManager.loadReviewStatus(activity.getApplicationContext(), pinId, reviewInfo.version);
                        if (prevAskCount < 2) {
                            prevAskCount++;
                            GameReviewDataManager.saveReviewStatus(activity.getApplicationContext(), pinId, reviewInfo.version, prevAskCount);
                        }
                    }

                    isUserClickLater = true;

                    GameReviewLog.clickReviewButton(3);
                    dismiss();
                }
            });
        }

        // All three buttons get one shared text size, worked out from the widest line among all
        // labels and the largest line count among them.
        if (reviewInfo != null) {
            Resources resources = context.getResources();

            // Resize Text
            float reviewButtonWidth = resources.getDimension(Utils.getResourceId(context, "dimen", "nm_gamereview_width")) / 3;
            reviewButtonWidth = reviewButtonWidth - (resources.getDimension(Utils.getResourceId(context, "dimen", "nm_gamereview_ask_button_padding")) * 2);

            float textWidth = 0;
            float textMaxWidth = 0;

            int maxTextLine = 0;

            if (!TextUtils.isEmpty(reviewInfo.buttonMarket)) {
                String[] splitedText = reviewInfo.buttonMarket.split("\\\\n");

                TextPaint paint = button_market.getPaint();
                for (int i = 0; i < splitedText.length; i++) {
                    textWidth = paint.measureText(splitedText[i]);
                    if (textMaxWidth < textWidth) {
                        textMaxWidth = textWidth;
                    }
                }

                if (maxTextLine < splitedText.length) {
                    maxTextLine = splitedText.length;
                }
            }

            if (!TextUtils.isEmpty(reviewInfo.buttonOpinion)) {
                String[] splitedText = reviewInfo.buttonOpinion.split("\\\\n");

                TextPaint paint = button_opinion.getPaint();
                for (int i = 0; i < splitedText.length; i++) {
                    textWidth = paint.measureText(splitedText[i]);
                    if (textMaxWidth < textWidth) {
                        textMaxWidth = textWidth;
                    }
                }

                if (maxTextLine < splitedText.length) {
                    maxTextLine = splitedText.length;
                }
            }


            if (!TextUtils.isEmpty(reviewInfo.buttonLater1)) {
                String[] splitedText = reviewInfo.buttonLater1.split("\\\\n");

                TextPaint paint = button_later.getPaint();
                for (int i = 0; i < splitedText.length; i++) {
                    textWidth = paint.measureText(splitedText[i]);
                    if (textMaxWidth < textWidth) {
                        textMaxWidth = textWidth;
                    }
                }

                if (maxTextLine < splitedText.length) {
                    maxTextLine = splitedText.length;
                }
            }

            float maxTextSize = 0;

            // Fitting labels get 18dp for one line and 12dp for two or more; overflowing labels
            // scale the market button's current size by the width ratio, capped at 12dp only when
            // the longest label has exactly two lines.
            if (textMaxWidth <= reviewButtonWidth) {
                if (maxTextLine < 2) {
                    maxTextSize = Utils.dpToPixel(18, context);
                } else {
                    maxTextSize = Utils.dpToPixel(12, context);
                }
            } else {
                maxTextSize = button_market.getTextSize() * reviewButtonWidth / textMaxWidth;

                if( maxTextLine == 2) {
                    float convTextSize = Utils.dpToPixel(12, context);

                    maxTextSize = (convTextSize < maxTextSize) ? convTextSize : maxTextSize;
                }
            }

            // A null label is skipped here, as in the measuring above, and that button keeps its
            // layout text.
            if (reviewInfo.buttonMarket != null) {
                String splitedButton1str = reviewInfo.buttonMarket.replace("\\n", System.getProperty("line.separator")).trim();
                button_market.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
                button_market.setText(splitedButton1str);
            }

            if (reviewInfo.buttonOpinion != null) {
                String splitedButton2str = reviewInfo.buttonOpinion.replace("\\n", System.getProperty("line.separator")).trim();
                button_opinion.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
                button_opinion.setText(splitedButton2str);
            }

            if (reviewInfo.buttonLater1 != null) {
                String splitedButton3str = reviewInfo.buttonLater1.replace("\\n", System.getProperty("line.separator")).trim();
                button_later.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
                button_later.setText(splitedButton3str);
            }
        } else {
            Log.d(TAG,  "reviewInfo is null");
        }
    }

    @Override
    public void onConfigurationChanged() {
        super.onConfigurationChanged();
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if(hasFocus) {
                GameReviewViewConfiguration.ImmersiveMode immersiveMode = configuration.getUseImmersiveSticky();
                if(immersiveMode == GameReviewViewConfiguration.ImmersiveMode.NONE) {
                    this.getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
                }
                else if(immersiveMode == GameReviewViewConfiguration.ImmersiveMode.USE) {
                    // SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists from API 19, which the KITKAT
                    // annotation on this method reflects.
                    this.getWindow().getDecorView().setSystemUiVisibility(0 | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            }
        }
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        // The activity reference is cleared before closing; the later handler's null check and any
        // handler that reads activity afterwards see null.
        activity = null;
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Back counts as "ask later": it applies the same capped count increase before the default
        // handling closes the dialog.
        int prevAskCount = GameReviewDataManager.loadReviewStatus(activity.getApplicationContext(), pinId, reviewInfo.version);
        if (prevAskCount < 2) {
            prevAskCount++;
            GameReviewDataManager.saveReviewStatus(activity.getApplicationContext(), pinId, reviewInfo.version, prevAskCount);
            //--- save review status - ask later ---//
        }

        super.onBackPressed();
    }

    /**
     * Builds name=value pairs joined with ';' and splits them again so each is set as its own
     * cookie for url; pinId fills pinId, nickName and userId, and NS_Lang carries the default
     * locale, such as "en_US".
     */
    private void setCookie(Context context, String url) {
        String model = Build.MODEL;
        String osType = "ANDROID";
        String appVersion = Utils.getAppVersion(context);
        String gameCode = Configuration.getGameCode();
        String userId = pinId;

        StringBuffer cookieStr = new StringBuffer();
        cookieStr.append("pinId=").append(pinId);
        cookieStr.append(";device=").append(model);
        cookieStr.append(";osType=").append(osType);
        cookieStr.append(";gameVersion=").append(appVersion);
        cookieStr.append(";nickName=").append(pinId);
        cookieStr.append(";nickNameOpenFlag=").append("1");
        cookieStr.append(";gameCode=").append(gameCode);
        cookieStr.append(";userId=").append(userId);
        cookieStr.append(";NS_Lang=").append(Locale.getDefault().toString());

        // split by ;
        String[] cookieStrArr = cookieStr.toString().split(";");
		/* -- set cookie -- */
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        // The existing cookie string is split on ';' and '='; the first name gets an empty value
        // with a past expiry, expired cookies are removed, and the loop breaks, so only the first
        // existing cookie name is expired.
        String oldCookie = cookieManager.getCookie(url);
        if (oldCookie != null) { // expire old cookie
            String[] arr = oldCookie.split(";");
            for (String cookie : arr) {
                String[] _temp = cookie.split("=");
                if (_temp.length > 0) {
                    cookieManager.setCookie(url, _temp[0].trim() + "=;expires=Sat, 1 Jan 2000 00:00:01 UTC;");
                    cookieManager.removeExpiredCookie();
                    break;
                }
            }
        }

        // The new pairs are set one by one, then sync() writes them to the cookie store.
        for (String cookie : cookieStrArr) {
            cookieManager.setCookie(url, cookie);
        }

        CookieSyncManager.getInstance().sync();
    }
}
