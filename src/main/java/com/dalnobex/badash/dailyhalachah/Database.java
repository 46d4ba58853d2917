/*
 * Fetches app content from the Firebase Realtime Database and caches it in one shared instance: a
 * filtered, reversed list of Halachah entries and single string values such as the about text, ad
 * links and a splash timer. Each value runs the same cycle. Its get method either answers at once
 * from the cache, parks the consumer while a read is running, or parks it and starts a load. The
 * load's listener fills the cache, calls and clears the parked consumer, then sets loaded on and
 * loading off. A failed read clears only the loading flag, so the next get starts over.
 */
package com.dalnobex.badash.dailyhalachah;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;

public class Database
{
    /**
     * Turns R.string key resources into database paths and child names inside the listeners, so
     * the node names live in resources rather than in this class.
     */
    private Context context;
    private FirebaseDatabase database;
    
    /**
     * Cached result of the last successful halachot read, highest key first; every later
     * getHalachot caller receives this same list object.
     */
    private ArrayList<Halachah> halachot;
    /**
     * Holds one waiting consumer at a time, so a second getHalachot during a read replaces the
     * first and only the latest is answered; it is set to null once answered.
     */
    private Tools.Consumer<ArrayList<Halachah>> halachotConsumer;
    /**
     * A load sets loading on and loaded off, success flips both, and failure clears only loading,
     * so the two flags are never both true.
     */
    private boolean loadingHalachot = false;
    private boolean loadedHalachot = false;
    /**
     * Records the end date of the most recent load.
     */
    private String endDate = null;
    
    private String about;
    private Tools.Consumer<String> aboutConsumer;
    
    /**
     * Each string value below is paired with its own waiting consumer and with the loading and
     * loaded flags further down, so reads for different values run independently of each other.
     */
    private String LinkAdUp;
    private Tools.Consumer<String> LinkAdUpConsumer;
    
    private String LinkAdDown;
    private Tools.Consumer<String> LinkAdDownConsumer;
    
    private String LinkAdDownOn;
    private Tools.Consumer<String> LinkAdDownOnConsumer;
    
    private String LinkAdUpOn;
    private Tools.Consumer<String> LinkAdUpOnConsumer;
    
    private String TimerSplash;
    private Tools.Consumer<String> TimerSplashConsumer;
    
    private String AdmobON;
    private Tools.Consumer<String> AdmobONConsumer;
    
    private boolean loadingAbout = false;
    private boolean loadedAbout = false;
    
    private boolean loadingLinkAdUp = false;
    private boolean loadedLinkAdUp = false;
    
    private boolean loadingLinkAdDown = false;
    private boolean loadedLinkAdDown = false;
    
    private boolean loadingLinkAdDownOn = false;
    private boolean loadedLinkAdDownOn = false;
    
    private boolean loadingLinkAdUpOn = false;
    private boolean loadedLinkAdUpOn = false;
    
    private boolean loadingTimerSplash = false;
    private boolean loadedTimerSplash = false;
    
    private boolean loadingAdmobON = false;
    private boolean loadedAdmobON = false;
    
    /**
     * One shared instance, so every caller sees the same caches, flags and parked consumers.
     */
    private static Database INSTANCE = null;
    
    public static Database getInstance(@NonNull Context context)
    {
        if (INSTANCE == null)
        {
            synchronized (Database.class)
            {
                // Second check inside the lock stops two threads that both saw null from each
                // building a Database.
                if (INSTANCE == null)
                {
                    INSTANCE = new Database(context);
                }
            }
        }
        
        return INSTANCE;
    }
    
    /**
     * Private so getInstance is the only way in; Firebase accepts setPersistenceEnabled only
     * before the database instance is first used, so a later second construction would call it too
     * late.
     */
    private Database(@NonNull Context context)
    {
        database = FirebaseDatabase.getInstance();
        // Persistence keeps read data in a disk cache, so reads can be answered from it while
        // offline.
        database.setPersistenceEnabled(true);
        
        this.context = context;
    }
    
    /**
     * Once a load has finished, endDate is not looked at and the cached list comes back as is;
     * calling loadHalachot re-reads with a new end date and resets loaded, so a getHalachot after
     * it waits for the new list.
     */
    public void getHalachot(@NonNull String endDate, @NonNull Tools.Consumer<ArrayList<Halachah>> halachotConsumer)
    {
        if(loadedHalachot)
            halachotConsumer.accept(halachot);
        else if(loadingHalachot)
            this.halachotConsumer = halachotConsumer;
        else
        {
            this.halachotConsumer = halachotConsumer;
            loadHalachot(endDate);
        }
    }
    
    /**
     * Starts a new read every time it is called, even while one is running, and all such reads
     * share the one consumer field and flag pair.
     */
    public void loadHalachot(@NonNull final String endDate)
    {
        loadingHalachot = true;
        loadedHalachot = false;
        this.endDate = endDate;
        
        // Read from the database
        DatabaseReference reference = database.getReference();
        // Keeps the whole root mirrored locally, so with persistence on, later single-value reads
        // can be served from an up-to-date cache.
        reference.keepSynced(true);
        // Reads the entire root once with children in key order; a single-value listener is
        // removed after its first callback.
        reference.orderByKey().addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot)
            {
                try
                {
                    // A fresh list on each read, so a list already handed to an earlier consumer
                    // is not changed by a later read.
                    halachot = new ArrayList<>();
                    // Children without a date child are skipped; the rest are kept only when
                    // Tools.compareDates of their date against endDate gives zero or less.
                    for (DataSnapshot ds : dataSnapshot.getChildren())
                    {
                        // get halachah fields
                        if (ds.hasChild(context.getString(R.string.date_key)) &&
                                Tools.compareDates(ds.child(context.getString(R.string.date_key)).getValue(String.class), endDate) <= 0)
                        {
                            // Arguments are positional Strings in the Halachah constructor's
                            // order; getValue gives null for a missing child and throws
                            // DatabaseException when a child can't be read as a String, which the
                            // catch below handles.
                            halachot.add(new Halachah(ds.child(context.getString(R.string.ashkenazi_key)).getValue(String.class),
                                    ds.child(context.getString(R.string.ashkenazi_credit_key)).getValue(String.class),
                                    ds.child(context.getString(R.string.sephardi_credit_key)).getValue(String.class),
                                    ds.child(context.getString(R.string.teimani_credit_key)).getValue(String.class),
                                    ds.child(context.getString(R.string.holidays_key)).getValue(String.class),
                                    ds.child(context.getString(R.string.date_key)).getValue(String.class),
                                    ds.child(context.getString(R.string.day_key)).getValue(String.class),
                                    ds.child(context.getString(R.string.hebrew_date_key)).getValue(String.class),
                                    ds.child(context.getString(R.string.question_key)).getValue(String.class),
                                    ds.child(context.getString(R.string.sephardi_key)).getValue(String.class),
                                    ds.child(context.getString(R.string.teimani_key)).getValue(String.class),
                                    ds.child(context.getString(R.string.topic_key)).getValue(String.class)));
                        }
                    }
                    
                    // Key order is ascending, so reversing puts the highest key first: children
                    // keyed a, b, c come out as c, b, a.
                    Collections.reverse(halachot);
    
                    // Null when loadHalachot was called directly with nobody waiting; the list is
                    // still cached.
                    if(halachotConsumer != null)
                        halachotConsumer.accept(halachot);
    
                    // Cleared after use so a later direct loadHalachot does not call this consumer
                    // a second time.
                    halachotConsumer = null;
                    loadedHalachot = true;
                    loadingHalachot = false;
                }
                catch (DatabaseException e)
                {
                    // As in onCancelled, the next get call starts a new read.
                    loadingHalachot = false;
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError)
            {
                // The parked consumer is not called; the next getHalachot replaces it and starts a
                // new read.
                loadingHalachot = false;
                Log.d(Database.class.getSimpleName(), "Reading halachot failed: " + databaseError.getCode());
            }
        });
    }
    
    /**
     * Same three-way choice as getHalachot; a null cached after a read of an absent node is also
     * handed back as is.
     */
    public void getAbout(@NonNull Tools.Consumer<String> aboutConsumer)
    {
        if(loadedAbout)
            aboutConsumer.accept(about);
        else if(loadingAbout)
            this.aboutConsumer = aboutConsumer;
        else
        {
            this.aboutConsumer = aboutConsumer;
            loadAbout();
        }
    }
    
    public void loadAbout()
    {
        loadingAbout = true;
        loadedAbout = false;
        
        // Reads only the node named by the about_key resource, not the whole root.
        DatabaseReference reference = database.getReference(context.getString(R.string.about_key));
        reference.addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot)
            {
                // Null when the node is absent; it is still cached, and the load counts as done.
                about = dataSnapshot.getValue(String.class);
                
                if(aboutConsumer != null)
                    aboutConsumer.accept(dataSnapshot.getValue(String.class));
    
                aboutConsumer = null;
                loadedAbout = true;
                loadingAbout = false;
            }
            
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError)
            {
                loadingAbout = false;
                Log.d(Database.class.getSimpleName(), "Reading about failed: " + databaseError.getCode());
            }
        });
    }
    
    /**
     * Same pattern as getAbout, with the waiting consumer held in LinkAdUpConsumer.
     */
    public void getLinkAdUp(@NonNull Tools.Consumer<String> consumer)
    {
        if(loadedLinkAdUp)
            consumer.accept(LinkAdUp);
        else if(loadingLinkAdUp)
            LinkAdUpConsumer = consumer;
        else
        {
            LinkAdUpConsumer = consumer;
            loadLinkAdUp();
        }
    }
    
    /**
     * Same cycle as loadAbout, against the node named by the LinkAdUp_key resource.
     */
    public void loadLinkAdUp()
    {
        loadingLinkAdUp = true;
        loadedLinkAdUp = false;
        
        DatabaseReference reference = database.getReference(context.getString(R.string.LinkAdUp_key));
        reference.addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot)
            {
                LinkAdUp = dataSnapshot.getValue(String.class);
                
                if(LinkAdUpConsumer != null)
                    LinkAdUpConsumer.accept(dataSnapshot.getValue(String.class));
                
                LinkAdUpConsumer = null;
                loadedLinkAdUp = true;
                loadingLinkAdUp = false;
            }
            
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError)
            {
                loadingLinkAdUp = false;
                Log.d(Database.class.getSimpleName(), "Reading LinkAdUp failed: " + databaseError.getCode());
            }
        });
    }
    
    /**
     * Mirrors getLinkAdUp with the LinkAdDown consumer and flags.
     */
    public void getLinkAdDown(@NonNull Tools.Consumer<String> consumer)
    {
        if(loadedLinkAdDown)
            consumer.accept(LinkAdDown);
        else if(loadingLinkAdDown)
            LinkAdDownConsumer = consumer;
        else
        {
            LinkAdDownConsumer = consumer;
            loadLinkAdDown();
        }
    }
    
    /**
     * Reads the node named by the LinkAdDown_key resource and caches it as a raw String.
     */
    public void loadLinkAdDown()
    {
        loadingLinkAdDown = true;
        loadedLinkAdDown = false;
        
        DatabaseReference reference = database.getReference(context.getString(R.string.LinkAdDown_key));
        reference.addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot)
            {
                LinkAdDown = dataSnapshot.getValue(String.class);
                
                if(LinkAdDownConsumer != null)
                    LinkAdDownConsumer.accept(dataSnapshot.getValue(String.class));
                
                LinkAdDownConsumer = null;
                loadedLinkAdDown = true;
                loadingLinkAdDown = false;
            }
            
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError)
            {
                loadingLinkAdDown = false;
                Log.d(Database.class.getSimpleName(), "Reading LinkAdDown failed: " + databaseError.getCode());
            }
        });
    }
    
    /**
     * Same get pattern, for the value under the LinkAdDownOn_key node.
     */
    public void getLinkAdDownOn(@NonNull Tools.Consumer<String> consumer)
    {
        if(loadedLinkAdDownOn)
            consumer.accept(LinkAdDownOn);
        else if(loadingLinkAdDownOn)
            LinkAdDownOnConsumer = consumer;
        else
        {
            LinkAdDownOnConsumer = consumer;
            loadLinkAdDownOn();
        }
    }
    
    /**
     * Same load cycle, caching the LinkAdDownOn node's String value.
     */
    public void loadLinkAdDownOn()
    {
        loadingLinkAdDownOn = true;
        loadedLinkAdDownOn = false;
        
        DatabaseReference reference = database.getReference(context.getString(R.string.LinkAdDownOn_key));
        reference.addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot)
            {
                LinkAdDownOn = dataSnapshot.getValue(String.class);
                
                if(LinkAdDownOnConsumer != null)
                    LinkAdDownOnConsumer.accept(dataSnapshot.getValue(String.class));
                
                LinkAdDownOnConsumer = null;
                loadedLinkAdDownOn = true;
                loadingLinkAdDownOn = false;
            }
            
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError)
            {
                loadingLinkAdDownOn = false;
                Log.d(Database.class.getSimpleName(), "Reading LinkAdDownOn failed: " + databaseError.getCode());
            }
        });
    }
    
    /**
     * Same get pattern, for the value under the LinkAdUpOn_key node.
     */
    public void getLinkAdUpOn(@NonNull Tools.Consumer<String> consumer)
    {
        if(loadedLinkAdUpOn)
            consumer.accept(LinkAdUpOn);
        else if(loadingLinkAdUpOn)
            LinkAdUpOnConsumer = consumer;
        else
        {
            LinkAdUpOnConsumer = consumer;
            loadLinkAdUpOn();
        }
    }
    
    /**
     * Same load cycle, caching the LinkAdUpOn node's String value.
     */
    public void loadLinkAdUpOn()
    {
        loadingLinkAdUpOn = true;
        loadedLinkAdUpOn = false;
        
        DatabaseReference reference = database.getReference(context.getString(R.string.LinkAdUpOn_key));
        reference.addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot)
            {
                LinkAdUpOn = dataSnapshot.getValue(String.class);
                
                if(LinkAdUpOnConsumer != null)
                    LinkAdUpOnConsumer.accept(dataSnapshot.getValue(String.class));
                
                LinkAdUpOnConsumer = null;
                loadedLinkAdUpOn = true;
                loadingLinkAdUpOn = false;
            }
            
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError)
            {
                loadingLinkAdUpOn = false;
                Log.d(Database.class.getSimpleName(), "Reading LinkAdUpOn failed: " + databaseError.getCode());
            }
        });
    }
    
    /**
     * The timer is handed over as a String; turning it into a number is left to the consumer.
     */
    public void getTimerSplash(@NonNull Tools.Consumer<String> consumer)
    {
        if(loadedTimerSplash)
            consumer.accept(TimerSplash);
        else if(loadingTimerSplash)
            TimerSplashConsumer = consumer;
        else
        {
            TimerSplashConsumer = consumer;
            loadTimerSplash();
        }
    }
    
    /**
     * Same load cycle, for the node named by the TimerSplash_key resource.
     */
    public void loadTimerSplash()
    {
        loadingTimerSplash = true;
        loadedTimerSplash = false;
        
        DatabaseReference reference = database.getReference(context.getString(R.string.TimerSplash_key));
        reference.addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot)
            {
                TimerSplash = dataSnapshot.getValue(String.class);
                
                if(TimerSplashConsumer != null)
                    TimerSplashConsumer.accept(dataSnapshot.getValue(String.class));
                
                TimerSplashConsumer = null;
                loadedTimerSplash = true;
                loadingTimerSplash = false;
            }
            
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError)
            {
                loadingTimerSplash = false;
                Log.d(Database.class.getSimpleName(), "Reading TimerSplash failed: " + databaseError.getCode());
            }
        });
    }
}
