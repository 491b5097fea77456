/*
 * Checks a web market lookup for a newer version of the installed app and offers an upgrade
 * dialog. doInBackground fetches JSON through JSONParser, compares its "version" field part by
 * part with the installed versionName, and keeps the dialog body text when the store copy is
 * newer. onPostExecute then shows the dialog on the UI thread, and its Upgrade button opens the
 * store page for the package. RealFishing starts the task after billing setup succeeds, passing
 * itself as the only parameter.
 */
package com.dorratro.realfishingace;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.ContextThemeWrapper;

import java.util.StringTokenizer;

import org.json.JSONObject;

public class UpdateAlertTask extends AsyncTask<Context,Void, Boolean>
{
    /**
     * Taken from the first parameter on the background thread and used later in onPostExecute. It
     * must be an Activity because onPostExecute casts it.
     */
    private Context activity;
    /**
     * Set only on the path that returns true, which is the only case in which onPostExecute reads
     * it.
     */
    private String whatsNew;

    @Override
    protected Boolean doInBackground(Context... params)
    {

        activity=params[0];
        String url="https://androidquery.appspot.com/api/market?app="+activity.getPackageName();
        String verL,verC;

        try
        {
            JSONParser jsonParser=new JSONParser();
            JSONObject jsonObject=jsonParser.getJSONFromUrl(url);
            verL=jsonObject.getString("version");
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            verC = pInfo.versionName;

            // Three-character versions get a ".0" appended, so "1.2" becomes "1.2.0" and compares
            // against "1.3.0" part by part.
            if(verC.length()==3)
            {
                verC=verC+".0";
            }

            if(verL.length()==3)
            {
                verL=verL+".0";
            }


            StringTokenizer versionLatest = new StringTokenizer(verL, ".");
            StringTokenizer versionCurrent = new StringTokenizer(verC, ".");
            String tc,tl;
            // The first differing part decides. For 1.2.0 against 1.3.0, 2 < 3 returns true. Equal
            // versions end the loop with false. A missing installed part counts as 0.
            while(versionLatest.hasMoreTokens())
            {
                tc=versionCurrent.hasMoreTokens()?versionCurrent.nextToken():"0";
                tl=versionLatest.nextToken();
                if(Integer.parseInt(tc)<Integer.parseInt(tl))
                {
                    // Body text comes from "dialog"."wbody"; onPostExecute turns each "<br/>" into
                    // a newline.
                    whatsNew= jsonObject.getJSONObject("dialog").getString("wbody");
                    return true;
                }
                else if(Integer.parseInt(tc)>Integer.parseInt(tl))
                    return false;

            }
            return false;

        }
        catch (Exception e)
        {
            // Network, JSON or number errors all end in false, so no dialog is shown.
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        super.onPostExecute(result);
        // A game closed while the request ran gets no dialog.
        if(result && !((Activity) activity).isFinishing() && !((Activity) activity).isDestroyed())
        {
            AlertDialog.Builder builder;
            // On API 11 and up, the builder is themed with R.style.AlertDialogCustom.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogCustom));
            else
                builder=new AlertDialog.Builder(activity);

            builder.setPositiveButton("Upgrade", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
                    activity.startActivity(i);
                }
            });
            // Cancel adds no action beyond the dialog's own dismissal.
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                }
            });
            builder.setTitle("Upgrade Notice");
            builder.setMessage(whatsNew.replace("<br/>", "\n"));
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }
}
