/*
 * Runs the inherited plate scanner under a black status bar and registers itself as the base
 * class's result callback. When loadData is called, it returns the inherited number field to the
 * caller as the "cpai" extra with RESULT_OK and closes.
 */
package com.veltarex.scrm.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.blankj.utilcode.util.ColorUtils;
import com.kernal.plateid.ScanCpaiBaseActivity;
import com.veltarex.scrm.R;
import com.veltarex.scrm.Utils.StatusBarUtil;

public class ScanCpaiActivity extends ScanCpaiBaseActivity implements ScanCpaiBaseActivity.LoadDataResponse{

    public SharedPreferences shared;
    public SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        StatusBarUtil.setStatusBarColor(this, ColorUtils.getColor(R.color.black_title));

        shared = getSharedPreferences("user_info", MODE_PRIVATE);
        editor = shared.edit();
        setLoadDataResponse(this);
    }

    @Override
    public void loadData() {
        Intent it = new Intent();
        it.putExtra("cpai", number);
        setResult(RESULT_OK, it);
        finish();
    }
}
