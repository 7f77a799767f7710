/*
 * Holds the display options for a common web view screen and lets them be built, exported to JSON
 * and read back from JSON. A Builder starts from defaults and, in its constructor, reads three
 * overrides from the session: stroke color, floating back button and rotation. It then applies
 * caller setters or a JSON object, and build() copies its fields into a configuration that exposes
 * only getters. A valid session value for any of those three options locks it, so later setters
 * and JSON keys for it are ignored. toJSONObject writes the same keys that Builder.setJSONObject
 * reads, and the nested ControllerBarConfiguration picks which controller bar buttons are enabled.
 */
package com.zalvovan.uiview;

import android.graphics.Color;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.core.SessionImpl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances come only from Builder.build(), since the constructor is private. Fields are fixed
 * after construction, except the contents of the ControllerBarConfiguration, which is held by
 * reference.
 */
public class CommonWebViewConfiguration {
    private boolean useTitleBar;
    private boolean useDetailTitleBar;
    private boolean useDim;
    /**
     * A color string that Color.parseColor accepted when it came from the session or from
     * setStrokeColor.
     */
    private String strokeColor;
    private boolean useFloatingBackButton;
    private boolean useControllerBar;
    private ControllerBarConfiguration controllerBarConfiguration;
    private boolean useRotation;
    private boolean useProgressBar;
    private boolean useNotShowToday;
    private boolean useLocalData;
    /**
     * Three-valued rather than boolean; it is exported through getValue() as 0, 1 or 2 and read
     * back by Builder.getImmersiveMode.
     */
    private ImmersiveMode useImmersiveSticky;

    /**
     * Copies each builder field once, so later changes to the builder do not reach this instance.
     * The exception is controllerBarConfiguration, which is the same object in both.
     */
    private CommonWebViewConfiguration(Builder builder) {
        this.useTitleBar = builder.useTitleBar;
        this.useDetailTitleBar = builder.useDetailTitleBar;
        this.useDim = builder.useDim;
        this.strokeColor = builder.strokeColor;
        this.useFloatingBackButton = builder.useFloatingBackButton;
        this.useControllerBar = builder.useControllerBar;
        this.controllerBarConfiguration = builder.controllerBarConfiguration;
        this.useRotation = builder.useRotation;
        this.useProgressBar = builder.useProgressBar;
        this.useNotShowToday = builder.useNotShowToday;
        this.useLocalData = builder.useLocalData;
        this.useImmersiveSticky = builder.useImmersiveSticky;
    }

    public boolean isUseTitleBar() {
        return this.useTitleBar;
    }

    /**
     * Neither toJSONObject nor setJSONObject handles this value, so only setUseDetailTitleBar
     * changes it from its Builder default of true.
     */
    @Deprecated
    public boolean isUseDetailTitleBar() {
        return this.useDetailTitleBar;
    }

    public String getStrokeColor() {
        return strokeColor;
    }

    public boolean isUseDim() {
        return this.useDim;
    }

    public boolean isUseFloatingBackButton() {
        return this.useFloatingBackButton;
    }

    public boolean isUseControllerBar() {
        return this.useControllerBar;
    }

    public ControllerBarConfiguration getControllerBarConfiguration() {
        return this.controllerBarConfiguration;
    }

    public boolean isUseRotation() {
        return this.useRotation;
    }

    public boolean isUseProgressBar() {
        return this.useProgressBar;
    }

    public boolean isUseNotShowToday() {
        return this.useNotShowToday;
    }

    public boolean isUseLocalData() {
        return this.useLocalData;
    }

    public ImmersiveMode getUseImmersiveSticky() {
        return useImmersiveSticky;
    }

    /**
     * Builds a flat JSON object of every option except useDetailTitleBar, with the controller bar
     * nested as an object and the immersive mode stored as its int. A JSONException from put is
     * only printed, so the returned object may be partly filled.
     */
    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("useTitleBar", useTitleBar);
            jsonObject.put("strokeColor", strokeColor);
            jsonObject.put("useDim", useDim);
            jsonObject.put("useFloatingBackButton", useFloatingBackButton);
            jsonObject.put("useControllerBar", useControllerBar);
            // Requires a non-null controllerBarConfiguration; the Builder constructor supplies a
            // default one.
            jsonObject.put("controllerBarConfiguration", controllerBarConfiguration.toJSONObject());
            jsonObject.put("useRotation", useRotation);
            jsonObject.put("useProgressBar", useProgressBar);
            jsonObject.put("useNotShowToday", useNotShowToday);
            jsonObject.put("useLocalData", useLocalData);
            // Stored as 0, 1 or 2 so that Builder.setJSONObject can map it back through
            // getImmersiveMode.
            jsonObject.put("useImmersiveSticky", useImmersiveSticky.getValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        return "CommonWebViewConfiguration={"
                + "useTitleBar=" + useTitleBar + ","
                + "strokeColor=" + strokeColor + ","
                + "useDim=" + useDim + ","
                + "useFloatingBackButton=" + useFloatingBackButton + ","
                + "useControllerBar=" + useControllerBar + ","
                + "controllerBarConfiguration=" + controllerBarConfiguration + ","
                + "useRotation=" + useRotation + ","
                + "useProgressBar=" + useProgressBar + ","
                + "useNotShowToday=" + useNotShowToday + ","
                + "useLocalData=" + useLocalData + ","
                + "useImmersiveSticky=" + useImmersiveSticky + "}";
    }

    /**
     * Each constant carries the int used in JSON. Builder.getImmersiveMode is the reverse mapping
     * and has to change whenever this list changes.
     */
    public enum ImmersiveMode {
        NONE(0),
        USE(1),
        NOT_USE(2);

        int value;

        ImmersiveMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Field initialisers make useTitleBar and useDetailTitleBar true and useDim false; the
     * constructor sets the rest. Each gmc2 flag records that the matching option came from the
     * session and blocks later changes to it.
     */
    public static class Builder {
        private static final String TAG = Builder.class.getName();
        private boolean useTitleBar = true;
        private boolean useDetailTitleBar = true;
        private boolean useDim = false;
        private String strokeColor;
        /**
         * True only when the session supplied a color that Color.parseColor accepted.
         */
        private boolean gmc2StrokeColor;
        private boolean useFloatingBackButton;
        /**
         * True when the session value was true or false in any letter case; any other text leaves
         * it false, so the caller can still set the option.
         */
        private boolean gmc2FloatingBackButton;
        private boolean useControllerBar;
        private ControllerBarConfiguration controllerBarConfiguration;
        private boolean useRotation;
        private boolean gmc2Rotation;
        private boolean useProgressBar;
        private boolean useNotShowToday;
        private boolean useLocalData;
        private ImmersiveMode useImmersiveSticky;

        // Values delivered by the session (gmc2) take precedence over values set by the caller.
        public Builder() {
            // Each session lookup below follows one pattern: an empty or unparseable value falls
            // back to a built-in default and leaves the option open, while a valid value is
            // applied and locks it.
            String strokeColor = SessionImpl.getInstance().getUrl("strokeColor");
            if (TextUtils.isEmpty(strokeColor)) {
                this.strokeColor = "#FFCC00";
                gmc2StrokeColor = false;
            } else {
                try {
                    // Called only to validate the string. The IllegalArgumentException it throws
                    // on an unknown format sends control to the fallback below.
                    Color.parseColor(strokeColor);
                    this.strokeColor = strokeColor;
                    gmc2StrokeColor = true;
                } catch(IllegalArgumentException e) {
                    this.strokeColor = "#FFCC00";
                    gmc2StrokeColor = false;
                }
            }

            String useFloatingBackButton = SessionImpl.getInstance().getUrl("commonWebViewFloatingBackButton");
            if (TextUtils.isEmpty(useFloatingBackButton)) {
                this.useFloatingBackButton = false;
                gmc2FloatingBackButton = false;
            } else if (useFloatingBackButton.equalsIgnoreCase("true")) {
                this.useFloatingBackButton = true;
                gmc2FloatingBackButton = true;
            } else if (useFloatingBackButton.equalsIgnoreCase("false")) {
                this.useFloatingBackButton = false;
                gmc2FloatingBackButton = true;
            } else {
                this.useFloatingBackButton = false;
                gmc2FloatingBackButton = false;
            }

            this.useControllerBar = false;
            // A fresh bar with all five buttons enabled; setJSONObject edits this instance in
            // place.
            controllerBarConfiguration = new ControllerBarConfiguration();

            // Parsed the same way as the floating back button, but an unset or unrecognised value
            // defaults to true instead of false.
            String dataRotation = SessionImpl.getInstance().getUrl("commonWebViewRotation");
            if (TextUtils.isEmpty(dataRotation)) {
                this.useRotation = true;
                gmc2Rotation = false;
            } else if (dataRotation.equalsIgnoreCase("true")) {
                this.useRotation = true;
                gmc2Rotation = true;
            } else if (dataRotation.equalsIgnoreCase("false")) {
                this.useRotation = false;
                gmc2Rotation = true;
            } else {
                this.useRotation = true;
                gmc2Rotation = false;
            }
            this.useProgressBar = true;
            this.useNotShowToday = false;
            this.useLocalData = false;

            this.useImmersiveSticky = ImmersiveMode.NONE;
        }

        public Builder setUseTitleBar(boolean useTitleBar) {
            this.useTitleBar = useTitleBar;
            return this;
        }

        @Deprecated
        public Builder setUseDetailTitleBar(boolean useDetailTitleBar) {
            this.useDetailTitleBar = useDetailTitleBar;
            return this;
        }

        /**
         * While unlocked, an invalid color keeps the previous value and only prints the exception,
         * so a failed call is visible only in the stack trace output.
         */
        public Builder setStrokeColor(String strokeColor) {
            if (gmc2StrokeColor) {
                Log.i(TAG, "Since a strokeColor was set from gmc2, this value is ignored");
            } else {
                try {
                    Color.parseColor(strokeColor);
                    this.strokeColor = strokeColor;
                } catch(IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            return this;
        }

        public Builder setUseDim(boolean useDim) {
            this.useDim = useDim;
            return this;
        }

        /**
         * When locked, the session value is kept and the ignored call leaves only an info log
         * line.
         */
        public Builder setUseFloatingBackButton(boolean useFloatingBackButton) {
            if (gmc2FloatingBackButton) {
                Log.i(TAG, "Since a useFloatingBackButton was set from gmc2, this value is ignored");
            } else {
                this.useFloatingBackButton = useFloatingBackButton;
            }
            return this;
        }

        public Builder setUseControllerBar(boolean useControllerBar) {
            this.useControllerBar = useControllerBar;
            return this;
        }

        /**
         * Replaces the object outright, whereas setJSONObject edits the current one. The object is
         * kept by reference and shared with every configuration built until it is replaced again.
         */
        public Builder setControllerBarConfiguration(ControllerBarConfiguration controllerBarConfiguration) {
            this.controllerBarConfiguration = controllerBarConfiguration;
            return this;
        }

        /**
         * Follows the same lock rule as setUseFloatingBackButton, driven by gmc2Rotation.
         */
        public Builder setUseRotation(boolean useRotation) {
            if (gmc2Rotation) {
                Log.i(TAG, "Since a useRotation was set from gmc2, this value is ignored");
            } else {
                this.useRotation = useRotation;
            }
            return this;
        }

        public Builder setUseProgressBar(boolean useProgressBar) {
            this.useProgressBar = useProgressBar;
            return this;
        }

        public Builder setUseNotShowToday(boolean useNotShowToday) {
            this.useNotShowToday = useNotShowToday;
            return this;
        }

        public Builder setUseLocalData(boolean useLocalData) {
            this.useLocalData = useLocalData;
            return this;
        }

        public Builder setUseImmersiveSticky(ImmersiveMode useImmersiveSticky) {
            this.useImmersiveSticky = useImmersiveSticky;
            return this;
        }

        /**
         * Each opt call uses the current field as its fallback, so a missing key, or one that
         * cannot be read as the needed type, keeps whatever the constructor or earlier setters
         * chose. A null object changes nothing, and keys for session-locked options are skipped.
         * For example, an object holding only useDim true flips useDim and leaves every other
         * option as it was.
         */
        public Builder setJSONObject(JSONObject jsonObject) {
            if (jsonObject != null) {
                this.useTitleBar = jsonObject.optBoolean("useTitleBar", useTitleBar);
                if (!gmc2StrokeColor) {
                    this.strokeColor = jsonObject.optString("strokeColor", strokeColor);
                }
                this.useDim = jsonObject.optBoolean("useDim", useDim);
                if (!gmc2FloatingBackButton) {
                    this.useFloatingBackButton = jsonObject.optBoolean("useFloatingBackButton", useFloatingBackButton);
                }
                this.useControllerBar = jsonObject.optBoolean("useControllerBar", useControllerBar);
                // Merged into the existing bar object, so keys missing from the nested object keep
                // their values. A missing or non-object value leaves the bar untouched.
                JSONObject jsonControllerBarConfiguration = jsonObject.optJSONObject("controllerBarConfiguration");
                if (jsonControllerBarConfiguration != null) {
                    this.controllerBarConfiguration.setJSONObject(jsonControllerBarConfiguration);
                }
                if (!gmc2Rotation) {
                    this.useRotation = jsonObject.optBoolean("useRotation", useRotation);
                }
                this.useProgressBar = jsonObject.optBoolean("useProgressBar", useProgressBar);
                this.useNotShowToday = jsonObject.optBoolean("useNotShowToday", useNotShowToday);
                this.useLocalData = jsonObject.optBoolean("useLocalData", useLocalData);
                // The current mode's int is the fallback, so a missing key keeps the mode; an
                // unknown int such as 7 becomes NONE in getImmersiveMode.
                this.useImmersiveSticky = getImmersiveMode(jsonObject.optInt("useImmersiveSticky", useImmersiveSticky.getValue()));
            }
            return this;
        }

        /**
         * Reverse of ImmersiveMode.getValue: 0, 1 and 2 map to NONE, USE and NOT_USE, and every
         * other int maps to NONE.
         */
        private ImmersiveMode getImmersiveMode(int value) {
            ImmersiveMode immersiveMode;
            switch (value) {
                case 0:
                    immersiveMode = ImmersiveMode.NONE;
                    break;
                case 1:
                    immersiveMode = ImmersiveMode.USE;
                    break;
                case 2:
                    immersiveMode = ImmersiveMode.NOT_USE;
                    break;
                default:
                    immersiveMode = ImmersiveMode.NONE;
                    break;
            }
            return immersiveMode;
        }

        /**
         * Can be called repeatedly; each call snapshots the builder's current fields into a new
         * configuration.
         */
        public CommonWebViewConfiguration build() {
            return new CommonWebViewConfiguration(this);
        }
    }

    /**
     * Five independent button switches, all true by default. Unlike the outer configuration, it
     * can be changed through setters and setJSONObject.
     */
    public static class ControllerBarConfiguration {
        private boolean useBack;
        private boolean useForward;
        private boolean useRefresh;
        private boolean useBrowser;
        private boolean useShare;

        public ControllerBarConfiguration() {
            this.useBack = true;
            this.useForward = true;
            this.useRefresh = true;
            this.useBrowser = true;
            this.useShare = true;
        }

        public ControllerBarConfiguration(boolean back, boolean forward, boolean refresh, boolean browser, boolean share) {
            this.useBack = back;
            this.useForward = forward;
            this.useRefresh = refresh;
            this.useBrowser = browser;
            this.useShare = share;
        }

        public boolean isUseBack() {
            return useBack;
        }

        public void setUseBack(boolean useBack) {
            this.useBack = useBack;
        }

        public boolean isUseForward() {
            return useForward;
        }

        public void setUseForward(boolean useForward) {
            this.useForward = useForward;
        }

        public boolean isUseRefresh() {
            return useRefresh;
        }

        public void setUseRefresh(boolean useRefresh) {
            this.useRefresh = useRefresh;
        }

        public boolean isUseBrowser() {
            return useBrowser;
        }

        public void setUseBrowser(boolean useBrowser) {
            this.useBrowser = useBrowser;
        }

        public boolean isUseShare() {
            return useShare;
        }

        public void setUseShare(boolean useShare) {
            this.useShare = useShare;
        }

        /**
         * Merges rather than replaces: each key falls back to the current value when it is missing
         * or not a boolean, and a null object is ignored.
         */
        public void setJSONObject(JSONObject jsonObject) {
            if (jsonObject != null) {
                this.useBack = jsonObject.optBoolean("useBack", useBack);
                this.useForward = jsonObject.optBoolean("useForward", useForward);
                this.useRefresh = jsonObject.optBoolean("useRefresh", useRefresh);
                this.useBrowser = jsonObject.optBoolean("useBrowser", useBrowser);
                this.useShare = jsonObject.optBoolean("useShare", useShare);
            }
        }

        /**
         * Writes the five switches under the keys setJSONObject reads, so the output restores an
         * equal bar. A JSONException is printed and the partly filled object is returned.
         */
        public JSONObject toJSONObject() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("useBack", useBack);
                jsonObject.put("useForward", useForward);
                jsonObject.put("useRefresh", useRefresh);
                jsonObject.put("useBrowser", useBrowser);
                jsonObject.put("useShare", useShare);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        public String toString() {
            return "{"
                    + "useBack=" + useBack + ","
                    + "useForward=" + useForward + ","
                    + "useRefresh=" + useRefresh + ","
                    + "useShare=" + useShare + "}";
        }
    }
}
