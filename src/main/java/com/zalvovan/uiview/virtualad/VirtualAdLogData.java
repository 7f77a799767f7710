package com.zalvovan.uiview.virtualad;

/**
 * What every virtual ad log carries: the ad, the tracking of one showing, its step and the time
 * spent on the step before.
 */
public class VirtualAdLogData {
    private String popupId;
    private String campaignId;
    private String patternCode;
    private String trackingId;
    private String personId;
    private int step;
    private long timeOnPrevStep;

    public String getPopupId() {
        return popupId;
    }

    public void setPopupId(String popupId) {
        this.popupId = popupId;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public String getPatternCode() {
        return patternCode;
    }

    public void setPatternCode(String patternCode) {
        this.patternCode = patternCode;
    }

    public String getTrackingId() {
        return trackingId;
    }

    public void setTrackingId(String trackingId) {
        this.trackingId = trackingId;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public long getTimeOnPrevStep() {
        return timeOnPrevStep;
    }

    public void setTimeOnPrevStep(long timeOnPrevStep) {
        this.timeOnPrevStep = timeOnPrevStep;
    }
}
