/*
 * Shows an exit dialog that promotes a game, then lets the user leave, cancel or open the
 * promotion. The constructor parses the JSON extra info into an image URL, a link and a sequence
 * number. onCreate then loads the layout for the current orientation, sets the image (a cached
 * download or a bundled default), sizes it, wires the four buttons and logs the exposure. Each
 * button reports its own ExitKey through ExitLog before acting: -1 for cancel, -2 for exit, -3 for
 * close, and seq for the game image. A configuration change repeats the whole layout step, which
 * rebinds the views and listeners.
 */
package com.zalvovan.uiview.exit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvovan.Log;
import com.zalvovan.uiview.ZalvovanDialog;
import com.zalvovan.util.DialogUtility;
import com.zalvovan.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ExitDialog extends ZalvovanDialog {
    private static final String TAG = ExitDialog.class.getName();

    /**
     * Supplies the resources, package name, window service and application context, and launches
     * the game-button intents.
     */
    private Activity activity;

    private View.OnClickListener closeGameListener;
    private String currentPackageName;

    private ImageView gameButton;
    private Button closeButton, cancelButton, exitButton;
    private TextView defaultTextView;
    /**
     * When extInfo is missing or unusable, imageUrl stays null and link stays "". The dialog then
     * shows the default image, and clicks on the game image do nothing.
     */
    private String imageUrl = null, link = "";
    /**
     * Sent as the ExitKey both when the dialog is shown and when the game image is clicked. It is
     * 0 unless the JSON supplies one.
     */
    private int seq = 0;
    private String gameUrl;

    /**
     * constructor of ExitDialog
     * @param activity activity
     * @param closeGameListener called when the exit button is clicked
     * @param theme theme
     * @param extInfo exit view information (JSON)
     * @param gameUrl gameUrl for run or install game
     */
	public ExitDialog(Activity activity, View.OnClickListener closeGameListener, int theme, String extInfo, String gameUrl) {
		// Parsing happens in the constructor, so imageUrl, link and seq are ready before onCreate
		// reads them.
		super(activity, theme);
        this.activity = activity;
        this.closeGameListener = closeGameListener;
        this.gameUrl = gameUrl;
        setExitDialogInformation(extInfo);
    }

    private void setExitDialogInformation(String extInfo) {
        if (extInfo == null) {
            return;
        }

        JSONObject exitViewInfoJson = null;
        try {
            exitViewInfoJson = new JSONObject(extInfo);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // Only the "game" object is read. For example, {"game":{"seq":3}} gives seq 3, link "" and
        // imageUrl null.
        JSONObject exitViewInfoGameJson = exitViewInfoJson.optJSONObject("game");
        if (exitViewInfoGameJson == null) {
            return;
        }

        // The null fallback keeps a missing imgUrl as null, so setExitImage falls back to the
        // default image. A missing link becomes "".
        imageUrl = exitViewInfoGameJson.optString("imgUrl", null);
        link = exitViewInfoGameJson.optString("link");
        seq = exitViewInfoGameJson.optInt("seq");
    }

    /**
     * Makes the game image fill the main column's width, keeps the drawable's aspect ratio and
     * caps the height at 70% of the screen height. For example, weights 1, 8, 1 on a 1000x600
     * screen give an 800 px column. A 400x300 drawable then scales to 600 px tall, which the cap
     * lowers to 420.
     */
    private void adjustImageViewHeight(Context context, float screenWidth, float screenHeight) {
        View exitviewLeftBlank = this.findViewById(Utils.getResourceId(context, "id", "marblepop_exitview_left_blank"));
        View exitviewRightBlank = this.findViewById(Utils.getResourceId(context, "id", "marblepop_exitview_right_blank"));
        float leftBlankWeight = ((LinearLayout.LayoutParams) exitviewLeftBlank.getLayoutParams()).weight;
        float rightBlankWeight = ((LinearLayout.LayoutParams) exitviewRightBlank.getLayoutParams()).weight;

        LinearLayout mainView = (LinearLayout) this.findViewById(Utils.getResourceId(context, "id", "marblepop_exitview_mainview"));
        float mainViewWeight = ((LinearLayout.LayoutParams) mainView.getLayoutParams()).weight;
        float mainViewWidth = screenWidth * mainViewWeight / (leftBlankWeight + rightBlankWeight + mainViewWeight);

        // These are the intrinsic sizes of whatever drawable setExitImage set, so this method must
        // run after it.
        float defaultGameButtonWidth = gameButton.getDrawable().getIntrinsicWidth();
        float defaultGameButtonHeight = gameButton.getDrawable().getIntrinsicHeight();

        float gameButtonWidth = mainViewWidth;
        float gameButtonHeight = defaultGameButtonHeight * (gameButtonWidth / defaultGameButtonWidth);

        RelativeLayout.LayoutParams gameButtonParams = (RelativeLayout.LayoutParams) gameButton.getLayoutParams();

        if (gameButtonHeight > screenHeight * 0.7f) {
            gameButtonHeight = screenHeight * 0.7f;
        }

        // Only the height is set. The width comes from the layout itself.
        gameButtonParams.height = (int) gameButtonHeight;
        gameButton.setLayoutParams(gameButtonParams);
    }

    /**
     * Picks the portrait or landscape layout by resource name and fetches the views again, so the
     * fields always point into the current content view.
     */
    private void loadLayout(Context context, boolean isPortrait) {
        int resId;

        if (isPortrait) {
            resId = Utils.getResourceId(context, "layout", "marblepop_exitview_portrait");
        } else {
            resId = Utils.getResourceId(context, "layout", "marblepop_exitview_landscape");
        }

        this.setContentView(resId);

        gameButton = (ImageView) this.findViewById(Utils.getResourceId(context, "id", "marblepop_exitview_gamebutton"));
        closeButton = (Button) this.findViewById(Utils.getResourceId(context, "id", "marblepop_exitview_closebutton"));
        cancelButton = (Button) this.findViewById(Utils.getResourceId(context, "id", "marblepop_exitview_cancelbutton"));
        exitButton = (Button) this.findViewById(Utils.getResourceId(context, "id", "marblepop_exitview_exitbutton"));
        defaultTextView = (TextView) this.findViewById(Utils.getResourceId(context, "id", "marblepop_exitview_default_text"));
    }

    /**
     * On a cache hit, getBitmap returns the image at once and it is shown. Otherwise it starts a
     * download and returns null, so the default image is shown and the downloaded file is used
     * only the next time this runs. The listener is empty because only the returned bitmap matters
     * here.
     */
    private void setExitImage(String imageUrl, boolean isPortrait) {
        if (TextUtils.isEmpty(imageUrl)) {
            setDefaultExitImage(isPortrait);
            return;
        }

        ExitNetwork.GetBitmapListener listener = new ExitNetwork.GetBitmapListener() {
            @Override
            public void onGet(int result, Bitmap bmpImage) {}
        };

        Bitmap bmpImage = ExitNetwork.getBitmap(activity.getApplicationContext(), imageUrl, listener);
        if (bmpImage != null) {
            // The default text is hidden only when a downloaded image replaces the default.
            defaultTextView.setVisibility(View.INVISIBLE);
            gameButton.setImageBitmap(bmpImage);
        } else{
            setDefaultExitImage(isPortrait);
        }
    }

    private void setDefaultExitImage(boolean isPortrait){
        String drawableName;

        if (isPortrait) {
            drawableName = "marblepop_exit_default_game_portrait";
        } else {
            drawableName = "marblepop_exit_default_game_landscape";
        }

        // Looks the drawable up by name in this app's package. currentPackageName is set in
        // onCreate, so this must not run before it.
        int imgId = activity.getResources().getIdentifier(drawableName, "drawable", currentPackageName);
        Drawable dr = activity.getResources().getDrawable(imgId);
        gameButton.setImageDrawable(dr);
    }

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Set before adjustLayout because the default-image lookup needs it.
        currentPackageName = activity.getPackageName();
        adjustLayout();
        // Exposure is logged once per onCreate. A layout rebuild on a configuration change does
        // not log it again.
        ExitLog.showExitView(seq);
    }

    /**
     * The order matters: loadLayout binds the views, setExitImage gives gameButton its drawable,
     * and adjustImageViewHeight reads that drawable's size. The listeners are then attached to the
     * newly inflated buttons.
     */
    private void adjustLayout() {
        Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int orientation = activity.getResources().getConfiguration().orientation;

        boolean isPortrait = (orientation == Configuration.ORIENTATION_PORTRAIT);
        Context applicationContext = activity.getApplicationContext();

        // Load xml for Dialog
        loadLayout(applicationContext, isPortrait);
        setExitImage(imageUrl, isPortrait);
        // The display width and height are taken in the current orientation, so they swap after a
        // rotation.
        adjustImageViewHeight(applicationContext, display.getWidth(), display.getHeight());

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ExitKey for the close button
                ExitLog.clickExitView(-3);
                // cancel() rather than dismiss() so that any listener set through
                // setOnCancelListener runs.
                cancel();
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG, "User clicked : close game");
                // ExitKey for the exit button
                ExitLog.exitGame(-2);
                // Closing the game is left to the caller's listener, and the dialog is not
                // dismissed here.
                closeGameListener.onClick(view);
            }
        });

        gameButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Log.i(TAG, "User clicked : game button");
                // With an empty link the click is neither logged nor acted on.
                if (TextUtils.isEmpty(link)) {
                    return;
                }

                ExitLog.clickExitView(seq);

                if(link.contains("http://[run]")){
                    String runTarget = link.substring("http://[run]".length());
                    DialogUtility.showRunorInstallGame(activity, gameUrl, runTarget, 0, null);

                } else {
                    try {
                        // Any other link is opened with ACTION_VIEW. Any failure, such as no app
                        // handling the URI, is printed and ignored.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                        activity.startActivity(intent);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG, "User clicked : cancel button");
                // ExitKey for the cancel button
                ExitLog.clickExitView(-1);
                cancel();
            }
        });
    }

    @Override
    public void onConfigurationChanged() {
        super.onConfigurationChanged();
        // Inflates the layout for the new orientation again and re-applies the image, the sizing
        // and the listeners.
        adjustLayout();
    }

    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        super.setOnCancelListener(listener);

        // Keeps link non-null, so the TextUtils and contains checks in the game-button handler
        // always have a string.
        if(link == null){
            link = "";
        }
    }

    @Override
    public void show() {
        Log.d(TAG, "exitView opend");
        super.show();
    }

    @Override
    public void dismiss() {
        Log.d(TAG, "exitView closed");
        super.dismiss();
    }
}
