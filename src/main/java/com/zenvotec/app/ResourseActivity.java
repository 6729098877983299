package com.zenvotec.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

/**
 * Экран выбранного источника: opened by ContentActivity.nextActivity, it shows the source type as
 * its title.
 */
public class ResourseActivity extends AppCompatActivity {

    int sourseId;
    String sourseType;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sourseId = getIntent().getIntExtra(ContentActivity.SOURSE, 1);
        sourseType = getIntent().getStringExtra(ContentActivity.SOURSE_TYPE);
        if (sourseType == null) {
            sourseType = "map";
        }
        setTitle(sourseType);
    }
}
