/*
 * Holds the outcome of a subscription request as read by CommonParser: a status code plus order
 * total, order id, sku and product type, each filled through AutoFill from under the "data" path.
 * Callers check isSuccess first; for a failure, getText turns the same code into a string resource
 * id for the message shown, or -1 when the code has no message.
 */
package com.garlavo.android.nfl.library.account;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;

import java.util.HashMap;

public class SubscriptionConfirm implements CommonParser.IXMLObject {
    public static final String CODE_FAILED_BILLING_ADDRESS_STATE = "failedbillingaddressstate";

    public static final String CODE_CARD_INVALID                 = "cardinvalid";

    public static final String CODE_CARD_EXPIRED                 = "cardexpired";

    public static final String CODE_FAILED_PAYMENT               = "failedpayment";

    public static final String CODE_FAILED_ORDER                 = "failedorder";

    public static final String CODE_FAILED_HAS_SUBSCRIPTION      = "failedhassubscription";

    public static final String CODE_FAILED_CARD_REQUIRED         = "failedcardrequired";

    public static final String CODE_FAILED_PRODUCT_REQUIRED      = "failedproductrequired";

    public static final String CODE_FAILED_FAILED_IP             = "failedip";

    public static final String CODE_ALREADY_EXISTS               = "alreadyexists";

    public static final String CODE_SUBSCRIBED_SUCCESS           = "subscribedsuccess";

    /**
     * Maps failure codes to message resources; filled once in the static block. The already-exists
     * and subscribed-success codes have no entry, so getText returns -1 for them.
     */
    private static final HashMap<String, Integer> ERROR_MAP      = new HashMap<String, Integer>();

    static {
        ERROR_MAP.put(CODE_FAILED_BILLING_ADDRESS_STATE, R.string.ACCOUNT_SUB_DLG_MSG_FAILED_BILLING_ADDRESS_STATE);
        ERROR_MAP.put(CODE_CARD_INVALID, R.string.ACCOUNT_SUB_DLG_MSG_CARD_INVALID);
        ERROR_MAP.put(CODE_CARD_EXPIRED, R.string.ACCOUNT_SUB_DLG_MSG_CARD_EXPIRED);
        ERROR_MAP.put(CODE_FAILED_PAYMENT, R.string.ACCOUNT_SUB_DLG_MSG_FAILED_PAYMENT);
        ERROR_MAP.put(CODE_FAILED_ORDER, R.string.ACCOUNT_SUB_DLG_MSG_FAILED_ORDER);
        ERROR_MAP.put(CODE_FAILED_HAS_SUBSCRIPTION, R.string.ACCOUNT_SUB_DLG_MSG_FAILED_HAS_SUBSCRIPTION);
        ERROR_MAP.put(CODE_FAILED_CARD_REQUIRED, R.string.ACCOUNT_SUB_DLG_MSG_FAILED_CARD_REQUIRED);
        ERROR_MAP.put(CODE_FAILED_PRODUCT_REQUIRED, R.string.ACCOUNT_SUB_DLG_MSG_FAILED_PRODUCT_REQUIRED);
        ERROR_MAP.put(CODE_FAILED_FAILED_IP, R.string.ACCOUNT_SUB_DLG_MSG_FAILED_FAILED_IP);
    }

    /**
     * Unlike the other fields, this one carries no AutoFill annotation; both isSuccess and getText
     * read it.
     */
    private String code;

    /**
     * The key names the source element "ordertotal", which differs from the field name; orderId
     * below does the same with "orderid".
     */
    @AutoFill(key = "ordertotal", path = "data")
    private String orderTotal;

    @AutoFill(key = "orderid", path = "data")
    private String orderId;

    /**
     * No key is given for sku or productType, only the "data" path.
     */
    @AutoFill(path = "data")
    private String sku;

    @AutoFill(path = "data")
    private String productType;

    /**
     * The comparison ignores case, so "SubscribedSuccess" also counts; a null code gives false.
     */
    public boolean isSuccess() {
        return CODE_SUBSCRIBED_SUCCESS.equalsIgnoreCase(code);
    }

    /**
     * The HashMap lookup is case-sensitive, unlike isSuccess. "cardexpired" returns the
     * card-expired message, while "CardExpired", null or any unmapped code returns -1.
     */
    public int getText() {
        Integer text = ERROR_MAP.get(code);
        return null == text ? -1 : text;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getOrderTotal() {
        return orderTotal;
    }

    public void setOrderTotal(String orderTotal) {
        this.orderTotal = orderTotal;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }
}
