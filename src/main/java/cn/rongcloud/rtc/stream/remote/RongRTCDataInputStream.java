/*
 * Remote data stream that stores only the metadata handed to its parent stream class. Its two
 * receive methods, one for bytes and one for strings, have empty bodies here, so incoming data is
 * dropped unless a subclass overrides them.
 */
package cn.rongcloud.rtc.stream.remote;

import cn.rongcloud.rtc.stream.MediaType;
import cn.rongcloud.rtc.stream.ResourceState;
import cn.rongcloud.rtc.stream.RongRTCStream;

class RongRTCDataInputStream extends RongRTCStream {

    public RongRTCDataInputStream(String mediaId , MediaType mediaType , String mediaUrl ,
                                  String tag , String userId , ResourceState state) {
        super(mediaId , mediaType , mediaUrl , tag , userId , state);
    }

    /**
     * 接收数据
     * @param data
     */
    protected void receiveDataInputStream(RongRTCDataInputStream rongRTCDataStream, byte[] data) {
    }


    /**
     * 接收字符串数据
     * @param data
     */
    protected void receiveStringInputStream(RongRTCDataInputStream rongRTCDataStream, String data) {
    }
}
