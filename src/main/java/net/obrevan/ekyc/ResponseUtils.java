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
     * The reply of GetTokenProviderProperties: the same envelope with a typed Result.
     */
    public static class ResultOfProvider {
        @SerializedName("ResponseCode")
        private int respnseCode;
        @SerializedName("ResponseMessage")
        private String respnseMessage;
        @SerializedName("Result")
        private InnerResultOfProvider result;
        @SerializedName("Exception")
        private Object exception;

        public int getRespnseCode() {
            return respnseCode;
        }

        public String getRespnseMessage() {
            return respnseMessage;
        }

        public InnerResultOfProvider getResult() {
            return result;
        }

        public Object getException() {
            return exception;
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
     * The Result of SetToken. Numbers are Doubles, as Gson reads them into a LinkedTreeMap.
     */
    public static class ResultOfSetToken {
        @SerializedName("CallerCode")
        private String callerCode;
        @SerializedName("OrderID")
        private String orderId;
        @SerializedName("Status")
        private Double status;
        @SerializedName("CallbackURL")
        private String callbackURL;
        @SerializedName("CallbackType")
        private Double callbackType;
        @SerializedName("RequestDateTime")
        private String requestDateTime;
        @SerializedName("ExpirationDateTime")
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

        public String getCallerCode() {
            return callerCode;
        }

        public String getOrderId() {
            return orderId;
        }

        public Double getStatus() {
            return status;
        }

        public String getCallbackURL() {
            return callbackURL;
        }

        public Double getCallbackType() {
            return callbackType;
        }

        public String getRequestDateTime() {
            return requestDateTime;
        }

        public String getExpirationDateTime() {
            return expirationDateTime;
        }
    }
}
