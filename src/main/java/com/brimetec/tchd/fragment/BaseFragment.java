/*
 * Shared helpers for fragments that extend this class. They cover short toasts, info logging under
 * one fixed tag, and launching an activity only when something resolves the intent. They also show
 * and dismiss one cancelable progress dialog, and read the status and msg fields of a JSON
 * response string. The dialog field is the only state: showProgress replaces it, and
 * dismissTheProgress closes whichever dialog was stored last.
 */
package com.brimetec.tchd.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.brimetec.tchd.config.Config;

public class BaseFragment extends Fragment{

    /**
     * Holds the dialog from the latest successful showProgress call and is null until then.
     */
    public ProgressDialog progressDialog;

    public void toastMsg(Context context, String toast) {
        Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
    }
    public void logMsg(String tag,Object msg){
        // Every message goes out under the fixed tag "log"; for example, ("list", 5) logs "list =
        // 5".
        Log.i("log",tag + " = " + msg);
    }
    public void startActivity(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // When no activity matches the intent, the launch is skipped silently instead of being
        // attempted.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }
    public void showProgress(Context context,String msg){
        try {
            // If show throws, the exception is swallowed and the field keeps its previous dialog.
            progressDialog = ProgressDialog.show(context, null, msg);
            progressDialog.setCancelable(true);
        }catch (Exception e){}
    }
    public void dismissTheProgress(){
        try {
            if(progressDialog != null){
                progressDialog.dismiss();
            }
        }catch (Exception e){

        }
    }
    public boolean isSuccess(String result){
        // Parses the whole response text and reports success only when its integer status equals
        // Config.HTTP_REQUEST_STATUS.
        return Config.HTTP_REQUEST_STATUS == JSON.parseObject(result).getInteger("status");
    }
    public void httpToast(Context context,String result){
        // Toasts the response's msg field.
        toastMsg(context, JSON.parseObject(result).getString("msg"));
    }
}
