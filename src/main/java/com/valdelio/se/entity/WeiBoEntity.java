/*
 * Holds one microblog response: a code, a message and a list of maps, one per post. The
 * three-argument constructor also derives two parallel lists from those maps, image URLs from
 * "bmiddle_pic" and texts from "text", so index i in each list refers to the same post. The
 * no-argument constructor leaves all three lists null.
 */
package com.valdelio.se.entity;

import java.util.ArrayList;
import java.util.HashMap;

public class WeiBoEntity {


    private String code;
    private String msg;
    private ArrayList<HashMap<String, String>> dataSource;
    private ArrayList<String> imgUrls;
    private ArrayList<String> imgNotes;

    public WeiBoEntity() {
    }

    public WeiBoEntity(String code, String msg, ArrayList<HashMap<String, String>> dataSource) {
        this.code = code;
        this.msg = msg;
        this.dataSource = dataSource;
        initArrayData();
    }

    /**
     * A map lacking a key adds null at that index, so the lists stay aligned. A null map inside
     * dataSource throws NullPointerException. The lists are built once, so later changes to
     * dataSource are not reflected in them.
     */
    private void initArrayData() {
        if (dataSource != null) {
            imgUrls = new ArrayList<>(dataSource.size());
            imgNotes = new ArrayList<>(dataSource.size());
            int len = dataSource.size();
            for (int i = 0; i < len; i++) {
                HashMap<String, String> map = dataSource.get(i);
                imgUrls.add(map.get("bmiddle_pic"));
                imgNotes.add(map.get("text"));
            }
        }
    }

    public ArrayList<HashMap<String, String>> getDataSource() {
        return dataSource;
    }

    public ArrayList<String> getImgUrls() {
        return imgUrls;
    }

    public ArrayList<String> getImgNotes() {
        return imgNotes;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
