// Stand-in for NoHttp's RequestMethod, written from its callers.
package com.yanzhenjie.nohttp;

/**
 * The HTTP methods requests are sent with.
 */
public enum RequestMethod {
    GET, POST
}
