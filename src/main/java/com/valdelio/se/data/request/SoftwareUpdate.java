/*
 * Builds a GET request for an update check whose whole query is pid set to Utility.PRODUCTID. It
 * counts no header bytes, sets its own inherited separator fields, and returns the reply in
 * tempData as a UTF-8 string.
 */
package com.valdelio.se.data.request;

import com.valdelio.se.com.CommonUtils;
import com.valdelio.se.util.Utility;

public class SoftwareUpdate extends DataPackage {

    private static final String PID_TAG = "pid";
    
    public SoftwareUpdate(int requestID) {
        this.requestID = requestID;
        this.COMPARTA = "$|";
        this.COMPARTB = "";
    }

    @Override
    public Object getData() throws Exception {
        return CommonUtils.toUTF8Str(tempData);
    }

    @Override
    public int headerSize() {
        return 0;
    }

    @Override
    public String getRequestData() {
        StringBuffer param = new StringBuffer();
        // Example: a product ID of X produces the query "pid=X", with no leading "?".
        param.append(PID_TAG).append("=").append(Utility.PRODUCTID);
        return param.toString();
    }

    @Override
    public String getRequestMethod() {
        return "GET";
    }

}
