/*
 * Connects a Flutter UI to native Android services over three method channels. One prints supplied
 * HTML through an off-screen WebView and the system print dialog. One waits for a
 * one-time-password SMS through the SMS User Consent API. The third forwards key, certificate,
 * signing, CMS and encryption requests to a Tee instance. Most calls are answered inline, but the
 * SMS listener and the authenticate call keep their MethodChannel.Result in a field and answer it
 * later from onActivityResult, onNewIntent or onResume. The SMS result and receiver fields are
 * shared by the channel handler, the receiver, onActivityResult and onDestroy; each path clears
 * the result before replying, so a call gets at most one reply.
 */
package ir.co.quaberex.homa3;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import io.flutter.Log;
import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import net.obrevan.ekyc.StartFaEkyc;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FlutterFragmentActivity {

    /**
     * The three channel names must match the names the Dart side uses for its MethodChannels, or
     * calls from Flutter never reach these handlers.
     */
    private static final String CHANNEL = "pki.flutter/TEE";
    private static final String WEBVIEW_PRINT_CHANNEL = "pki.flutter/webview_print";
    private static final String SMS_OTP_CHANNEL = "pki.flutter/sms_otp";
    /**
     * Request code passed to startActivityForResult for the consent dialog; onActivityResult
     * compares against it to pick out that reply from any other activity result.
     */
    private static final int SMS_CONSENT_REQUEST = 8138;

    Tee tee = new Tee();
    /**
     * Set when authenticate launches the eKYC activity. onNewIntent clears it once it has replied.
     * If it is still true when the activity resumes, onResume answers the pending call with
     * resultCode "-1".
     */
    boolean isEkycCalled = false;
    /**
     * Assigned in the same handler run that starts the eKYC activity, on the main thread, so it is
     * in place before onNewIntent or onResume can read it.
     */
    private MethodChannel.Result authenticateResult;

    /**
     * Keeps the print WebView referenced after openPrintDialog returns, while the page loads and
     * the print job is created; each new print request replaces it.
     */
    private WebView printWebView;
    /**
     * Non-null while a listen call is waiting for its answer; startSmsOtpListener refuses a second
     * listen while this is set.
     */
    private MethodChannel.Result smsOtpResult;
    /**
     * The currently registered SMS receiver, or null; unregisterSmsConsentReceiver always resets
     * it to null.
     */
    private BroadcastReceiver smsConsentReceiver;

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);

        // The reply is sent as soon as the print dialog is scheduled, not after the user prints or
        // cancels.
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), WEBVIEW_PRINT_CHANNEL)
                .setMethodCallHandler((call, result) -> {
                    if (!call.method.equals("printHtml")) {
                        result.notImplemented();
                        return;
                    }

                    String html = call.argument("html");
                    String baseUrl = call.argument("baseUrl");
                    String title = call.argument("title");

                    // Only the HTML is required; a null baseUrl or title is replaced with a
                    // default inside openPrintDialog.
                    if (html == null || html.isEmpty()) {
                        result.error("empty_document", "There is no HTML to print", null);
                        return;
                    }

                    openPrintDialog(html, baseUrl, title);
                    result.success(null);
                });

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), SMS_OTP_CHANNEL)
                .setMethodCallHandler((call, result) -> {
                    if (call.method.equals("listen")) {
                        startSmsOtpListener(result);
                    } else if (call.method.equals("cancel")) {
                        // The pending result is taken and cleared first, so a later broadcast or
                        // activity result finds nothing to answer. The waiting listen call gets
                        // "cancelled" and this cancel call gets success, which it also gets when
                        // nothing was pending.
                        MethodChannel.Result activeResult = smsOtpResult;
                        smsOtpResult = null;
                        unregisterSmsConsentReceiver();
                        if (activeResult != null) {
                            activeResult.error("cancelled", "SMS OTP listener was cancelled", null);
                        }
                        result.success(null);
                    } else {
                        result.notImplemented();
                    }
                });

        // Dispatches on the method name and answers notImplemented for unknown names. Checked
        // exceptions from Tee are wrapped in RuntimeException and thrown out of the handler
        // instead of being sent back with result.error.
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL)
                .setMethodCallHandler((call, result) -> {
                    if (call.method.equals("generateAppKeyPair")) {
                        KeyPair appKeypair = null;
                        try {
                            appKeypair = tee.generateAppKeypair();
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                        // A null key pair is answered with a generic "error" reply; otherwise only
                        // the public key, as converted by Tee.convertPublicToString, goes back to
                        // Dart.
                        if (appKeypair != null) {
                            result.success(Tee.convertPublicToString(appKeypair.getPublic()));
                        } else {
                            result.error("error", "error occured", null);
                        }
                    } else if (call.method.equals("getCertificateInfo")) {
                        byte[] certificate = call.argument("certificate");
                        try {
                            result.success(tee.getCertificateInfo(certificate));
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                    else if (call.method.equals("generateKeyPairAndCertificateRequest")) {

                        String keyName = call.argument("keyName");
                        // Each int argument is unboxed from Integer, so a missing keyLength or
                        // keyAlgorithm throws NullPointerException here, before the try block.
                        int keyLength = call.argument("keyLength");
                        int keyAlgorithm = call.argument("keyAlgorithm");
                        String certificateType = call.argument("certificateType");
                        // userData is read by position: entries 0 to 17 fill the variables below
                        // in declaration order. A list shorter than 18 throws
                        // IndexOutOfBoundsException, which is wrapped and rethrown. Extra entries
                        // are ignored.
                        ArrayList<String> userData = call.argument("userData");

                        String cn,ou,o,l,st,sn,givenName,tt,c,mail,telephoneNumber,description,mobile,extAddress,businessCategory,nationalID, spki, serial;

                        try {
                            cn = userData.get(0);
                            ou = userData.get(1);
                            o = userData.get(2);
                            l = userData.get(3);
                            st = userData.get(4);
                            sn = userData.get(5);
                            givenName = userData.get(6);
                            tt = userData.get(7);
                            c = userData.get(8);
                            mail = userData.get(9);
                            telephoneNumber = userData.get(10);
                            description = userData.get(11);
                            mobile = userData.get(12);
                            extAddress = userData.get(13);
                            businessCategory = userData.get(14);
                            nationalID = userData.get(15);
                            spki = userData.get(16);
                            serial = userData.get(17);
                            UserData dataObj = new UserData(cn,ou,o,l,st,sn,givenName,tt,c,mail,telephoneNumber,description,mobile,extAddress,businessCategory,nationalID,spki,serial);

                            // Tee takes keyAlgorithm before keyLength, the reverse of the order in
                            // which they were read from the call.
                            result.success(tee.generateKeyPairAndCsr(keyName, keyAlgorithm, keyLength, dataObj,certificateType));
                        }
                        catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                    else if (call.method.equals("signWithAppKey")) {
                        byte[] message = call.argument("message");
                        try {
                            String signedMessage = tee.signWithAppKey(message);
                            result.success(signedMessage);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    } else if (call.method.equals("deleteKey")) {
                        String keyName = call.argument("keyName");
                        try {
                            boolean deleteStatus = tee.deleteKey(keyName);
                            result.success(deleteStatus);
                        } catch (KeyStoreException e) {
                            throw new RuntimeException(e);
                        } catch (CertificateException e) {
                            throw new RuntimeException(e);
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        } catch (NoSuchAlgorithmException e) {
                            throw new RuntimeException(e);
                        }

                    } else if (call.method.equals("sign")) {
                        // The keyName argument is used as the fingerprint that selects the private
                        // key. The message bytes and the algorithm string are passed unchanged to
                        // tee.sign.
                        byte[] challenge = call.argument("message");
                        String algorithm = call.argument("algorithm");
                        String fingerPrint = call.argument("keyName");
                        try {
                            PrivateKey privateKey = tee.getPrivateKey(fingerPrint);
                            String signedMessage = tee.sign(privateKey, challenge, algorithm);
                            result.success(signedMessage);
                        } catch (KeyStoreException e) {
                            throw new RuntimeException(e);
                        } catch (CertificateException e) {
                            throw new RuntimeException(e);
                        } catch (NoSuchAlgorithmException e) {
                            throw new RuntimeException(e);
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        } catch (UnrecoverableEntryException e) {
                            throw new RuntimeException(e);
                        } catch (InvalidKeyException e) {
                            throw new RuntimeException(e);
                        } catch (SignatureException e) {
                            throw new RuntimeException(e);
                        }
                    } else if (call.method.equals("getCertificateSerial")) {
                        byte[] certificate = call.argument("certificate");
                        try {
                            String serial = tee.getCertificateSerial(certificate);
                            result.success(serial);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    } else if (call.method.equals("cmsDecrypt")) {
                        // The cipher string is decrypted with the private key stored under
                        // keyName, and the decrypted text is returned as a string.
                        String cipher = call.argument("cipher");
                        String fingerPrint = call.argument("keyName");
                        try {
                            PrivateKey privateKey = tee.getPrivateKey(fingerPrint);
                            String decryptedData = tee.cmsDecrypt(cipher, privateKey);
                            result.success(decryptedData);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    } else if (call.method.equals("cmsSign")) {

                        String message = call.argument("message");
                        String fingerPrint = call.argument("keyName");
                        byte[] cert = call.argument("certificate");
                        String hash = call.argument("algorithm");
                        // attach is unboxed from Boolean, so omitting it throws
                        // NullPointerException before the try block.
                        boolean attach = call.argument("attach");
                        try {
                            PrivateKey privateKey = tee.getPrivateKey(fingerPrint);
                            String signature = tee.cmsSign(message, privateKey, cert, hash, attach);
                            result.success(signature);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                    else if (call.method.equals("encryptDataWithServerPublicKey")) {

                        String message = call.argument("message");
                        try {
                            String signature = tee.encryptDataWithServerPublicKey(message);
                            result.success(signature);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                    else if (call.method.equals("authenticate")) {
                        String token = call.argument("jwtToken");
                        String signature = call.argument("signedData");
                        String serverUrl = call.argument("serviceUrl");
                        // The flag is set before the launch so that, if the eKYC activity returns
                        // without delivering a token, onResume still answers this call.
                        isEkycCalled = true;
                        authenticate(token, signature, serverUrl);
                        // answered later from onResume or onNewIntent
                        authenticateResult = result;
                    }
                    else if (call.method.equals("generateIntentString")) {
                        // Returns the intent URI that the eKYC flow uses to return its token to
                        // this activity.
                        result.success(generateIntentString());
                    }
                    else {
                        result.notImplemented();
                    }
                });
    }

    private void openPrintDialog(@NonNull String html, @Nullable String baseUrl, @Nullable String title) {
        // The WebView is created and driven on the UI thread, because Android WebView calls must
        // run there while channel handlers need not.
        runOnUiThread(() -> {
            printWebView = new WebView(this);
            WebSettings settings = printWebView.getSettings();
            // JavaScript and DOM storage are enabled so that page scripts can build the content
            // before onPageFinished triggers printing.
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);

            printWebView.setWebViewClient(new WebViewClient() {
                // onPageFinished can be called more than once for one load. This flag makes each
                // WebView start exactly one print job.
                private boolean printStarted = false;

                @Override
                public void onPageFinished(WebView view, String url) {
                    if (printStarted) return;
                    printStarted = true;

                    PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
                    // A null or blank title becomes "Document"; for example, "  " is blank after
                    // trim, so the job is named "Document".
                    String jobName = title == null || title.trim().isEmpty() ? "Document" : title;
                    printManager.print(
                            jobName,
                            view.createPrintDocumentAdapter(jobName),
                            new PrintAttributes.Builder().build()
                    );
                }
            });

            // A non-empty baseUrl lets relative links and resources in the HTML resolve against
            // it; otherwise the page loads under about:blank. The HTML is read as UTF-8 and no
            // history URL is given.
            printWebView.loadDataWithBaseURL(
                    baseUrl == null || baseUrl.isEmpty() ? "about:blank" : baseUrl,
                    html,
                    "text/html",
                    "UTF-8",
                    null
            );
        });
    }

    private void startSmsOtpListener(@NonNull MethodChannel.Result result) {
        // A second listen while one is pending is answered "already_active", and the first call is
        // left waiting.
        if (smsOtpResult != null) {
            result.error("already_active", "SMS OTP listener is already active", null);
            return;
        }

        smsOtpResult = result;
        // Any leftover receiver is removed before a new one is registered, so at most one receiver
        // is live.
        unregisterSmsConsentReceiver();

        smsConsentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts with another action, or without a status extra, are ignored and the
                // call keeps waiting.
                if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                    return;
                }

                Bundle extras = intent.getExtras();
                Status status = extras == null
                        ? null
                        : (Status) extras.get(SmsRetriever.EXTRA_STATUS);
                if (status == null) {
                    return;
                }

                // On SUCCESS the consent dialog is launched, and the answer comes later in
                // onActivityResult. Status codes other than SUCCESS and TIMEOUT are ignored.
                if (status.getStatusCode() == CommonStatusCodes.SUCCESS) {
                    Intent consentIntent = extras.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT);
                    if (consentIntent != null) {
                        startActivityForResult(consentIntent, SMS_CONSENT_REQUEST);
                    }
                } else if (status.getStatusCode() == CommonStatusCodes.TIMEOUT) {
                    // A timeout ends the listen: the result is cleared and the receiver removed
                    // before the "timeout" error is sent.
                    MethodChannel.Result activeResult = smsOtpResult;
                    smsOtpResult = null;
                    unregisterSmsConsentReceiver();
                    if (activeResult != null) {
                        activeResult.error("timeout", "No OTP SMS was received", null);
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        // The receiver is exported because the broadcast comes from Google Play services, and
        // SEND_PERMISSION limits it to senders that hold that permission.
        ContextCompat.registerReceiver(
                this,
                smsConsentReceiver,
                filter,
                SmsRetriever.SEND_PERMISSION,
                null,
                ContextCompat.RECEIVER_EXPORTED
        );

        // A null sender number asks the consent API to match an SMS from any sender. If the API
        // fails to start, the call is answered "unavailable" with the exception message.
        SmsRetriever.getClient(this)
                .startSmsUserConsent(null)
                .addOnFailureListener(exception -> {
                    MethodChannel.Result activeResult = smsOtpResult;
                    smsOtpResult = null;
                    unregisterSmsConsentReceiver();
                    if (activeResult != null) {
                        activeResult.error("unavailable", exception.getMessage(), null);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != SMS_CONSENT_REQUEST) {
            return;
        }

        MethodChannel.Result activeResult = smsOtpResult;
        // No pending result means the listen was cancelled, timed out or dropped in onDestroy, so
        // the late activity result is ignored.
        if (activeResult == null) {
            return;
        }

        smsOtpResult = null;
        unregisterSmsConsentReceiver();

        // On acceptance the full SMS text is returned, not an extracted code. A denial, or a
        // missing data intent, is reported as "cancelled".
        if (resultCode == Activity.RESULT_OK && data != null) {
            String message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);
            activeResult.success(message);
        } else {
            activeResult.error("cancelled", "SMS consent was cancelled", null);
        }
    }

    private void unregisterSmsConsentReceiver() {
        // Safe to call repeatedly: it does nothing once the field is null.
        if (smsConsentReceiver == null) {
            return;
        }

        try {
            unregisterReceiver(smsConsentReceiver);
        } catch (IllegalArgumentException ignored) {
            // The broadcast receiver was already unregistered by the time cleanup runs.
        }
        smsConsentReceiver = null;
    }

    @Override
    protected void onDestroy() {
        // The pending SMS result is dropped without a reply, and the receiver is unregistered so
        // it does not outlive the activity.
        smsOtpResult = null;
        unregisterSmsConsentReceiver();
        super.onDestroy();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.wtf("ffffff", "onCreate fffffff");
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs on every resume, but acts only while the authenticate flag is set. Because
        // onNewIntent runs first and clears the flag after replying, this path replies only when
        // no verified token arrived.
        if (isEkycCalled) {
            isEkycCalled = false;
            Map<String, String> returnResult = new HashMap<String, String>();
            returnResult.put("resultCode", "-1");
            returnResult.put("resultMessage", "");
            authenticateResult.success(returnResult);
        }
    }

    @Override
    protected void onNewIntent(@NonNull Intent intent) {
        super.onNewIntent(intent);
        // The returned intent must carry a "token" extra, a JWT whose payload is read below, and a
        // "tokenSignature" extra. Intents without a token are ignored, and any exception thrown
        // below ends silently in the outer catch.
        try {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // read the returned token
                String token = bundle.getString("token");
                if (token != null) {
                    Log.wtf("PKI", "Returned token received");

                    // decode the JWT payload
                    String[] jwt_parts = token.split("\\.");
                    byte[] jwt_data = new byte[0];
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        jwt_data = Base64.getUrlDecoder().decode(jwt_parts[1]);
                    } else {
                        jwt_data = android.util.Base64.decode(jwt_parts[1], android.util.Base64.URL_SAFE);
                    }

                    String sData = new String(jwt_data, StandardCharsets.UTF_8);
                    JSONObject jSonData = null;
                    try {
                        jSonData = new JSONObject(sData);
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }

                    String resultCode;
                    String resultMessage;
                    String signature;
                    try {
                        // The payload must be JSON with string fields ResultCode and
                        // ResultMessage; getString throws if either is missing.
                        resultCode = jSonData.getString("ResultCode");
                        resultMessage = jSonData.getString("ResultMessage");
                        signature = bundle.getString("tokenSignature");
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }

                    X509Certificate cert = null;
                    try {
                        cert = readCertificate();
                    } catch (CertificateException e) {
                        throw new RuntimeException(e);
                    }

                    boolean result = false;
                    try {
                        // The whole token string, not just the payload, is checked against
                        // tokenSignature using the certificate embedded in this class.
                        result = verifyToken(token, signature, cert);
                    } catch (UnsupportedEncodingException e) {
                        throw new RuntimeException(e);
                    } catch (NoSuchAlgorithmException e) {
                        throw new RuntimeException(e);
                    } catch (InvalidKeyException e) {
                        throw new RuntimeException(e);
                    } catch (SignatureException e) {
                        throw new RuntimeException(e);
                    }

                    // the call is answered below; a failure before this leaves it to onResume
                    isEkycCalled = false;
                    Map<String, String> returnResult = new HashMap<String, String>();
                    // When verification fails, the codes from the payload are discarded and the
                    // caller gets "-1" with "signature is not verified".
                    if (!result) {
                        returnResult.put("resultCode", "-1");
                        returnResult.put("resultMessage", "signature is not verified");
                        authenticateResult.success(returnResult);
                        return;
                    }

                    returnResult.put("resultCode", resultCode);
                    returnResult.put("resultMessage", resultMessage);
                    authenticateResult.success(returnResult);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * The token is encoded as UTF-16LE, two bytes per character, so "ab" becomes 61 00 62 00. That
     * buffer goes through Common.SHA1Hash, and the resulting digest, not the token bytes, is given
     * to SHA1withRSA, which hashes it again before checking the RSA signature with the
     * certificate's public key. It returns false on a mismatch.
     */
    public boolean verifyToken(String token, String signature, X509Certificate ehfzCert) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, SignatureException {
        byte[] bytes = token.getBytes(StandardCharsets.UTF_16LE);
        byte[] hash = Common.SHA1Hash(bytes);
        byte[] rawSignature = Common.convertFromBase64(signature);
        Signature signatureVerifier = Signature.getInstance("SHA1withRSA");
        signatureVerifier.initVerify(ehfzCert);
        signatureVerifier.update(hash);
        return signatureVerifier.verify(rawSignature);

    }

    /**
     * The embedded PEM text is parsed again on every call. CertificateFactory accepts the BEGIN
     * and END armor lines directly, and text that cannot be parsed throws CertificateException.
     */
    public X509Certificate readCertificate() throws CertificateException {
        String certAndroid = "-----BEGIN CERTIFICATE-----\n" +
                "MIICpzCCAhCgAwIBAgIJAJsdyjgc63T1MA0GCSqGSIb3DQEBCwUAMFUxCzAJBgNV\n" +
                "BAYTAklSMQ8wDQYDVQQIDAZUZWhyYW4xEDAOBgNVBAoMB1BLSSBDby4xIzAhBgNV\n" +
                "BAMMGlBLSSBBdXRoZW50aWNhdGlvbiBTaWduaW5nMB4XDTIxMDkwNzEzNTM1MFoX\n" +
                "DTMxMDkwNTEzNTM1MFowVTELMAkGA1UEBhMCSVIxDzANBgNVBAgMBlRlaHJhbjEQ\n" +
                "MA4GA1UECgwHUEtJIENvLjEjMCEGA1UEAwwaUEtJIEF1dGhlbnRpY2F0aW9uIFNp\n" +
                "Z25pbmcwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAIDe93sl6fu9YIgi3IgT\n" +
                "2dot4DXn7emhOkPYkrcKcWjvjUcWEUpHGP4JbTRQel1t2h/ItWvpbpu4l1KU50L1\n" +
                "ZuHDSTEnm0xOGxkZNobiRanc2XilgvPr7HVT96mBXITV5iQXPuJ1/mawxMKpEM3B\n" +
                "WFTst1Fgjszs4aksMd/1QKtBAgMBAAGjfzB9MB0GA1UdDgQWBBRFRRSb02Lxozdx\n" +
                "MJM8dQK3F6dfsjAfBgNVHSMEGDAWgBRFRRSb02LxozdxMJM8dQK3F6dfsjAPBgNV\n" +
                "HRMECDAGAQH/AgEBMAsGA1UdDwQEAwIE8DAdBgNVHSUEFjAUBggrBgEFBQcDAQYI\n" +
                "KwYBBQUHAwIwDQYJKoZIhvcNAQELBQADgYEAMQJvydwUy5z7q7EN0EJ26g08IHrf\n" +
                "39zp410nrfnWp9uWNgF3NHllXihx9BPlpW/yGUndhruJHa4M/sKl+BhOv0YEcE7j\n" +
                "Crg4CQ8w5QIpIlm0PzvW1cN5uLIauarcvihZLg7uJJa0CLaAJmL8t3X6GkiL2HaO\n" +
                "eP4rKE4PRofKzrk=\n" +
                "-----END CERTIFICATE-----";

        byte[] certBytes = certAndroid.getBytes(StandardCharsets.UTF_8);
        CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
        return (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(certBytes));
    }

    /**
     * Only the JWT is URL-encoded with UTF-8; the signature and the server address are passed
     * unchanged. The outcome comes back through onNewIntent, or through onResume if no token is
     * returned.
     */
    public void authenticate(String jwtToken, String signedData, String serviceUrl) {
        try {
            Intent intent = new Intent(this, StartFaEkyc.class);
			android.util.Log.wtf("PKI", "jwtToken received");
            intent.putExtra("tokenValue", URLEncoder.encode(jwtToken, "UTF-8"));
			android.util.Log.wtf("PKI", "signedData: " + signedData);
            intent.putExtra("tokenSignature", signedData);
			android.util.Log.wtf("PKI", "serviceUrl: " + serviceUrl);
            intent.putExtra("serverAddress", serviceUrl);
            startActivity(intent);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    // return callback string
    public String generateIntentString() {
        // getName gives the fully qualified class name, so the action is
        // "ir.co.quaberex.homa3.MainActivity", and the URI ends
        // "...BROWSABLE;S.token={token};S.tokenSignature={tokenSignature};end". In intent URI
        // syntax the "S." prefix marks string extras, which onNewIntent reads with getString.
        String ownPackageName = MainActivity.class.getName();
        String intentFilterString = "intent:#Intent;action=" + ownPackageName + ";category=android.intent.category.DEFAULT;category=android.intent.category.BROWSABLE;";
        // token and tokenSignature placeholders are filled in when the eKYC flow returns to onNewIntent
        String returnPartString = "S.token={token};" + "S.tokenSignature={tokenSignature};end";
        String intentString = intentFilterString + returnPartString;
        android.util.Log.wtf("PKI","Callback url: "+ intentString);
        return intentString;
    }
}
