// Stand-in for Firebase's DatabaseReference: a path into the tree of the stand-in's JSON file.
package com.google.firebase.database;

public class DatabaseReference extends Query
{
    DatabaseReference(FirebaseDatabase database, String path)
    {
        super(database, path);
    }

    public void keepSynced(boolean keepSynced)
    {
        // Nothing to keep: every read takes the whole file.
    }

    public Query orderByKey()
    {
        // Children always come in key order here, as Firebase orders them by key when no other
        // order is asked for.
        return new Query(database, path);
    }
}
