/*
 * Asks for a latitude and a longitude in two text fields and returns them to the caller. Pressing
 * the button sets RESULT_OK with both values as trimmed strings and finishes. Up and Back end with
 * RESULT_CANCELED and no data.
 */
package com.almebex.app.lib.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.almebex.app.lib.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Stand-in for the map location picker (map and location are a device and a service): latitude
 * and longitude are typed in and returned with RESULT_OK as the String extras "latitude" and
 * "longitude". Leaving with Back returns RESULT_CANCELED.
 */
public class MapActivity extends AppCompatActivity {

    public Context mContext;
    public Toolbar mToolbar;
    public EditText inputLatitude, inputLongitude;
    public Button btnUseLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        mContext = this;

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Set Location");
        // Shows the Up arrow, which onOptionsItemSelected handles.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        inputLatitude = (EditText) findViewById(R.id.inputLatitude);
        inputLongitude = (EditText) findViewById(R.id.inputLongitude);
        btnUseLocation = (Button) findViewById(R.id.btnUseLocation);
        btnUseLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // The text is only trimmed. It is not parsed or range-checked, so empty fields
                // come back as empty strings and "abc" comes back as "abc".
                data.putExtra("latitude", inputLatitude.getText().toString().trim());
                data.putExtra("longitude", inputLongitude.getText().toString().trim());
                // The result is set before finish so that the caller receives it.
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // onBackPressed is not overridden here, so this finishes with RESULT_CANCELED and the
            // default transition.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Lets ViewPump intercept view inflation for this screen.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
