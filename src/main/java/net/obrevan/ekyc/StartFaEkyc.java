package net.obrevan.ekyc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Entry of the SDK. Sets the language to Persian and hands the caller's extras on to
 * firstStarterActivity.
 */
public class StartFaEkyc extends AppCompatActivity {

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(App.updateLocale(newBase, App.getSavedLanguage(newBase)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!"fa".equals(App.getSavedLanguage(this)))
            App.languageChanged = true;
        App.saveLanguage(this, "fa");

        Intent intent = new Intent(this, firstStarterActivity.class);
        intent.putExtras(getIntent());
        // firstStarterActivity clears the static bearer and reads it from the extras only.
        if (getIntent().getStringExtra("bearerToken") == null && EKYC_Application.bearerToken != null)
            intent.putExtra("bearerToken", EKYC_Application.bearerToken);
        startActivity(intent);
        finish();
    }
}
