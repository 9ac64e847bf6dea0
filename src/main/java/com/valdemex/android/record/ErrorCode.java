/*
 * Turns a recorder result code into a Chinese message. E_STATE_RECODING asks to stop the running
 * recording first; any other code, SUCCESS included, asks to check microphone permission.
 */
package com.valdemex.android.record;

import android.content.Context;

/**
 * Result codes of AudioRecordFunc.startRecordAndFile.
 */
public class ErrorCode {

    public static final int SUCCESS = 1000;
    public static final int E_STATE_RECODING = 1002;
    public static final int E_UNKOWN = 1003;

    public static String getErrorInfo(Context context, int errorCode) {
        switch (errorCode) {
            case E_STATE_RECODING:
                return "正在录音中，请先停止录音";
            default:
                return "无法录音，请检查麦克风权限";
        }
    }
}
