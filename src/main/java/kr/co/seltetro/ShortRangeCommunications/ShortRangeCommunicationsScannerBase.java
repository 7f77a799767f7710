/*
 * Base for scanning transports; adds a parameterless start, which the manager calls from startScan
 * only when the selected worker is of this type.
 */
package kr.co.seltetro.ShortRangeCommunications;

import android.content.Context;
import android.os.Handler;

public abstract class ShortRangeCommunicationsScannerBase  extends ShortRangeCommunicationsBase {

    public abstract void start();

    public ShortRangeCommunicationsScannerBase(Context context, Handler handler, ShortRangeCommunicationsInterface shortRangeCommunicationsInterface) {
        super(context, handler, shortRangeCommunicationsInterface);
    }

}
