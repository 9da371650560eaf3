/*
 * Reads a whole file into memory and parses it as JSON into the given class with Gson, returning
 * null when the file is missing or any step fails.
 */
package com.draralio.sdk.common.util;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 文件处理工具类
 */

public class FileUtil {

    /**
     * 将制定file 中的Json文件转化为制定对象
     *
     * @param tClass 转化后得到的数据类型
     * @param file   需要被转化的json文件
     */

    public static <T> T fileToBean(Class<T> tClass, File file) {
        FileInputStream inputStream = null;
        T t = null;
        // A missing file returns null without opening anything.
        if (file.exists()) {
            try {
                inputStream = new FileInputStream(file);
                // Copies in 1 KB chunks until read returns -1 at end of file.
                byte[] bytes = new byte[1024];
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                int index = 0;
                while ((index = inputStream.read(bytes)) != -1) {
                    byteStream.write(bytes, 0, index);
                }
                // toString decodes with the platform default charset, and Gson returns null for
                // empty content.
                t = new Gson().fromJson(byteStream.toString(), tClass);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing in finally releases the stream on every path; the in-memory byte stream
                // needs no close.
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return t;
    }
}
