/*
 * Each getter creates a new instance of one fixed event-handler class (dialog, home screen or
 * login) by reflection through ComClassFactory. Nothing is cached, so every call returns a
 * distinct object typed as Object that the caller must cast. Any construction failure reaches the
 * caller as ApplicationException.
 */
package com.valdelio.se.event.factory;

import com.valdelio.se.com.ApplicationException;
import com.valdelio.se.event.impl.DialogEventImpl;
import com.valdelio.se.event.impl.HomeActivityEventImpl;
import com.valdelio.se.event.impl.LoginActivityEventImpl;

public class EventInterfaceFactory {

    public static Object getDialogInterface() throws ApplicationException {
        return ComClassFactory.getInstance(DialogEventImpl.class);
    }

    /**
     * Get HomeActivityEventInterface Impl Object
     *
     * @return Object
     * @throws ApplicationException
     */
    public static Object getHomeInterfaceImpl() throws ApplicationException {
        return ComClassFactory.getInstance(HomeActivityEventImpl.class);
    }

    /**
     * Get LoginActivityEventInterface Impl Object
     *
     * @return Object
     * @throws ApplicationException
     */
    public static Object getLoginInterfaceImpl() throws ApplicationException {
        return ComClassFactory.getInstance(LoginActivityEventImpl.class);
    }

}
