package kr.co.seltetro.ShortRangeCommunications;

import android.content.Context;
import android.os.Handler;

/**
 * Base for advertise workers; startAdvertising only starts workers of this type.
 */
public abstract class ShortRangeCommunicationsAdvertiserBase  extends ShortRangeCommunicationsBase {

    /**
     * Takes the payload to advertise, unlike scanner start.
     */
    public abstract void start(String data);

    public ShortRangeCommunicationsAdvertiserBase(Context context, Handler handler, ShortRangeCommunicationsInterface shortRangeCommunicationsInterface) {
        super(context, handler, shortRangeCommunicationsInterface);
    }

}
