package net.obrevan.ekyc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;

import net.obrevan.ekyc.ResponseUtils.ResultClass;
import net.obrevan.ekyc.ResponseUtils.ResultOfSetToken;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Shared helpers of the SDK: language, toasts and the calls to the server.
 */
public class App {
    private static final String PREFERENCES = "shared";
    private static final String LANGUAGE_KEY = "language";

    public static boolean languageChanged = false;
    public static ResultOfSetToken resultOfSetToken;

    private static Retrofit retrofit;

    /**
     * The server's API. Every call passes its full address as the url.
     */
    public interface TokenBase {
        @POST
        Call<ResponseBody> generateAuthorizationToken(@Url String url, @Body RequestBody body);

        @POST
        Call<ResponseBody> getTokenProviderProperties(@Url String url, @Header("Authorization") String bearer, @Body RequestBody body);

        @POST
        Call<ResponseBody> setToken(@Url String url, @Header("Authorization") String bearer, @Body RequestBody body);

        @POST
        Call<ResponseBody> setClientInfo(@Url String url, @Header("Authorization") String bearer, @Body RequestBody body);

        @POST
        Call<ResponseBody> SaveSignature(@Url String url, @Header("Authorization") String bearer, @Body RequestBody body);

        @POST
        Call<ResponseBody> SendProbImageByToken(@Url String url, @Header("Authorization") String bearer, @Body RequestBody body);

        @GET
        Call<ResponseBody> getText(@Url String url, @Header("Authorization") String bearer);

        @POST
        Call<ResponseBody> SendProbVideoByToken(@Url String url, @Header("Authorization") String bearer, @Body RequestBody body);

        @POST
        Call<ResponseBody> getResultToken(@Url String url, @Header("Authorization") String bearer, @Body RequestBody body);

        @POST
        Call<ResponseBody> setAbortToken(@Url String url, @Header("Authorization") String bearer, @Body RequestBody body);
    }

    /**
     * The base url is never used, since every call passes a full url. Callbacks run on the main
     * thread, as they touch views.
     */
    public static synchronized Retrofit getRetrofitInstance() {
        if (retrofit == null) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl("http://127.0.0.1/")
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            mainHandler.post(command);
                        }
                    })
                    .build();
        }
        return retrofit;
    }

    public static Context updateLocale(Context context, String lang) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(lang));
        return context.createConfigurationContext(configuration);
    }

    public static String getSavedLanguage(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(LANGUAGE_KEY, "fa");
    }

    public static void saveLanguage(Context context, String lang) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(LANGUAGE_KEY, lang).apply();
    }

    public static void showToast(int resId, Activity activity) {
        showToast(resId, activity, false);
    }

    public static void showToast(String message, Activity activity) {
        showToast(message, activity, false);
    }

    /**
     * A long toast when longDuration is true, a short one otherwise.
     */
    public static void showToast(final int resId, final Activity activity, final boolean longDuration) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, resId, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showToast(final String message, final Activity activity, final boolean longDuration) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }

    private static RequestBody jsonBody(JsonObject json) {
        return RequestBody.create(MediaType.parse("application/json"), json.toString());
    }

    /**
     * Asks the server for a bearer token for this caller. The reply's Result is the token without
     * the "Bearer " prefix.
     */
    public static Call<ResponseBody> GenerateAuthorizationToken(String callerCode, String codes) {
        JsonObject json = new JsonObject();
        json.addProperty("callerCode", callerCode);
        json.addProperty("codes", codes);
        return getRetrofitInstance().create(TokenBase.class)
                .generateAuthorizationToken(EKYC_Application.serverAddress + "/api/Inquiry/GenerateAuthorizationToken", jsonBody(json));
    }

    /**
     * Sends the device's details for this token. Nothing waits for the reply; failures are only
     * logged.
     */
    public static void SetClientInfo(String token, Activity activity) {
        JsonObject clientInfo = new JsonObject();
        clientInfo.addProperty("model", Build.MODEL);
        clientInfo.addProperty("manufacturer", Build.MANUFACTURER);
        clientInfo.addProperty("osVersion", Build.VERSION.RELEASE);
        clientInfo.addProperty("sdkVersion", Build.VERSION.SDK_INT);
        clientInfo.addProperty("language", getSavedLanguage(activity));
        JsonObject json = new JsonObject();
        json.addProperty("tokenValue", token);
        json.add("clientInfo", clientInfo);

        getRetrofitInstance().create(TokenBase.class)
                .setClientInfo(EKYC_Application.serverAddress + "/api/Inquiry/SetClientInfo", EKYC_Application.bearerToken, jsonBody(json))
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            ResultClass resultClass = new Gson().fromJson(response.body().string(), ResultClass.class);
                            if (resultClass.getRespnseCode() != 0)
                                Log.e("ekyc", "SetClientInfo/" + resultClass.getRespnseMessage());
                        } catch (Exception e) {
                            Log.e("ekyc", "SetClientInfo/" + e);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Log.e("ekyc", "SetClientInfo//" + t);
                    }
                });
    }

    /**
     * Ends the session as aborted and returns the server's result to the caller.
     */
    public static void setAbortToken(String token, Activity activity) {
        sendResult(getRetrofitInstance().create(TokenBase.class)
                .setAbortToken(EKYC_Application.serverAddress + "/api/Inquiry/SetAbortToken", EKYC_Application.bearerToken, tokenBody(token)), activity);
    }

    /**
     * Returns the session's result to the caller.
     */
    public static void createResultAndsend(Activity activity) {
        sendResult(getRetrofitInstance().create(TokenBase.class)
                .getResultToken(EKYC_Application.serverAddress + "/api/Inquiry/GetResultToken", EKYC_Application.bearerToken, tokenBody(EKYC_Application.tokenValue)), activity);
    }

    private static RequestBody tokenBody(String token) {
        JsonObject json = new JsonObject();
        json.addProperty("tokenValue", token);
        return jsonBody(json);
    }

    /**
     * Reads the result token from the reply, fills it and its signature into the CallbackURL that
     * SetToken returned, starts that intent and finishes the activity.
     */
    private static void sendResult(Call<ResponseBody> call, final Activity activity) {
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ResultClass resultClass = new Gson().fromJson(response.body().string(), ResultClass.class);
                    if (resultClass.getRespnseCode() != 0) {
                        showToast(resultClass.getRespnseMessage(), activity);
                        return;
                    }
                    Map result = (Map) resultClass.getResult();
                    String callbackUrl = resultOfSetToken.getCallbackURL()
                            .replace("{token}", Uri.encode((String) result.get("Token")))
                            .replace("{tokenSignature}", Uri.encode((String) result.get("TokenSignature")));
                    Intent intent = Intent.parseUri(callbackUrl, Intent.URI_INTENT_SCHEME);
                    activity.startActivity(intent);
                    activity.finish();
                } catch (Exception e) {
                    Log.e("ekyc", "sendResult/" + call.request().url() + "/" + e);
                    showToast(R.string.error_in_recive_data, activity);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("ekyc", "sendResult//" + call.request().url() + "/" + t);
                showToast(R.string.networkError, activity);
            }
        });
    }
}
