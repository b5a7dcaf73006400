package com.vellelia.distro.tech.bootsupport.starter.api;

import java.util.List;

import org.springframework.core.io.Resource;

/**
 * Stand-in for the host platform: scripts the host serves together at /extend.js.
 */
public interface YigoExtendJavascriptProvider {
    List<Resource> getResources();
}
