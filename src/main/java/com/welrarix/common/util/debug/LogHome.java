/*
 * Hands out one shared commons-logging logger named "transnms", created once at class load.
 */
package com.welrarix.common.util.debug;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LogHome {
    private static final Log log = LogFactory.getLog("transnms");

    public static Log getLog() {
        return log;
    }
}
