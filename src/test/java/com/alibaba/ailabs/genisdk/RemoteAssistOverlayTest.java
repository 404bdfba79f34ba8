package com.alibaba.ailabs.genisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalroria.info.raService;
import com.yunos.tv.alitvasr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
/** The remote-assistance overlay obeys the cmd extra it is started with and goes with the service. */
public class RemoteAssistOverlayTest {

    @Test
    public void showPutsFactoryModeOnOverlayAndHideRemovesIt() {
        Context app = RuntimeEnvironment.getApplication();
        ServiceController<raService> service = Robolectric.buildService(raService.class,
                new Intent().putExtra("cmd", "show")).create().startCommand(0, 1);
        List<View> views = overlays(app);
        assertEquals(1, views.size());
        TextView text = (TextView) ((ViewGroup) views.get(0)).getChildAt(0);
        assertEquals(app.getString(R.string.factory_mode), text.getText().toString());

        service.withIntent(new Intent().putExtra("cmd", "hide")).startCommand(0, 2);
        assertTrue(overlays(app).isEmpty());

        service.withIntent(new Intent().putExtra("cmd", "show")).startCommand(0, 3);
        assertEquals(1, overlays(app).size());
        service.destroy();
        assertTrue(overlays(app).isEmpty());
    }

    private static List<View> overlays(Context context) {
        ShadowWindowManagerImpl wm = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }
}
