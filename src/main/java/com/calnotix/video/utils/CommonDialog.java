/*
 * Shows and updates modal AlertDialogs whose windows are filled with custom layouts and sized as
 * fractions of the screen. Each dialog kind is kept in its own static field, so only the latest
 * instance of each can be dismissed from here. The loading dialog can also be driven by message
 * codes sent to refreshLoadDialogHandler, which change its text, reopen it, or close it one second
 * later through delaydissDialog. Item and choose dialogs report the user's action by casting the
 * passed Context to itemDialogListener or chooseDialogListener, so the caller must implement the
 * matching interface.
 */
package com.calnotix.video.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.calnotix.video.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonDialog {
    /**
     * Shared with refreshLoadDialogHandler; it stays non-null after the first showLoadDialog call
     * even once dismissed, which is what lets message 4 reopen it.
     */
    public static AlertDialog loadingDialog;
    private static AlertDialog failDialog;
    private static AlertDialog itemDialog;
    private static AlertDialog chooseDialog;
    /**
     * Set only when the loading dialog's window exists; messages 1 to 3 write to it.
     */
    public static TextView loadingDialogMessage;

    //loading dialog
    @SuppressLint("ResourceType")
    public static void showLoadDialog(Context context, int resId){
        // A loading dialog still showing is dismissed first, so at most one dialog tracked by this
        // field is visible at a time.
        if(loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        loadingDialog = new AlertDialog.Builder(context).create();
        // show() comes before setContentView because AlertDialog installs its own content when
        // first shown, which would replace a layout set earlier.
        loadingDialog.show();
        loadingDialog.setCancelable(false);

        Window window = loadingDialog.getWindow();
        if(window != null) {
            window.setContentView(R.layout.loading);

            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            // Width is screen width divided by 1.4 and height a fifth of the screen; on a
            // 1080x1920 pixel display that is 771 by 384.
            window.setLayout((int)(width / 1.4D), height / 5);
            loadingDialogMessage = (TextView) window.findViewById(R.id.loadText);
            loadingDialogMessage.setText(context.getResources().getString(resId));
        }
    }

    // 异步调用
    public static Handler refreshLoadDialogHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 1:
                    if(CommonDialog.loadingDialog != null && CommonDialog.loadingDialog.isShowing()) {
                        CommonDialog.loadingDialogMessage.setText(R.string.dialog_tip5);
                        CommonDialog.delaydissDialog();
                    }
                    break;
                case 2:
                    if(CommonDialog.loadingDialog != null && CommonDialog.loadingDialog.isShowing()) {
                        CommonDialog.loadingDialogMessage.setText(String.valueOf(msg.obj));
                    }
                    break;
                case 3:
                    if(CommonDialog.loadingDialog != null && CommonDialog.loadingDialog.isShowing()) {
                        CommonDialog.loadingDialogMessage.setText(String.valueOf(msg.obj));
                        CommonDialog.delaydissDialog();
                    }
                    break;
                case 4:
                    // Only a dialog created earlier and now hidden is recreated; if showLoadDialog
                    // was never called, nothing happens.
                    if(CommonDialog.loadingDialog != null && !CommonDialog.loadingDialog.isShowing()) {
                        CommonDialog.showLoadDialog((Context)msg.obj,R.string.dialog_tip4);
                    }
                    break;
                case 5:
                    CommonDialog.hideLoadDialog();
            }

        }
    };

    private static void delaydissDialog() {
        Message message = Message.obtain();
        message.what = 5;
        // Posting message 5 after 1000 ms keeps the text set just before on screen for one second
        // before hideLoadDialog runs.
        refreshLoadDialogHandler.sendMessageDelayed(message, 1000L);
    }

    // 隐藏 dialog
    public static void hideLoadDialog(){
        if(loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    // fail dialog
    @SuppressLint("ResourceType")
    public static void failDialog(Activity activity) {
        // Each call builds a new fail dialog and overwrites the field; it is cancelable, so the
        // back key closes it.
        failDialog = new AlertDialog.Builder(activity).create();
        failDialog.show();
        failDialog.setCancelable(true);

        Window window = failDialog.getWindow();
        if(window != null) {
            window.setContentView(R.layout.loadfaildialog);
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            // Same width fraction as the loading dialog, but a sixth of the screen height.
            window.setLayout((int)(width / 1.4D), height / 6);
            TextView failText = (TextView)window.findViewById(R.id.loadfailText);
            failText.setText(activity.getResources().getString(R.string.dialog_tip19));
            Button retryBtn = (Button)window.findViewById(R.id.loadfailBtn);
            retryBtn.setText(activity.getResources().getString(R.string.retry));
            retryBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    CommonDialog.failDialog.dismiss();
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                        }
                    });
                }
            });
        }
    }

    // item dialog
    public static void showItemDialog(Context context, int resId, String[] items, ArrayList itemData, String type) {
        itemDialog = (new AlertDialog.Builder(context)).create();
        itemDialog.setCancelable(true);
        itemDialog.show();
        Window window = itemDialog.getWindow();
        if(window != null) {
            window.setContentView(R.layout.item_dialog);
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            // Width is screen width divided by 1.3 and height a third of the screen, and the title
            // gets a fifteenth of the screen height, e.g. 128 px on a 1920 px tall display.
            window.setLayout((int)(width / 1.3D), height / 3);
            TextView title = (TextView)window.findViewById(R.id.itemDialogTitle);
            title.setHeight(height / 15);
            ListView list_view = (ListView)window.findViewById(R.id.itemList);
            title.setText(resId);
            // The items array supplies the visible rows through the itemWrap TextView of
            // item_center. itemData must hold a JSONObject at each matching index, since the
            // clicked position i is used to fetch it.
            list_view.setAdapter(new ArrayAdapter(context, R.layout.item_center, R.id.itemWrap, items));
            list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    CommonDialog.itemDialog.dismiss();

                    // The Context must implement itemDialogListener, otherwise this cast throws
                    // ClassCastException on click; a JSONException from selectComplete is printed
                    // and swallowed.
                    itemDialogListener listener = (itemDialogListener)context;
                    try {
                        JSONObject selectItem = (JSONObject)itemData.get(i);
                        listener.selectComplete(selectItem,type);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    //choose
    public static void showChooseDialog(Context context, String message,boolean flag,String type){
        chooseDialog = (new AlertDialog.Builder(context)).create();
        chooseDialog.show();
        chooseDialog.setCancelable(true);
        Window window = chooseDialog.getWindow();
        if(window != null) {
            window.setContentView(R.layout.choosedialog);
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            // The largest of these dialogs, with width divided by 1.2 and half the screen height,
            // e.g. 900 by 960 on a 1080x1920 display.
            window.setLayout((int)(width / 1.2D), height / 2);
            TextView attention = (TextView)window.findViewById(R.id.attentionText);
            attention.setText(message);
            Button submitBtn = (Button)window.findViewById(R.id.submitBtn);
            Button cancelBtn = (Button)window.findViewById(R.id.cancelBtn);
            submitBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    CommonDialog.chooseDialog.dismiss();

                     // The same cast rule applies for chooseDialogListener; any exception from
                     // submit is printed and not rethrown, and the dialog is already dismissed by
                     // then.
                     chooseDialogListener listener = (chooseDialogListener)context;
                     try {
                         listener.submit(type);
                     } catch (Exception exception) {
                         exception.printStackTrace();
                     }

                }
            });
            // With flag false the cancel button is removed from the layout, leaving submit or
            // cancelling the dialog, e.g. with the back key, since it stays cancelable.
            if(flag) {
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        CommonDialog.chooseDialog.dismiss();
                    }
                });
            }
            else {
                cancelBtn.setVisibility(View.GONE);
            }

        }

    }



    /**
     * Callback for showItemDialog that receives the chosen JSONObject together with the type
     * string the caller passed in.
     */
    public interface itemDialogListener{
        void selectComplete(JSONObject selectItem,String type) throws JSONException;
    }

    /**
     * Callback for the submit button of showChooseDialog that receives the caller's type string.
     */
    public interface chooseDialogListener{
        void submit(String type) throws Exception;
    }

}
