package com.vellelia.yigoee.prod.components.security.filter.checker.impl;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

import org.springframework.util.StreamUtils;

/**
 * 禁止字检查（请求体）: the same lists as BlockWordsRuleParamChecker, applied to the text of the
 * request body (read in the request's encoding, UTF-8 when it names none).
 */
public class BlockWordsRuleBodyChecker extends BlockWordsRuleParamChecker {

    @Override
    public boolean check(HttpServletRequest request) throws IOException {
        Charset charset = request.getCharacterEncoding() == null ? StandardCharsets.UTF_8 : Charset.forName(request.getCharacterEncoding());
        return checkValue(request.getRequestURI(), null, StreamUtils.copyToString(request.getInputStream(), charset));
    }
}
