package com.vellelia.distro.tech.bootsupport.starter.jsmodule;

import com.vellelia.distro.tech.bootsupport.starter.api.YigoExtendJavascriptProvider;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternUtils;

/**
 * Stand-in for the host platform: every *.js under a location, in file name order.
 */
public class AutoScanYigoExtendJavascriptProvider implements YigoExtendJavascriptProvider {
    private final ResourcePatternResolver resolver;
    private final String location;

    public AutoScanYigoExtendJavascriptProvider(ResourceLoader resourceLoader, String location) {
        this.resolver = ResourcePatternUtils.getResourcePatternResolver(resourceLoader);
        this.location = location;
    }

    @Override
    public List<Resource> getResources() {
        try {
            return Arrays.stream(resolver.getResources(location + "/**/*.js"))
                    .sorted(Comparator.comparing(Resource::getFilename))
                    .collect(Collectors.toList());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
