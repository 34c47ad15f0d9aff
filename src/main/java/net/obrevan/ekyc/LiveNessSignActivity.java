/*
 * Obtains a signature image either from a camera frame (LiveNessScanImageActivity, code 602) or
 * from LiveNessDoSignActivity (code 601), shows it and enables the confirm button. next then posts
 * the image as Base64 JSON to the SaveSignature endpoint with the shared token. It does this
 * behind a progress dialog and a flag that blocks repeated taps. On a zero response code the flow
 * moves to the selfie screen, the video screen or App.createResultAndsend, chosen by boolean
 * extras passed in.
 */
package net.obrevan.ekyc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import net.obrevan.ekyc.ResponseUtils.ResultClass;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LiveNessSignActivity extends AppCompatActivity {
    ImageView imageView,process;
    Button processSign,okeyButton;

    RadioButton fromCamera,fromSignPad;

@Override
public void attachBaseContext(Context newBase) {
    super.attachBaseContext(App.updateLocale(newBase, App.getSavedLanguage(newBase)));
}

    /**
     * Cancelling hands the shared token and this activity to App.setAbortToken; finish is not
     * called here.
     */
    public void cancel(View v) {
        App.setAbortToken(EKYC_Application.tokenValue, this);
    }

    public void checkSelectedInputType(View v)
    {
        if(fromCamera.isChecked()) {
            takePhoto(null);
        }
        else {
            doSighn(null);
        }

    }
    public void doSighn(View v) {
        Intent intent = new Intent(this, LiveNessDoSignActivity.class);
        intent.putExtras(getIntent());
        startActivityForResult(intent, 601);
    }

    /**
     * buttonIsClicked is set on entry to next and cleared on every early return and in both
     * callbacks, so only one upload is in flight at a time.
     */
    boolean isSignOk = false
            ,buttonIsClicked =false;

    public void next(View v) {

        if (buttonIsClicked)
            return;
        buttonIsClicked = true;

        // Until an image has been returned signImage is null, so the upload is refused before any
        // request is built.
        if (!isSignOk) {
            if (!isFinishing())
                App.showToast(getResources().getString(R.string.checkSignPhoto), this);
            buttonIsClicked =false;
            return;
        }

        // The dialog cannot be cancelled by the user; only the callbacks below dismiss it and
        // clear the field.
        dialog = new ProgressDialog(this);
        dialog.setMessage(getResources().getString(R.string.pleaseWait));
        dialog.setCancelable(false);
        dialog.show();


        App.TokenBase tokenBase = App.getRetrofitInstance().create(App.TokenBase.class);

        JSONObject jsonObjectRequest = new JSONObject();
        JSONObject fileData = new JSONObject();
        // Request body: {"tokenValue": token, "fileData": {"name": "FileData", "fileName":
        // "Signature.png", "content": Base64 of the image bytes}}. NO_WRAP keeps line breaks out
        // of the Base64 string.
        try {
            jsonObjectRequest.put("tokenValue", EKYC_Application.tokenValue);

            fileData.put("name", "FileData");
            fileData.put("fileName", "Signature.png");
            fileData.put("content",Base64.encodeToString(signImage,Base64.NO_WRAP));
            jsonObjectRequest.put("fileData", fileData);
        } catch (Exception ex) {
        }




        String json = jsonObjectRequest.toString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);

        String bearerToken="todobearerToken";

        // Retrofit runs the call off the main thread and delivers both callbacks on it, so they
        // can touch the dialog and views directly.
        Call<ResponseBody> call = tokenBase.SaveSignature(EKYC_Application.serverAddress + "/api/Inquiry/SaveSignature", bearerToken, body);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (dialog!=null) {
                    dialog.cancel();
                    dialog.dismiss();
                    dialog = null;
                }
                buttonIsClicked = false;
                try {
                    // A null body or unparsable JSON throws here and lands in the catch, which
                    // shows the receive-data error. A nonzero response code shows the server's
                    // message and stays on this screen.
                    String res = response.body().string();
                    ResultClass resultClass = new Gson().fromJson(res, ResultClass.class);
                    if (resultClass.getRespnseCode() != 0) {
                        if (!isFinishing())
                            App.showToast(resultClass.getRespnseMessage(), LiveNessSignActivity.this);
                        return;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.e("ekyc", "sign/next/" + "call.toString = " + call.toString() + "\n\n" + "Throwable = " + ex.getMessage() + "\n\n" +
                            "Throwable.getStackTrace = " + ex.getStackTrace().toString() + "\n\n" + "Throwable.getLocalizedMessage = " + ex.getLocalizedMessage() + "\n\n");

                    if (!isFinishing())
                        App.showToast(R.string.error_in_recive_data, LiveNessSignActivity.this);

                    return;
                }
                try {
                    Intent i;
                    // SelfiePermission is checked before VideoPermission, so with both true the
                    // selfie screen comes next. With neither, the result is sent from here and
                    // this code does not finish the activity.
                    if(getIntent().getBooleanExtra("SelfiePermission",false)) {
                        i = new Intent(LiveNessSignActivity.this, LiveNessEhrazActivity.class);
                        i.putExtras(getIntent());
                    }
                    else if(getIntent().getBooleanExtra("VideoPermission",false)) {
                        i = new Intent(LiveNessSignActivity.this, VideoCaptureActivity.class);
                        i.putExtras(getIntent());
                    }
                    else {
                        App.createResultAndsend(LiveNessSignActivity.this);
                        return;
                    }

                    // finish runs before startActivity, so this screen leaves the back stack and
                    // the next screen gets the same extras.
                    finish();
                    startActivity(i);

                } catch (Exception ex) {
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (dialog!=null) {
                    dialog.cancel();
                    dialog.dismiss();
                    dialog = null;
                }
                buttonIsClicked = false;

                Log.e("ekyc","sign/next//"+
                        "call.toString = "+call.toString() + "\n\n" +
                        "Throwable = "+t.getMessage() + "\n\n" +
                        "Throwable.getStackTrace = "+ t.getStackTrace().toString() + "\n\n" +
                        "Throwable.getLocalizedMessage = "+t.getLocalizedMessage() + "\n\n"
                );

                if (!isFinishing())
                    App.showToast(R.string.networkError,LiveNessSignActivity.this);
            }
        });
    }

    ProgressDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.hide();
        setContentView(R.layout.activity_live_ness_sign);
        imageView=findViewById(R.id.sign);
        process=findViewById(R.id.process);

        processSign=findViewById(R.id.processSign);
        fromCamera=findViewById(R.id.fromCamera);
        fromSignPad=findViewById(R.id.fromSignPad);
        okeyButton=findViewById(R.id.okeyButton);

        // With the camera disabled, the radio is hidden, the button is relabelled for editing and
        // the sign pad opens straight from onCreate.
        if(getIntent().getBooleanExtra("disableSignCamera",false))
        {
            fromCamera.setVisibility(View.GONE);
            processSign.setText(getResources().getString(R.string.editSign));
            doSighn(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void takePhoto(View v)
    {
        Intent intent = new Intent(this, LiveNessScanImageActivity.class);
        intent.putExtras(getIntent());
        intent.putExtra("from","sign");
        startActivityForResult(intent, 602);
    }

    byte[] signImage;

    /**
     * The request code is not checked, so a RESULT_OK from either 601 or 602 is read from the
     * "SCAN_RESULT" extra. The bytes are kept in signImage for upload and decoded only for
     * display.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK) {
            byte[] signImageByteArray=intent.getByteArrayExtra("SCAN_RESULT") ;
            signImage=signImageByteArray;
            Bitmap signImageBitmap = BitmapFactory.decodeByteArray(signImageByteArray, 0, signImageByteArray.length);
            imageView.setImageBitmap(signImageBitmap);
            process.setImageDrawable(getDrawable(R.drawable.n4of10));
            // isSignOk is the flag next checks before uploading.
            isSignOk=true;
            okeyButton.setEnabled(true);
        }
    }

    }
