/*
 * Pulls an activation code out of SMS text in two ways: findCdKey scans the SMS inbox content
 * provider, newest first, for a received message from a given number, while onReceive handles
 * incoming SMS broadcasts and checks each message's sender against LoginScreen.smsPortNumber. Both
 * paths pass the message body to extractCdKey. extractCdKey returns the text between the marker
 * "激活码：" and the next full-width comma. onReceive stores a found code with
 * LoginScreen.setActivationCode, while findCdKey returns it to its caller.
 */
package com.eldato.XianMo_OL;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.eldato.UI.LoginScreen;

/**
 * 激活码短讯接收器
 */
public class CdKeySmsReceiver extends BroadcastReceiver {

    private static final String logTag = CdKeySmsReceiver.class.getSimpleName() + " ";

    /**
     * Activity.managedQuery is deprecated, and the activity manages the cursor it returns, which
     * is why the close calls below only run on API levels under 14.
     */
    @SuppressWarnings("deprecation")
	public static String findCdKey(Activity _activity, String _expectedPhoneNumber) {
        String cdKey = null;

        String[] projection = new String[]{
                "_id", "address", "person", "body", "date", "type"
        };
        Uri uri = Uri.parse("content://sms/inbox");

        // Sorting by "date desc" makes the first matching message the newest, so when a number has
        // sent several codes the latest one is returned.
        Cursor inbox = _activity.managedQuery(uri, projection, null, null,
                "date desc");
        // nameColumn indexes the sender "address" column and phoneNumberColumn indexes the message
        // "body" column; the variable names do not match the columns they read.
        int nameColumn = inbox.getColumnIndex("address");
        int phoneNumberColumn = inbox.getColumnIndex("body");
        int messageType = inbox.getColumnIndex("type");
        if (inbox != null) {
            while (inbox.moveToNext()) {
                String phoneNumber = inbox.getString(nameColumn);

                DebugLog.logDebugCall(logTag, "findCDKey",
                        "phoneNumber=" + phoneNumber);

                // Sender addresses are compared exactly with String.equals, so the stored address
                // and the expected number must be formatted the same way.
                if (phoneNumber.equals(_expectedPhoneNumber)) {
                    // 短消息接收
                    if (inbox.getInt(messageType) == 1) {
                        // Only rows whose type is 1 (received messages, per the original comment)
                        // reach here; if the body yields no code, the loop continues with older
                        // messages.
                        String smsBody = inbox.getString(phoneNumberColumn);
                        cdKey = extractCdKey(smsBody);
                        if (!CommonUtils.isNullOrEmpty(cdKey)) {
                            // Build.VERSION.SDK is the deprecated string form of the API level, so
                            // it is parsed to an int before the comparison.
                            int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
                            // API 14以下调用close关闭。
                            if (sdkVersion < 14) {
                                inbox.close();
                            }
                            return cdKey;
                        }
                    }
                }
            }

            int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
            // API 14以下调用close关闭。
            if (sdkVersion < 14) {
                inbox.close();
            }
        }

        // The method returns null when the cursor is null or when no received message from the
        // number contains a non-empty code.
        return null;
    }

    /**
     * Example trace: for the body "您的激活码：AB12，请登录", the text after the marker is "AB12，请登录", the
     * full-width comma sits at position 4, and "AB12" is returned. The method returns null if the
     * body is empty or lacks the marker or a comma after it, and returns "" if the comma directly
     * follows the marker; callers treat both as not found.
     */
    private static String extractCdKey(String _smsBody) {
        String cdKey = null;
        if (!CommonUtils.isNullOrEmpty(_smsBody)) {
            String indexFlag = "激活码：";
            int index = _smsBody.indexOf(indexFlag);

            DebugLog.logDebugCall(logTag, "getCDKey", "index=" + index);

            if (index >= 0) {
                String tempStr = _smsBody.substring(index + indexFlag.length());
                DebugLog.logDebugCall(logTag, "getCDKey", "tempStr.length=" + tempStr.length());

                // The separator is the full-width comma "，", not the ASCII ",", so a code followed
                // by an ASCII comma is not extracted.
                int index_comma = tempStr.indexOf("，");
                DebugLog.logDebugCall(logTag, "getCDKey", "index_comma="
                        + index_comma);

                if (index_comma >= 0) {
                    cdKey = tempStr.substring(0, index_comma);
                    DebugLog.logDebugCall(logTag, "getCDKey", "获得的激活码长度="
                            + cdKey.length());
                    return cdKey;
                }
            }
        }
        return cdKey;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.logDebugCall(logTag, "onReceive", "start");

        // The "pdus" extra holds one raw PDU byte array per SMS segment, and each segment is
        // decoded into its own SmsMessage.
        Bundle bundle = intent.getExtras();
        SmsMessage[] messages = null;
        if (bundle != null) {
            Object[] smsObjects = (Object[]) bundle.get("pdus");
            messages = new SmsMessage[smsObjects.length];
            for (int i = 0; i < smsObjects.length; i++) {
                byte[] smsObject = (byte[]) smsObjects[i];
                messages[i] = SmsMessage.createFromPdu(smsObject);
            }

            // Each segment is searched on its own, so the marker and the closing comma must fall
            // within the same segment's body.
            for (SmsMessage message : messages) {
                String smsNumber = message.getDisplayOriginatingAddress();
                DebugLog.logDebugCall(logTag, "onReceive", "smsNumber="
                        + smsNumber);

                if (smsNumber.equals(LoginScreen.smsPortNumber)) {
                    String smsBody = message.getDisplayMessageBody();
                    DebugLog.logDebugCall(logTag, "onReceive", "smsBody.length="
                            + (smsBody == null ? 0 : smsBody.length()));

                    String cdKey = extractCdKey(smsBody);
                    // 设置激活码
                    if (!CommonUtils.isNullOrEmpty(cdKey)) {
                        LoginScreen.setActivationCode(cdKey);

                        // Stops at the first segment that yields a code, so later segments in the
                        // same broadcast cannot overwrite it.
                        break;
                    }
                }
            }
        }
        DebugLog.logDebugCall(logTag, "onReceive", "end");
    }

}
