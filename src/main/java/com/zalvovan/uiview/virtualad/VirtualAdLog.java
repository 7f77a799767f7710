package com.zalvovan.uiview.virtualad;

import com.zalvovan.Configuration;
import com.zalvovan.core.LogImpl;
import com.zalvovan.uiview.KitLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Virtual ad platform logs: the kit version, and per shown step its impression, click and close
 * (explicit by the user, implicit with a cause such as time_over or start_game).
 */
public class VirtualAdLog extends KitLog {
    /** The log category of the pop-up views (as ExitLog's). */
    public static final int PROMOTION = 102;
    public static final int IMPRESS = 40;
    public static final int CLICK = 41;
    public static final int EXPLICIT_CLOSE = 42;
    public static final int IMPLICIT_CLOSE = 43;

    public static void impressVirtualAD(VirtualAdLogData logData) {
        LogImpl.getInstance().sendPlatformLog(PROMOTION, IMPRESS, createData(logData));
    }

    public static void clickVirtualAD(VirtualAdLogData logData, long timeOnCurrStep) {
        Map<String, Object> data = createData(logData);
        data.put("TimeOnCurrStep", timeOnCurrStep);
        LogImpl.getInstance().sendPlatformLog(PROMOTION, CLICK, data);
    }

    public static void explicitCloseVirtualAD(VirtualAdLogData logData, long timeOnCurrStep) {
        Map<String, Object> data = createData(logData);
        data.put("TimeOnCurrStep", timeOnCurrStep);
        LogImpl.getInstance().sendPlatformLog(PROMOTION, EXPLICIT_CLOSE, data);
    }

    public static void implicitCloseVirtualAD(VirtualAdLogData logData, long timeOnCurrStep, String cause) {
        Map<String, Object> data = createData(logData);
        data.put("TimeOnCurrStep", timeOnCurrStep);
        data.put("Cause", cause);
        LogImpl.getInstance().sendPlatformLog(PROMOTION, IMPLICIT_CLOSE, data);
    }

    private static Map<String, Object> createData(VirtualAdLogData logData) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("GameCode", Configuration.getGameCode());
        data.put("PopupId", logData.getPopupId());
        data.put("CampaignId", logData.getCampaignId());
        data.put("PatternCode", logData.getPatternCode());
        data.put("TrackingId", logData.getTrackingId());
        data.put("PersonId", logData.getPersonId());
        data.put("Step", logData.getStep());
        data.put("TimeOnPrevStep", logData.getTimeOnPrevStep());
        return data;
    }
}
