package com.vellelia.distro.tech.bootsupport.starter.host;

import com.vellelia.distro.tech.bootsupport.starter.api.YigoExtendJavascriptProvider;
import com.vellelia.yigo.ux.defination.classic.navbar.NavbarPackage;
import com.vellelia.yigo.ux.defination.common.themes.ThemePackage;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.core.io.Resource;
import org.springframework.util.StreamUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Stand-in for the host platform: lists the UX packages and serves the extend scripts together.
 */
@RestController
public class UxPackagesController {
    private final ObjectProvider<NavbarPackage> navbars;
    private final ObjectProvider<ThemePackage> themes;
    private final ObjectProvider<YigoExtendJavascriptProvider> extendScripts;

    public UxPackagesController(ObjectProvider<NavbarPackage> navbars, ObjectProvider<ThemePackage> themes,
            ObjectProvider<YigoExtendJavascriptProvider> extendScripts) {
        this.navbars = navbars;
        this.themes = themes;
        this.extendScripts = extendScripts;
    }

    @GetMapping("/ux/packages")
    public Map<String, Object> packages() {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("navbars", navbars.orderedStream().collect(Collectors.toList()));
        result.put("themes", themes.orderedStream().collect(Collectors.toList()));
        result.put("extendScripts", extendResources().stream().map(Resource::getDescription).collect(Collectors.toList()));
        return result;
    }

    @GetMapping(value = "/extend.js", produces = "application/javascript;charset=UTF-8")
    public String extendJs() throws IOException {
        StringBuilder script = new StringBuilder();
        for (Resource resource : extendResources()) {
            script.append(StreamUtils.copyToString(resource.getInputStream(), StandardCharsets.UTF_8)).append('\n');
        }
        return script.toString();
    }

    private List<Resource> extendResources() {
        List<Resource> result = new ArrayList<>();
        extendScripts.orderedStream().forEach(p -> result.addAll(p.getResources()));
        return result;
    }
}
