/*
 * Holds one achievement as the server describes it: its id, title, description, whether it is
 * secret and whether the player has unlocked it. Every field is final, so an instance never
 * changes after construction.
 */
package com.jalvedex.achievement;

public final class PPYAchievement
{
    private final int id;
    private final String title;
    private final String description;
    private final boolean secret;
    private final boolean unlocked;

    public PPYAchievement(int id, String title, String description, boolean secret, boolean unlocked)
    {
        this.id = id;
        this.title = title;
        this.description = description;
        this.secret = secret;
        this.unlocked = unlocked;
    }

    public final int getId()
    {
        return this.id;
    }

    public final String getTitle()
    {
        return this.title;
    }

    public final String getDescription()
    {
        return this.description;
    }

    public final boolean isSecret()
    {
        return this.secret;
    }

    public final boolean isUnlocked()
    {
        return this.unlocked;
    }
}
