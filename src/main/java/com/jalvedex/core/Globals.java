package com.jalvedex.core;

public final class Globals
{
    public static final Tracker tracker = new Tracker();

    /** Keeps the player's user id for what is tracked on the player's behalf. */
    public static final class Tracker
    {
        private int userID;

        public final void setUserID(int userID)
        {
            this.userID = userID;
        }
    }
}
