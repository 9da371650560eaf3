/*
 * Builds structured log reports and hands them to LogSplitUtil.write. Each report is tagged prefix
 * + TAG string + suffix, where the prefix marks the source (A- app, L- lib, P- protocol) and the
 * suffix marks the kind (-T task, -R result, -E error, -O operate, -S status). Fields go in as a
 * "|"-separated key string plus values in the same order, as in "roomId|code" with roomId and 0.
 * The app* and lib* helpers fix prefix and suffix before calling report, which picks level 1 for
 * -E and 3 for every other suffix. The error helpers that take an RTCErrorCode first append its
 * value and reason through getCommonParams.
 */
package cn.rongcloud.rtc.utils;

import android.text.TextUtils;
import android.util.Pair;

import cn.rongcloud.rtc.RTCErrorCode;
import cn.rongcloud.rtc.stream.remote.RongRTCAVInputStream;

import io.rong.common.fwlog.LogSplitUtil;

import java.util.Arrays;
import java.util.List;

/**
 * 辅助上报输出工具。方便快速定位
 *
 * 日志辅助工具。作用：1. 快捷打印日志关键字 2. 方便定位位置 3. 标记日志上下级关系
 * 规范：核心方法在核心方法开始位置打印 -T 的任务，在核心方法结束位置打印 -R 的结果。任务或结果/错误 可根据实际情况打印 -O 操作及 -S 状态。
 */

public class ReportUtil {

    /**
     * app task prefix
     */
    public static final String PREFIX_APP = "A-";
    /**
     * lib task prefix
     */
    public static final String PREFIX_LIB = "L-";
    /**
     * protocol prefix
     */
    public static final String PREFIX_PROTOCOL = "P-";

    /**
     * 业务逻辑任务
     */
    public static final String SUFFIX_TASK = "-T";
    /**
     * 业务逻辑结果
     */
    public static final String SUFFIX_RESULT = "-R";
    /**
     * 业务逻辑错误
     */
    public static final String SUFFIX_ERROR = "-E";

    /**
     * 业务逻辑中的操作记录
     */
    public static final String SUFFIX_OPERATE = "-O";

    /**
     * lib status
     */
    public static final String SUFFIX_STATUS = "-S";

    /**
     * KEY_ROOMIDCODE evaluates to "roomId|code"; the roomId shortcuts of appRes and libRes pair it
     * with the room id and CODE_SUCCESS.
     */
    public static final String KEY_ROOMID = "roomId";
    public static final String KEY_CODE = "code";
    public static final String KEY_ROOMIDCODE = KEY_ROOMID+"|"+KEY_CODE;
    public static final int    CODE_SUCCESS = 0;

    /**
     * 标记标签，方便快速定位具体代码
     * 格式为: PREFIX + TAG + SUFFIX
     */
    public enum TAG {
        JOINROOM("joinRoom"),
        REJOINROOM("rejoinRoom"),
        LEAVEROOM("leaveRoom"),
        LEAVELIVE("leaveLive"),
        CREATEOFFER("createOffer"),
        SETLOCALSDP("setLocalSDP"),
        CREATEANSWER("createAnswer"),
        SETREMOTESDP("setRemoteSDP"),
        PUBLISHAVSTREAM("publishAVStream"),
        SDPEXCHANGE("SDPExchange"),
        RTCPUTINNERDATA("RTCPutInnerData"),
        RTCPUTOUTERDATA("RTCPutOuterData"),
        SUBSCRIBEAVSTREAM("subscribeAVStream"),
        GETRTCTOKEN("getRtcToken"),
        SUBSCRIBELIVESTREAM("subscribeLiveStream"),
        UNSUBSCRIBEAVSTREAM("unsubscribeAVStream"),
        UNSUBSCRIBELIVESTREAM("unsubscribeLiveStream"),
        UNPUBLISHAVSTREAM("unpublishAVStream"),
        SETMICROPHONEDISABLE("setMicrophoneDisable"),
        STARTCAPTURE("startCapture"),
        STOPCAPTURE("stopCapture"),
        SWITCHCAMERA("switchCamera"),
        USESPEAKER("useSpeaker"),
        SETCAMERADISABLE("setCameraDisable"),
        CREATEHDVIDEODECODER("createHDVideoDecoder"),
        CREATEHDVIDEOENCODER("createHDVideoEncoder"),
        RTCCONFIG("RTCConfig_Android"),
        RTCINIT("RTCInit"),
        AUDIOCONFIG("audioConfig"),
        CHANGEAUDIOSCENARIO("changeAudioScenario"),
        ONREMOTEUSERPUBLISHRESOURCE("onRemoteUserPublishResource"),
        ONREMOTEUSERUNPUBLISHRESOURCE("onRemoteUserUnpublishResource"),
        ONREMOTEUSERMODIFYRESOURCE("onRemoteUserModifyResource"),
        ONREMOTEUSERJOINED("onRemoteUserJoined"),
        ONREMOTEUSERLEFT("onRemoteUserLeft"),
        ONREMOTEUSEROFFLINE("onRemoteUserOffline"),
        ONADDTRACK("onAddTrack"),
        ONFIRSTFRAME("onFirstFrame"),
        EXCEPTIONALLEAVEROOM("exceptionalLeaveRoom"),
        RESETICE("resetICE"),
        ONICECONNECTIONCHANGE("onICEConnectionChange"),
        ONREMOVEREMOTESTREAM("onRemoveRemoteStream"),
        SETMIXCONFIG("setMixConfig"),
        MONITORRECEIVESTAT("monitorReceiveStat"),
        MONITORLOSSSTAT("monitorLossStat"),
        MODIFYRESOURCE("modifyResource"),
        DIFFDATA("diffData"),
        RTCNAVIDATA("RTCNaviData"),
        MUTEALLREMOTEAUDIO("muteAllRemoteAudio"),
        KICKEDFROMSERVER("kickedFromServer"),

        /**
         * The string passed to the constructor, not the constant's name, is what appears in the
         * report tag.
         */
        setRoomAttributeValue("setRoomAttributeValue"),
        deleteRoomAttribute("deleteRoomAttribute"),
        getRoomAttribute("getRoomAttribute"),
        setAttributeValue("setAttributeValue"),
        deleteAttribute("deleteAttribute"),
        getAttribute("getAttribute"),

        setMediaServerUrl("setMediaServerUrl"),
        setReconnectEnable("setReconnectEnable"),

        initVideoView("initVideoView"),
        destroyVideoView("destroyVideoView"),
        setRemoteRenderView("setRemoteRenderView"),
        setLocalRenderView("setLocalRenderView"),
        createVideoView("createVideoView"),

        ;
        /**
         * report reads this field directly, so JOINROOM used by appTask yields the tag
         * "A-joinRoom-T".
         */
        private String tag;

        TAG(String tag){
            this.tag = tag;
        }

        public String getTag() {
            return tag;
        }
    }

    ///////////////////////////////////////////////// app

    /////////////////// Task
    public static void appTask(TAG tag, String keys, Object ... values){
        report(PREFIX_APP, tag, SUFFIX_TASK, keys, values);
    }

    /////////////////// Result
    public static void appRes(TAG tag, String roomId) {
        // Reports success for a room: keys "roomId|code" with values roomId and 0.
        appRes(tag, KEY_ROOMIDCODE, roomId, CODE_SUCCESS);
    }

    public static void appRes(TAG tag, String keys, Object ... values){
        report(PREFIX_APP, tag, SUFFIX_RESULT, keys, values);
    }

    /////////////////// Error
    public static void appError(TAG tag, RTCErrorCode code, String keys, Object ... values){
        // The widened Object[] from getCommonParams is passed as the varargs array itself, so its
        // elements stay individual values instead of being nested as one element.
        Pair<String, Object[]> pair = getCommonParams(code, keys, values);
        appError(tag, pair.first, pair.second);
    }

    public static void appError(TAG tag, RTCErrorCode code){
        // Reports only the code's value and reason, with no other fields.
        appError(tag,code.getValue(), code.getReason());
    }

    public static void appError(TAG tag, int code, String desc){
        // Logged at level 1 because report sees the -E suffix.
        report(PREFIX_APP, tag, SUFFIX_ERROR, "code|desc", code, desc);
    }

    public static void appError(TAG tag, String keys, Object ... values){
        report(PREFIX_APP, tag, SUFFIX_ERROR, keys, values);
    }

    /////////////////// Operate
    public static void appOperate(TAG tag, String keys, Object ... values){
        report(PREFIX_APP, tag, SUFFIX_OPERATE, keys, values);
    }

    /////////////////// Status
    public static void appStatus(TAG tag, String keys, Object ... values){
        report(PREFIX_APP, tag, SUFFIX_STATUS, keys, values);
    }


    ///////////////////////////////////////////////// lib

    /////////////////// Task
    public static void libTask(TAG tag){
        // With no other data, a lib task records just key "code" with value 0.
        report(PREFIX_LIB, tag, SUFFIX_TASK, KEY_CODE, CODE_SUCCESS);
    }


    public static void libTask(TAG tag, String keys, Object ... values){
        report(PREFIX_LIB, tag, SUFFIX_TASK, keys, values);
    }


    /////////////////// Result
    public static void libRes(TAG tag){
        // Same shape as libTask(tag): a result carrying only code 0.
        report(PREFIX_LIB, tag, SUFFIX_RESULT, KEY_CODE, CODE_SUCCESS);
    }

    public static void libRes(TAG tag, String roomId) {
        libRes(tag, KEY_ROOMIDCODE, roomId, CODE_SUCCESS);
    }

    public static void libRes(TAG tag, String keys, Object ... values){
        report(PREFIX_LIB, tag, SUFFIX_RESULT, keys, values);
    }

    /////////////////// Error
    public static void libError(TAG tag, RTCErrorCode code, String keys, Object ... values){
        // Same merging as appError with an RTCErrorCode, but under the L- prefix.
        Pair<String, Object[]> pair = getCommonParams(code, keys, values);
        libError(tag, pair.first, pair.second);
    }

    public static void libError(TAG tag, String keys, Object ... values){
        report(PREFIX_LIB, tag, SUFFIX_ERROR, keys, values);
    }


    /////////////////// Status
    public static void libStatus(TAG tag, String keys, Object ... values){
        // Used by reportRemoteUserResource to log remote publish and unpublish events.
        report(PREFIX_LIB, tag, SUFFIX_STATUS, keys, values);
    }


    ///////////////////////////////////////////////// base api
    public static void report(String prefix, TAG tag, String suffix, String keys, Object ... values){
        // error reports use level 1, everything else level 3
        int level = SUFFIX_ERROR.equals(suffix) ? 1 : 3;
        // For example, PREFIX_LIB, RESETICE and SUFFIX_ERROR give "L-resetICE-E" at level 1.
        write(level, prefix + tag.tag + suffix, keys, values);
    }

    /**
     * Every report in this class passes through here to LogSplitUtil with its level.
     */
    private static void write(int level, String tag, String keys, Object ... values){
        LogSplitUtil.write(level, tag, keys, values);
    }

    ///////////////////////////////////////////////// private
    // appends "code|desc" keys and the error code's value and reason
    private static Pair<String, Object[]> getCommonParams(RTCErrorCode code, String keys, Object ... values){

        // Empty or null keys become "code|desc"; "uid" becomes "uid|code|desc"; "uid|" becomes
        // "uid|code|desc" without a doubled separator.
        if(TextUtils.isEmpty(keys)){
            keys = "code|desc";
        } else {
            keys += keys.endsWith("|") ? "code|desc" : "|code|desc";
        }

        // The values are copied into an array two slots longer, so the caller's array is left
        // unchanged; ["u1"] becomes ["u1", code value, code reason], and a null array becomes a
        // fresh two-slot array.
        if(values != null){
            values = Arrays.copyOf(values, values.length + 2);
        } else {
            values = new Object[2];
        }
        values[values.length - 2] = code.getValue();
        values[values.length - 1] = code.getReason();

        return Pair.create(keys, values);
    }

    /**
     * A null or empty list gives "". Otherwise each stream's toString is followed by " , " and the
     * last three characters are cut off, so streams A and B give "A , B".
     */
    public static String streamToString(List<RongRTCAVInputStream> streams){
        if (streams == null || streams.isEmpty()){
            return "";
        }

        StringBuilder inputStreamBuilder = new StringBuilder();
        for (RongRTCAVInputStream s : streams) {

            inputStreamBuilder.append(s.toString()).append(" , ");
        }
        String resource = inputStreamBuilder.toString().substring(0 , inputStreamBuilder.length() - 3);
        return resource;
    }

    ///////////////////////////////////////////////// util
    public static void reportRemoteUserResource(boolean isPublish, String roomId, String uid, List<RongRTCAVInputStream> streams) {
        // Publish and unpublish only change the TAG; both log the user id and the joined stream
        // list under keys "uid|resource".
        if(isPublish){
            libStatus(ReportUtil.TAG.ONREMOTEUSERPUBLISHRESOURCE, "uid|resource", uid, streamToString(streams));
        } else {
            libStatus(ReportUtil.TAG.ONREMOTEUSERUNPUBLISHRESOURCE, "uid|resource", uid, streamToString(streams));
        }
    }



}
