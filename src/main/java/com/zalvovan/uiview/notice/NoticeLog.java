package com.zalvovan.uiview.notice;

import com.zalvovan.uiview.KitLog;

/** The kit's version report (KitLog.sendNewVersion). */
public class NoticeLog extends KitLog {
}
