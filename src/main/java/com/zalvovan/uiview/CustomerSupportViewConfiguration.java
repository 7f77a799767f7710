/*
 * Builds the display options for a customer support view in stages. A Builder starts from fixed
 * defaults plus two values read from the session, then takes setter calls and/or a JSON object,
 * and build() copies its fields into a configuration object that has only getters. The floating
 * back button and rotation flags can be locked by those session values in the Builder constructor;
 * once locked, both their setters and setJSONObject leave them unchanged.
 * ControllerBarConfiguration groups five toolbar flags and round-trips through JSON under the keys
 * it reads. The outer toJSONObject writes the same eleven keys that Builder.setJSONObject reads;
 * useDetailTitleBar is never read from or written to JSON.
 */
package com.zalvovan.uiview;

import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.core.SessionImpl;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerSupportViewConfiguration {
    /**
     * Three states, each with an integer code. The code is the JSON form under
     * "useImmersiveSticky", and Builder.getImmersiveMode turns it back into a constant.
     */
    public enum ImmersiveMode {
        NONE(0),
        USE(1),
        NOT_USE(2);

        /**
         * The code 0, 1 or 2 is what toJSONObject writes, so changing a number changes the JSON
         * that is stored or exchanged.
         */
        int value;
        ImmersiveMode(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    }

    /**
     * Five independent flags for the controller bar's buttons. A Builder creates one and hands the
     * same instance to the built configuration, so changing it after build() is visible through
     * getControllerBarConfiguration.
     */
    public static class ControllerBarConfiguration {
        private boolean useBack;
        private boolean useForward;
        private boolean useRefresh;
        private boolean useBrowser;
        private boolean useShare;

        /**
         * With no arguments every button is enabled, so a bar left untouched shows all five.
         */
        public ControllerBarConfiguration() {
            useBack = true;
            useForward = true;
            useRefresh = true;
            useBrowser = true;
            useShare = true;
        }

        public ControllerBarConfiguration(boolean useBack, boolean useForward, boolean useRefresh, boolean useBrowser,
                                          boolean useShare) {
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
         * Merges rather than replaces. Each key that is absent keeps the current field value,
         * because optBoolean falls back to the default it is given. Example: {"useShare":false}
         * applied to a default instance leaves four flags true and clears only useShare. A null
         * argument changes nothing.
         */
        public void setJSONObject(JSONObject jsonObject) {
            if (jsonObject == null) {
                return;
            }

            useBack = jsonObject.optBoolean("useBack", useBack);
            useForward = jsonObject.optBoolean("useForward", useForward);
            useRefresh = jsonObject.optBoolean("useRefresh", useRefresh);
            useBrowser = jsonObject.optBoolean("useBrowser", useBrowser);
            useShare = jsonObject.optBoolean("useShare", useShare);
        }

        /**
         * Writes the same five keys that setJSONObject reads, so passing the result to another
         * instance's setJSONObject copies all five flags.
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
            return "{" +
                    "useBack=" + useBack +
                    ",useForward=" + useForward +
                    ",useRefresh=" + useRefresh +
                    ",useShare=" + useShare +
                    "}";
        }
    }

    /**
     * Collects view options before build(). The constructor calls
     * SessionImpl.getInstance().getUrl, so the session must be reachable whenever a Builder is
     * created.
     */
    public static class Builder {
        private static final String TAG = Builder.class.getName();

        private boolean useTitleBar;
        private boolean useDetailTitleBar;
        private boolean useDim;
        private String strokeColor;
        private boolean useFloatingBackButton;
        /**
         * True when the session gave "true" or "false" for "customerSupportFloatingBackButton".
         * While set, setUseFloatingBackButton only logs, and setJSONObject skips the
         * "useFloatingBackButton" key.
         */
        private boolean gmc2FloatingBackButton;
        private boolean useControllerBar;
        private ControllerBarConfiguration controllerBarConfiguration;
        private boolean useRotation;
        /**
         * Same lock as gmc2FloatingBackButton, driven by "customerSupportRotation"; it guards
         * useRotation in setUseRotation and setJSONObject.
         */
        private boolean gmc2Rotation;
        private boolean useProgressBar;
        private boolean useNotShowToday;
        private boolean useLocalData;
        private ImmersiveMode useImmersiveSticky;

        /**
         * The defaults are: title bars on, no dim, stroke color "#FFCC00", controller bar off,
         * progress bar on, immersive mode NONE. The back button and rotation flags come from the
         * session below.
         */
        public Builder() {
            useTitleBar = true;
            useDetailTitleBar = true;
            useDim = false;
            strokeColor = "#FFCC00";

            // The session value is compared case-insensitively and has three outcomes. "true"
            // shows the button and locks it; "false" hides it and locks it; an empty value or any
            // other text shows it and leaves it unlocked. Example: "FALSE" hides the button, and a
            // later setUseFloatingBackButton(true) is ignored with a log line.
            String useFloatingBackButtonString = SessionImpl.getInstance().getUrl("customerSupportFloatingBackButton");
            if (TextUtils.isEmpty(useFloatingBackButtonString)) {
                useFloatingBackButton = true;
                gmc2FloatingBackButton = false;
            } else if (useFloatingBackButtonString.equalsIgnoreCase("true")) {
                useFloatingBackButton = true;
                gmc2FloatingBackButton = true;
            } else if (useFloatingBackButtonString.equalsIgnoreCase("false")) {
                useFloatingBackButton = false;
                gmc2FloatingBackButton = true;
            } else {
                useFloatingBackButton = true;
                gmc2FloatingBackButton = false;
            }

            useControllerBar = false;
            // Each Builder gets its own bar configuration. setJSONObject merges into this object
            // in place, and build() passes this same object on.
            controllerBarConfiguration = new ControllerBarConfiguration();

            // Same three-way rule as the back button, applied to rotation with the key
            // "customerSupportRotation".
            String useRotationString = SessionImpl.getInstance().getUrl("customerSupportRotation");
            if (TextUtils.isEmpty(useRotationString)) {
                useRotation = true;
                gmc2Rotation = false;
            } else if (useRotationString.equalsIgnoreCase("true")) {
                useRotation = true;
                gmc2Rotation = true;
            } else if (useRotationString.equalsIgnoreCase("false")) {
                useRotation = false;
                gmc2Rotation = true;
            } else {
                useRotation = true;
                gmc2Rotation = false;
            }

            useProgressBar = true;
            useNotShowToday = false;
            useLocalData = false;
            useImmersiveSticky = ImmersiveMode.NONE;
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

        public Builder setStrokeColor(String strokeColor) {
            this.strokeColor = strokeColor;

            return this;
        }

        public Builder setUseDim(boolean useDim) {
            this.useDim = useDim;

            return this;
        }

        /**
         * The lock is checked on every call, so no call order lets a caller override a
         * session-supplied value.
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
         * Replaces the shared object. A later setJSONObject merges into the caller's instance,
         * changing it. The value must not be null if setJSONObject with a
         * "controllerBarConfiguration" key or the built configuration's toJSONObject will be
         * called, because both call methods on it.
         */
        public Builder setControllerBarConfiguration(ControllerBarConfiguration controllerBarConfiguration) {
            this.controllerBarConfiguration = controllerBarConfiguration;

            return this;
        }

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

        public Builder setUseLocalData(boolean isLocalData) {
            this.useLocalData = isLocalData;

            return this;
        }

        /**
         * Must not be null if setJSONObject or the built configuration's toJSONObject will be
         * called, because both call getValue on it.
         */
        public Builder setUseImmersiveSticky(ImmersiveMode immersiveMode) {
            this.useImmersiveSticky = immersiveMode;

            return this;
        }

        /**
         * Merges key by key, and the last write wins for unlocked fields. A setter called after
         * this overrides the JSON, and JSON applied after a setter overrides the setter. Absent
         * keys keep their current values. A null argument returns the Builder unchanged.
         */
        public Builder setJSONObject(JSONObject jsonObject) {
            if (jsonObject == null) {
                return this;
            }

            useTitleBar = jsonObject.optBoolean("useTitleBar", useTitleBar);
            strokeColor = jsonObject.optString("strokeColor", strokeColor);
            useDim = jsonObject.optBoolean("useDim", useDim);
            if (gmc2FloatingBackButton == false) {
                useFloatingBackButton = jsonObject.optBoolean("useFloatingBackButton", useFloatingBackButton);
            }
            useControllerBar = jsonObject.optBoolean("useControllerBar", useControllerBar);
            // The nested object is merged only when present, and the merge is per flag, so
            // {"controllerBarConfiguration":{}} leaves the bar as it was.
            JSONObject controllerBarConfigurationObject = jsonObject.optJSONObject("controllerBarConfiguration");
            if (controllerBarConfigurationObject != null) {
                controllerBarConfiguration.setJSONObject(controllerBarConfigurationObject);
            }
            if (gmc2Rotation == false) {
                useRotation = jsonObject.optBoolean("useRotation", useRotation);
            }
            useProgressBar = jsonObject.optBoolean("useProgressBar", useProgressBar);
            useNotShowToday = jsonObject.optBoolean("useNotShowToday", useNotShowToday);
            useLocalData = jsonObject.optBoolean("useLocalData", useLocalData);
            // The current mode's code is the default, so an absent key keeps the mode. A present
            // but unknown code, such as 7, resets it to NONE through getImmersiveMode.
            useImmersiveSticky = getImmersiveMode(jsonObject.optInt("useImmersiveSticky", useImmersiveSticky.getValue()));

            return this;
        }

        /**
         * Copies the current field values, so the Builder can still be changed or built again.
         * Every build shares the single ControllerBarConfiguration instance.
         */
        public CustomerSupportViewConfiguration build() {
            return new CustomerSupportViewConfiguration(this);
        }

        /**
         * Maps 0, 1 and 2 to their constants; every other integer, including negatives, yields
         * NONE.
         */
        private ImmersiveMode getImmersiveMode(int modeValue) {
            ImmersiveMode immersiveMode = ImmersiveMode.NONE;
            switch (modeValue) {
                case 0:
                    immersiveMode = ImmersiveMode.NONE;
                    break;
                case 1:
                    immersiveMode = ImmersiveMode.USE;
                    break;
                case 2:
                    immersiveMode = ImmersiveMode.NOT_USE;
                    break;
            }
            return immersiveMode;
        }
    }

    /**
     * These mirror the Builder's fields except the two lock flags, which only matter while
     * building.
     */
    private boolean useTitleBar;
    private boolean useDetailTitleBar;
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
     * Private, so build() is the only way to create an instance.
     */
    private CustomerSupportViewConfiguration(CustomerSupportViewConfiguration.Builder builder) {
        useTitleBar = builder.useTitleBar;
        useDetailTitleBar = builder.useDetailTitleBar;
        useDim = builder.useDim;
        strokeColor = builder.strokeColor;
        useFloatingBackButton = builder.useFloatingBackButton;
        useControllerBar = builder.useControllerBar;
        controllerBarConfiguration = builder.controllerBarConfiguration;
        useRotation = builder.useRotation;
        useProgressBar = builder.useProgressBar;
        useNotShowToday = builder.useNotShowToday;
        useLocalData = builder.useLocalData;
        useImmersiveSticky = builder.useImmersiveSticky;
    }

    public boolean isUseTitleBar() {
        return useTitleBar;
    }

    @Deprecated
    public boolean isUseDetailTitleBar() {
        return useDetailTitleBar;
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
     * Produces the format that Builder.setJSONObject reads, with the bar as a nested object and
     * the immersive mode as its integer code. Feeding this to a new Builder reproduces the
     * settings, except that locked session values still win and useDetailTitleBar stays at its
     * default.
     */
    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("useTitleBar", useTitleBar);
            jsonObject.put("strokeColor", strokeColor);
            jsonObject.put("useDim", useDim);
            jsonObject.put("useFloatingBackButton", useFloatingBackButton);
            jsonObject.put("useControllerBar", useControllerBar);
            jsonObject.put("controllerBarConfiguration", controllerBarConfiguration.toJSONObject());
            jsonObject.put("useRotation", useRotation);
            jsonObject.put("useProgressBar", useProgressBar);
            jsonObject.put("useNotShowToday", useNotShowToday);
            jsonObject.put("useLocalData", useLocalData);
            jsonObject.put("useImmersiveSticky", useImmersiveSticky.getValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        return "CustomerSupportViewConfiguration={" +
                "useTitleBar=" + useTitleBar +
                ",strokeColor=" + strokeColor +
                ",useDim=" + useDim +
                ",useFloatingBackButton=" + useFloatingBackButton +
                ",useControllerBar=" + useControllerBar +
                ",controllerBarConfiguration=" + controllerBarConfiguration +
                ",useRotation=" + useRotation +
                ",useProgressBar=" + useProgressBar +
                ",useNotShowToday=" + useNotShowToday +
                ",useLocalData=" + useLocalData +
                ",useImmersiveSticky=" + useImmersiveSticky +
                "}";
    }
}
