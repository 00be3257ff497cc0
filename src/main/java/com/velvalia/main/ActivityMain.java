package com.velvalia.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.hogarcontrols.hogarcamhd2.gcm.R;
import com.lorsatec.sdk.activity.helper.MainHelper;
import com.lorsatec.sdk.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Main screen: lists the saved cameras and opens the advanced settings of the one tapped.
 * Registers with the push server when it starts.
 */
public class ActivityMain extends Activity {
    static final String EXTRA_DID = "did";
    /** SharedPreferences file whose values override the settings' defaults in strings.xml. */
    static final String SETTINGS = "settings";

    private MainHelper mainHelper;
    private final List<String> dids = new ArrayList<String>();

    /** The setting stored under key, or the string resource defaultId when none is stored. */
    static String getSetting(Context context, String key, int defaultId) {
        return context.getSharedPreferences(SETTINGS, MODE_PRIVATE).getString(key, context.getString(defaultId));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mainHelper = new MainHelper(this);

        List<String> names = new ArrayList<String>();
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        Cursor cursor = dbHelper.loadAll();
        while (cursor.moveToNext()) {
            names.add(cursor.getString(1));
            dids.add(DatabaseHelper.decodeString(cursor.getString(2)));
        }
        cursor.close();
        dbHelper.close();

        ListView listView = (ListView) findViewById(R.id.listViewCameras);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ActivityMain.this, ActivitySettingAdvanced.class);
                intent.putExtra(EXTRA_DID, dids.get(position));
                startActivity(intent);
            }
        });

        // registerGCM takes the push server's URL and hands it to ServerUtilities.setServerURL.
        mainHelper.regGCM(getSetting(this, "push_server_url", R.string.push_server_url));
    }
}
