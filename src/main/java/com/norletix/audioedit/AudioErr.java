/*
 * Error object delivered to onError listeners. It carries a numeric code to compare with the CODE_
 * constants, a message and an extra map. The map starts empty, and its two putters are private, so
 * code outside this class can add entries only through the public field.
 */
package com.norletix.audioedit;

import java.util.HashMap;

public final class AudioErr {
    /**
     * 加载文件失败
     */
    public static final int CODE_LOAD_FAILURE = 200;
    /**
     * 无效的参数
     */
    public static final int CODE_PARAM_INVALID = 2;
    /**
     * 文件无法读取
     */
    public static final int CODE_FILE_INVALID = 3;
    /**
     * 解码失败
     */
    public static final int CODE_DECODING_FAILURE = 600;
    /**
     * 编码器初始化失败
     */
    public static final int CODE_ENCODE_INIT_FAILURE = 1000;
    /**
     * 编码失败
     */
    public static final int CODE_ENCODING_FAILURE = 1001;
    public int code;
    public String msg;
    public HashMap<String, Object> extra = new HashMap<>(0);

    private void putExtraInt(String key, int value) {
        extra.put(key, value);
    }

    private void putExtraStr(String key, String value) {
        extra.put(key, value);
    }
}
