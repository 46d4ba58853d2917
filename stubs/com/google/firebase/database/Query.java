// Stand-in for Firebase's Query: reads the JSON file once per listener and answers on the main
// looper after the call returns, as Firebase does.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONTokener;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class Query
{
    final FirebaseDatabase database;
    final String path;

    Query(FirebaseDatabase database, String path)
    {
        this.database = database;
        this.path = path;
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener)
    {
        new Handler(Looper.getMainLooper()).post(() ->
        {
            final Object root;
            try
            {
                root = new JSONTokener(new String(Files.readAllBytes(database.getFile().toPath()), StandardCharsets.UTF_8)).nextValue();
            }
            catch (IOException | JSONException e)
            {
                listener.onCancelled(new DatabaseError(DatabaseError.UNAVAILABLE));
                return;
            }
            listener.onDataChange(new DataSnapshot(root).child(path));
        });
    }
}
