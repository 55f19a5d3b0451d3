/*
 * Holds the settings AlertCommonDialog reads to build a dialog: title, message and the two button
 * texts, an icon resource id, and for each button the name of a method to call on one shared
 * handler object together with the map passed to it. It only stores values; nothing is checked
 * until the dialog is built or a button is clicked.
 */
package com.valdelio.se.com;

import java.util.HashMap;

public class AlertCommonDialogConfig {

    private String title;
    /**
     * 0 means no icon, because AlertCommonDialog sets the icon only for values above 0.
     */
    private int icon = 0;
    private String message;
    /**
     * A button is added only when CommonUtils.isNull does not report its text, so leaving this
     * unset leaves the button out.
     */
    private String yesButton;
    /**
     * Name of a public method on eventClickobj taking (DialogInterface, HashMap). It is looked up
     * by reflection on each click, so a wrong name only shows up as a logged error.
     */
    private String yesButtonClickName;
    private String noButton;
    private String noButtonClickName;
    /**
     * Target object for both buttons' click methods.
     */
    private Object eventClickobj;
    /**
     * Passed unchanged as the second argument of the yes-button method, including when it is null.
     */
    private HashMap yesButtonClickMethodParam;
    private HashMap noButtonClickMethodParam;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getYesButton() {
        return yesButton;
    }

    public void setYesButton(String yesButton) {
        this.yesButton = yesButton;
    }

    public String getYesButtonClickName() {
        return yesButtonClickName;
    }

    public void setYesButtonClickName(String yesButtonClickName) {
        this.yesButtonClickName = yesButtonClickName;
    }

    public String getNoButton() {
        return noButton;
    }

    public void setNoButton(String noButton) {
        this.noButton = noButton;
    }

    public String getNoButtonClickName() {
        return noButtonClickName;
    }

    public void setNoButtonClickName(String noButtonClickName) {
        this.noButtonClickName = noButtonClickName;
    }

    public Object getEventClickobj() {
        return eventClickobj;
    }

    public void setEventClickobj(Object eventClickobj) {
        this.eventClickobj = eventClickobj;
    }

    @SuppressWarnings("rawtypes")
    public HashMap getYesButtonClickMethodParam() {
        return yesButtonClickMethodParam;
    }

    @SuppressWarnings("rawtypes")
    public void setYesButtonClickMethodParam(
            HashMap yesButtonClickMethodParam) {
        this.yesButtonClickMethodParam = yesButtonClickMethodParam;
    }

    @SuppressWarnings("rawtypes")
    public HashMap getNoButtonClickMethodParam() {
        return noButtonClickMethodParam;
    }

    @SuppressWarnings("rawtypes")
    public void setNoButtonClickMethodParam(HashMap noButtonClickMethodParam) {
        this.noButtonClickMethodParam = noButtonClickMethodParam;
    }
}
