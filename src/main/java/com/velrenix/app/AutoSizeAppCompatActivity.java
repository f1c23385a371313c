package com.velrenix.app;

import android.content.Intent;
import android.content.res.Resources;

import androidx.appcompat.app.AppCompatActivity;

import me.jessyan.autosize.AutoSizeCompat;

/**
 * Base activity: scales the density to the manifest's design width on every resources request, and
 * sends the user to login when the server reports an expired login (code 1001).
 */
public class AutoSizeAppCompatActivity extends AppCompatActivity {

    @Override
    public Resources getResources() {
        AutoSizeCompat.autoConvertDensityOfGlobal(super.getResources());
        return super.getResources();
    }

    /**
     * Opens the login screen and closes this one.
     */
    protected void gotoLoginIn() {
        startActivity(new Intent(this, StartLogin.class));
        finish();
    }
}
