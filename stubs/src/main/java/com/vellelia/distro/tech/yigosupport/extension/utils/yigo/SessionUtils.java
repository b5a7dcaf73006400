package com.vellelia.distro.tech.yigosupport.extension.utils.yigo;

import com.vellelia.distro.tech.bootsupport.starter.host.YigoHost;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.base.Env;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Stand-in for the host platform: runs work in a context of its own, with its own transaction,
 * committed when the work returns and rolled back when it throws (the error is thrown on as it is).
 */
public class SessionUtils {
    public interface ContextProcess<T> {
        T process(DefaultContext ctx) throws Throwable;
    }

    /**
     * In the environment of the session with that client id (the guest environment for none).
     */
    public static <T> T processWithContext(String clientID, ContextProcess<T> process) {
        return run(YigoHost.getSession(clientID), process);
    }

    /**
     * In the guest environment, for background work.
     */
    public static <T> T processWithBackgroundContext(String name, ContextProcess<T> process) {
        return run(Env.GUEST, process);
    }

    private static <T> T run(Env env, ContextProcess<T> process) {
        DefaultContext ctx = new DefaultContext(env);
        T result;
        try {
            result = process.process(ctx);
        } catch (Throwable e) {
            try {
                ctx.close(false);
            } catch (Throwable ignored) {
                // the work's error is the one to report
            }
            return ExceptionUtils.rethrow(e);
        }
        try {
            ctx.close(true);
        } catch (Throwable e) {
            return ExceptionUtils.rethrow(e);
        }
        return result;
    }
}
