// Stand-in for the Firebase Realtime Database client: the database tree is read from the JSON file
// named by the system property "database.file" (stubs/database.json without it), not from a server.
package com.google.firebase.database;

import java.io.File;

public class FirebaseDatabase
{
    public static final String FILE_PROPERTY = "database.file";

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance()
    {
        return INSTANCE;
    }

    public void setPersistenceEnabled(boolean enabled)
    {
        // Nothing to persist: the file itself is the local copy.
    }

    public DatabaseReference getReference()
    {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path)
    {
        return new DatabaseReference(this, path);
    }

    File getFile()
    {
        return new File(System.getProperty(FILE_PROPERTY, "stubs/database.json"));
    }
}
