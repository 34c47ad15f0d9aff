/*
 * Collects identity details from a form, packs them into a signed JWT and launches StartFaEkyc
 * once a separate authorization call succeeds. A button calls openSDK, which builds the payload
 * and hands the launch intent to GenerateAuthorizationTokenAndIntent; only a response code of 0
 * there stores the bearer token in EKYC_Application and starts the activity. openCamera starts a
 * liveness scan for a result, and onActivityResult crops the face and reruns openSDK with that
 * image attached. The flow returns here through the callback intent, and onResume decodes and
 * shows it. State is shared with later screens through static fields on EKYC_Application and App.
 */
package net.obrevan.ekyc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.security.Keys;

import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;
import ir.hamsaa.persiandatepicker.api.PersianPickerDate;
import ir.hamsaa.persiandatepicker.api.PersianPickerListener;

import java.util.UUID;

import javax.crypto.SecretKey;

import net.obrevan.ekyc.ResponseUtils.ResultClass;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity {

    ImageView logo, poweredBy;
    /**
     * All of these are bound in onCreate, and openSDK reads them, so it must not run before
     * onCreate.
     */
    TextInputEditText serverAddress, phone, birthDay, serial, nationalId, callerCode;
    Intent recivedintent;
    PersianDatePickerDialog picker;

    /**
     * Passes no image, so the national ID check in the two-argument overload applies.
     */
    public void openSDK(View view) {
        openSDK(null, null);
    }

    /**
     * A new HS256 key is generated on each call and is not kept, so each token is signed with a
     * key used only once.
     */
    public void openSDK(View view, Bitmap userImageBitmap) {
        App.languageChanged = false;
        SecretKey key = Keys.secretKeyFor(SignatureAlgorithm.HS256);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("callerCode", callerCode.getText());
            // A fresh UUID per call makes every launch a distinct order.
            jsonObject.put("orderId", UUID.randomUUID().toString());
            jsonObject.put("nationalCode", nationalId.getText());
            jsonObject.put("mobileNumber", phone.getText());
            jsonObject.put("birthDate", birthDay.getText());
            // Intent URI aimed at this activity's action, with {token} and {tokenSignature}
            // placeholders that map to string extras; onResume reads the "token" extra.
            jsonObject.put("callbackURL", "intent:#Intent;action=net.obrevan.ekyc.MainActivity;category=android.intent.category.DEFAULT;category=android.intent.category.BROWSABLE;S.token={token};S.tokenSignature={tokenSignature};end");
            jsonObject.put("callbackType", 2);
            jsonObject.put("cardSerialNo", serial.getText());
            // Only the camera path supplies an image. Any failure while encoding it is swallowed,
            // and the payload goes out without customValue.
            if (userImageBitmap != null) {
                try {
                    JSONObject customValue = new JSONObject();
                    customValue.put("GalleryImage", MyUtils.bitmapToString(userImageBitmap));
                    customValue.put("ImageType", "Passport");
                    jsonObject.put("customValue", customValue);
                } catch (Exception ignored) {
                }
            }

            // Both claims are epoch seconds, and exp lies 1000 seconds after iat (see MyUtils).
            jsonObject.put("iat", MyUtils.getiat());
            jsonObject.put("exp", MyUtils.getexp());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Checked after the payload is built but before signing or any network call. With no
        // image, an empty or all-whitespace national ID stops here with a toast.
        if (userImageBitmap == null && (nationalId.getText().toString().trim() == null || nationalId.getText().toString().trim().equals(""))) {
            App.showToast(R.string.tokenCantBeNull, this, false);
            return;
        }
        // Produces the compact header.payload.signature form, using the JSON built above verbatim
        // as the payload.
        String token = Jwts
                .builder()
                .setPayload(jsonObject.toString())
                .signWith(key)
                .compact();


        Intent intent = new Intent(this, StartFaEkyc.class);
        // Reset to empty before launch. onResume sets it to null again when this screen returns.
        EKYC_Application.tokenSignature = "";
        intent.putExtra("tokenValue", token);
        // The address goes both into a static field and into the intent, so either place can read
        // it.
        EKYC_Application.serverAddress = serverAddress.getText().toString();
        intent.putExtra("serverAddress", serverAddress.getText().toString());
        intent.putExtra("disableSignCamera", true);
        // The intent is not started here. It starts only from the success branch of the
        // authorization callback.
        GenerateAuthorizationTokenAndIntent(intent);

    }

    private void GenerateAuthorizationTokenAndIntent(Intent intent) {
        // Asynchronous Retrofit call. On Android, its callbacks are delivered on the main thread,
        // so they can show toasts and start activities directly.
        App.GenerateAuthorizationToken(callerCode.getText().toString(), "0200000,0800000").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                App.showToast(getString(R.string.ErrorInGenerate2FactorAuthentication) + t.getMessage(), MainActivity.this, false);
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // For a non-2xx response, body() is null, and the resulting exception lands in
                    // the catch below with the generic error toast.
                    String responseBody = response.body().string();
                    ResultClass res = new Gson().fromJson(responseBody, ResultClass.class);
                    // Code 0 stores the result with a "Bearer " prefix and launches. Code 1 shows
                    // the server's message. Any other code does nothing visible.
                    if (res.getRespnseCode() == 0) {
                        EKYC_Application.bearerToken = "Bearer " + res.getResult().toString();
                        startActivity(intent);
                    } else if (res.getRespnseCode() == 1) {
                        App.showToast(res.getRespnseMessage(), MainActivity.this, false);

                    }
                } catch (Exception ignored) {
                    App.showToast(R.string.ErrorInGenerate2FactorAuthentication, MainActivity.this, false);
                }

            }
        });
    }


    /**
     * A new dialog is built and shown on every call, so repeated focus or clicks each open a fresh
     * picker.
     */
    private void setDatePicker() {
        picker = new PersianDatePickerDialog(this)
                .setPositiveButtonString(getResources().getString(R.string.ok))
                .setNegativeButton(getResources().getString(R.string.cancel))
                .setTodayButtonVisible(false)
                .setMinYear(1290)
                .setMaxYear(-1)
                .setInitDate(1360, 1, 1)
                .setActionTextColor(getResources().getColor(R.color.ekyc_primary))

                .setTitleType(1)
                .setShowInBottomSheet(true)
                .setListener(new PersianPickerListener() {
                    @Override
                    public void onDateSelected(PersianPickerDate persianPickerDate) {
                        // Parts are joined without zero padding, so the first of month 1 of year
                        // 1360 becomes "1360/1/1". Focus then moves to the phone field.
                        birthDay.setText(persianPickerDate.getPersianYear() + "/" + persianPickerDate.getPersianMonth() + "/" + persianPickerDate.getPersianDay());
                        phone.requestFocus();
                    }

                    @Override
                    public void onDismissed() {

                    }
                });
        picker.show();
    }


    private void setDatePickerDialogFocusChangeListener() {
        // Both focus and click open the picker, so tapping a field that already has focus still
        // opens it.
        birthDay.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setDatePicker();
                }
            }
        });

        birthDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDatePicker();
            }
        });
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(App.updateLocale(newBase, App.getSavedLanguage(newBase)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any OK result is assumed to carry a SCAN_RESULT byte array. The request code is not
        // checked.
        if (resultCode == Activity.RESULT_OK) {
            byte[] byteArray = intent.getByteArrayExtra("SCAN_RESULT");
            Bitmap bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
            // If no face is found, cropFace returns the decoded image unchanged.
            bmp = MyUtils.cropFace(bmp);
            openSDK(null, bmp);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("debug heap Size", "" + Debug.getNativeHeapSize());
        Log.i("debug free Size", "" + Debug.getNativeHeapFreeSize());
        Log.i("debug allocatedSize", "" + Debug.getNativeHeapAllocatedSize());

        // Window flags and the action bar are set before setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//make fullscreen
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.hide();
        setContentView(R.layout.activity_main);
        serverAddress = findViewById(R.id.serverAddress);
        callerCode = findViewById(R.id.callerCode);
        nationalId = findViewById(R.id.nationalId);
        serial = findViewById(R.id.serial);
        birthDay = findViewById(R.id.birthDay);
        // Must follow the birthDay lookup, because it attaches listeners to that view.
        setDatePickerDialogFocusChangeListener();
        phone = findViewById(R.id.phone);

        ConstraintLayout constraintLayout = findViewById(R.id.parent);
        logo = findViewById(R.id.appLogo);
        poweredBy = findViewById(R.id.powered_by);

        // hide the logos while the soft keyboard takes up the screen
        constraintLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                constraintLayout.getWindowVisibleDisplayFrame(r);
                int screenHeight = constraintLayout.getRootView().getHeight();
                // If the root is 2000 px tall and the visible frame ends at 1400, then 600 > 300
                // and the logos hide. If it ends at 1950, then 50 ≤ 300 and they show.
                if (screenHeight - r.bottom > screenHeight * 0.15) {
                    logo.setVisibility(View.GONE);
                    poweredBy.setVisibility(View.GONE);

                } else {
                    logo.setVisibility(View.VISIBLE);
                    poweredBy.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        recivedintent = getIntent();
        // Only a launch intent that carries a "token" string extra triggers the result dialog.
        if (recivedintent != null && recivedintent.getExtras() != null && recivedintent.getExtras().getString("token") != null) {
            String token = recivedintent.getExtras().getString("token");

            // Takes the second dot-separated part, the JWT payload, and Base64-URL-decodes it. The
            // header and signature are ignored.
            String[] split_string = token.split("\\.");
            String base64EncodedBody = split_string[1];
            String body = new String(Base64.decode(base64EncodedBody, Base64.URL_SAFE));
            try {
                JSONObject bodyJson = new JSONObject(body);
                // The title comes from the payload's ResultMessage field, and the message is the
                // whole decoded JSON.
                new AlertDialog.Builder(this)
                        .setTitle(bodyJson.getString("ResultMessage"))
                        .setMessage(body)
                        .setPositiveButton("\u062a\u0627\u06cc\u06cc\u062f", null)
                        .show();
                // Removed only after a successful parse, so a later resume does not show the
                // dialog again. If parsing fails, the extra stays and is retried on the next
                // resume.
                recivedintent.removeExtra("token");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Cleared on every resume, whether or not a token arrived.
        EKYC_Application.tokenValue = null;
        EKYC_Application.tokenSignature = null;
    }

    public void openCamera(View view) {
        Intent intent = new Intent(MainActivity.this, LiveNessScanImageActivity.class);
        intent.putExtra("from", "main");
        // The result returns to onActivityResult, which ignores this request code.
        startActivityForResult(intent, 602);
    }

    /**
     * Opens a fixed web address in whatever app handles ACTION_VIEW.
     */
    public void openpoweredBy(View view) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example"));
        startActivity(browserIntent);
    }
}
