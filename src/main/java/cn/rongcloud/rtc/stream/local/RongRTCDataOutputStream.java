/*
 * Package-private stream subclass that only forwards its tag and media type to RongRTCStream.
 */
package cn.rongcloud.rtc.stream.local;

import cn.rongcloud.rtc.stream.MediaType;
import cn.rongcloud.rtc.stream.RongRTCStream;

class RongRTCDataOutputStream extends RongRTCStream {

    RongRTCDataOutputStream(String tag, MediaType type) {
        super(tag, type);
    }

}
