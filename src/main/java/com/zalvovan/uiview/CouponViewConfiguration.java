/*
 * Holds the display settings for a coupon view, which are assembled through the nested Builder and
 * frozen into a CouponViewConfiguration by build(). The Builder constructor seeds the defaults,
 * and three of them (stroke colour, floating back button and rotation) come from values looked up
 * on the SessionImpl singleton. build() copies every builder field into the private constructor.
 * The configuration has no setters of its own, but its ControllerBarConfiguration is a mutable
 * object. Both classes can serialise themselves to JSONObject, and the immersive mode is written
 * as its integer value.
 */
package com.zalvovan.uiview;

import android.text.TextUtils;

import com.zalvovan.core.SessionImpl;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponViewConfiguration {
    /**
     * Only the integer value is written by toJSONObject (NONE 0, USE 1, NOT_USE 2), so renumbering
     * a constant changes the serialised output.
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

    public static class ControllerBarConfiguration {
        private boolean useBack;
        private boolean useForward;
        private boolean useRefresh;
        private boolean useBrowser;
        private boolean useShare;

        /**
         * Turns on all five bar buttons, and the Builder uses this as its default bar setup.
         */
        public ControllerBarConfiguration() {
            this.useBack = true;
            this.useForward = true;
            this.useRefresh = true;
            this.useBrowser = true;
            this.useShare = true;
        }

        public ControllerBarConfiguration(boolean useBack, boolean useForward, boolean useRefresh, boolean useBrowser, boolean useShare) {
            this.useBack = useBack;
            this.useForward = useForward;
            this.useRefresh = useRefresh;
            this.useBrowser = useBrowser;
            this.useShare = useShare;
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
         * The JSON keys match the field names. Any JSONException is printed rather than thrown,
         * and the object filled so far is still returned.
         */
        public JSONObject toJSONObject() {
            JSONObject json = new JSONObject();
            try {
                json.put("useBack", useBack);
                json.put("useForward", useForward);
                json.put("useRefresh", useRefresh);
                json.put("useBrowser", useBrowser);
                json.put("useShare", useShare);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }

    private boolean useTitleBar;
    private String strokeColor;
    private boolean useDim;
    private boolean useFloatingBackButton;
    private boolean useControllerBar;
    private ControllerBarConfiguration controllerBarConfiguration;
    private boolean useRotation;
    private boolean useProgressBar;
    private boolean useNotShowToday;
    private boolean useLocalData;
    private ImmersiveMode useImmersiveSticky;

    /**
     * Only Builder.build() can reach this constructor. The bar configuration is copied by
     * reference, so the builder and every configuration built from it share one
     * ControllerBarConfiguration instance.
     */
    private CouponViewConfiguration(CouponViewConfiguration.Builder builder) {
        this.useTitleBar = builder.useTitleBar;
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
        return useTitleBar;
    }

    public String getStrokeColor() {
        return strokeColor;
    }

    public boolean isUseDim() {
        return useDim;
    }

    public boolean isUseFloatingBackButton() {
        return useFloatingBackButton;
    }

    public boolean isUseControllerBar() {
        return useControllerBar;
    }

    /**
     * Returns the stored mutable instance, so calling its setters changes this configuration and
     * any other configuration built from the same builder.
     */
    public ControllerBarConfiguration getControllerBarConfiguration() {
        return controllerBarConfiguration;
    }

    public boolean isUseRotation() { return useRotation; }

    public boolean isUseProgressBar() {
        return useProgressBar;
    }

    public boolean isUseNotShowToday() {
        return useNotShowToday;
    }

    public boolean isUseLocalData() {
        return useLocalData;
    }

    public ImmersiveMode getUseImmersiveSticky() {
        return this.useImmersiveSticky;
    }

    /**
     * Nests the bar settings as a JSON object and writes the mode as its int, so USE becomes 1. If
     * strokeColor is null, org.json's put removes the key instead of writing a null value.
     */
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("useTitleBar", useTitleBar);
            json.put("strokeColor", strokeColor);
            json.put("useDim", useDim);
            json.put("useFloatingBackButton", useFloatingBackButton);
            json.put("useControllerBar", useControllerBar);
            json.put("controllerBarConfiguration", controllerBarConfiguration.toJSONObject());
            json.put("useRotation", useRotation);
            json.put("useProgressBar", useProgressBar);
            json.put("useNotShowToday", useNotShowToday);
            json.put("useLocalData", useLocalData);
            json.put("useImmersiveSticky", useImmersiveSticky.getValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static class Builder {
        private boolean useTitleBar;
        private String strokeColor;
        private boolean useDim;
        private boolean useFloatingBackButton;
        private boolean useControllerBar;
        private ControllerBarConfiguration controllerBarConfiguration;
        private boolean useRotation;
        private boolean useProgressBar;
        private boolean useNotShowToday;
        private boolean useLocalData;
        private ImmersiveMode useImmersiveSticky;

        /**
         * Non-session defaults: title bar on, dim off, controller bar off with all of its buttons
         * on, progress bar on, not-show-today off, local data off, and immersive mode NONE.
         */
        public Builder() {
            useTitleBar = true;
            useDim = false;

            // Some defaults can be overridden by values from the session configuration
            String strokeColorUrl = SessionImpl.getInstance().getUrl("strokeColor");
            // A null or empty session value falls back to "#FFCC00". Any other text is taken
            // as-is, with no check that it parses as a colour.
            if (TextUtils.isEmpty(strokeColorUrl)) {
                strokeColor = "#FFCC00";
            } else {
                strokeColor = strokeColorUrl;
            }
            String useFloatingBackButtonUrl = SessionImpl.getInstance().getUrl("couponFloatingBackButton");
            // Only the text "false" in any letter case turns the button off. For example, "FALSE"
            // gives false, while null, "", "0" or "off" all give true.
            if (TextUtils.isEmpty(useFloatingBackButtonUrl) || !useFloatingBackButtonUrl.equalsIgnoreCase("false")) {
                useFloatingBackButton = true;
            } else {
                useFloatingBackButton = false;
            }
            useControllerBar = false;
            // Starts with every button enabled, even though useControllerBar is false by default.
            // This object only has an effect once the bar is switched on.
            controllerBarConfiguration = new ControllerBarConfiguration();

            String useRotationUrl = SessionImpl.getInstance().getUrl("couponRotation");
            // Uses the same rule as the floating back button: only "false" (case-insensitive)
            // disables rotation.
            if (TextUtils.isEmpty(useRotationUrl) || !useRotationUrl.equalsIgnoreCase("false")) {
                useRotation = true;
            } else {
                useRotation = false;
            }

            useProgressBar = true;
            useNotShowToday = false;
            useLocalData = false;
            // NONE serialises as 0.
            useImmersiveSticky = ImmersiveMode.NONE;
        }

        public CouponViewConfiguration.Builder setUseTitleBar(boolean useTitleBar) {
            this.useTitleBar = useTitleBar;
            return this;
        }

        /**
         * Overrides the colour taken from the session, with no validation of the string.
         */
        public CouponViewConfiguration.Builder setStrokeColor(String strokeColor) {
            this.strokeColor = strokeColor;
            return this;
        }

        public Builder setUseDim(boolean useDim) {
            this.useDim = useDim;
            return this;
        }

        public CouponViewConfiguration.Builder setUseFloatingBackButton(boolean useFloatingBackButton) {
            this.useFloatingBackButton = useFloatingBackButton;
            return this;
        }

        public CouponViewConfiguration.Builder setUseControllerBar(boolean useControllerBar) {
            this.useControllerBar = useControllerBar;
            return this;
        }

        /**
         * Stores the given instance by reference, replacing the all-enabled default.
         */
        public CouponViewConfiguration.Builder setControllerBarConfiguration(ControllerBarConfiguration controllerBarConfiguration) {
            this.controllerBarConfiguration = controllerBarConfiguration;
            return this;
        }

        public CouponViewConfiguration.Builder setUseRotation(boolean useRotation) {
            this.useRotation = useRotation;
            return this;
        }

        public CouponViewConfiguration.Builder setUseProgressBar(boolean useProgressBar) {
            this.useProgressBar = useProgressBar;
            return this;
        }

        public CouponViewConfiguration.Builder setUseNotShowToday(boolean useNotShowToday) {
            this.useNotShowToday = useNotShowToday;
            return this;
        }

        public CouponViewConfiguration.Builder setUseLocalData(boolean useLocalData) {
            this.useLocalData = useLocalData;
            return this;
        }

        /**
         * Stored as given and later serialised through getValue().
         */
        public CouponViewConfiguration.Builder setUseImmersiveSticky(ImmersiveMode useImmersiveSticky) {
            this.useImmersiveSticky = useImmersiveSticky;
            return this;
        }

        /**
         * Each call creates a new configuration from the builder's current state, so the builder
         * can be changed and built again. Configurations built this way still share one bar
         * configuration object.
         */
        public CouponViewConfiguration build() {
            return new CouponViewConfiguration(this);
        }
    }
}
