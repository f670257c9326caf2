package com.jalvedex.core;

import java.util.ArrayList;

/** Holds the work that waits for the pages to be ready, and starts it when they are. */
public final class ControllerManager
{
    private static final ControllerManager instance = new ControllerManager();
    private final ArrayList<Runnable> controllers = new ArrayList<Runnable>();

    public static ControllerManager getInstance()
    {
        return instance;
    }

    public final synchronized void addController(Runnable controller)
    {
        this.controllers.add(controller);
    }

    public final void startAllControllers()
    {
        ArrayList<Runnable> waiting;
        synchronized (this)
        {
            waiting = new ArrayList<Runnable>(this.controllers);
            this.controllers.clear();
        }
        for (Runnable controller : waiting)
            controller.run();
    }
}
