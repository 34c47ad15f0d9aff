/*
 * Shows a signature pad that fills the layout's frame. next returns the drawn signature as bytes
 * under SCAN_RESULT with RESULT_OK, and cancel returns RESULT_CANCELED. Both results carry all the
 * extras this screen was started with.
 */
package net.obrevan.ekyc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

public class LiveNessDoSignActivity extends AppCompatActivity {
    CaptureSignatureView mSig;
    LinearLayout sign;
    DbHelper dbHelper;

    @Override
    public void attachBaseContext(Context base) {
        // Wraps the base context in the saved language's locale before the activity uses any
        // resources.
        super.attachBaseContext(App.updateLocale(base, App.getSavedLanguage(base)));
    }

    public void cancel(View v) {

        Intent returnIntent = new Intent();
        returnIntent.putExtras(getIntent());
        setResult(RESULT_CANCELED, returnIntent);
        finish();
    }

    public void next(View v) {
        Intent returnIntent = new Intent();
        returnIntent.putExtras(getIntent());
        // The pad's current bitmap is converted to bytes here, so whatever is drawn when the
        // button is pressed is what is returned.
        returnIntent.putExtra("SCAN_RESULT", MyUtils.bitmapToByte(mSig.getBitmap()));
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_ness_do_sign);
        sign = findViewById(R.id.frameForFragment);
        mSig = new CaptureSignatureView(this, null);
        sign.addView(mSig, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        dbHelper=new DbHelper(this);
    }
}
