/*
 * Rewrites the body of matching static responses. For a servlet path that
 * StaticUrlVersionProcessor.match accepts, it buffers the downstream output, decodes it as UTF-8,
 * passes it with the path to processWebContent and writes the result to the client. Every other
 * request passes through the chain unchanged.
 */
package com.vellelia.yigoee.tech.bootsupport.web.enhancements.resver.bootstarter.filter;

import com.vellelia.yigoee.tech.bootsupport.web.enhancements.resver.bootstarter.impl.StaticUrlVersionProcessor;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.util.ContentCachingResponseWrapper;

/**
 * 改写/追加 请求来的 js、css 文件内容，增加静态资源版本
 */
public class WebEhStaticUrlRewriteFilter implements Filter {
	private static final Logger log = LoggerFactory.getLogger(WebEhStaticUrlRewriteFilter.class);

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {

		// getServletPath leaves out the context path and the query string, so matching works on
		// the path inside the application.
		String staticPath = ((HttpServletRequest) request).getServletPath();
		
		//非目标资源，不处理
		if (!StaticUrlVersionProcessor.match(staticPath)) {
			// The return keeps the chain from being invoked a second time.
			chain.doFilter(request, response);
			return;
		}
		if(log.isDebugEnabled()) {
			log.debug("Web 资源 '{}' 处理  ...", staticPath);
		}

		// 获取 原始内容
		ContentCachingResponseWrapper cachedResp = new ContentCachingResponseWrapper(
				(HttpServletResponse) response);
		chain.doFilter(request, cachedResp);
		// The body is decoded as UTF-8 whatever charset the response declares, and the rewritten
		// text is encoded back to UTF-8.
		String origCnt = new String(cachedResp.getContentAsByteArray(), "UTF-8");

		// 得到改写版本内容
		String resultCnt = StaticUrlVersionProcessor.processWebContent(origCnt, staticPath);

		// 覆盖改写 原始内容（填充替换的过程）
		cachedResp.resetBuffer();
		// The resetBuffer call just before this line clears the cached bytes, so the rewritten
		// text replaces the original body instead of being appended to it.
		ServletOutputStream out = cachedResp.getOutputStream();
		out.write(resultCnt.getBytes("UTF-8"));

		// Copies the cached body to the wrapped response and sets its content length. Without this
		// call the client receives no body.
		cachedResp.copyBodyToResponse();
		
		if(log.isDebugEnabled()) {
			log.debug("Web 资源 '{}' 处理完成, status={} .", staticPath, cachedResp.getStatus());
		}
	}

}
