/*
 * Requests for which the provider returns no checker pass through unwrapped. Otherwise the request
 * is wrapped in BodyKeepingRequest, which reads the whole body once into memory. Every later
 * getInputStream or getReader call on the wrapper starts a fresh stream over those bytes. The
 * checker is given the wrapper, and the same wrapper is passed down the chain.
 */
package com.vellelia.yigoee.prod.components.security.filter;

import com.vellelia.yigoee.prod.components.security.filter.checker.intf.IRuleChecker;
import com.vellelia.yigoee.prod.components.security.filter.intf.IRuleConfigProvider;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ReadListener;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.springframework.util.StreamUtils;

/**
 * 安全过滤器: asks the provider for the checker of the request's content type (its media type in
 * lower case, "" for none) and url; a request that fails the check is answered 403 Forbidden.
 * A checked request goes on with its body kept, so the checker and the application both read it.
 */
public class SecurityFilter implements Filter {

    /**
     * Must be set before the first request; doFilter calls it without a null check.
     */
    private IRuleConfigProvider ruleConfigProvider;

    public void setRuleConfigProvider(IRuleConfigProvider ruleConfigProvider) {
        this.ruleConfigProvider = ruleConfigProvider;
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) servletRequest;
        // Only the media type is kept. For example, "Application/JSON; charset=UTF-8" becomes
        // "application/json".
        String contentType = request.getContentType() == null ? "" : request.getContentType().split(";")[0].trim().toLowerCase();
        IRuleChecker checker = ruleConfigProvider.getChecker(contentType, request.getRequestURI());
        // With no checker, the request is not inspected and goes on as it came, with its stream
        // unread.
        if (checker == null) {
            chain.doFilter(servletRequest, servletResponse);
            return;
        }
        HttpServletRequest checked = new BodyKeepingRequest(request);
        if (checker.check(checked)) {
            chain.doFilter(checked, servletResponse);
        } else {
            ((HttpServletResponse) servletResponse).sendError(HttpServletResponse.SC_FORBIDDEN, "SecurityFilter: the request holds a blocked word");
        }
    }

    private static class BodyKeepingRequest extends HttpServletRequestWrapper {
        /**
         * The whole body is held in memory for as long as the wrapper lives.
         */
        private final byte[] body;

        BodyKeepingRequest(HttpServletRequest request) throws IOException {
            super(request);
            // A form body becomes the parameters before the stream is read.
            request.getParameterMap();
            // Reads the original stream to its end. From here on, only this copy can supply the
            // body.
            body = StreamUtils.copyToByteArray(request.getInputStream());
        }

        @Override
        public ServletInputStream getInputStream() {
            // Each call starts at the first byte, so the checker and the application can each read
            // the full body.
            ByteArrayInputStream in = new ByteArrayInputStream(body);
            return new ServletInputStream() {
                @Override
                public boolean isFinished() {
                    // Finished once every byte has been read; an empty body counts as finished at
                    // once.
                    return in.available() == 0;
                }

                @Override
                public boolean isReady() {
                    // The bytes are already in memory, so a read never has to wait.
                    return true;
                }

                @Override
                public void setReadListener(ReadListener readListener) {
                    // This stream offers only blocking reads; registering a read listener throws.
                    throw new UnsupportedOperationException();
                }

                @Override
                public int read() {
                    // Returns -1 at the end of the body, as InputStream.read requires.
                    return in.read();
                }
            };
        }

        @Override
        public BufferedReader getReader() throws IOException {
            // A body with no declared character encoding is decoded as UTF-8.
            String encoding = getCharacterEncoding() == null ? "UTF-8" : getCharacterEncoding();
            return new BufferedReader(new InputStreamReader(getInputStream(), encoding));
        }
    }
}
