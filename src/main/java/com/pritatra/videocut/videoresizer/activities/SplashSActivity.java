/*
 * Gates entry on permissions: whenever PermissionUtils.checkPermissionApp returns true in onCreate
 * or onRestart, it starts SubMainActivity and finishes; otherwise it waits for the permission
 * result.
 */
package com.pritatra.videocut.videoresizer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.pritatra.videocut.videoresizer.utils.PermissionUtils;

public class SplashSActivity extends AppCompatActivity {
    private static final int REQUEST_CODE_PERMISSION = 631;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When this returns false the activity stays open with no content view until onRestart or
        // onRequestPermissionsResult moves on.
        if (PermissionUtils.checkPermissionApp(this, REQUEST_CODE_PERMISSION)) {
            Intent intent = new Intent(SplashSActivity.this, SubMainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (PermissionUtils.checkPermissionApp(this, REQUEST_CODE_PERMISSION)) {
            Intent intent = new Intent(SplashSActivity.this, SubMainActivity.class);
            startActivity(intent);
            finish();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // If checkPermission rejects the results this screen just finishes; if they pass, only
        // request code 631 moves on and any other code does nothing.
        if (PermissionUtils.checkPermission(this, permissions, grantResults)) {
            switch (requestCode) {
                case REQUEST_CODE_PERMISSION:
                    Intent intent = new Intent(SplashSActivity.this, SubMainActivity.class);
                    startActivity(intent);
                    finish();
                    break;
            }
        } else {
            finish();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
