package com.zalvovan.uiview.common;

import com.zalvovan.uiview.KitLog;

/** The kit's version report (KitLog.sendNewVersion). */
public class CommonWebViewLog extends KitLog {
}
