package com.ibm.es.crawler.command;

/**
 * Names the standalone crawler's log entries: its class is the logger key of WCStandalone's
 * common logger.
 */
public class StandAloneMain
{
}
