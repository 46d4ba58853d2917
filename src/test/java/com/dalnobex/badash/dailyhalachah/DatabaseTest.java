/*
 * Tests the Database singleton's asynchronous getters. Each getter takes a Tools.Consumer whose
 * arg is filled in before run is called, and results arrive only when the main looper runs, so
 * idleFor(0) comes before most assertions. The answers list records "name=value" in the order
 * consumers are called, which shows which consumer received what.
 */
package com.dalnobex.badash.dailyhalachah;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DatabaseTest extends AppTestBase
{
    private final List<Object> answers = new ArrayList<>();

    private <T> Tools.Consumer<T> consumer(String name)
    {
        return new Tools.Consumer<T>()
        {
            @Override
            public void run()
            {
                // The recorded prefix tells which consumer was called and with which value.
                answers.add(name + "=" + arg);
            }
        };
    }

    @Test
    public void halachotAreTheEntriesDatedUpToTheEndDateLatestKeyFirst() throws Exception
    {
        // Adds entry "10" dated yesterday and a "notes" object with no date. The expected order,
        // 10 then 3, 2 and 1, is numeric by key and not textual. Tomorrow's entry 4 and the
        // undated notes are left out.
        writeDatabase(database().put("10", entry(YESTERDAY, 10)).put("notes", new JSONObject().put("question", "no date")));
        final List<String> questions = new ArrayList<>();
        Database.getInstance(context).getHalachot(TODAY, new Tools.Consumer<ArrayList<Halachah>>()
        {
            @Override
            public void run()
            {
                for (Halachah halachah : arg)
                    questions.add(halachah.getQuestion());
            }
        });
        idleFor(0);
        assertEquals(Arrays.asList("question10", "question3", "question2", "question1"), questions);
    }

    @Test
    public void aValueIsReadOnceAndOnlyTheLatestWaitingConsumerGetsIt() throws Exception
    {
        final Database database = Database.getInstance(context);
        database.getAbout(consumer("first"));
        database.getAbout(consumer("second"));
        idleFor(0);
        // Only the second consumer was called: a consumer that asks while another is still waiting
        // replaces it.
        assertEquals(Arrays.asList("second=about <a href=\"https://example.com/\">link</a>"), answers);

        writeDatabase(new JSONObject().put("about", "changed"));
        // No idleFor follows, so the cached value is handed over at once and the changed file is
        // not read.
        database.getAbout(consumer("cached"));
        assertEquals("cached=about <a href=\"https://example.com/\">link</a>", answers.get(1));
    }

    @Test
    public void aFailedReadCallsNoConsumerAndTheNextGetReadsAgain() throws Exception
    {
        // Points the database at a file that does not exist, so the read fails.
        System.setProperty(com.google.firebase.database.FirebaseDatabase.FILE_PROPERTY, folder.getRoot() + "/missing.json");
        final Database database = Database.getInstance(context);
        database.getTimerSplash(consumer("failed"));
        idleFor(0);
        assertTrue(answers.isEmpty());

        writeDatabase(database());
        database.getTimerSplash(consumer("again"));
        idleFor(0);
        assertEquals(Arrays.asList("again=2000"), answers);

        // A number in place of the topic string makes the whole read fail. The final count of two
        // is therefore "again" plus "halachot", with no call to "unreadable".
        writeDatabase(database().put("5", entry(TODAY, 5).put("topic", 5)));
        database.getHalachot(TODAY, consumer("unreadable"));
        idleFor(0);
        writeDatabase(database());
        database.getHalachot(TODAY, consumer("halachot"));
        idleFor(0);
        assertEquals(2, answers.size());
        assertTrue(answers.get(1).toString().startsWith("halachot=["));
    }
}
