package com.vellelia.distro.tech.bootsupport.starter.host.es;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.impl.Log4jContextFactory;
import org.elasticsearch.common.settings.Setting;
import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.http.HttpServerTransport;
import org.elasticsearch.node.InternalSettingsPreparer;
import org.elasticsearch.node.Node;
import org.elasticsearch.plugins.Plugin;
import org.elasticsearch.transport.Netty4Plugin;

/**
 * Stand-in for the host platform: the stand-in's launcher of a local Elasticsearch node, one node
 * in this JVM with its HTTP port on 127.0.0.1, for runs and tests of the ES backends. Runs:
 * {@code main [httpPort [home]]} (default 9200 and a new temp folder). Tests:
 * {@code try (LocalElasticsearchNode node = LocalElasticsearchNode.start(0, null)) { node.getHttpUrl() ... }}.
 */
public class LocalElasticsearchNode extends Node {

    private LocalElasticsearchNode(Path home, int httpPort) {
        super(InternalSettingsPreparer.prepareEnvironment(Settings.builder()
                .put("path.home", home.toString())
                .put("network.host", "127.0.0.1")
                .put("http.port", httpPort)
                .put("transport.port", 0)
                .put("discovery.type", "single-node")
                .put("cluster.routing.allocation.disk.threshold_enabled", false)
                .build(), Collections.emptyMap(), null, () -> "local"),
                List.of(Netty4Plugin.class, LifecycleSettings.class), true);
    }

    /**
     * Starts a node on the given HTTP port (0 for a free one) with its files under home (null for
     * a new temp folder). Elasticsearch sets logger levels through log4j-core, so log4j's API is
     * handed to log4j-core first (Spring Boot hands it to logback).
     */
    public static LocalElasticsearchNode start(int httpPort, Path home) throws Exception {
        LogManager.setFactory(new Log4jContextFactory());
        LocalElasticsearchNode node = new LocalElasticsearchNode(
                home != null ? home : Files.createTempDirectory("es-node"), httpPort);
        node.start();
        return node;
    }

    /** The bound HTTP address, such as http://127.0.0.1:9200. */
    public String getHttpUrl() {
        return "http://" + injector().getInstance(HttpServerTransport.class).boundAddress().publishAddress();
    }

    public static void main(String[] args) throws Exception {
        LocalElasticsearchNode node = start(args.length > 0 ? Integer.parseInt(args[0]) : 9200,
                args.length > 1 ? Paths.get(args[1]) : null);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                node.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }));
        System.out.println("Elasticsearch node listening on " + node.getHttpUrl());
        new CountDownLatch(1).await();
    }

    /**
     * The index settings of lifecycle management, which index templates carry: kept as given, as
     * this node runs no lifecycle.
     */
    public static class LifecycleSettings extends Plugin {
        @Override
        public List<Setting<?>> getSettings() {
            return List.of(
                    Setting.simpleString("index.lifecycle.name", Setting.Property.IndexScope, Setting.Property.Dynamic),
                    Setting.simpleString("index.lifecycle.rollover_alias", Setting.Property.IndexScope, Setting.Property.Dynamic));
        }
    }
}
