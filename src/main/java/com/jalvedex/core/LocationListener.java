package com.jalvedex.core;

import android.location.Location;

public abstract interface LocationListener
{
  public abstract void onBestLocation(Location location);

  public abstract void resumeMyLocation();
}
