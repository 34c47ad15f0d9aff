/*
 * Collects two card images, keyed "ro" and "posht", by launching LiveNessScanImageActivity once
 * per side with that key as the "from" extra. That activity stores its frame in DbHelper under the
 * key. onActivityResult therefore reads the image back from the database rather than from the
 * returned intent, shows it and sets that side's flag. next checks the flags in order and warns
 * about the first side still missing.
 */
package net.obrevan.ekyc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

public class LiveNessScanMeliCardActivity extends AppCompatActivity {
    ImageView img_ro, img_posht;
    DbHelper dbHelper;

    /**
     * Each flag turns true only after a RESULT_OK return for its side, and nothing here resets it,
     * so a later cancelled retake keeps the earlier image.
     */
    boolean isRoOk = false
            , isPoshtOk = false;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(App.updateLocale(newBase, App.getSavedLanguage(newBase)));
    }

    public void cancel(View v) {
        finish();
    }

    public void next(View v) {
        // Only the first missing side is reported; with both flags true the method shows nothing.
        if (!isRoOk)
            Snackbar.make(this, v, getResources().getString(R.string.checkRoValidaty), Snackbar.LENGTH_LONG).setTextColor(Color.DKGRAY).setBackgroundTint(getResources().getColor(R.color.alert_danger)).show();
        else if (!isPoshtOk)
            Snackbar.make(this, v, getResources().getString(R.string.checkPoshtValidaty), Snackbar.LENGTH_LONG).setTextColor(Color.DKGRAY).setBackgroundTint(getResources().getColor(R.color.alert_danger)).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == AppCompatActivity.RESULT_OK) {
            // Request codes 501 and 502 match ro and posht. The bytes come from the row
            // LiveNessScanImageActivity.okey saved under the same key.
            if (requestCode == 501) {
                byte[] roImageByteArray = dbHelper.getImage("ro");
                Bitmap roImage = BitmapFactory.decodeByteArray(roImageByteArray, 0, roImageByteArray.length);
                img_ro.setImageBitmap(roImage);
                isRoOk = true;

            } else if (requestCode == 502) {
                byte[] poshtImageByteArray = dbHelper.getImage("posht");
                Bitmap poshtImage = BitmapFactory.decodeByteArray(poshtImageByteArray, 0, poshtImageByteArray.length);
                img_posht.setImageBitmap(poshtImage);
                isPoshtOk = true;

            }
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.hide();

        setContentView(R.layout.activity_live_ness_scan_meli_card);
        img_ro = findViewById(R.id.ro);
        img_posht = findViewById(R.id.posht);
        dbHelper = new DbHelper(this);

    }


    public void ro(View v) {

        Intent intent = new Intent(this, LiveNessScanImageActivity.class);
        // The caller's extras, such as "lenz" for the lens, are passed on; "from" is set
        // afterwards so it overrides any inherited value.
        intent.putExtras(getIntent());
        intent.putExtra("from", "ro");
        startActivityForResult(intent, 501);
    }


    public void posht(View v) {
        Intent intent = new Intent(this, LiveNessScanImageActivity.class);
        intent.putExtras(getIntent());
        intent.putExtra("from", "posht");
        startActivityForResult(intent, 502);
    }

}
