package io.rong.rtlog.upload;

/**
 * 常量值.
 */
class RtLogConst {


    /**
     * 全量上传, 上传间隔时间, 单位秒
     */
    static final int CONFIG_FULL_UPLOAD_INTERVAL_UPLOAD_TIME_SECOND = 5;

    /**
     * 全量上传, 日志最大重试次数
     */
    static final int CONFIG_FULL_UPLOAD_MAX_RETRY_TIMES = 2;

    /**
     * 全量日志上传缓存标识.
     */
    static final String SP_KEY_LOG_FULL_UPLOAD_CACHE = "full_log_cache";


    /**
     * 应用处于后台时停止定时上传的时间, 单位毫秒.
     */
    static final long CONFIG_TIMING_UPLOAD_STOP_IN_BACKGROUND_TIME_MILLIS = 5 * 60 * 1000L; //5 分钟

    /**
     * 定时上传任务启动延时间隔, 单位秒.
     */
    static final int CONFIG_TIMING_UPLOAD_TASK_START_DELAY_SECOND = 30; //30秒


    /**
     * 定时日志上传默认配置
     */
    static final String CONFIG_DEFAULT_TIMING_UPLOAD_CONFIG = "default_config";

    /**
     * 日志上传地址
     */
    static final String CONFIG_DEFAULT_TIMING_UPLOAD_URL = "logcollection.example";

    /**
     * 日志最小级别
     */
    static final int CONFIG_DEFAULT_LOG_LEVEL = 1;

    /**
     * 日志上传时间间隔, 单位秒
     */
    static final int CONFIG_DEFAULT_INTERVAL_UPLOAD_TIME_SECOND = 30;

    /**
     * 日志 log file 最大延迟次数
     */
    static final int CONFIG_DEFAULT_MAX_INTERVAL_DELAY_TIMES = 5;


    /**
     * log file 名字前缀
     */
    static final String SP_LOG_FILE_NAME_PREFIX = "rt_log_cache_";

    /**
     * 定时日志上传配置保存标识
     */
    static final String SP_KEY_LOG_TIMING_UPLOAD_CONFIG = "log_config";


}
