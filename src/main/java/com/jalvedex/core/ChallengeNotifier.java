/*
 * Keeps a list of listeners and, when a challenge is accepted, calls each one with its record; one
 * shared instance is used.
 */
package com.jalvedex.core;

import com.jalvedex.social.PPYSocialChallengeRecord;

import java.util.ArrayList;

/** Tells the game's listeners of accepted challenges. */
public final class ChallengeNotifier
{
    public interface Listener
    {
        void onChallengeAccepted(PPYSocialChallengeRecord record);
    }

    private static final ChallengeNotifier instance = new ChallengeNotifier();
    private final ArrayList<Listener> listeners = new ArrayList<Listener>();

    public static ChallengeNotifier instance()
    {
        return instance;
    }

    public final synchronized void addListener(Listener listener)
    {
        this.listeners.add(listener);
    }

    public final synchronized void removeListener(Listener listener)
    {
        this.listeners.remove(listener);
    }

    public final void fireChallengeAccepted(PPYSocialChallengeRecord record)
    {
        ArrayList<Listener> list;
        synchronized (this)
        {
            // Listeners are called on a copy outside the lock, so a listener may add or remove
            // listeners while being notified without disturbing the loop.
            list = new ArrayList<Listener>(this.listeners);
        }
        for (Listener listener : list)
            listener.onChallengeAccepted(record);
    }
}
