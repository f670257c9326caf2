/*
 * Declares a single clear operation for objects that can drop their contents.
 */
package com.jalvedex.core;

public interface Clearable
{
    void clear();
}
