/*
 * Holds one day's entry as Database builds it from a snapshot child: ruling text for three
 * congregations, each with a credit, plus holidays, date fields, a question and a topic. Every
 * field is a String that may be null. The constructor or a setter sets it. toString renders all
 * twelve fields, one per line.
 */
package com.dalnobex.badash.dailyhalachah;

public class Halachah
{
    /**
     * Ruling text for one congregation; sephardi and teimani hold the other two, and each has a
     * matching credit field.
     */
    private String ashkenazi;
    private String creditAshkenazi;
    private String creditSephardi;
    private String creditTeimani;
    private String holidays;
    /**
     * The date string that Database checks against the end date with Tools.compareDates to decide
     * whether a snapshot child becomes an entry.
     */
    private String date;
    private String day;
    private String hebrewDate;
    private String question;
    private String sephardi;
    private String teimani;
    private String topic;
    
    /**
     * All twelve parameters are Strings, so two swapped arguments still compile. Database passes
     * them in exactly this order, and a child missing from the database arrives here as null.
     */
    public Halachah(String ashkenazi,
                    String creditAshkenazi,
                    String creditSephardi,
                    String creditTeimani,
                    String holidays,
                    String date,
                    String day,
                    String hebrewDate,
                    String question,
                    String sephardi,
                    String teimani,
                    String topic)
    {
        super();
        
        this.ashkenazi = ashkenazi;
        this.creditAshkenazi = creditAshkenazi;
        this.creditSephardi = creditSephardi;
        this.creditTeimani = creditTeimani;
        this.holidays = holidays;
        this.date = date;
        this.day = day;
        this.hebrewDate = hebrewDate;
        this.question = question;
        this.sephardi = sephardi;
        this.teimani = teimani;
        this.topic = topic;
    }
    
    public String getAshkenazi()
    {
        return ashkenazi;
    }
    
    /**
     * Setters overwrite the field without checks and accept null.
     */
    public void setAshkenazi(String ashkenazi)
    {
        this.ashkenazi = ashkenazi;
    }
    
    public String getCreditAshkenazi()
    {
        return creditAshkenazi;
    }
    
    public void setCreditAshkenazi(String creditAshkenazi)
    {
        this.creditAshkenazi = creditAshkenazi;
    }
    
    public String getCreditSephardi()
    {
        return creditSephardi;
    }
    
    public void setCreditSephardi(String creditSephardi)
    {
        this.creditSephardi = creditSephardi;
    }
    
    public String getCreditTeimani()
    {
        return creditTeimani;
    }
    
    public void setCreditTeimani(String creditTeimani)
    {
        this.creditTeimani = creditTeimani;
    }
    
    public String getHolidays()
    {
        return holidays;
    }
    
    public void setHolidays(String holidays)
    {
        this.holidays = holidays;
    }
    
    public String getDate()
    {
        return date;
    }
    
    public void setDate(String date)
    {
        this.date = date;
    }
    
    public String getDay()
    {
        return day;
    }
    
    public void setDay(String day)
    {
        this.day = day;
    }
    
    public String getHebrewDate()
    {
        return hebrewDate;
    }
    
    public void setHebrewDate(String hebrewDate)
    {
        this.hebrewDate = hebrewDate;
    }
    
    public String getQuestion()
    {
        return question;
    }
    
    public void setQuestion(String question)
    {
        this.question = question;
    }
    
    public String getSephardi()
    {
        return sephardi;
    }
    
    public void setSephardi(String sephardi)
    {
        this.sephardi = sephardi;
    }
    
    public String getTeimani()
    {
        return teimani;
    }
    
    public void setTeimani(String teimani)
    {
        this.teimani = teimani;
    }
    
    public String getTopic()
    {
        return topic;
    }
    
    public void setTopic(String topic)
    {
        this.topic = topic;
    }
    
    @Override
    public String toString()
    {
        // Built by repeated concatenation from an empty String; a null field prints as the text
        // null rather than throwing.
        String totalString = new String();
        // Every label line ends with Tools.NewLine, the last one included, so the result ends with
        // a line break.
        totalString += "Ashkenazy: " + ashkenazi + Tools.NewLine;
        totalString += "cradit Ashkenazy: " + creditAshkenazi + Tools.NewLine;
        totalString += "cradit sfardy: " + creditSephardi + Tools.NewLine;
        totalString += "cradit temany: " + creditTeimani + Tools.NewLine;
        totalString += "Holidays: " + holidays + Tools.NewLine;
        totalString += "date: " + date + Tools.NewLine;
        totalString += "day: " + day + Tools.NewLine;
        totalString += "evry: " + hebrewDate + Tools.NewLine;
        totalString += "question: " + question + Tools.NewLine;
        totalString += "sfardy: " + sephardi + Tools.NewLine;
        totalString += "temany: " + teimani + Tools.NewLine;
        totalString += "topic: " + topic + Tools.NewLine;
        
        return totalString;
    }
}
