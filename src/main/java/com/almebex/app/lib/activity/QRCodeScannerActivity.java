package com.almebex.app.lib.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.almebex.app.lib.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Stand-in for the QR code scanner (the camera is a device): the code's text is typed in by hand.
 * A link into the store's web site (the "webUrl" extra) of the form webUrl + type/slug is opened
 * through the app's home screen, which routes such links like any other deep link.
 */
public class QRCodeScannerActivity extends AppCompatActivity {

    public Context mContext;
    public Toolbar mToolbar;
    public EditText inputCode;
    public Button btnScan;
    private String webUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code_scanner);
        mContext = this;

        if (getIntent().hasExtra("webUrl")) {
            webUrl = getIntent().getStringExtra("webUrl");
        }

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Scan QR Code");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        inputCode = (EditText) findViewById(R.id.inputCode);
        btnScan = (Button) findViewById(R.id.btnScan);
        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCodeScanned(inputCode.getText().toString().trim());
            }
        });
    }

    /**
     * Opens a store link of the form webUrl + type/slug; anything else is refused with a toast.
     */
    private void onCodeScanned(String code) {
        Uri uri = Uri.parse(code);
        if (webUrl.isEmpty() || !code.startsWith(webUrl) || uri.getPathSegments().size() < 2) {
            Toast.makeText(mContext, "Invalid QR code", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            Class<?> homeActivity = Class.forName(mContext.getPackageName() + ".activity.HomeActivity");
            Intent intent = new Intent(mContext, homeActivity);
            intent.setData(uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
