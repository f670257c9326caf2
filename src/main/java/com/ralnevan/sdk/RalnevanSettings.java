package com.ralnevan.sdk;

/**
 * The name under which the manager reaches the SDK's settings: the same store as SdkSettings.
 */
public class RalnevanSettings extends SdkSettings {
}
