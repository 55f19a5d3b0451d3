/*
 * Returns no request context: getWeiBoInfoContext gives null for every url.
 */
package com.valdelio.se.util;

import com.valdelio.se.request.ActivityRequestContext;

public class SystemCommend {

    public static ActivityRequestContext getWeiBoInfoContext(String url) {
        return null;
    }

}
