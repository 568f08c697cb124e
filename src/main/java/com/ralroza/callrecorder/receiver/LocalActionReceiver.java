/*
 * An in-process event channel for record events, built on LocalBroadcastManager. Static senders
 * wrap a Record in an intent through RecordUtils and tag it with one of five action strings. A
 * listener overrides the empty on* hooks it needs, calls register to start receiving and calls
 * unregister to stop. onReceive maps each action back to its hook, so an action string must match
 * across its sender, the filter in register and the switch.
 */
package com.ralroza.callrecorder.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralroza.callrecorder.model.Record;

import app.callrecorder.core.RecordUtils;

public class LocalActionReceiver extends BroadcastReceiver {

    /**
     * Each lookup returns the same app-wide manager, so register, send and unregister all reach
     * the same registry. Its broadcasts never leave this process.
     */
    public static LocalBroadcastManager getBroadcastManager(Context context) {
        return LocalBroadcastManager.getInstance(context);
    }

    public static void addToFavorites(@NonNull Context context, Record record) {
        sendAction(context, "com.ralroza.action.ADD_TO_FAVORITES", record);
    }

    public static void deleteRecord(@NonNull Context context, Record record) {
        sendAction(context, "com.ralroza.action.DELETE_RECORD", record);
    }

    public static void notifyRecordingFinished(@NonNull Context context, Record record) {
        sendAction(context, "com.ralroza.action.RECORDING_FINISHED", record);
    }

    public static void removeFromFavorites(@NonNull Context context, Record record) {
        sendAction(context, "com.ralroza.action.REMOVE_FROM_FAVORITES", record);
    }

    /**
     * Four of the five senders go through here. The set-phone-number event builds its own intent
     * because it needs an extra field.
     */
    public static void sendAction(@NonNull Context context, String action, Record record) {
        getBroadcastManager(context).sendBroadcast(RecordUtils.createActionIntent(action, record));
    }

    /**
     * The original path travels under "extra_original_path", the same key onReceive reads back.
     */
    public static void sendSetPhoneNumber(@NonNull Context context, String originalPath, Record record) {
        Intent intent = RecordUtils.createRecordIntent(record);
        intent.setAction("com.ralroza.action.SET_PHONE_NUMBER");
        intent.putExtra("extra_original_path", originalPath);
        getBroadcastManager(context).sendBroadcast(intent);
    }

    /**
     * The hooks do nothing by default, so a receiver only overrides the events it cares about.
     */
    public void onAddToFavorites(Record record) {

    }

    public void onDeleteRecord(Record record) {

    }

    public void onRecordingFinished(Record record) {

    }

    public void onRemoveFromFavorites(Record record) {

    }

    public void onSetPhoneNumber(String originalPath, Record record) {

    }

    /**
     * Listens for all five actions. Events sent before this call, or after unregister, are not
     * delivered to this instance.
     */
    public void register(@NonNull Context context) {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.ralroza.action.DELETE_RECORD");
        filter.addAction("com.ralroza.action.RECORDING_FINISHED");
        filter.addAction("com.ralroza.action.ADD_TO_FAVORITES");
        filter.addAction("com.ralroza.action.REMOVE_FROM_FAVORITES");
        filter.addAction("com.ralroza.action.SET_PHONE_NUMBER");
        getBroadcastManager(context).registerReceiver(this, filter);
    }

    public void unregister(@NonNull Context context) {
        getBroadcastManager(context).unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // String.valueOf turns a null action into the text "null", which matches no case instead
        // of throwing in the switch.
        String action = String.valueOf(intent.getAction());
        // The record is extracted for every action before dispatch, including set-phone-number.
        Record record = RecordUtils.getRecordExtra(intent);
        switch (action) {
            case "com.ralroza.action.ADD_TO_FAVORITES":
                onAddToFavorites(record);
                break;
            case "com.ralroza.action.DELETE_RECORD":
                onDeleteRecord(record);
                break;
            case "com.ralroza.action.RECORDING_FINISHED":
                onRecordingFinished(record);
                break;
            case "com.ralroza.action.REMOVE_FROM_FAVORITES":
                onRemoveFromFavorites(record);
                break;
            case "com.ralroza.action.SET_PHONE_NUMBER":
                onSetPhoneNumber(intent.getStringExtra("extra_original_path"), record);
                break;
        }
    }
}
