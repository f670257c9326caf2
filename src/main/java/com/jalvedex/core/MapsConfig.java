/*
 * Process-wide singleton holding the maps API key; the key stays null until init copies it from a
 * PPYSocial.Config.
 */
package com.jalvedex.core;

import com.jalvedex.social.PPYSocial;

public final class MapsConfig
{
  private static final MapsConfig instance = new MapsConfig();
  public String mapsApiKey;

  public static MapsConfig getInstance()
  {
    return instance;
  }

  public final void init(PPYSocial.Config config)
  {
    this.mapsApiKey = config.getAndroidMapsAPIKey();
  }
}
