package com.alibaba.ailabs.genisdk;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's check of a service intent follows Android's rule: a service started or bound by
 * action alone is refused only for an app that targets SDK 21 or higher (below it Android logs a
 * warning and goes on); Robolectric's own refuses it whatever the target. Registered for all tests
 * in robolectric.properties.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ServiceIntentShadow extends ShadowContextImpl {
    @RealObject
    private Context context;

    @Override
    protected void validateServiceIntent(Intent service) {
        if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            super.validateServiceIntent(service);
        }
    }
}
