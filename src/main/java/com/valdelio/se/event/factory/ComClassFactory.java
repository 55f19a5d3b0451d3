/*
 * Creates an object of any class that has an accessible no-argument constructor via
 * Class.newInstance, and logs it. Every failure, including a null class or a throwing constructor,
 * is wrapped in an ApplicationException that carries the class and the cause message.
 */
package com.valdelio.se.event.factory;

import com.valdelio.se.com.ApplicationException;
import com.valdelio.se.util.LogUtils;

public final class ComClassFactory {

    public static Object getInstance(@SuppressWarnings("rawtypes") Class clazz) throws ApplicationException {
        try {
            Object obj = clazz.newInstance();
            LogUtils.d("ComClassfactory", obj.toString());
            return obj;
        } catch (Exception e) {
            LogUtils.d("ComClassFactory", "Not Find " + clazz + " : " + e.getMessage());
            throw new ApplicationException("Not Find " + clazz + " : " + e.getMessage());
        }

    }
}
