package com.dalnobex.badash.dailyhalachah;

/**
 * One row of the list of dates: the date's first entry gives date, Hebrew date and topic, and
 * every entry of the date gives a question.
 */
public class HalachahListItem
{
    private String date;
    private String hebrewDate;
    private String topic;
    private String[] questions;
    
    public HalachahListItem(String date, String hebrewDate, String topic, String[] questions)
    {
        this.date = date;
        this.hebrewDate = hebrewDate;
        this.topic = topic;
        this.questions = questions;
    }
    
    public String getDate()
    {
        return date;
    }
    
    public String getHebrewDate()
    {
        return hebrewDate;
    }
    
    public String getTopic()
    {
        return topic;
    }
    
    public String[] getQuestions()
    {
        return questions;
    }
}
