package com.online.player.net.http;

/**
 * A queued request handed out by a RequestFeeder.
 */
class Request {
}
