package com.valdelio.se.event.factory;

import com.valdelio.se.com.ApplicationException;
import com.valdelio.se.event.impl.DialogEventImpl;
import com.valdelio.se.event.impl.HomeActivityEventImpl;
import com.valdelio.se.event.impl.LoginActivityEventImpl;

/**
 * Each getter builds a fresh instance of one fixed implementation class and returns it as Object.
 * Nothing is cached, and callers cast to the interface they need.
 */
public class EventInterfaceFactory {

    /**
     * Instantiation errors from ComClassFactory propagate unchanged as ApplicationException.
     */
    public static Object getDialogInterface() throws ApplicationException {
        @SuppressWarnings("rawtypes")
        Class name = DialogEventImpl.class;
        return ComClassFactory.getInstance(name);
    }

    /**
     * Get HomeActivityEventInterface Impl Object
     *
     * @return Object
     * @throws ApplicationException
     */
    public static Object getHomeInterfaceImpl() throws ApplicationException {
        @SuppressWarnings("rawtypes")
        Class name = HomeActivityEventImpl.class;
        return ComClassFactory.getInstance(name);
    }

    /**
     * Get LoginActivityEventInterface Impl Object
     *
     * @return Object
     * @throws ApplicationException
     */
    public static Object getLoginInterfaceImpl() throws ApplicationException {
        @SuppressWarnings("rawtypes")
        Class name = LoginActivityEventImpl.class;
        return ComClassFactory.getInstance(name);
    }

}
