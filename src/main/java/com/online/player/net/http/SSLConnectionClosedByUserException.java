/*
 * SSLException subtype that only passes its reason message to the superclass.
 */
package com.online.player.net.http;

import javax.net.ssl.SSLException;

class SSLConnectionClosedByUserException extends SSLException {
    public SSLConnectionClosedByUserException(String reason) {
        super(reason);
    }

}
