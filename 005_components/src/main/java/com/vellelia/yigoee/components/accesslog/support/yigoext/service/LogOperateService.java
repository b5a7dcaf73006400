/*
 * Exposes showError, which returns a stored error-detail file as text. The path must be relative
 * and must not climb above its base. The bytes are read through StorageUtil for the form key, then
 * Snappy-decompressed and decoded as UTF-8.
 */
package com.vellelia.yigoee.components.accesslog.support.yigoext.service;

import com.vellelia.distro.tech.yigosupport.extension.base.IStaticMethodByNameExtServiceWrapper;
import com.vellelia.distro.tech.yigosupport.extension.utils.yigo.StorageUtil;
import com.vellelia.yigo.mid.base.DefaultContext;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.xerial.snappy.Snappy;

/**
 * 文件服务 - 日志操作记录拉取
 */
public class LogOperateService implements IStaticMethodByNameExtServiceWrapper {
	
	/** Snappy 读取文件错误详情 */
	public static String showError(DefaultContext ctx,String formkey,String path) {
		// A rejected path, a missing file or any exception, including a decompression failure, all
		// return the same fallback message.
		try {
			if (!isRelativeInside(path)) {
				return "读取不到错误文件信息";
			}
			byte[] bytes = StorageUtil.readFile(ctx, formkey, path);
	        if (bytes == null) {
	            return "读取不到错误文件信息";
	        } else {
	        	//对读取的文件内容进行解压处理
	            return new String(Snappy.uncompress(bytes), StandardCharsets.UTF_8);
	        }
		}catch(Throwable e) {
			return "读取不到错误文件信息";
		}
	}

	private static boolean isRelativeInside(String path) {
		Path normalized = Paths.get(path).normalize();
		// For example, "a/../../x" normalizes to "../x" and is rejected, while "a/../b" normalizes
		// to "b" and passes.
		return !normalized.isAbsolute() && !normalized.startsWith("..");
	}

	@Override
	public String getName() {
		return "LogOperateService";
	}
}
