package net.obrevan.ekyc;

import com.google.gson.annotations.SerializedName;

/**
 * Gson mappings of the server's replies.
 */
public class ResponseUtils {

    /**
     * The envelope of every reply. Result and Exception stay as Gson parsed them (a LinkedTreeMap,
     * a list, a string, a Double or null).
     */
    public static class ResultClass {
        @SerializedName("ResponseCode")
        private int respnseCode;
        @SerializedName("ResponseMessage")
        private String respnseMessage;
        @SerializedName("Result")
        private Object result;
        @SerializedName("Exception")
        private Object exception;

        public int getRespnseCode() {
            return respnseCode;
        }

        public String getRespnseMessage() {
            return respnseMessage;
        }

        public Object getResult() {
            return result;
        }

        public Object getException() {
            return exception;
        }
    }

    /**
     * The reply of GetTokenProviderProperties: its Result, typed.
     */
    public static class ResultOfProvider {
        @SerializedName("Result")
        private InnerResultOfProvider result;

        public InnerResultOfProvider getResult() {
            return result;
        }
    }

    /**
     * The steps the caller's permissions ask for.
     */
    public static class InnerResultOfProvider {
        @SerializedName("SignaturePermission")
        private boolean signaturePermission;
        @SerializedName("SelfiePermission")
        private boolean selfiePermission;
        @SerializedName("VideoPermission")
        private boolean videoPermission;
        @SerializedName("AdmittancePermission")
        private boolean admittancePermission;

        public boolean isSignaturePermission() {
            return signaturePermission;
        }

        public boolean isSelfiePermission() {
            return selfiePermission;
        }

        public boolean isVideoPermission() {
            return videoPermission;
        }

        public boolean isAdmittancePermission() {
            return admittancePermission;
        }
    }

    /**
     * The Result of SetToken, as firstStarterActivity reads it. Numbers are Doubles, as Gson reads
     * them into a LinkedTreeMap.
     */
    public static class ResultOfSetToken {
        private String callerCode;
        private String orderId;
        private Double status;
        private String callbackURL;
        private Double callbackType;
        private String requestDateTime;
        private String expirationDateTime;

        public ResultOfSetToken(String callerCode, String orderId, Double status, String callbackURL,
                                Double callbackType, String requestDateTime, String expirationDateTime) {
            this.callerCode = callerCode;
            this.orderId = orderId;
            this.status = status;
            this.callbackURL = callbackURL;
            this.callbackType = callbackType;
            this.requestDateTime = requestDateTime;
            this.expirationDateTime = expirationDateTime;
        }

        public String getCallbackURL() {
            return callbackURL;
        }
    }
}
