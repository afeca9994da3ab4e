/*
 * Main menu screen. On creation it asks the billing singleton for products and purchases, starts
 * the ad view with the paid flag, and hides the purchase entry for paid users. Taps on the menu
 * buttons go through onButton, which opens the matching screen. The clap-control entry first needs
 * microphone permission, which checkPermission, requestPermission, onRequestPermissionsResult and
 * processPermission request together, explaining any refusal in a dialog. The ad controller is
 * shared state tied to the activity lifecycle: it is started in onCreate, then resumed, paused and
 * destroyed along with the activity.
 */
package com.meltero.nosnow;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.google.android.gms.ads.AdView;


public class MenuList extends AppCompatActivity {

    /**
     * Ad controller owned by this activity. onCreate starts it, and the lifecycle overrides at the
     * end forward resume, pause and destroy to it.
     */
    AdControl adc = new AdControl();
    private boolean is_pro_edition;


    /**
     * Request codes passed to requestPermissions. onRequestPermissionsResult maps them back to the
     * permission each stands for, so the two values must stay distinct.
     */
    private final int REQUEST_CODE_READ_EXTERNAL_STORAGE_PERMISSION = 1;
    private final int REQUEST_CODE_RECORD_AUDIO_PERMISSION = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_list_root);

        BillingOperation.getInstance().querySkuList();
        BillingOperation.getInstance().queryOwned();

        // The paid flag is read once here, right after both queries are issued, and nothing later
        // in this activity reads it again.
        is_pro_edition = BillingOperation.getInstance().isPaid();
        adc.start((AdView) findViewById(R.id.ad), is_pro_edition);
        if (is_pro_edition){
            findViewById(R.id.button_purchase).setVisibility(View.GONE);
            findViewById(R.id.space_purchase).setVisibility(View.GONE);
        }

    }


    /**
     * Click handler shared by the menu buttons. It picks the target screen from the tapped view's
     * id and returns without navigating for any id it does not list.
     */
    public void onButton(View view){
        Intent intent;

        switch(view.getId()) {
            case R.id.button_system_setting:
                intent = new Intent(this, SystemSetting.class);
                break;

            case R.id.button_read_the_time:
                intent = new Intent(this, LapList.class);
                break;

            case R.id.button_information:
                intent = new Intent(this, Information.class);
                break;

            case R.id.button_customize:
                intent = new Intent(this, Customize.class);
                break;

            case R.id.button_clap_control_setting:
                // When the permission is missing, this tap only starts a request and stops.
                // processPermission just logs or shows a dialog, so the user must tap again after
                // granting to reach the screen.
                if (!checkPermission(Manifest.permission.RECORD_AUDIO, REQUEST_CODE_RECORD_AUDIO_PERMISSION)) return;
                intent = new Intent(this, ClapLevelAdjust.class);
                break;

            case R.id.button_purchase:
                intent = new Intent(this, ComparisonTable.class);
                break;

            default:
                return;
        }
        startActivity(intent);
    }





    /**
     * Returns true only when the permission is already granted. Otherwise it starts a request and
     * returns false, so callers must not go on when it returns false.
     */
    boolean checkPermission(String permission, int req_code){
        if (PermissionChecker.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(permission, req_code);
            return false;
        }

        Log.d("permission", "checkSelfPermission: GRANTED");
        return true;
    }

    private void requestPermission(final String permission, final int req_code) {

        // The flag makes the two request paths exclusive: either the explanation dialog makes the
        // request when OK is pressed, or the request is made straight away at the end.
        boolean will_request_permission = false;
        // True when the user has refused before without opting out of further prompts. In that
        // case an explanation is shown first, and the system prompt only follows the OK button.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            will_request_permission = true;
            Log.d("permission", "shouldShowRequestPermissionRationale:追加説明");
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.permission_enable))
                    .setMessage(getString(R.string.permission_retry_text))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            ActivityCompat.requestPermissions(MenuList.this, new String[] { permission }, req_code);
                        }
                    }).create().show();
        }
        if (!will_request_permission) ActivityCompat.requestPermissions(this, new String[] { permission }, req_code);

    }

    @Override
    public void onRequestPermissionsResult(
            final int requestCode,
            final String[] permissions,
            final int[] grantResults) {

        // Codes other than the two defined here go to the superclass, so results of requests made
        // elsewhere are still handled.
        switch (requestCode) {
            case REQUEST_CODE_READ_EXTERNAL_STORAGE_PERMISSION: {
                processPermission(Manifest.permission.READ_EXTERNAL_STORAGE, grantResults);
                break;
            }
            case REQUEST_CODE_RECORD_AUDIO_PERMISSION: {
                processPermission(Manifest.permission.RECORD_AUDIO, grantResults);
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }
    private void processPermission(String permission, int[] grantResults) {
        // Anything other than exactly one granted result counts as a refusal, including an empty
        // array from an interrupted request.
        if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d("permission", "onRequestPermissionsResult:GRANTED");
        } else {
            Log.d("permission", "onRequestPermissionsResult:DENYED");
            boolean will_show_error_message = false;
            // After a refusal, a false rationale answer means the system will not prompt again.
            // The dialog then shows the never-enable text instead of the retry text.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,permission)) {
                Log.d("permission", "[show app settings guide]");
                will_show_error_message = true;
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.permission_error))
                        .setMessage(getString(R.string.permission_never_enable_text))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            // Empty handler: pressing OK only closes the dialog.
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).create().show();
            }

            if (!will_show_error_message) {
                Log.d("permission", "[show error]");
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.permission_error))
                        .setMessage(getString(R.string.permission_retry_text))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).create().show();
            }
        }
    }



    @Override
    public void onResume(){
        super.onResume();
        // Each lifecycle step is forwarded to the ad controller after the superclass call.
        adc.resume();
    }

    @Override
    public void onPause(){
        super.onPause();
        adc.pause();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        adc.destroy();
    }
}
