/*
 * Lets the user pick a congregation. Each of three buttons saves that congregation's display
 * string and a flag marking the choice as made, then opens MainActivity and closes this screen.
 */
package com.dalnobex.badash.dailyhalachah;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

public class FirstTimeActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_first_time);
        
        findViewById(R.id.ashkenazi_button).setOnClickListener(v -> onSelectedCongregation(getString(R.string.ashkenazi)));
        findViewById(R.id.sephardi_button).setOnClickListener(v -> onSelectedCongregation(getString(R.string.sephardi)));
        findViewById(R.id.teimani_button).setOnClickListener(v -> onSelectedCongregation(getString(R.string.teimani)));
    }
    
    private void onSelectedCongregation(@NonNull String congregation)
    {
        SharedPreferences.Editor editor = Tools.getPreferences(FirstTimeActivity.this).edit();
        // Saves the localized display string itself, so the stored value follows the string
        // resources.
        editor.putString(getString(R.string.selected_congregation), congregation);
        editor.putBoolean(getString(R.string.set_congregation), true);
        // apply writes to disk asynchronously, but the in-memory preferences already hold both
        // values when MainActivity starts.
        editor.apply();
        
        Intent intent = new Intent(FirstTimeActivity.this, MainActivity.class);
        startActivity(intent);
        // Removed from the back stack, so Back from MainActivity does not return here.
        finish();
    }
}
