package com.vellelia.yigoee.example;

import org.json.JSONObject;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Calls POST /servlet as a browser does: form-encoded, with the session cookie once logged in.
 */
final class Servlet {
    private final TestRestTemplate http;
    private String clientID;

    Servlet(TestRestTemplate http) {
        this.http = http;
    }

    Servlet login() {
        clientID = call("service", "Authenticate", "cmd", "Login", "user", "admin", "password", "admin").getJSONObject("result").getString("clientID");
        return this;
    }

    /**
     * @param keyValues parameter names and values, in turn
     */
    JSONObject call(String... keyValues) {
        return new JSONObject(post(new HttpHeaders(), keyValues).getBody());
    }

    /**
     * The answer as it comes, to a call with these headers (such as X-CSRF-TOKEN) besides.
     */
    ResponseEntity<String> post(HttpHeaders headers, String... keyValues) {
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            form.add(keyValues[i], keyValues[i + 1]);
        }
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        if (clientID != null) {
            headers.add(HttpHeaders.COOKIE, "clientID=" + clientID);
        }
        return http.postForEntity("/servlet", new HttpEntity<>(form, headers), String.class);
    }

    /**
     * An InvokeService call whose log is marked with Sys_Opt_Desc = desc.
     */
    JSONObject invoke(String desc, String extSvrName, String args) {
        return call("service", "InvokeService", "cmd", "InvokeExtService", "extSvrName", extSvrName, "args", args,
                "headinfos", new JSONObject().put("Sys_Opt_Desc", desc).toString());
    }
}
