package net.obrevan.ekyc;

import android.app.Application;

import net.obrevan.ekyc.ResponseUtils.ResultOfProvider;

/**
 * Holds the state of the current session, shared by every screen of the SDK.
 */
public class EKYC_Application extends Application {
    public static String tokenValue;
    public static String tokenSignature;
    public static String bearerToken;
    public static String serverAddress;
    public static ResultOfProvider resultOfProvider;
}
