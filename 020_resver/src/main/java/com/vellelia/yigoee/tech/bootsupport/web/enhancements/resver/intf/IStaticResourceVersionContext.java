/*
 * Supplies file lines and a filename-keyed version cache to the versioning code. A context that
 * also implements Traceable receives node, version, line-count and parent-child events.
 */
package com.vellelia.yigoee.tech.bootsupport.web.enhancements.resver.intf;

import java.util.List;

public interface IStaticResourceVersionContext {
    List<String> getContents(String filename);

    String getCachedVersion(String filename);

    void cacheVersion(String filename, String version);

    /** 用于跟踪版本号计算的内部过程。 */
    public static interface Traceable {
        void nodeCreated(int traceId, String filename);

        void versionCreated(int traceId, String version);

        void updateInstanceCount(int traceId, int 资源数量);

        void appendChild(int traceId, int childTraceId);
    }
}
