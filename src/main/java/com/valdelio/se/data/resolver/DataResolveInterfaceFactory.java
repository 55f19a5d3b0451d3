/*
 * Each call creates a new DataResolveInterfaceImpl by reflection through ComClassFactory and
 * returns it typed as Object, so callers must cast it.
 */
package com.valdelio.se.data.resolver;

import com.valdelio.se.event.factory.ComClassFactory;
import com.valdelio.se.event.impl.DataResolveInterfaceImpl;

public class DataResolveInterfaceFactory {

    public static Object getConverterInterface() throws Exception {
        return ComClassFactory.getInstance(DataResolveInterfaceImpl.class);
    }
}
