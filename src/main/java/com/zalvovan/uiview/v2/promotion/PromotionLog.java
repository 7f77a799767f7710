package com.zalvovan.uiview.v2.promotion;

import com.zalvovan.uiview.KitLog;

/** The kit's version report (KitLog.sendNewVersion). */
public class PromotionLog extends KitLog {
}
