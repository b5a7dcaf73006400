package com.vellelia.base.bokebase.rediscache;

import java.util.List;

/**
 * Stand-in for the host platform: a service (found with java.util.ServiceLoader) that describes the caches it uses.
 */
public interface ICacheDescriptionProvider {
    List<CacheDescription> getCacheDescriptions();
}
