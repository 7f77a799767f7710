package com.zalvovan.uiview.v2;

import android.graphics.Color;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.core.SessionImpl;

/**
 * PromotionView 설정 클래스.
 *
 * <p>PromotionViewConfiguration.Builder 로 생성. The server's stroke color and dim for one
 * promotion are applied to a copy() of the game's configuration.
 *
 * @see Builder
 */
public class PromotionViewConfiguration {
    private static final String TAG = PromotionViewConfiguration.class.getName();
    private static final String DEFAULT_STROKE_COLOR = "#FFCC00";

    /**
     * 전면 표시 상태에서 유지할 시스템 UI 표시기 모드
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
            return this.value;
        }
    }

    /**
     * As in NoticeViewConfiguration.Builder: a GMC2 value ("true"/"false", or a color that
     * parses) locks its field, and the game's setter is then ignored.
     */
    public static class Builder {
        private boolean useTitleBar;
        private boolean gmc2TitleBar;
        private String strokeColor = DEFAULT_STROKE_COLOR;
        private boolean gmc2StrokeColor;
        private boolean useDim = true;
        private boolean gmc2Dim;
        private boolean useFloatingBackButton = true;
        private boolean gmc2FloatingBackButton;
        private boolean useControllerBar;
        private boolean useRotation;
        private boolean gmc2Rotation;
        private boolean useProgressBar = true;
        private boolean useNotShowToday;
        private ImmersiveMode useImmersiveSticky = ImmersiveMode.NONE;

        public Builder() {
            SessionImpl session = SessionImpl.getInstance();
            Boolean value = gmc2Boolean(session.getUrl("useGNB"));
            if (value != null) {
                useTitleBar = value;
                gmc2TitleBar = true;
            }
            value = gmc2Boolean(session.getUrl("useDim"));
            if (value != null) {
                useDim = value;
                gmc2Dim = true;
            }
            String color = session.getUrl("strokeColor");
            if (isColor(color)) {
                strokeColor = color;
                gmc2StrokeColor = true;
            }
            value = gmc2Boolean(session.getUrl("promotionFloatingBackButton"));
            if (value != null) {
                useFloatingBackButton = value;
                gmc2FloatingBackButton = true;
            }
            value = gmc2Boolean(session.getUrl("promotionRotation"));
            if (value != null) {
                useRotation = value;
                gmc2Rotation = true;
            }
        }

        /** null for an empty or unrecognised value, which leaves the field to the game. */
        private static Boolean gmc2Boolean(String value) {
            if ("true".equalsIgnoreCase(value)) {
                return Boolean.TRUE;
            }
            if ("false".equalsIgnoreCase(value)) {
                return Boolean.FALSE;
            }
            return null;
        }

        public Builder setUseTitleBar(boolean useTitleBar) {
            if (gmc2TitleBar) {
                Log.i(TAG, "Since a useTitleBar was set from gmc2, this value is ignored");
            } else {
                this.useTitleBar = useTitleBar;
            }
            return this;
        }

        public Builder setStrokeColor(String strokeColor) {
            if (gmc2StrokeColor) {
                Log.i(TAG, "Since a strokeColor was set from gmc2, this value is ignored");
            } else if (isColor(strokeColor)) {
                this.strokeColor = strokeColor;
            }
            return this;
        }

        public Builder setUseDim(boolean useDim) {
            if (gmc2Dim) {
                Log.i(TAG, "Since a useDim was set from gmc2, this value is ignored");
            } else {
                this.useDim = useDim;
            }
            return this;
        }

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

        public Builder setUseImmersiveSticky(ImmersiveMode useImmersiveSticky) {
            this.useImmersiveSticky = useImmersiveSticky;
            return this;
        }

        public PromotionViewConfiguration build() {
            PromotionViewConfiguration configuration = new PromotionViewConfiguration();
            configuration.useTitleBar = useTitleBar;
            configuration.strokeColor = strokeColor;
            configuration.useDim = useDim;
            configuration.useFloatingBackButton = useFloatingBackButton;
            configuration.useControllerBar = useControllerBar;
            configuration.useRotation = useRotation;
            configuration.useProgressBar = useProgressBar;
            configuration.useNotShowToday = useNotShowToday;
            configuration.useImmersiveSticky = useImmersiveSticky;
            return configuration;
        }
    }

    private boolean useTitleBar;
    private String strokeColor;
    private boolean useDim;
    private boolean useFloatingBackButton;
    private boolean useControllerBar;
    private boolean useRotation;
    private boolean useProgressBar;
    private boolean useNotShowToday;
    private ImmersiveMode useImmersiveSticky;

    private PromotionViewConfiguration() {
    }

    private static boolean isColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return false;
        }
        try {
            Color.parseColor(color);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** A configuration with the same values, for one show to change. */
    public PromotionViewConfiguration copy() {
        PromotionViewConfiguration copy = new PromotionViewConfiguration();
        copy.useTitleBar = useTitleBar;
        copy.strokeColor = strokeColor;
        copy.useDim = useDim;
        copy.useFloatingBackButton = useFloatingBackButton;
        copy.useControllerBar = useControllerBar;
        copy.useRotation = useRotation;
        copy.useProgressBar = useProgressBar;
        copy.useNotShowToday = useNotShowToday;
        copy.useImmersiveSticky = useImmersiveSticky;
        return copy;
    }

    /** The server's stroke color for one promotion; an empty or unparsable one keeps the current. */
    public void setStrokeColor(String strokeColor) {
        if (isColor(strokeColor)) {
            this.strokeColor = strokeColor;
        }
    }

    public void setUseDim(boolean useDim) {
        this.useDim = useDim;
    }

    public String getStrokeColor() {
        return strokeColor;
    }

    public boolean isUseDim() {
        return useDim;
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

    public ImmersiveMode getUseImmersiveSticky() {
        return useImmersiveSticky;
    }

    @Override
    public String toString() {
        return "PromotionViewConfiguration={useTitleBar=" + useTitleBar
                + ",strokeColor=" + strokeColor
                + ",useDim=" + useDim
                + ",useFloatingBackButton=" + useFloatingBackButton
                + ",useControllerBar=" + useControllerBar
                + ",useRotation=" + useRotation
                + ",useProgressBar=" + useProgressBar
                + ",useNotShowToday=" + useNotShowToday
                + ",useImmersiveSticky=" + useImmersiveSticky + "}";
    }
}
