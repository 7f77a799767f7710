package com.zalvovan.uiview.customersupport;

import com.zalvovan.uiview.KitLog;

public class CustomerSupportLog extends KitLog {

    /** The customer support view was opened. */
    public static void showConsultView() {
        sendUiViewLog(12);
    }
}
