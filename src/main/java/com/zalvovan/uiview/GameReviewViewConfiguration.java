/*
 * Holds display options for the review dialogs in an object fixed at build time. Builder starts
 * from defaults and its setters chain; build copies every value into a new
 * GameReviewViewConfiguration, which offers only getters. toJSONObject writes the options out,
 * with the nested controller-bar options as their own object and the immersive mode as its integer
 * value. ControllerBarConfiguration, unlike the outer class, can still be changed through its
 * setters.
 */
package com.zalvovan.uiview;

import org.json.JSONException;
import org.json.JSONObject;

public class GameReviewViewConfiguration {

    private boolean useTitleBar;
    private boolean useDetailTitleBar;
    private String strokeColor;
    private boolean useDim;
    private boolean useControllerBar;
    private ControllerBarConfiguration controllerBarConfiguration;
    private boolean useRotation;
    private boolean useProgressBar;
    private boolean useNotShowToday;
    private boolean useLocalData;
    private ImmersiveMode useImmersiveSticky;

    /**
     * Copies the builder's values one by one. The controller-bar object is shared by reference, so
     * changing it after build changes this configuration too.
     */
    private GameReviewViewConfiguration(Builder builder) {
        this.useTitleBar = builder.useTitleBar;
        this.useDetailTitleBar = builder.useDetailTitleBar;
        this.useDim = builder.useDim;
        this.strokeColor = builder.strokeColor;
        this.useControllerBar = builder.useControllerBar;
        this.controllerBarConfiguration = builder.controllerBarConfiguration;
        this.useRotation = builder.useRotation;
        this.useProgressBar = builder.useProgressBar;
        this.useNotShowToday = builder.useNotShowToday;
        this.useLocalData = builder.useLocalData;
        this.useImmersiveSticky = builder.useImmersiveSticky;
    }

    /**
     * Three states, each carried as an integer: NONE 0, USE 1 and NOT_USE 2. Only the integer
     * reaches JSON, through getValue.
     */
    public enum ImmersiveMode {
        NONE(0),
        USE(1),
        NOT_USE(2);

        int value;

        private ImmersiveMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * One builder can produce several configurations. Each build call snapshots the current
     * values, except the controller-bar object, which every result shares until the builder's
     * object is replaced.
     */
    public static class Builder {
        private boolean useTitleBar;
        private boolean useDetailTitleBar;
        private String strokeColor;
        private boolean useDim;
        private boolean useControllerBar;
        private ControllerBarConfiguration controllerBarConfiguration;
        private boolean useRotation;
        private boolean useProgressBar;
        private boolean useNotShowToday;
        private boolean useLocalData;
        private ImmersiveMode useImmersiveSticky;

        /**
         * These defaults are what GameReview.show uses when no configuration was set. Both title
         * bars, rotation and the progress bar are on; dim, the controller bar, not-show-today and
         * local data are off; the stroke is #FFCC00 and the immersive mode is NONE. Each builder
         * gets its own new controller-bar object with every button on.
         */
        public Builder() {
            this.useTitleBar = true;
            this.useDetailTitleBar = true;
            this.strokeColor = "#FFCC00";
            this.useDim = false;
            this.useControllerBar = false;
            this.controllerBarConfiguration = new ControllerBarConfiguration();
            this.useRotation = true;
            this.useProgressBar = true;
            this.useNotShowToday = false;
            this.useLocalData = false;
            this.useImmersiveSticky = ImmersiveMode.NONE;
        }

        public Builder setUseTitleBar(boolean useTitleBar) {
            this.useTitleBar = useTitleBar;
            return this;
        }

        public Builder setUseDetailTitleBar(boolean useDetailTitleBar) {
            this.useDetailTitleBar = useDetailTitleBar;
            return this;
        }

        public Builder setStrokeColor(String strokeColor) {
            this.strokeColor = strokeColor;
            return this;
        }

        public Builder setUseDim(boolean useDim) {
            this.useDim = useDim;
            return this;
        }

        public Builder setUseControllerBar(boolean useControllerBar) {
            this.useControllerBar = useControllerBar;
            return this;
        }

        /**
         * Replaces the default controller-bar object. The argument is stored as given, so later
         * edits to it reach configurations built from this builder.
         */
        public Builder setControllerBarConfiguration(ControllerBarConfiguration mWebViewControllerBar) {
            this.controllerBarConfiguration = mWebViewControllerBar;
            return this;
        }

        public Builder setUseRotation(boolean useRotation) {
            this.useRotation = useRotation;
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

        /**
         * Takes NONE, USE or NOT_USE; toJSONObject writes these as 0, 1 or 2.
         */
        public Builder setUseImmersiveSticky(ImmersiveMode useImmersiveSticky) {
            this.useImmersiveSticky = useImmersiveSticky;
            return this;
        }

        /**
         * Values set on the builder after this call do not affect the returned object, apart from
         * edits to a shared controller-bar object.
         */
        public GameReviewViewConfiguration build() {
            return new GameReviewViewConfiguration(this);
        }
    }

    public boolean isUseTitleBar() {
        return useTitleBar;
    }

    public boolean isUseDetailTitleBar() {
        return useDetailTitleBar;
    }

    public String getStrokeColor() {
        return strokeColor;
    }

    public boolean isUseDim() {
        return useDim;
    }

    public boolean isUseControllerBar() {
        return useControllerBar;
    }

    public ControllerBarConfiguration getControllerBarConfiguration() {
        return controllerBarConfiguration;
    }

    public boolean isUseRotation() {
        return useRotation;
    }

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
        return useImmersiveSticky;
    }

    /**
     * Keys match the field names. If put throws JSONException, the exception is printed and the
     * object is returned with the keys added so far.
     */
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("useTitleBar", useTitleBar);
            json.put("useDetailTitleBar", useDetailTitleBar);
            json.put("strokeColor", strokeColor);
            json.put("useDim", useDim);
            json.put("useControllerBar", useControllerBar);
            // Nested as a JSON object from ControllerBarConfiguration.toJSONObject rather than
            // flattened into this one.
            json.put("controllerBarConfiguration", controllerBarConfiguration.toJSONObject());
            json.put("useRotation", useRotation);
            json.put("useProgressBar", useProgressBar);
            json.put("useNotShowToday", useNotShowToday);
            json.put("useLocalData", useLocalData);
            json.put("useImmersiveSticky", useImmersiveSticky.getValue());
        } catch(JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Five button toggles for the controller bar. The no-argument constructor turns all five on;
     * the other constructor takes them in the order back, forward, refresh, browser, share.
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
         * Writes the five toggles under their field names. On JSONException it prints the error
         * and returns what was added up to that point.
         */
        public JSONObject toJSONObject() {
            JSONObject json = new JSONObject();
            try {
                json.put("useBack", useBack);
                json.put("useForward", useForward);
                json.put("useRefresh", useRefresh);
                json.put("useBrowser", useBrowser);
                json.put("useShare", useShare);
            } catch(JSONException e) {
                e.printStackTrace();
            }

            return json;
        }
    }

}
