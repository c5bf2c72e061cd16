package com.valtevex.iconad.face_detect;

/** Placeholder type: BaseActivity keeps a field of it and uses nothing of it. */
public class SensorDetectionUtils {
}
