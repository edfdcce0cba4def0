/*
 * Supplies queued requests, optionally per host, and takes requests back for requeueing.
 */
package com.online.player.net.http;

import org.apache.http.HttpHost;

interface RequestFeeder {
    Request getRequest();
    Request getRequest(HttpHost host);
    boolean haveRequest(HttpHost host);
    void requeueRequest(Request r);
}
