/*
 * Fills a list view with six fixed text rows, using the platform's single-line list item layout.
 */
package com.jalnerio.frederic.flightrecorderproject;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class Test1Activity extends Activity {

    ListView mListView = null ;
    ArrayList<String> linesList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test1);
        mListView = (ListView) findViewById(R.id.listView);
        // Rows appear in insertion order, so "Ligne 2x" comes first.
        linesList = new ArrayList<String>();
        linesList.add("Ligne 2x");
        linesList.add("Ligne 1x");
        linesList.add("Ligne 3");
        linesList.add("Ligne 4");
        linesList.add("Ligne 5");
        linesList.add("Ligne 6");
        // The adapter shows linesList itself, so rows added later appear only after
        // notifyDataSetChanged is called on the adapter.
        ArrayAdapter<String> arrayAdapter =
                new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1, linesList);
        mListView.setAdapter(arrayAdapter);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

    }
}
