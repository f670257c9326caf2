/*
 * Lets listeners hear when the connection to the game server comes up or goes down.
 */
package com.jalvedex.core;

public interface ConnectionDelegate
{
    void onConnectionEstablished();

    void onConnectionLost();
}
