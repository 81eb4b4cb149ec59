package com.jalnerio.frederic.flightrecorderproject;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Static list screen that fills a ListView with six fixed strings.
 */
public class Test1Activity extends Activity {

    ListView mListView = null ;
    ArrayList<String> animalsNameList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test1);
        mListView = (ListView) findViewById(R.id.listView);
        animalsNameList = new ArrayList<String>();
        animalsNameList.add("Ligne 2x");
        animalsNameList.add("Ligne 1x");
        animalsNameList.add("Ligne 3");
        animalsNameList.add("Ligne 4");
        animalsNameList.add("Ligne 5");
        animalsNameList.add("Ligne 6");
        // The built-in one-line item layout shows each string as is, in the order it was added.
        ArrayAdapter<String> arrayAdapter =
                new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1, animalsNameList);
        mListView.setAdapter(arrayAdapter);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

    }
}
