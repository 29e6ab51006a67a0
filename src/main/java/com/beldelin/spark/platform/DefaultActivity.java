package com.beldelin.spark.platform;

import com.beldelin.spark.SparkActivity;

/**
 * The platform base that BeldelinActivity extends: a SparkActivity, nothing more.
 */
public class DefaultActivity extends SparkActivity {
}
