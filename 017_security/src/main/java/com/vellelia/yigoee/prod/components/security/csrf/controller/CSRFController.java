/*
 * Serves GET /csrf/, which returns the CSRF token for the caller's clientID cookie by passing its
 * value to CacheCSRFValidationFilter.loadToken.
 */
package com.vellelia.yigoee.prod.components.security.csrf.controller;

import com.vellelia.yigoee.prod.components.security.csrf.filter.CacheCSRFValidationFilter;

import java.util.Arrays;
import java.util.Optional;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@ConditionalOnProperty(prefix = "distro.tech.bootsupport.csrf", name = "enabled", havingValue = "true")
@RequestMapping("/csrf")
public class CSRFController {

	private final CacheCSRFValidationFilter filter;

	public CSRFController(CacheCSRFValidationFilter filter) {
		this.filter = filter;
	}

	@GetMapping("/")
	public String get(HttpServletRequest request) {

		Cookie[] cookies = request.getCookies();
		// getCookies returns null when the request has no cookies, and that case is mapped to
		// empty. If several cookies are named "clientID", the first one in the array is used.
		Optional<Cookie> clientIdCookieOpt = cookies == null ? Optional.empty()
				: Arrays.stream(cookies).filter(cookie -> "clientID".equals(cookie.getName())).findFirst();

		if (!clientIdCookieOpt.isPresent()) {
			// Without the cookie the request fails with a RuntimeException, and no token is
			// returned.
			throw new RuntimeException("Get csrf token need a clientId, clientId is not found!");
		}
		String clientId = clientIdCookieOpt.get().getValue();
		return filter.loadToken(clientId);
	}
}
