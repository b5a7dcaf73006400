/*
 * Service filter that hands each call's options map to ContextUtil in preProcess and removes it in
 * finalProcess, while the post, error and security hooks do nothing.
 */
package com.vellelia.yigoee.components.yigobasis.datalog.filter;

import com.vellelia.distro.tech.yigosupport.extension.intf.IExtServiceFilter;
import com.vellelia.distro.tech.yigosupport.extension.utils.yigo.ContextUtil;
import com.vellelia.yigo.mid.base.IServiceContext;

import java.util.Map;

public class BasicServiceFilter implements IExtServiceFilter {
    @Override
    public void preProcess(IServiceContext ctx, Map<String, Object> options) throws Throwable {
        // Only the incoming options are stored here; result maps from later hooks are never passed
        // to ContextUtil.
        ContextUtil.set(options);
    }

    @Override
    public void postProcess(IServiceContext ctx, Map<String, Object> result) throws Throwable {

    }

    @Override
    public void errorProcess(IServiceContext ctx, Map<String, Object> options, Throwable error) throws Throwable {

    }

    @Override
    public void finalProcess(IServiceContext ctx, Map<String, Object> result) throws Throwable {
        // Pairs with the set in preProcess, so the stored options do not outlive this service
        // call.
        ContextUtil.remove();
    }

    @Override
    public void checkSecurity(IServiceContext ctx, Map<String, Object> options) throws Throwable {

    }
}
