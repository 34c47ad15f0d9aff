/*
 * Starts an identity-check session from the launching intent. onCreate deletes cached capture
 * files, clears the shared session fields in EKYC_Application and calls getIntentData, which reads
 * the token, signature, bearer token and server address from the intent. If the token and server
 * address are present, getTokenData sends the caller code from the token to the server, stores the
 * provider result, lists the enabled steps and shows the start button, then setnewToken registers
 * the token. Pressing next asks for permissions, and once every one is granted,
 * permissionIsgaranted opens the first enabled step or sends the result right away.
 */
package net.obrevan.ekyc;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.io.File;
import java.util.Objects;

import net.obrevan.ekyc.ResponseUtils.InnerResultOfProvider;
import net.obrevan.ekyc.ResponseUtils.ResultClass;
import net.obrevan.ekyc.ResponseUtils.ResultOfProvider;
import net.obrevan.ekyc.ResponseUtils.ResultOfSetToken;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class firstStarterActivity extends AppCompatActivity {
    /**
     * The setListStepsText parameter has the same name as this field, so that method writes to the
     * field through the activity qualifier.
     */
    TextView listSteps;
    Button firstButton;
    ProgressBar progressBar;
    TextView loading;
    TextView afterLoading;
    TextView titleText;
    TextView loadingText;

    @Override
    public void attachBaseContext(Context context) {
        // Wraps the base context in the saved language before any view is inflated, so every
        // string resource on this screen uses that locale.
        super.attachBaseContext(App.updateLocale(context, App.getSavedLanguage(context)));
    }


    /**
     * Click handler that only asks for permissions; moving to the next screen waits for
     * onRequestPermissionsResult.
     */
    public void next(View view) {
        requestPermission();
    }

    public void cancel(View view) {
        // Uses whatever token value getIntentData stored; if the launching intent had no token,
        // this is still the null set in onCreate.
        App.setAbortToken(EKYC_Application.tokenValue, firstStarterActivity.this);
    }


    /**
     * Copies session values from the intent into the shared static fields. The bearer token is
     * only taken from the intent when none is set, but onCreate clears it first, so a fresh create
     * always reads it from the intent.
     */
    private void getIntentData() {
        EKYC_Application.tokenValue = null;
        EKYC_Application.tokenSignature = null;

        Intent intent = getIntent();

        if (EKYC_Application.tokenValue == null || Objects.equals(EKYC_Application.tokenValue, ""))
            EKYC_Application.tokenValue = intent.getStringExtra("tokenValue");

        // A missing or empty token stops here with a toast, so no network call is made and the
        // start button stays hidden.
        if (EKYC_Application.tokenValue == null || Objects.equals(EKYC_Application.tokenValue, "")) {
            App.showToast(R.string.tokenCantBeNull, firstStarterActivity.this);
            return;
        }

        EKYC_Application.tokenSignature = intent.getStringExtra("tokenSignature");
        if (EKYC_Application.tokenSignature == null || Objects.equals(EKYC_Application.tokenSignature, ""))
            EKYC_Application.tokenSignature = EKYC_Application.tokenSignature;

        if (EKYC_Application.bearerToken == null || Objects.equals(EKYC_Application.bearerToken, ""))
            EKYC_Application.bearerToken = intent.getStringExtra("bearerToken");

        // Without a server address only a toast appears; with one, the callerCode claim is read
        // from the token's JWT and the provider inquiry begins.
        EKYC_Application.serverAddress = intent.getStringExtra("serverAddress");
        if (EKYC_Application.serverAddress == null || Objects.equals(EKYC_Application.serverAddress, ""))
            App.showToast(R.string.errorInServerAddress, firstStarterActivity.this);
        else
            getTokenData(MyUtils.parseJwt(EKYC_Application.tokenValue).get("callerCode"));


    }

    /**
     * Maps the untyped Gson map of the SetToken result into ResultOfSetToken. Gson reads JSON
     * numbers in untyped maps as Double, which is why Status and CallbackType are cast to Double;
     * a field of any other type throws ClassCastException, which lands in the caller's catch.
     */
    private ResultOfSetToken LinkedTreeMapToResultOfSetToken(LinkedTreeMap result) {

        return new ResultOfSetToken(
                (String) result.get("CallerCode"),
                (String) result.get("OrderID"),
                (Double) result.get("Status"),
                (String) result.get("CallbackURL"),
                (Double) result.get("CallbackType"),
                (String) result.get("RequestDateTime"),
                (String) result.get("ExpirationDateTime"));

    }


    //show step of how to use application to user :
    public void setListStepsText(InnerResultOfProvider listSteps) {
        // The counter numbers only the enabled steps. For example, with selfie and video enabled,
        // the text becomes "1- " plus the selfie label, then "2- " plus the video label.
        int i = 1;
        String text = "";
        if (listSteps.isSignaturePermission()) {
            text += String.valueOf(i++) + "- " + "اخذ امضا" + " \n";
        }if (listSteps.isSelfiePermission()) {
            text += String.valueOf(i++) + "- " + "اخذ تصویر سلفی" + " \n";
        }if (listSteps.isVideoPermission()) {
            text += String.valueOf(i++) + "- " + "اخذ ویدیو سلفی" + " \n";
        }if (listSteps.isAdmittancePermission()) {
            text += String.valueOf(i++) + "- " + "اخذ ویدیو اقرار" + " \n";
        }
        firstStarterActivity.this.listSteps.setText(text);
        // Runs only after the provider result has been parsed, so the user cannot start before the
        // list of steps is known.
        setEnableStartButton(true);
    }

    //after getting data set start button enable :
    public void setEnableStartButton(boolean isEnable) {
        // Swaps the progress bar and loading text for the title, description and start button; any
        // exception while changing visibility is swallowed.
        try {
            progressBar.setVisibility(View.GONE);
            firstButton.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
            afterLoading.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
        } catch (Exception ignored) {

        }
    }

    private void permissionIsgaranted() {

        try {

            // These three flags go to whichever step activity opens first, so it can tell which
            // later steps remain.
            Bundle bundle = new Bundle();
            bundle.putBoolean("VideoPermission", EKYC_Application.resultOfProvider.getResult().isVideoPermission());
            bundle.putBoolean("SelfiePermission", EKYC_Application.resultOfProvider.getResult().isSelfiePermission());
            bundle.putBoolean("SignaturePermission", EKYC_Application.resultOfProvider.getResult().isSignaturePermission());

            Intent intent = null;
            // Order of priority is signature, then selfie, then video; the first enabled one
            // becomes the first screen.
            if (EKYC_Application.resultOfProvider.getResult().isSignaturePermission())
                intent = new Intent(firstStarterActivity.this, LiveNessSignActivity.class);
            else if (EKYC_Application.resultOfProvider.getResult().isSelfiePermission())
                intent = new Intent(firstStarterActivity.this, LiveNessEhrazActivity.class);
            else if (EKYC_Application.resultOfProvider.getResult().isVideoPermission())
                intent = new Intent(firstStarterActivity.this, VideoCaptureActivity.class);
            else {
                // no step to take here: the result is sent at once, as after the last step
                App.createResultAndsend(firstStarterActivity.this);
                return;
            }

            // All original extras (token, server address, bearer token) are passed on first; the
            // flag bundle is added after, so its keys win on a name clash.
            intent.putExtras(getIntent());
            intent.putExtras(bundle);

            // Finishing before starting removes this screen from the back stack, so pressing back
            // from the step does not return here.
            finish();
            startActivity(intent);


        } catch (Exception e) {
            // Any failure here, such as a missing provider result, is only printed, and the user
            // stays on this screen.
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_first_starter);

        // Despite the method name, this sets the window to full screen.
        halfScreen();

        hideActionBar();

        listSteps = findViewById(R.id.listSteps);
        firstButton = findViewById(R.id.firstButton);
        progressBar = findViewById(R.id.progressBar);
        loading = findViewById(R.id.loading);
        afterLoading = findViewById(R.id.afterLoading);
        titleText = findViewById(R.id.titleText);
        loadingText = findViewById(R.id.loading);
        // The root check only warns and never stops onCreate. Each detector that fires shows its
        // own toast, so several matches show the same message several times.
        chackRootedDevice();



        // Removes capture files left in the cache by an earlier session; a missing file makes
        // delete return false, and exceptions are ignored.
        try {
            File file = new File(getCacheDir(), "vid.mp4");
            file.delete();
        } catch (Exception e) {
        }
        try {
            File file = new File(getCacheDir(), "pic.mp4");
            file.delete();
        } catch (Exception e) {
        }

        // Clears the shared session fields so that getIntentData works only from this launch's
        // intent.
        EKYC_Application.serverAddress = null;
        EKYC_Application.bearerToken = null;
        EKYC_Application.tokenSignature = null;
        EKYC_Application.tokenValue = null;

        getIntentData();
    }

    private void halfScreen() {
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void hideActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void chackRootedDevice() {


        if (RootDetection.isSignedWithTestKeys())
            App.showToast(getResources().getString(R.string.RootDeviceDetected), firstStarterActivity.this, true);

        if (RootDetection.hasRootManagerApp(firstStarterActivity.this))
            App.showToast(getResources().getString(R.string.RootDeviceDetected), firstStarterActivity.this, true);

        if (RootDetection.hasSuBinary())
            App.showToast(getResources().getString(R.string.RootDeviceDetected), firstStarterActivity.this, true);

        if (RootDetection.findsSuOnPath())
            App.showToast(getResources().getString(R.string.RootDeviceDetected), firstStarterActivity.this, true);

        if (RootDetection.isDebuggableOrInsecureBuild())
            App.showToast(getResources().getString(R.string.RootDeviceDetected), firstStarterActivity.this, true);

        if (RootDetection.hasRootCloakOrBusybox(firstStarterActivity.this))
            App.showToast(getResources().getString(R.string.RootDeviceDetected), firstStarterActivity.this, true);

        if (RootDetection.isSimulatorDeviceRunning())
            App.showToast(getResources().getString(R.string.RootDeviceDetected), firstStarterActivity.this, true);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 1 matches the request made in requestPermission.
        switch (requestCode) {
            case 1: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    // Every requested permission must be granted; a single denial shows a toast
                    // and stops without moving on.
                    for (int grantResult : grantResults) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            App.showToast(R.string.toContinueNeedAccessGranted, firstStarterActivity.this, false);
                            return;
                        }
                    }
                    permissionIsgaranted();
                } else {
                    App.showToast(R.string.toContinueNeedAccessGranted, firstStarterActivity.this, false);
                }
            }
        }
    }

    public void getTokenData(String callerCode) {

        App.TokenBase apiService = App.getRetrofitInstance().create(App.TokenBase.class);
        // The body is a JSON object with one field; for example, callerCode ABC gives
        // {"callerCode":"ABC"}.
        String data = "{\"callerCode\":\"" + callerCode + "\"}";
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), data);

        // The endpoint path is appended to the server address from the intent, and the bearer
        // token goes to the TokenBase call with the body.
        Call<ResponseBody> call = apiService.getTokenProviderProperties(EKYC_Application.serverAddress + "/api/Inquiry/GetTokenProviderProperties", EKYC_Application.bearerToken, body);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Retrofit returns a null body for a non-2xx status, so an error status lands
                    // in the catch and shows the receive-data toast.
                    String string = response.body().string();
                    ResultOfProvider resultOfProvider = new Gson().fromJson(string, ResultOfProvider.class);
                    // Kept in a static field so that permissionIsgaranted can read the step flags
                    // after the permission dialog.
                    EKYC_Application.resultOfProvider = resultOfProvider;
                    setListStepsText(resultOfProvider.getResult());
                    // SetToken starts only after the provider result has been processed, so the
                    // two calls always run in this order.
                    setnewToken(EKYC_Application.tokenValue, EKYC_Application.tokenSignature, EKYC_Application.serverAddress);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("ekyc", "getTokenData/" + "call.toString = " + call.toString() + "\n\n"
                            + "Throwable = " + e.getMessage() + "\n\n"
                            + "Throwable.getStackTrace = " + e.getStackTrace().toString() + "\n\n"
                            + "Throwable.getLocalizedMessage = " + e.getLocalizedMessage() + "\n\n");
                    App.showToast(R.string.error_in_recive_data, firstStarterActivity.this);

                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("ekyc", "getTokenData//" + "call.toString = " + call.toString() + "\n\n"
                        + "Throwable = " + t.getMessage() + "\n\n"
                        + "Throwable.getStackTrace = " + t.getStackTrace().toString() + "\n\n"
                        + "Throwable.getLocalizedMessage = " + t.getLocalizedMessage() + "\n\n");
                App.showToast(R.string.networkError, firstStarterActivity.this);
            }
        });
    }

    public void setnewToken(final String tokenValue, String tokenSignature, String serverAddress) {
        App.TokenBase apiService = App.getRetrofitInstance().create(App.TokenBase.class);
        // A null signature becomes an empty string, so the JSON holds "" rather than the word
        // null.
        if (tokenSignature == null) tokenSignature = "";
        String data = "{\"tokenValue\":\"" + tokenValue + "\",\"tokenSignature\": \"" + tokenSignature + "\"}";
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), data);
        Call<ResponseBody> call = apiService.setToken(serverAddress + "/api/Inquiry/SetToken", EKYC_Application.bearerToken, body);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String string = response.body().string();
                    ResultClass resultClass = new Gson().fromJson(string, ResultClass.class);
                    // A response code of 0 is the success case; any other code reads ErrorMessage
                    // from the exception map and shows it.
                    if (resultClass.getRespnseCode() == 0) {
                        LinkedTreeMap result = (LinkedTreeMap) resultClass.getResult();
                        App.resultOfSetToken = LinkedTreeMapToResultOfSetToken(result);

                    } else {
                        LinkedTreeMap exception = (LinkedTreeMap) resultClass.getException();
                        String errorMessage = (String) exception.get("ErrorMessage");
                        App.showToast(errorMessage, firstStarterActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("ekyc", "setnewToken/" + "call.toString = " + call.toString() + "\n\n"
                            + "Throwable = " + e.getMessage() + "\n\n"
                            + "Throwable.getStackTrace = " + e.getStackTrace().toString() + "\n\n"
                            + "Throwable.getLocalizedMessage = " + e.getLocalizedMessage() + "\n\n");
                    App.showToast(R.string.error_in_recive_data, firstStarterActivity.this);
                }

                // Runs after the success branch, the error branch or the catch alike, so client
                // info is sent even when the SetToken reply could not be parsed.
                App.SetClientInfo(tokenValue, firstStarterActivity.this);


            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                // On a network failure SetClientInfo is not called, unlike every path in
                // onResponse.
                App.showToast(R.string.networkError, firstStarterActivity.this);
            }
        });
    }

    public void requestPermission() {
        // Request code 1 routes the answer to onRequestPermissionsResult. INTERNET is granted at
        // install time, so in practice only the camera and audio answers can fail.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.INTERNET, Manifest.permission.RECORD_AUDIO},
                1);
    }


}
