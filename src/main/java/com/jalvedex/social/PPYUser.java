/*
 * An immutable pair of a user id and a nickname, as Session builds one for each friend in the
 * login answer.
 */
package com.jalvedex.social;

public final class PPYUser
{
    private final int userID;
    private final String nickname;

    public PPYUser(int userID, String nickname)
    {
        this.userID = userID;
        this.nickname = nickname;
    }

    public final int getUserID()
    {
        return this.userID;
    }

    public final String getNickname()
    {
        return this.nickname;
    }
}
