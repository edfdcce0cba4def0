/*
 * Interface for something that can be stopped through one cancel call.
 */
package com.online.player.net.http;

public interface LoadControler {
  void cancel(); 
}
