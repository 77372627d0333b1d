/* Stand-in for the Kernal plate SDK: the plate scanner; there is no camera here, so the plate is typed in. */
package com.kernal.plateid;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.kernal.smartvision.R;

public class ScanCpaiBaseActivity extends Activity {
    protected String number = "";
    protected LoadDataResponse loadDataResponse;

    public interface LoadDataResponse {
        /** A plate is in number. */
        void loadData();
    }

    public void setLoadDataResponse(LoadDataResponse loadDataResponse) {
        this.loadDataResponse = loadDataResponse;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kernal_scan_cpai);
        final EditText input = (EditText) findViewById(R.id.kernal_cpai_input);
        findViewById(R.id.kernal_cpai_back).setOnClickListener(v -> finish());
        findViewById(R.id.kernal_cpai_ok).setOnClickListener(v -> {
            number = input.getText().toString().trim().toUpperCase();
            if (!TextUtils.isEmpty(number) && loadDataResponse != null) {
                loadDataResponse.loadData();
            }
        });
    }
}
