/*
 * Immutable holder of one rich notification's fields, every one of them kept as a string, the
 * coordinates included. Each field has a getter except ver, which is stored but never read here.
 * hasAction decides whether an action can be offered.
 */
package com.ralnevan.sdk;

/**
 * A rich notification as the push server sends it.
 */
public class RichNotification {

    private final String ver;
    private final String actionData;
    private final String actionLabel;
    private final String actionType;
    private final String content;
    private final String date;
    private final String subject;
    /**
     * The coordinates stay strings; MapClickListener passes them on to showOnMap unparsed.
     */
    private final String ruleLat;
    private final String ruleLon;
    private final String mid;

    public RichNotification(String ver, String actionData, String actionLabel, String actionType, String content,
            String date, String subject, String ruleLat, String ruleLon, String mid) {
        this.ver = ver;
        this.actionData = actionData;
        this.actionLabel = actionLabel;
        this.actionType = actionType;
        this.content = content;
        this.date = date;
        this.subject = subject;
        this.ruleLat = ruleLat;
        this.ruleLon = ruleLon;
        this.mid = mid;
    }

    public String getActionData() {
        return actionData;
    }

    public String getActionLabel() {
        return actionLabel;
    }

    public String getActionType() {
        return actionType;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public String getSubject() {
        return subject;
    }

    public String getRuleLat() {
        return ruleLat;
    }

    public String getRuleLon() {
        return ruleLon;
    }

    public String getMid() {
        return mid;
    }

    /** Whether the notification offers an action: a type and the data it acts on. */
    public boolean hasAction() {
        // Type and data must both be non-null and non-empty; a type with empty data gives false,
        // and so does data with a null type.
        return actionType != null && actionType.length() > 0 && actionData != null && actionData.length() > 0;
    }
}
