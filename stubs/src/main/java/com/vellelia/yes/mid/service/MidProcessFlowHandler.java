package com.vellelia.yes.mid.service;

import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.service.IServiceProcessFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the host platform: the steps added to a service of the host, by service ("SaveData",
 * "DeleteData") and stage ("Pre" before the document is persisted, "Post" after). The host runs the
 * step of each factory of a stage in the order they were added, in the call's context.
 */
public class MidProcessFlowHandler {
    private static final Map<String, List<IServiceProcessFactory>> FACTORIES = new ConcurrentHashMap<>();

    public static void addProcessFactory(String service, String stage, IServiceProcessFactory factory) {
        FACTORIES.computeIfAbsent(service + "/" + stage, k -> new CopyOnWriteArrayList<>()).add(factory);
    }

    public static void process(String service, String stage, DefaultContext context) throws Throwable {
        for (IServiceProcessFactory factory : FACTORIES.getOrDefault(service + "/" + stage, List.of())) {
            factory.getServiceProcess().process(context);
        }
    }

    /**
     * Called by the host's start, so a host started again in the same process keeps no step of the
     * one before.
     */
    public static void reset() {
        FACTORIES.clear();
    }
}
