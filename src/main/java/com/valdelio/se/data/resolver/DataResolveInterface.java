/*
 * Contract for turning an activity's request context into a DataPackage, then parsing a completed
 * package into a list of results.
 */
package com.valdelio.se.data.resolver;

import com.valdelio.se.data.request.DataPackage;
import com.valdelio.se.request.ActivityRequestContext;

import java.util.ArrayList;

public interface DataResolveInterface {

    public DataPackage getRequestPackage(ActivityRequestContext context);
    
    public ArrayList<?> getData(DataPackage dp);
}
