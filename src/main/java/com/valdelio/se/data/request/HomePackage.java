/*
 * Builds a GET request whose query string carries fixed vt, rt and p values plus the id given at
 * construction. It counts no header bytes and returns the response bytes in tempData as a UTF-8
 * string.
 */
package com.valdelio.se.data.request;

import com.valdelio.se.com.CommonUtils;

public class HomePackage extends DataPackage {

    private String id;

    public HomePackage(int requestID, String id) {
        this.requestID = requestID;
        this.id = id;
    }

    @Override
    public int headerSize() {
        return 0;
    }

    @Override
    public String getRequestMethod() {
        return "GET";
    }

    @Override
    public String getRequestData() {
        StringBuffer sb = new StringBuffer();
        // Example: id "42" gives "vt=3&rt=1&p=1&c=42". A null id appends the text "null".
        sb.append("vt").append("=").append(3)
          .append("&").append("rt").append("=").append(1)
          .append("&").append("p").append("=").append(1)
          .append("&").append("c").append("=").append(id);
        return sb.toString();
    }

    @Override
    public Object getData() throws Exception {
        return CommonUtils.toUTF8Str(tempData);
    }
}
