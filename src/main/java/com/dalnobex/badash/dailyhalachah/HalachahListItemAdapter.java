/*
 * Shows HalachahListItem rows in a list. Each row has the Hebrew date, with a styled suffix when
 * the item's date is today, the topic, the questions one per line, and a favorite marker hidden
 * unless that date's preference is true. Rows are filled only when their view is first inflated.
 * Each position has its own view type, so the list reuses a view only at the position it was built
 * for, and a reused view already holds the right content.
 */
package com.dalnobex.badash.dailyhalachah;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class HalachahListItemAdapter extends ArrayAdapter<HalachahListItem>
{
    /**
     * Used in getView to inflate rows and to read strings and preferences.
     */
    private Context context;
    
    public HalachahListItemAdapter(@NonNull Context context, @NonNull ArrayList<HalachahListItem> halachaListItems)
    {
        super(context, R.layout.list_item, halachaListItems);
        
        this.context = context;
    }
    
    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
    {
        HalachahListItem item = getItem(position);
        
        // Only new views are filled; a convertView passed in was built earlier for this same
        // position, as getItemViewType ensures.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item, parent, false);

            TextView date = convertView.findViewById(R.id.date);
            String hebrewDate = item.getHebrewDate();
            // Today is detected by exact string equality with Tools.getTodaysDateString.
            if(item.getDate().equals(Tools.getTodaysDateString()))
            {
                String extendedHebrewDate = hebrewDate + " - " + context.getString(R.string.list_item_todays_date_ext);
                SpannableStringBuilder spanned = new SpannableStringBuilder(extendedHebrewDate);
                ForegroundColorSpan fgcs = new ForegroundColorSpan(Color.BLACK);
                StyleSpan bS = new StyleSpan(android.graphics.Typeface.BOLD);
                // For a 5-character Hebrew date, the black span covers index 5 to the end,
                // separator included, and the bold span starts at 8, after the 3-character
                // separator, so only the suffix is bold.
                spanned.setSpan(fgcs, item.getHebrewDate().length(), extendedHebrewDate.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanned.setSpan(bS, item.getHebrewDate().length() + " - ".length(), extendedHebrewDate.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                date.setText(spanned);
            }
            else
            {
                date.setText(hebrewDate);
            }

            TextView topic = convertView.findViewById(R.id.topic);
            topic.setText(item.getTopic());

            TextView questions = convertView.findViewById(R.id.questions);
            String questionsAsString = new String();
            // Adds Tools.NewLine between entries only: three questions give two separators, and an
            // empty array gives an empty string.
            for (int i = 0; i < item.getQuestions().length; i ++)
            {
                questionsAsString += item.getQuestions()[i];

                if(i != item.getQuestions().length -1)
                    questionsAsString += Tools.NewLine;
            }
            questions.setText(questionsAsString);

            // favorites are stored as boolean preferences keyed by the date
            if(!Tools.getPreferences(context).getBoolean(item.getDate(), false))
                convertView.findViewById(R.id.favorite).setVisibility(View.INVISIBLE);
        }
        
        return convertView;
    }
    
    /**
     * One view type per row, so the number of types equals the item count, but at least one,
     * which a list needs even with no rows.
     */
    @Override
    public int getViewTypeCount()
    {
        return Math.max(1, getCount());
    }
    
    @Override
    public int getItemViewType(int position)
    {
        // Uses the position as the type, which stays within the 0 to count minus 1 range that
        // getViewTypeCount allows.
        return position;
    }
}
