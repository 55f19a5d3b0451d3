/*
 * Shows a non-cancelable AlertDialog described by an AlertCommonDialogConfig and routes its button
 * clicks by reflection. showAlertDialog creates the builder and configDialog fills it from the
 * config. Each button listener passes the config's method name, parameter map and handler object
 * to eventHandlerProxy, which calls that method on the handler. The listeners read the config when
 * a button is clicked, not when the dialog is built, so changes made to the config after showing
 * still take effect.
 */
package com.valdelio.se.com;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.valdelio.se.util.LogUtils;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * 消息框处理方法
 */
public class AlertCommonDialog {

    private AlertCommonDialogConfig objConfig;

    public AlertCommonDialog(AlertCommonDialogConfig alertCommonDialogConfig) {
        objConfig = alertCommonDialogConfig;
    }

    public void showAlertDialog(Context context) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog = (AlertDialog.Builder) configDialog(objConfig, dialog);
        dialog.create().show();
    }

    /**
     * Fills the given builder and returns it as Object, which showAlertDialog casts back. Title,
     * message, icon and each button are set only when present. A config with no button text
     * therefore yields a dialog with no buttons.
     */
    private Object configDialog(AlertCommonDialogConfig objConfig,
                                AlertDialog.Builder dialog) {
        String title = objConfig.getTitle();
        if (!CommonUtils.isNull(title)) {
            dialog.setTitle(title);
        }
        String message = objConfig.getMessage();
        if (!CommonUtils.isNull(message)) {
            dialog.setMessage(message);
        }
        dialog.setCancelable(false);
        int icon = objConfig.getIcon();
        // Icon 0, the config default, means no icon; any positive value is passed on as a drawable
        // resource id.
        if (icon > 0) {
            dialog.setIcon(icon);
        }
        String yesButton = objConfig.getYesButton();
        if (!CommonUtils.isNull(yesButton)) {
            dialog.setPositiveButton(yesButton,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            eventHandlerProxy(
                                    objConfig.getYesButtonClickName(), dialog,
                                    objConfig.getYesButtonClickMethodParam(),
                                    objConfig.getEventClickobj()
                            );
                        }
                    });
        }
        String noButton = objConfig.getNoButton();
        if (!CommonUtils.isNull(noButton)) {
            dialog.setNegativeButton(noButton,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            eventHandlerProxy(objConfig.getNoButtonClickName(),
                                    dialog, objConfig.getNoButtonClickMethodParam(),
                                    objConfig.getEventClickobj());
                        }
                    });
        }
        return dialog;
    }

    @SuppressWarnings("rawtypes")
    private void eventHandlerProxy(String eventHandlerMethodName,
                                   DialogInterface dialog, HashMap params, Object eventHandler) {
        try {
            // getMethod finds only public methods whose parameters are exactly (DialogInterface,
            // HashMap), so the click method must be declared that way. A wrong name or a null
            // handler is caught below and only logged.
            Method objMethod = eventHandler.getClass().getMethod(eventHandlerMethodName,DialogInterface.class, HashMap.class);
            try {
                // Anything thrown by the handler method is logged here and not passed on to the
                // click listener.
                objMethod.invoke(eventHandler, dialog, params);
            } catch (Exception e) {
                LogUtils.e("AlertCommonDialog", e.getMessage());
            }
        } catch (Exception e) {
            LogUtils.e("AlertCommonDialog", e.getMessage());
        }
    }
}
