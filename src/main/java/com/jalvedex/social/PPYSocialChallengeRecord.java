/*
 * A plain mutable holder: the default constructor leaves each id at 0 and each text or byte field
 * null until its setter runs, so readers must allow for unset values. The payload comes in two
 * forms, text and bytes, kept in separate fields that nothing here keeps in step.
 */
package com.jalvedex.social;

/** An accepted challenge, as the game's listener gets it. */
public final class PPYSocialChallengeRecord
{
    private int recordID;
    private int challengeDefinitionID;
    private int senderUserID;
    private int receiverUserID;
    private String message;
    private String payload;
    /**
     * Not copied on the way in or out, so the array stays shared with whoever set or read it.
     */
    private byte[] payloadBinary;

    public final int getRecordID()
    {
        return this.recordID;
    }

    public final void setRecordID(int recordID)
    {
        this.recordID = recordID;
    }

    public final int getChallengeDefinitionID()
    {
        return this.challengeDefinitionID;
    }

    public final void setChallengeDefinitionID(int challengeDefinitionID)
    {
        this.challengeDefinitionID = challengeDefinitionID;
    }

    public final int getSenderUserID()
    {
        return this.senderUserID;
    }

    public final void setSenderUserID(int senderUserID)
    {
        this.senderUserID = senderUserID;
    }

    public final int getReceiverUserID()
    {
        return this.receiverUserID;
    }

    public final void setReceiverUserID(int receiverUserID)
    {
        this.receiverUserID = receiverUserID;
    }

    public final String getMessage()
    {
        return this.message;
    }

    public final void setMessage(String message)
    {
        this.message = message;
    }

    public final String getPayload()
    {
        return this.payload;
    }

    public final void setPayload(String payload)
    {
        this.payload = payload;
    }

    public final byte[] getPayloadBinary()
    {
        return this.payloadBinary;
    }

    public final void setPayloadBinary(byte[] payloadBinary)
    {
        this.payloadBinary = payloadBinary;
    }
}
