package com.zalvovan.uiview;

import android.graphics.Color;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.core.SessionImpl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * NoticeView 설정 클래스.
 *
 * <p>NoticeViewConfiguration.Builder 로 생성.
 *
 * @see Builder
 */
public class NoticeViewConfiguration {
    /**
     * ControllerBar 설정 클래스.
     *
     * <p>ControllerBarConfiguration 는 ControllerBar 의 버튼을 설정할 수 있다.
     *
     * <p>{back, forward, refresh, browser, share} 버튼을 사용 및 사용 안 함을 지정할 수 있다.
     *
     * <p>기본 값은 true 이다.
     */
    public static class ControllerBarConfiguration {
        private boolean useBack = true;
        private boolean useForward = true;
        private boolean useRefresh = true;
        private boolean useBrowser = true;
        private boolean useShare = true;

        /**
         * 생성자.
         */
        public ControllerBarConfiguration() {
        }

        /**
         * 생성자.
         *
         * @param useBack 이동 전 문서 표시 버튼 사용 여부
         * @param useForward 이동 후 문서 표시 버튼 사용 여부
         * @param useRefresh 새로고침 버튼 사용 여부
         * @param useBrowser 브라우저 표시 버튼 사용 여부
         * @param useShare 공유 기능 버튼 사용 여부
         */
        public ControllerBarConfiguration(boolean useBack, boolean useForward, boolean useRefresh,
                                          boolean useBrowser, boolean useShare) {
            this.useBack = useBack;
            this.useForward = useForward;
            this.useRefresh = useRefresh;
            this.useBrowser = useBrowser;
            this.useShare = useShare;
        }

        /**
         * 이동 전 문서 표시 버튼 사용 여부 리턴
         *
         * @return useBack 이동 전 문서 표시 버튼 사용 여부
         */
        public boolean isUseBack() {
            return useBack;
        }

        /**
         * 이동 전 문서 표시 버튼 사용 여부 설정
         *
         * <p>기본 값 true
         *
         * @param useBack 이동 전 문서 표시 버튼 사용 여부
         */
        public void setUseBack(boolean useBack) {
            this.useBack = useBack;
        }

        /**
         * 이동 후 문서 표시 버튼 사용 여부 리턴
         *
         * @return useForward 이동 후 문서 표시 버튼 사용 여부
         */
        public boolean isUseForward() {
            return useForward;
        }

        /**
         * 이동 후 문서 표시 버튼 사용 여부 설정
         *
         * <p>기본 값 true
         *
         * @param useForward 이동 후 문서 표시 버튼 사용 여부
         */
        public void setUseForward(boolean useForward) {
            this.useForward = useForward;
        }

        /**
         * 새로고침 버튼 사용 여부를 리턴
         *
         * @return useRefresh 새로고침 버튼 사용 여부
         */
        public boolean isUseRefresh() {
            return useRefresh;
        }

        /**
         * 새로고침 버튼 사용 여부 설정
         *
         * <p>기본 값 true
         *
         * @param useRefresh 새로고침 버튼 사용 여부
         */
        public void setUseRefresh(boolean useRefresh) {
            this.useRefresh = useRefresh;
        }

        /**
         * 브라우저 표시 버튼 사용 여부 리턴
         *
         * @return useBrowser 브라우저 표시 버튼 사용 여부
         */
        public boolean isUseBrowser() {
            return useBrowser;
        }

        /**
         * 브라우저 표시 버튼 사용 여부 설정
         *
         * <p>기본 값 true
         *
         * @param useBrowser 브라우저 표시 버튼 사용 여부
         */
        public void setUseBrowser(boolean useBrowser) {
            this.useBrowser = useBrowser;
        }

        /**
         * 공유 기능 버튼 사용 여부 리턴
         *
         * @return useShare 공유 기능 버튼 사용 여부
         */
        public boolean isUseShare() {
            return useShare;
        }

        /**
         * 공유 기능 버튼 사용 여부 설정
         *
         * <p>기본 값 true
         *
         * @param useShare 공유 기능 버튼 사용 여부
         */
        public void setUseShare(boolean useShare) {
            this.useShare = useShare;
        }

        /**
         * ControllerBarConfiguration 클래스 설정
         *
         * @param json JSON 설정
         */
        public void setJSONObject(JSONObject json) {
            // A null json is a no-op, and the current settings are kept.
            if (json != null) {
                // Each key falls back to the current value, so a partial json changes only the
                // buttons it names.
                useBack = json.optBoolean("useBack", useBack);
                useForward = json.optBoolean("useForward", useForward);
                useRefresh = json.optBoolean("useRefresh", useRefresh);
                useBrowser = json.optBoolean("useBrowser", useBrowser);
                useShare = json.optBoolean("useShare", useShare);
            }
        }

        /**
         * ControllerBarConfiguration 클래스 상세 정보를 String 형태로 리턴 함.
         *
         * @return ControllerBarConfiguration 클래스 설정 정보를 String 형태로 리턴.
         */
        @Override
        public String toString() {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("{");
            stringBuilder.append(new StringBuilder().append("useBack=").append(this.useBack).toString());
            stringBuilder.append(new StringBuilder().append(",useForward=").append(this.useForward).toString());
            stringBuilder.append(new StringBuilder().append(",useRefresh=").append(this.useRefresh).toString());
            stringBuilder.append(new StringBuilder().append(",useShare=").append(this.useShare).toString());
            stringBuilder.append("}");
            return stringBuilder.toString();
        }

        /**
         * ControllerBarConfiguration 의 설정 값을 JSONObject 형태로 변환.
         *
         * @return ControllerBarConfiguration 의 설정 값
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

    /**
     * 전면 표시 상태에서 유지할 시스템 UI 표시기 모드
     */
    public enum ImmersiveMode {
        /**
         * 지정하지 않음. (기본 값)
         */
        NONE(0),
        /**
         * 전면 표시 사용.
         */
        USE(1),
        /**
         * 전면 표시 사용 안함.
         */
        NOT_USE(2);

        /**
         * The int is the form used in JSON. getImmersiveMode in Builder maps it back and must stay
         * in step with these numbers.
         */
        int value;

        ImmersiveMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * NoticeView 설정 정보를 쉽고 편하게 생성하기 위한 Builder 클래스.
     */
    public static class Builder {
        private static final String TAG = Builder.class.getName();


        private boolean useTitleBar;
        /**
         * The gmc2 flags record that the server gave a recognised value for the field. While true,
         * the app setters and setJSONObject leave that field alone.
         */
        private boolean gmc2TitleBar;

        private boolean useDetailTitleBar;

        private String strokeColor;
        private boolean gmc2StrokeColor;

        private boolean useDim;
        private boolean gmc2Dim;

        private boolean useFloatingBackButton;
        private boolean gmc2FloatingBackButton;


        private boolean useControllerBar;
        private ControllerBarConfiguration controllerBarConfiguration;

        private boolean useRotation;
        private boolean gmc2Rotation;

        private boolean useProgressBar;

        private boolean useNotShowToday;

        private boolean useLocalData;

        /**
         * Never null after the constructor. toJSONObject calls getValue() on it, so passing null
         * to setUseImmersiveSticky would make that call throw.
         */
        private ImmersiveMode useImmersiveSticky;

        /**
         * 생성자.
         */
        public Builder() {
            // Set useTitleBar
            String isUseTitleBar = SessionImpl.getInstance().getUrl("useGNB");
            // An empty or missing "useGNB" value leaves gmc2TitleBar false, so the app may still
            // set the title bar through setUseTitleBar or setJSONObject.
            if (TextUtils.isEmpty(isUseTitleBar)) {
                this.useTitleBar = false;
                this.gmc2TitleBar = false;
            } else {
                // The gmc2 flag becomes true only for a case-insensitive "true" or "false". The
                // server value then wins over every later app setting for this field.
                if (isUseTitleBar.equalsIgnoreCase("true")) {
                    this.useTitleBar = true;
                    this.gmc2TitleBar = true;
                } else if (isUseTitleBar.equalsIgnoreCase("false")) {
                    this.useTitleBar = false;
                    this.gmc2TitleBar = true;
                } else {
                    this.useTitleBar = false;
                    this.gmc2TitleBar = false;
                }
            }


            // Set useDetailTitleBar
            this.useDetailTitleBar = true;

            // Set useDim
            String isUseDim = SessionImpl.getInstance().getUrl("useDim");
            // Dim defaults to true, unlike the title bar, so an empty or unrecognised "useDim"
            // still shows the dim.
            if (TextUtils.isEmpty(isUseDim)) {
                this.useDim = true;
                this.gmc2Dim = false;
            } else {
                if (isUseDim.equalsIgnoreCase("true")) {
                    this.useDim = true;
                    this.gmc2Dim = true;
                } else if (isUseDim.equalsIgnoreCase("false")) {
                    this.useDim = false;
                    this.gmc2Dim = true;
                } else {
                    // An unrecognised "useDim" value falls back to the same state as an empty one:
                    // dim on, app override allowed.
                    this.useDim = true;
                    this.gmc2Dim = false;
                }
            }

            // Set strokeColor
            String sColor = SessionImpl.getInstance().getUrl("strokeColor");
            // "#FFCC00" is the stroke color used whenever the server gives no usable color.
            if (TextUtils.isEmpty(sColor)) {
                this.strokeColor = "#FFCC00";
                this.gmc2StrokeColor = false;
            } else {
                try {
                    // This call only validates the text; its result is discarded. A failure throws
                    // IllegalArgumentException and lands in the catch below.
                    Color.parseColor(sColor);

                    // A value that parses is locked in as a server setting, so setStrokeColor and
                    // setJSONObject will then leave it unchanged.
                    this.strokeColor = sColor;
                    this.gmc2StrokeColor = true;
                } catch (IllegalArgumentException e) {
                    // An unparsable server color is treated like an empty one: the default is used
                    // and the app may still set its own color.
                    this.strokeColor = "#FFCC00";
                    this.gmc2StrokeColor = false;
                }
            }

            // Set useFloatingBackButton
            String isUseFloatingBackButton = SessionImpl.getInstance().getUrl("noticeFloatingBackButton");
            // The floating back button defaults to true when "noticeFloatingBackButton" is empty
            // or unrecognised.
            if (TextUtils.isEmpty(isUseFloatingBackButton)) {
                this.useFloatingBackButton = true;
                this.gmc2FloatingBackButton = false;
            } else {
                if (isUseFloatingBackButton.equalsIgnoreCase("true")) {
                    this.useFloatingBackButton = true;
                    this.gmc2FloatingBackButton = true;
                } else if (isUseFloatingBackButton.equalsIgnoreCase("false")) {
                    this.useFloatingBackButton = false;
                    this.gmc2FloatingBackButton = true;
                } else {
                    this.useFloatingBackButton = true;
                    this.gmc2FloatingBackButton = false;
                }
            }

            // Set useControllerBar
            this.useControllerBar = false;

            // Each Builder gets its own configuration with all buttons enabled. setJSONObject
            // updates this instance in place.
            controllerBarConfiguration = new ControllerBarConfiguration();

            // Set rotation
            String sConInter = SessionImpl.getInstance().getUrl("noticeRotation");
            // Rotation follows the same rule as the title bar: off by default, and locked only for
            // a case-insensitive "true" or "false".
            if (TextUtils.isEmpty(sConInter)) {
                this.useRotation = false;
                this.gmc2Rotation = false;
            } else {
                if (sConInter.equalsIgnoreCase("true")) {
                    this.useRotation = true;
                    this.gmc2Rotation = true;
                } else if (sConInter.equalsIgnoreCase("false")) {
                    this.useRotation = false;
                    this.gmc2Rotation = true;
                } else {
                    this.useRotation = false;
                    this.gmc2Rotation = false;
                }
            }

            // Set useProgressBar
            this.useProgressBar = true;

            // Set useNotShowToday
            this.useNotShowToday = false;

            // Set useLocalData
            this.useLocalData = false;

            // Set useImmersiveSticky
            this.useImmersiveSticky = ImmersiveMode.NONE;
        }

        /**
         * TitleBar 사용 여부 설정.<br/> true 이면 TitleBar 를 사용한다.
         * <br/> false 이면 TitleBar 를 사용하지 않는다. (default)
         * <br/> gmc2 에서 설정된 경우 이 값은 무시된다.
         *
         * @param useTitleBar TitleBar 사용 여부
         * @return NoticeViewConfiguration.Builder
         */
        public Builder setUseTitleBar(boolean useTitleBar) {
            // Once the server has set this value, app calls are logged and ignored; the builder is
            // still returned so chained calls keep working.
            if (this.gmc2TitleBar) {
                Log.i(TAG, "Since a useTitleBar was set from gmc2, this value is ignored");
            } else {
                this.useTitleBar = useTitleBar;
            }
            return this;
        }

        /**
         * 상세 TitleBar 사용 여부 설정.
         * <p>true 이면 상세 TitleBar 를 사용한다. (default)
         * <p>false 이면 상세 TitleBar 를 사용하지 않는다.
         *
         * @param useDetailTitleBar 상세 TitleBar 사용 여부
         * @return NoticeViewConfiguration.Builder
         * @deprecated 더 이상 제공하지 않음
         */
        @Deprecated
        public Builder setUseDetailTitleBar(boolean useDetailTitleBar) {
            this.useDetailTitleBar = useDetailTitleBar;
            return this;
        }

        /**
         * TitleBar 와 ControllerBar의 색상 설정.
         *
         * <p>색상으로 해석할 수 없는 값이거나 gmc2 에서 설정된 경우 이 값은 무시된다.
         *
         * @param strokeColor TitleBar, ControllerBar 의 색상
         * @return NoticeViewConfiguration.Builder
         */
        public Builder setStrokeColor(String strokeColor) {
            // The server lock is checked before parsing, so a locked color ignores even a valid
            // app color.
            if (this.gmc2StrokeColor) {
                Log.i(TAG, "Since a strokeColor was set from gmc2, this value is ignored");
            } else {
                try {
                    // A color that cannot be parsed leaves the previous stroke color in place, and
                    // the stack trace is printed instead.
                    Color.parseColor(strokeColor);

                    this.strokeColor = strokeColor;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            return this;
        }

        /**
         * NoticeView의 Dim 사용 여부.
         *
         * @param useDim 다이얼로그 뒷면에 Dim 처리를 함
         * @return NoticeViewConfiguration.Builder
         */
        public Builder setUseDim(boolean useDim) {
            if (this.gmc2Dim) {
                Log.i(TAG, "Since a useDim was set from gmc2, this value is ignored");
            } else {
                this.useDim = useDim;
            }
            return this;
        }

        /**
         * 상단 Close 버튼 사용 여부
         *
         * <p>기본 값은 true 이며, gmc2 에서 설정된 경우 이 값은 무시된다.
         *
         * @param useFloatingBackButton 상단 Close 버튼 사용 여부
         * @return NoticeViewConfiguration.Builder
         */
        public Builder setUseFloatingBackButton(boolean useFloatingBackButton) {
            if (this.gmc2FloatingBackButton) {
                Log.i(TAG, "Since a useFloatingBackButton was set from gmc2, this value is ignored");
            } else {
                this.useFloatingBackButton = useFloatingBackButton;
            }
            return this;
        }

        /**
         * ControllerBar 사용 여부 설정
         *
         * @param useControllerBar ControllerBar 사용 여부
         * @return NoticeViewConfiguration.Builder
         */
        public Builder setUseControllerBar(boolean useControllerBar) {
            this.useControllerBar = useControllerBar;
            return this;
        }

        /**
         * ControllerButton 설정 여부.
         *
         * @param controllerBarConfiguration 컨트롤 버튼 설정 클래스
         * @return NoticeViewConfiguration.Builder
         */
        public Builder setControllerBarConfiguration(ControllerBarConfiguration controllerBarConfiguration) {
            // The reference is stored, not copied. Later changes to the passed object, or a later
            // setJSONObject on this builder, also reach it.
            this.controllerBarConfiguration = controllerBarConfiguration;
            return this;
        }

        /**
         * 화면 회전 사용 여부.
         *
         * @param useRotation 화면 방향 고정할 관계 없이 자동으로 회전 할 것인지를 설정
         * @return NoticeViewConfiguration.Builder
         */
        public Builder setUseRotation(boolean useRotation) {
            if (this.gmc2Rotation) {
                Log.i(TAG, "Since a useRotation was set from gmc2, this value is ignored");
            } else {
                this.useRotation = useRotation;
            }
            return this;
        }

        /**
         * ProgressBar 사용 여부.
         *
         * @param useProgressBar ProgressBar 사용 여부
         * @return NoticeViewConfiguration.Builder
         */
        public Builder setUseProgressBar(boolean useProgressBar) {
            this.useProgressBar = useProgressBar;
            return this;
        }

        /**
         * 오늘 다시 보지 않기 설정 사용 여부
         *
         * <p>기본 값은 false. (사용 안 함)
         *
         * @param useNotShowToday 오늘 다시보지 않기 사용 여부
         * @return NoticeViewConfiguration.Builder
         */
        public Builder setUseNotShowToday(boolean useNotShowToday) {
            this.useNotShowToday = useNotShowToday;
            return this;
        }

        /**
         * 다시 보지 않기 또는 오늘 다시 보지 않기 시 SDK 내부 처리 방식 사용 여부.
         *
         * <p>기본 값은 false. (사용 안 함).
         *
         * @param useLocalData 다시 보지 않기 또는 오늘 다시 보지 않기 시 SDK 내부 처리 방식 사용 여부
         * @return NoticeViewConfiguration.Builder
         */
        public Builder setUseLocalData(boolean useLocalData) {
            this.useLocalData = useLocalData;
            return this;
        }

        /**
         * 전면 표시 상태에서 유지할 시스템 UI 표시기 모드
         *
         * @param useImmersiveSticky 전면 표시 상태에서 유지할 시스템 UI 표시기 모드
         * @return NoticeViewConfiguration.Builder
         */
        public Builder setUseImmersiveSticky(ImmersiveMode useImmersiveSticky) {
            this.useImmersiveSticky = useImmersiveSticky;
            return this;
        }

        /**
         * JSON 객체에서 NoticeViewConfiguration 설정 값 적용
         *
         * <p>gmc2 에서 설정된 값은 변경되지 않는다.
         *
         * @param json json 객체
         * @return NoticeViewConfiguration.Builder
         */
        public Builder setJSONObject(JSONObject json) {
            // A null json leaves every field unchanged. For each key, the current value is the
            // default, so only keys present in json change anything.
            if (json != null) {
                // Fields the server locked in the constructor are skipped, so json cannot override
                // them either.
                if (!this.gmc2TitleBar) {
                    this.useTitleBar = json.optBoolean("useTitleBar", this.useTitleBar);
                }
                if (!this.gmc2StrokeColor) {
                    // Unlike setStrokeColor, this path does not run the value through
                    // Color.parseColor.
                    this.strokeColor = json.optString("strokeColor", this.strokeColor);
                }
                if (!this.gmc2Dim) {
                    this.useDim = json.optBoolean("useDim", this.useDim);
                }
                if (!this.gmc2FloatingBackButton) {
                    this.useFloatingBackButton = json.optBoolean("useFloatingBackButton", this.useFloatingBackButton);
                }
                this.useControllerBar = json.optBoolean("useControllerBar", this.useControllerBar);
                // The nested object is merged into the existing configuration, so buttons absent
                // from it keep their current values.
                JSONObject cbc = json.optJSONObject("controllerBarConfiguration");
                if (cbc != null) {
                    controllerBarConfiguration.setJSONObject(cbc);
                }
                if (!this.gmc2Rotation) {
                    this.useRotation = json.optBoolean("useRotation", this.useRotation);
                }
                this.useProgressBar = json.optBoolean("useProgressBar", this.useProgressBar);
                this.useNotShowToday = json.optBoolean("useNotShowToday", this.useNotShowToday);
                this.useLocalData = json.optBoolean("useLocalData", this.useLocalData);
                // The enum is stored in JSON as its int value. getImmersiveMode turns it back, and
                // unknown numbers become NONE.
                this.useImmersiveSticky = getImmersiveMode(json.optInt("useImmersiveSticky", this.useImmersiveSticky.getValue()));
            }
            return this;
        }

        /**
         * NoticeViewConfiguration 클래스 리턴
         *
         * @return NoticeViewConfiguration
         */
        public NoticeViewConfiguration build() {
            // The built object shares the builder's ControllerBarConfiguration instance instead of
            // holding a copy.
            return new NoticeViewConfiguration(this);
        }

        // Unknown values fall back to NONE.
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
    }
    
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
     * Fields are copied one by one. A field added to Builder must also be copied here, or the
     * built object keeps the Java default.
     */
    private NoticeViewConfiguration(Builder builder) {
        this.useTitleBar = builder.useTitleBar;
        this.useDetailTitleBar = builder.useDetailTitleBar;
        this.useDim = builder.useDim;
        this.strokeColor = builder.strokeColor;
        this.useFloatingBackButton = builder.useFloatingBackButton;
        this.useControllerBar = builder.useControllerBar;
        // The same instance the builder holds, so a change through either one shows in both.
        this.controllerBarConfiguration = builder.controllerBarConfiguration;
        this.useRotation = builder.useRotation;
        this.useProgressBar = builder.useProgressBar;
        this.useNotShowToday = builder.useNotShowToday;
        this.useLocalData = builder.useLocalData;
        this.useImmersiveSticky = builder.useImmersiveSticky;
    }

    /**
     * TitleBar 사용 여부
     *
     * @return TitleBar 사용할 경우 true, 사용하지 않을 경우 false 를 리턴.
     */
    public boolean isUseTitleBar() {
        return this.useTitleBar;
    }

    /**
     * 상세 TitleBar 사용 여부
     *
     * @return 상세 TitleBar 사용할 경우 true, 사용하지 않을 경우 false 를 리턴.
     * @deprecated 더 이상 제공하지 않음
     */
    @Deprecated
    public boolean isUseDetailTitleBar() {
        return this.useDetailTitleBar;
    }

    /**
     * TitleBar 와 ControllerBar 의 색상
     *
     * @return TitleBar 와 ControllerBar 의 색상을 리턴.
     */
    public String getStrokeColor() {
        return this.strokeColor;
    }

    /**
     * NoticeView 의 Dim 사용 여부
     *
     * @return NoticeView 에 Dim 효과 설정
     */
    public boolean isUseDim() {
        return this.useDim;
    }

    /**
     * 상단 Close 버튼 사용 여부
     *
     * @return 상단 Close 버튼 사용할 경우 true, 사용하지 않을 경우 false 를 리턴.
     */
    public boolean isUseFloatingBackButton() {
        return this.useFloatingBackButton;
    }

    /**
     * ControllerBar 사용 여부
     *
     * @return ControllerBar 사용할 경우 true, 사용하지 않을 경우 false 를 리턴.
     */
    public boolean isUseControllerBar() {
        return this.useControllerBar;
    }

    /**
     * ControllerBar 에서 버튼 사용 여부
     *
     * @return ControllerBarConfiguration 버튼 관련 설정 사항
     */
    public ControllerBarConfiguration getControllerBarConfiguration() {
        return controllerBarConfiguration;
    }

    /**
     * 화면 회전 사용 여부
     *
     * @return 화면 방향 자동 회전 여부
     */
    public boolean isUseRotation() {
        return this.useRotation;
    }

    /**
     * ProgressBar 사용 여부
     *
     * @return ProgressBar 사용할 경우 true, 사용하지 않을 경우 false 를 리턴.
     */
    public boolean isUseProgressBar() {
        return this.useProgressBar;
    }

    /**
     * 오늘 다시 보지 않기 설정 사용 여부
     *
     * @return 오늘 다시 보지 않기 설정 사용 여부
     */
    public boolean isUseNotShowToday() {
        return this.useNotShowToday;
    }

    /**
     * 다시 보지 않기 또는 오늘 다시 보지 않기 시 SDK 내부 처리 방식 사용 여부.
     *
     * @return 다시 보지 않기 또는 오늘 다시 보지 않기 시 SDK 내부 처리 방식 사용 여부
     */
    public boolean isUseLocalData() {
        return this.useLocalData;
    }

    /**
     * 전면 표시 상태에서 유지할 시스템 UI 표시기 모드
     *
     * @return 전면 표시 상태에서 유지할 시스템 UI 표시기 모드
     */
    public ImmersiveMode getUseImmersiveSticky() { return this.useImmersiveSticky; }

    /**
     * NoticeViewConfiguration 의 설정 값을 JSONObject 형태로 변환.
     *
     * @return NoticeViewConfiguration 의 설정 값을 JSONObject 형태로 변환.
     */
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            // The keys match those read by Builder.setJSONObject, so this output can be fed back
            // into a Builder. The server locks still apply when it is.
            json.put("useTitleBar", useTitleBar);
            json.put("strokeColor", strokeColor);
            json.put("useDim", useDim);
            json.put("useFloatingBackButton", useFloatingBackButton);
            json.put("useControllerBar", useControllerBar);
            // The nested configuration is written as its own object under
            // "controllerBarConfiguration". Builder.setJSONObject reads that same key.
            json.put("controllerBarConfiguration", controllerBarConfiguration.toJSONObject());
            json.put("useRotation", useRotation);
            json.put("useProgressBar", useProgressBar);
            json.put("useNotShowToday", useNotShowToday);
            json.put("useLocalData", useLocalData);
            // The stored value is the int from getValue(), not the enum name; setJSONObject reads
            // it back with optInt.
            json.put("useImmersiveSticky", useImmersiveSticky.getValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * NoticeViewConfiguration 클래스 상세 정보를 String 형태로 리턴 함.
     *
     * @return NoticeViewConfiguration 클래스 설정 정보를 String 형태로 리턴.
     */
    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("NoticeViewConfiguration={");
        stringBuilder.append(new StringBuilder()
                .append("useTitleBar=")
                .append(this.useTitleBar)
                .toString());
        stringBuilder.append(new StringBuilder()
                .append(",strokeColor=")
                .append(this.strokeColor)
                .toString());
        stringBuilder.append(new StringBuilder()
                .append(",useDim=")
                .append(this.useDim)
                .toString());
        stringBuilder.append(new StringBuilder()
                .append(",useFloatingBackButton=")
                .append(this.useFloatingBackButton)
                .toString());
        stringBuilder.append(new StringBuilder()
                .append(",useControllerBar=")
                .append(this.useControllerBar)
                .toString());
        stringBuilder.append(new StringBuilder()
                .append(",controllerBarConfiguration=")
                .append(this.controllerBarConfiguration)
                .toString());
        stringBuilder.append(new StringBuilder()
                .append(",useRotation=")
                .append(this.useRotation)
                .toString());
        stringBuilder.append(new StringBuilder()
                .append(",useProgressBar=")
                .append(this.useProgressBar)
                .toString());
        stringBuilder.append(new StringBuilder()
                .append(",useNotShowToday=")
                .append(this.useNotShowToday)
                .toString());
        stringBuilder.append(new StringBuilder()
                .append(",useLocalData=")
                .append(this.useLocalData)
                .toString());
        stringBuilder.append(new StringBuilder()
                .append(",useImmersiveSticky=")
                .append(this.useImmersiveSticky)
                .toString());
        stringBuilder.append("}");
        return stringBuilder.toString();
    }
}
