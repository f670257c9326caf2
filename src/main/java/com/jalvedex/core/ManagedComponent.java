/*
 * Anything a caller can tell to clear itself.
 */
package com.jalvedex.core;

public interface ManagedComponent
{
    void clear();
}
