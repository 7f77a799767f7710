package com.zalvovan.uiview.tos;

import com.zalvovan.uiview.KitLog;

/** The kit's version report (KitLog.sendNewVersion). */
public class TosLog extends KitLog {
}
