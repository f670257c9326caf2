/*
 * Collects the parameters of one named query and keeps the delegate that receives its JSON answer
 * or error text. Both put overloads write to one map, so a later put under the same key replaces
 * the earlier value whatever its type.
 */
package com.jalvedex.social;

import java.util.HashMap;

import org.json.JSONObject;

/** A named query to the game server with its parameters. */
public final class PPYSocialQuery
{
    public interface QueryDelegate
    {
        void onQueryResponse(PPYSocialQuery query, JSONObject response);

        void onQueryFailed(PPYSocialQuery query, String error);
    }

    private final String name;
    private final QueryDelegate delegate;
    private final HashMap<String, Object> parameters = new HashMap<String, Object>();

    public PPYSocialQuery(String name, QueryDelegate delegate)
    {
        this.name = name;
        this.delegate = delegate;
    }

    public final void put(String key, int value)
    {
        this.parameters.put(key, value);
    }

    public final void put(String key, String value)
    {
        this.parameters.put(key, value);
    }

    public final String getName()
    {
        return this.name;
    }

    public final QueryDelegate getDelegate()
    {
        return this.delegate;
    }

    public final HashMap<String, Object> getParameters()
    {
        // The live map is returned, so changes made through it reach the query.
        return this.parameters;
    }
}
