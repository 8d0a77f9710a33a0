package com.jalnono.eccore.base;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * ZXing's scanning screen in whatever orientation the device is held: its manifest entry leaves
 * the orientation to the sensor, and the scan is started unlocked (LeadsFragment).
 */
public class AnyOrientationCaptureActivity extends CaptureActivity {
}
