/*
 * Fetches with SimpleFetcher, but takes its page size limit from the configured robots maximum
 * page size.
 */
package com.ibm.es.wc.http;

import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.cfg.Config;
import com.ibm.es.wc.net.CURL;

import java.net.Socket;

public class RobotsFetcher extends SimpleFetcher
{
	public RobotsFetcher(Socket socket, CURL targetURL) throws WebCrawlerException {
		super(socket, targetURL);
	}
	 @Override
	 protected int _getPageSizeLimit()
	    {
	        // Zero means not yet set, so the config is read once, on the first call.
	        if( p_pageSizeLimit == 0 )
	        {
	            p_pageSizeLimit = Config.instance().getRobotsMaxPageSize();
	        }
	        return( p_pageSizeLimit );
	    }

}
