/*
 * Turns a stored error file into readable text: it loads the bytes through StorageUtil for the
 * given form key and path, Snappy-decompresses them and decodes the result as UTF-8. A missing
 * file and any failure while reading or decompressing both give the same fixed fallback message
 * instead of an exception.
 */
package com.vellelia.yigoee.components.yigobasis.accesslog.support.yigoext.service;

import com.vellelia.distro.tech.yigosupport.extension.base.IStaticMethodByNameExtServiceWrapper;
import com.vellelia.distro.tech.yigosupport.extension.utils.yigo.StorageUtil;
import com.vellelia.yigo.mid.base.DefaultContext;

import java.nio.charset.StandardCharsets;

import org.xerial.snappy.Snappy;

public class LogOperateService implements IStaticMethodByNameExtServiceWrapper {

    @Override
    public String getName() {
        return LogOperateService.class.getSimpleName();
    }

    /**
     * 展示错误信息
     * @param ctx 上下文
     * @param formkey 主表单键
     * @param path yigo实体路径
     * @return 错误内容
     */
    public static String showError(DefaultContext ctx, String formkey, String path) {
        try {
            final byte[] bytes = StorageUtil.readFile(ctx, formkey, path);
            if (bytes == null) {
                return "读取不到错误文件信息";
            }
            // The stored bytes are Snappy-compressed, so they must be decompressed before being
            // decoded.
            return new String(Snappy.uncompress(bytes), StandardCharsets.UTF_8);
        } catch (Throwable ignored) {
            return "读取不到错误文件信息";
        }
    }

}
