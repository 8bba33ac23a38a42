/*
 * Holds a total, an init flag and a highest tree id for one active model id, which only the
 * constructor sets.
 */
package com.caldalix.kmaster.formatting.engine.runtimeobject;

import java.io.Serializable;

public class Result implements	Serializable
{

	public Result(long modelId)
	{
    		activeModelId=modelId;
	}

    	boolean init =false;
    	long maxTreeId ;
    	long total ;
    	long activeModelId;
    	
    	public String toString()
    	{
    		return "total: "+total+" init: "+(init?"true":"false")+" activeModelId: "+activeModelId+" maxTreeId: "+maxTreeId ;
    	}
}
