/*
 * Appends a version query to quoted .js, .css and .less references in text by hashing each
 * referenced file's content. process starts a recursion in which processContent extracts
 * references and processVersion loads each file through the context. processVersion versions the
 * file's own references first, then takes an MD5 hash of the result, so a change in a nested file
 * also changes every parent's version. processResult then rewrites the text. A stack of filenames
 * detects cycles, and a counter issues trace ids that a Traceable context receives as a tree.
 */
package com.vellelia.yigoee.tech.bootsupport.web.enhancements.resver.impl;

import com.vellelia.yigoee.tech.bootsupport.web.enhancements.resver.intf.IStaticResourceVersionContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 为静态资源文件自动添加版本号。 */
public class StaticUrlVersionUtils {
    private static final Logger log = LoggerFactory.getLogger(StaticUrlVersionUtils.class);

    /**
     * Each call gets a new stack and counter, so the root content always has trace id 0.
     */
    public static String process(String rawContent, IStaticResourceVersionContext context) throws IOException {
        Stack<String> refStack = new Stack<>();
        AtomicInteger traceIdBuilder = new AtomicInteger(0);
        return processContent(rawContent, context, refStack, traceIdBuilder);
    }

    protected static String processContent(String rawContent, IStaticResourceVersionContext context, Stack<String> refStack, AtomicInteger traceIdBuilder) throws IOException {
        if (StringUtils.isBlank(rawContent)) {
            return rawContent;
        }
        List<String> references = getReferences(rawContent);
        if (references == null || references.size() == 0) {
            return rawContent;
        }

        HashMap<String, String> versions = new HashMap<>();
        // Read before the loop, this is the id of the node whose content is scanned. Nested
        // recursion advances the counter, so sibling ids need not be consecutive.
        int parentTraceId = traceIdBuilder.intValue();
        for (String url : references) {
            int childTraceId = traceIdBuilder.incrementAndGet();
            String version = processVersion(url, context, refStack, traceIdBuilder);
            if (context instanceof IStaticResourceVersionContext.Traceable) {
                IStaticResourceVersionContext.Traceable tracer = (IStaticResourceVersionContext.Traceable) context;
                tracer.appendChild(parentTraceId, childTraceId);
            }
            // A reference with a blank version, such as one with no file name or no contents,
            // stays unchanged.
            if (!StringUtils.isBlank(version)) {
                versions.put(url, version);
            }
        }

        return processResult(rawContent, versions);
    }

    protected static List<String> getReferences(String content) {
        // "..."，并且内部不能包含空格或引号。
        Pattern URL_PATTERN = Pattern.compile("\"[^ \\f\\n\\r\\t\\v\"'*]+\\.(js|css|less)\"");

        Matcher matcher = URL_PATTERN.matcher(content);
        List<String> result = new ArrayList<>();
        while (matcher.find()) {
            String matchItem = matcher.group();
            // 去掉匹配项的前后引号。
            String url = matchItem.substring(1, matchItem.length() - 1);
            // Repeated URLs are kept once, so each one is looked up and rewritten a single time.
            if (!result.contains(url)) {
                result.add(url);
            }
        }
        return result;
    }

    protected static String processVersion(String url, IStaticResourceVersionContext context, Stack<String> refStack, AtomicInteger traceIdBuilder) {
        String filename = getFilename(url);
        if (filename == null || filename.trim().length() == 0) {
            return null;
        }

        // The caller has just incremented the counter, so its current value is this reference's
        // id.
        int traceId = traceIdBuilder.intValue();
        IStaticResourceVersionContext.Traceable tracer = null;
        if (context instanceof IStaticResourceVersionContext.Traceable) {
            tracer = (IStaticResourceVersionContext.Traceable) context;
            tracer.nodeCreated(traceId, filename);
        }

        // 如果结果已经缓存，直接使用缓存中的值。
        String ver = context.getCachedVersion(filename);
        // The cache is keyed by the bare file name, so same-named files in different directories
        // share one version.
        if (StringUtils.isNotBlank(ver)) {
            if (null != tracer) {
                tracer.versionCreated(traceId, ver);
            }
            return ver;
        }

        // 如果检测到循环引用，直接通过一个统一的异常版本号返回。
        if (refStack.contains(filename)) {
            // This value is returned but never cached.
            String dummyVer = "circular-references-" + filename;
            log.warn("Circular reference found: file={}, url={} .", filename, url);
            if (null != tracer) {
                tracer.versionCreated(traceId, dummyVer);
            }
            return dummyVer;
        }

        // The name is pushed before reading, so a nested reference back to this file counts as
        // circular. The pop in finally keeps the stack balanced on every exit.
        refStack.push(filename);
        try {
            // 读取文件内容。
            List<String> contents = context.getContents(filename);
            if (null == contents || contents.isEmpty()) {
                if (null != tracer) {
                    tracer.updateInstanceCount(traceId, 0);
                }
                return null;
            }
            if (null != tracer) {
                tracer.updateInstanceCount(traceId, contents.size());
            }
            // Lines are joined with "\n", so the hash depends on line text and not on the source's
            // line endings.
            String content = StringUtils.join(contents, "\n");

            // Nested references are rewritten before hashing, which makes child versions part of
            // this file's version.
            String contentProcessed = processContent(content, context, refStack, traceIdBuilder);
            ver = DigestUtils.md5Hex(contentProcessed);
            log.debug("Version of '{}': {} .", url, ver);
            if (null != tracer) {
                tracer.versionCreated(traceId, ver);
            }
            // 创建版本号后写入缓存。
            context.cacheVersion(filename, ver);
            return ver;
        }
        catch (IOException ex) {
            // rethrow throws the IOException unchecked, so this return never completes normally.
            return ExceptionUtils.rethrow(ex);
        }
        finally {
            refStack.pop();
        }
    }

    /**
     * Only exact quoted forms are replaced. For example, "a.js" with version abc becomes
     * "a.js?v=abc".
     */
    protected static String processResult(String rawContent, Map<String, String> versions) {
        String result = rawContent;
        for (String url : versions.keySet()) {
            String version = versions.get(url);

            String pattern = "\"" + url + "\"";
            result = result.replace(pattern, "\"" + url + "?v=" + version + "\"");
        }
        return result;
    }

    /**
     * For example, "lib/x/a.js" gives "a.js", "a.js" gives itself, and "lib/" gives null.
     */
    private static String getFilename(String url) {
        if (StringUtils.isBlank(url)) {
            return null;
        }
        int startPos = url.lastIndexOf("/");
        if (startPos == -1) {
            return url;
        }
        if (startPos == url.length() - 1) {
            return null;
        }
        else {
            return url.substring(startPos + 1);
        }
    }
}
