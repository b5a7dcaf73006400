/*
 * Tests version stamping of static resource references against an in-memory context. The expected
 * versions are built the same way the processing is expected to build them: the MD5 hex of a
 * file's text after its own references have been stamped.
 */
package com.vellelia.yigoee.tech.bootsupport.web.enhancements.resver.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vellelia.yigoee.tech.bootsupport.web.enhancements.resver.intf.IStaticResourceVersionContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.Test;

class StaticUrlVersionUtilsTest {

    /**
     * files maps a file name to its lines, and cache records each version the processing stores. A
     * name that is not in files gives null contents.
     */
    static class MapContext implements IStaticResourceVersionContext {
        final Map<String, List<String>> files = new HashMap<>();
        final Map<String, String> cache = new HashMap<>();

        @Override
        public List<String> getContents(String filename) {
            return files.get(filename);
        }

        @Override
        public String getCachedVersion(String filename) {
            return cache.get(filename);
        }

        @Override
        public void cacheVersion(String filename, String version) {
            cache.put(filename, version);
        }
    }

    @Test
    void versionsReferencesRecursively() throws Exception {
        MapContext ctx = new MapContext();
        ctx.files.put("b.css", List.of("body{}"));
        ctx.files.put("a.js", List.of("load(\"css/b.css\")"));
        // The expected version of b.css is the MD5 hex of its only line.
        String bVer = DigestUtils.md5Hex("body{}");
        // a.js is hashed only after its own reference has been stamped, so b.css must be processed
        // first and its version becomes part of a.js's hash.
        String aVer = DigestUtils.md5Hex("load(\"css/b.css?v=" + bVer + "\")");

        // ./js/a.js is looked up by its file name a.js. missing.js has no contents, so it is
        // expected to stay as written.
        String page = StaticUrlVersionUtils.process("<script src=\"./js/a.js\"></script> \"missing.js\"", ctx);

        assertEquals("<script src=\"./js/a.js?v=" + aVer + "\"></script> \"missing.js\"", page);
        assertEquals(bVer, ctx.cache.get("b.css"));
    }

    @Test
    void sameNamedFilesAreJoinedAndCircularReferencesGetAPlaceholder() throws Exception {
        MapContext ctx = new MapContext();
        ctx.files.put("x.js", List.of("one", "two"));
        ctx.files.put("c.js", List.of("\"d.js\""));
        ctx.files.put("d.js", List.of("\"c.js\""));

        // The two lines of x.js are expected to be joined with a newline before hashing.
        assertEquals("\"x.js?v=" + DigestUtils.md5Hex("one\ntwo") + "\"", StaticUrlVersionUtils.process("\"x.js\"", ctx));
        // c.js refers to d.js and d.js refers back to c.js. Inside d.js, the repeated c.js gets
        // the placeholder version instead of being processed again.
        String dVer = DigestUtils.md5Hex("\"c.js?v=circular-references-c.js\"");
        String cVer = DigestUtils.md5Hex("\"d.js?v=" + dVer + "\"");
        assertEquals("\"c.js?v=" + cVer + "\"", StaticUrlVersionUtils.process("\"c.js\"", ctx));
    }
}
