/* CSRF: every request that is not a GET, HEAD, OPTIONS or TRACE carries the client's token (GET
 * csrf/) in the header X-CSRF-TOKEN. The server makes the token on the first such request, which it
 * refuses (403); the token is then fetched again for the next one. */
(function () {
    var token = null;
    var open = XMLHttpRequest.prototype.open;
    var send = XMLHttpRequest.prototype.send;

    function loadToken() {
        var xhr = new XMLHttpRequest();
        open.call(xhr, "GET", "csrf/", false);
        send.call(xhr);
        token = xhr.status === 200 && xhr.responseText ? xhr.responseText : null;
    }

    XMLHttpRequest.prototype.open = function (method) {
        this.csrfMethod = String(method).toUpperCase();
        return open.apply(this, arguments);
    };

    XMLHttpRequest.prototype.send = function () {
        if (["GET", "HEAD", "OPTIONS", "TRACE"].indexOf(this.csrfMethod) < 0) {
            if (!token) {
                loadToken();
            }
            if (token) {
                this.setRequestHeader("X-CSRF-TOKEN", token);
            }
            this.addEventListener("load", function () {
                if (this.status === 403) {
                    token = null;
                }
            });
        }
        return send.apply(this, arguments);
    };
})();
