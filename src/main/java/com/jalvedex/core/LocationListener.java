/*
 * Callback interface delivering a chosen Location and a resume request.
 */
package com.jalvedex.core;

import android.location.Location;

public interface LocationListener
{
  void onBestLocation(Location location);

  void resumeMyLocation();
}
