// Stand-in for Firebase's DataSnapshot: one node of the stand-in's JSON tree.
package com.google.firebase.database;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataSnapshot
{
    private final Object value;

    DataSnapshot(Object value)
    {
        this.value = value == JSONObject.NULL ? null : value;
    }

    /**
     * Children in Firebase's key order: keys that are integers first, by number, then the others
     * as strings.
     */
    public Iterable<DataSnapshot> getChildren()
    {
        final List<String> keys = new ArrayList<>();
        if (value instanceof JSONObject)
        {
            for (Iterator<String> it = ((JSONObject) value).keys(); it.hasNext(); )
                keys.add(it.next());
        }
        keys.sort((left, right) ->
        {
            final Long l = asInteger(left), r = asInteger(right);
            if (l != null && r != null)
                return l.compareTo(r);
            if (l != null || r != null)
                return l != null ? -1 : 1;
            return left.compareTo(right);
        });
        final List<DataSnapshot> children = new ArrayList<>();
        for (String key : keys)
            children.add(child(key));
        return children;
    }

    public boolean hasChild(String path)
    {
        return child(path).value != null;
    }

    public DataSnapshot child(String path)
    {
        Object node = value;
        for (String key : path.split("/"))
            if (!key.isEmpty())
                node = node instanceof JSONObject ? ((JSONObject) node).opt(key) : null;
        return new DataSnapshot(node);
    }

    public <T> T getValue(Class<T> valueType)
    {
        if (value == null)
            return null;
        // Unlike Firebase, which can convert numbers between Long, Integer and Double and map
        // nodes into plain objects, this stub throws unless the parsed value already has the asked
        // class.
        if (!valueType.isInstance(value))
            throw new DatabaseException("Failed to convert value of type " + value.getClass().getName() + " to " + valueType.getSimpleName());
        return valueType.cast(value);
    }

    private static Long asInteger(String key)
    {
        try
        {
            return Long.parseLong(key);
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }
}
