/*
 * Keeps local serialized copies of access-log records so that records whose write did not finish
 * can be handed to the attachment store later. logFirst, logComplete and logError each write the
 * VO, depending on the configured mode, into one of three directories under the working directory,
 * with a file name built from trace, span, parent span and status. truncate compares those
 * directories, uploads the unfinished or failed copies as attachments of the redo-log form and
 * clears the local files. queryAll reads the uploaded copies back, and confirm deletes them once
 * handled.
 */
package com.vellelia.yigoee.components.yigobasis.accesslog.support.util;

import com.vellelia.distro.tech.yigosupport.extension.utils.yigo.SessionUtils;
import com.vellelia.yigo.mid.file.provider.IAttachmentProvider;
import com.vellelia.yigo.mid.file.util.AttachmentUtil;
import com.vellelia.yigoee.components.yigobasis.accesslog.api.struc.AccessLogVO;
import com.vellelia.yigoee.components.yigobasis.accesslog.support.config.RedoLogConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 日志的redo记录
 * <p>
 * 流程为: 调用logFirst时先写入文件, 在发生错误或写入完成时, 另外写入错误或完成记录文件;
 * truncate时将所有发生错误的文件或者是没有完成记录的文件重新写入附件, 然后清理本地记录文件
 *
 */
public class RedoLoggerUtils {
    private static final Logger logger = LoggerFactory.getLogger(RedoLoggerUtils.class);
    public static final String REDO_LOG_FORM_KEY = "V_YBS_AccessLog_RedoLog_View";
    public static final String REDO_LOG_DATA_OBJECT_KEY = "YBS_AccessLog_RedoLog";
    private static RedoLogConfig redoLogConfig = new RedoLogConfig();
    /**
     * Resolved from the working directory when the class loads, so the location follows the
     * directory the process starts in.
     */
    private static final String REDO_LOG_PATH = System.getProperty("user.dir") + File.separator + "yigo-data" + File.separator + "accesslog" + File.separator + "redo";
    private static final String FIRST_LOG_PATH = REDO_LOG_PATH + File.separator + "first";
    private static final String COMPLETE_LOG_PATH = REDO_LOG_PATH + File.separator + "complete";
    private static final String ERROR_LOG_PATH = REDO_LOG_PATH + File.separator + "error";

    /**
     * 写入第一次存入该链路日志前的日志内容记录
     *
     * @param vo
     */
    public static void logFirst(AccessLogVO vo) {
        // Runs in any mode whose code is at least that of SAVE_FIRST; logError uses the ERROR_ONLY
        // code as its threshold instead.
        if (redoLogConfig.getMode().getCode() >= RedoLogConfig.Mode.SAVE_FIRST.getCode()) {
            write(vo, FIRST_LOG_PATH);
        }
    }

    /**
     * 写入该链路最后的完成记录
     *
     * @param vo
     */
    public static void logComplete(AccessLogVO vo) {
        if (redoLogConfig.getMode().getCode() >= RedoLogConfig.Mode.SAVE_FIRST.getCode()) {
            write(vo, COMPLETE_LOG_PATH);
        }
    }

    /**
     * 写入该链路的错误记录
     *
     * @param vo
     */
    public static void logError(AccessLogVO vo) {
        if (redoLogConfig.getMode().getCode() >= RedoLogConfig.Mode.ERROR_ONLY.getCode()) {
            write(vo, ERROR_LOG_PATH);
        }
    }

    /**
     * Example: first holds a and b, complete holds a, and error holds c; first minus complete
     * gives b, adding error gives b and c, and both are uploaded. A complete file cancels a first
     * file only when all four name parts, status included, are equal.
     */
    public static void truncate() {
        List<String> firstList = new LinkedList<>();
        List<String> completeList = new LinkedList<>();
        List<String> errorList = new LinkedList<>();
        fillFileNameList(FIRST_LOG_PATH, firstList);
        fillFileNameList(COMPLETE_LOG_PATH, completeList);
        fillFileNameList(ERROR_LOG_PATH, errorList);

        List<String> computeList = new LinkedList<>(firstList);
        computeList.removeAll(completeList);
        computeList.addAll(errorList);

        // 去重
        HashSet<String> fileNameSet = new HashSet<>(computeList);
        uploadRedoLogFile(fileNameSet);
        // Deletes only the names listed before the upload, so files written meanwhile stay for the
        // next truncate; every listed file is removed whether or not it needed uploading.
        delete(firstList, FIRST_LOG_PATH);
        delete(completeList, COMPLETE_LOG_PATH);
        delete(errorList, ERROR_LOG_PATH);
    }

    private static void delete(List<String> fileNameList, String path) {
        for (String fileName : fileNameList) {
            File file = new File(path + File.separator + fileName);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    private static void uploadRedoLogFile(HashSet<String> fileNameSet) {
        logger.debug("redo文件集:" + fileNameSet + "开始再次尝试写入...");
        SessionUtils.processWithContext(null, ctx -> {
            IAttachmentProvider attachmentProvider = AttachmentUtil.newProvider(null, ctx.getVE());

            for (String fileName : fileNameSet) {
                File firstFile = new File(FIRST_LOG_PATH + File.separator + fileName);
                File errorFile = new File(ERROR_LOG_PATH + File.separator + fileName);
                // When a name is in both first and error, the first copy is uploaded.
                if (firstFile.exists()) {
                    attachmentProvider.upload(ctx, fileName, REDO_LOG_FORM_KEY, -1L, "", "", FileUtils.readFileToByteArray(new File(FIRST_LOG_PATH + File.separator + fileName)), true);
                } else if (errorFile.exists()) {
                    attachmentProvider.upload(ctx, fileName, REDO_LOG_FORM_KEY, -1L, "", "", FileUtils.readFileToByteArray(new File(ERROR_LOG_PATH + File.separator + fileName)), true);
                }

            }
            logger.debug("redo文件集:" + fileNameSet + "开始再次写入完成. ");
            return null;
        });

    }

    public static List<AccessLogVO> queryAll() {
        List<AccessLogVO> accessLogVOList = new LinkedList<>();

        SessionUtils.processWithContext(null, ctx -> {
            String dataPath = AttachmentUtil.getAttachDataPath(REDO_LOG_FORM_KEY, ctx.getVE().getMetaFactory());

            String redoLogDirPath = dataPath + File.separator + REDO_LOG_DATA_OBJECT_KEY + File.separator + "-1";
            File redoLogDirFile = new File(redoLogDirPath);
            // listFiles gives null when the directory is absent, which leaves the result list
            // empty.
            File[] files = redoLogDirFile.listFiles();
            if (null != files && files.length > 0) {
                for (File file : files) {
                    if (file.getName().endsWith(")")) {  // 名称以)结尾的文件不读取, 直接删除
                        file.delete();
                    } else {
                        // A broken file reads as null and is left out instead of stopping the loop.
                        AccessLogVO vo = read(file.getPath());
                        if (null != vo) {
                            accessLogVOList.add(vo);
                        }
                    }
                }
            }
            return null;
        });

        return accessLogVOList;
    }

    public static void confirm(List<AccessLogVO> voList) {
        SessionUtils.processWithContext(null, ctx -> {
            String dataPath = AttachmentUtil.getAttachDataPath(REDO_LOG_FORM_KEY, ctx.getVE().getMetaFactory());
            String redoLogDirPath = dataPath + File.separator + REDO_LOG_DATA_OBJECT_KEY + File.separator + "-1";

            // Each name is rebuilt the same way as when it was written, so a VO whose trace, span,
            // parent span or status has changed since then finds no file, and nothing is deleted
            // for it.
            for (AccessLogVO accessLogVO : voList) {
                String fileName = generateFileName(accessLogVO);
                String path = redoLogDirPath + File.separator + fileName;
                File redoLogFile = new File(path);
                if (redoLogFile.exists()) {
                    redoLogFile.delete();
                    logger.info("redo log confirm: {} is deleted", fileName);
                }
            }
            return null;
        });
    }

    /**
     * Any failure is logged, and null is returned.
     */
    public static AccessLogVO read(String path) {
        AccessLogVO vo = null;
        // resolveClass is checked for every class in the stream, so a record holding any type
        // outside the accepted prefixes ends the read with InvalidClassException, which the catch
        // turns into null.
        try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(path)) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                if (!isAcceptedClass(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "Unsupported class in redo log");
                }
                return super.resolveClass(desc);
            }
        }) {
            vo = (AccessLogVO) ois.readObject();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return vo;
    }

    /**
     * Array descriptor names are reduced to their element type; for example, "[[Ljava.util.Date;"
     * becomes "java.util.Date". A one-letter remainder, such as "I" from "[I", counts as a
     * primitive and is accepted, and anything else must fall under one of the listed package
     * prefixes.
     */
    private static boolean isAcceptedClass(String className) {
        String name = className;
        while (name.startsWith("[")) {
            name = name.substring(1);
        }
        if (name.startsWith("L") && name.endsWith(";")) {
            name = name.substring(1, name.length() - 1);
        } else if (name.length() == 1) {
            return true;
        }
        return name.startsWith("java.lang.")
                || name.startsWith("java.util.")
                || name.startsWith("java.math.")
                || name.startsWith("java.time.")
                || name.startsWith("com.vellelia.yigoee.components.yigobasis.accesslog.");
    }

    /**
     * Creates the directory on first use. A file with the same name is overwritten, so repeated
     * calls for an unchanged VO keep one copy, and failures are only logged, never thrown to the
     * caller.
     */
    private static void write(AccessLogVO vo, String path) {
        String fileName = generateFileName(vo);
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(path + File.separator + fileName))) {
            oos.writeObject(vo);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Example: trace t1, span s2, parent s1 and status S give "t1_s2_s1_S"; a null part appears as
     * "null".
     */
    private static String generateFileName(AccessLogVO vo) {
        return vo.getTraceId() + "_" + vo.getSpanId() + "_" + vo.getParentSpanId() + "_" + vo.getStatus();
    }

    /**
     * A missing directory leaves the list unchanged, and subdirectories are listed by name like
     * files.
     */
    private static void fillFileNameList(String path, List<String> fileNameList) {
        File dirFile = new File(path);
        if (dirFile.exists()) {
            File[] files = dirFile.listFiles();
            if (null != files && files.length > 0) {
                for (File file : files) {
                    fileNameList.add(file.getName());
                }
            }
        }
    }

    /**
     * A null argument is ignored, so the default RedoLogConfig created with the class stays in
     * use.
     */
    public static void setRedoLogConfig(RedoLogConfig redoLogConfig) {
        if (null != redoLogConfig) {
            RedoLoggerUtils.redoLogConfig = redoLogConfig;
        }
    }
}
