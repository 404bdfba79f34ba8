/*
 * Builds an AliHorizontalListView of 20 fixed 200x100 items on a 1280x720 landscape screen, with
 * an AliSmartViewFocusSquare over it. It checks the layout, D-pad selection and the focus frame.
 * Items fill each column top to bottom, two to a column, so D-pad right moves two positions and
 * down moves one. settle draws the whole window again and again, because the frame's outline is
 * checked only between draws. press sends a full key press and then advances the main looper.
 */
package com.obralix.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowInstrumentation;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class, qualifiers = "w1280dp-h720dp-land")
public class AliHorizontalListViewTest {

    /** Items laid out in columns of two, D-pad moves the selection, the focus frame follows. */
    @Test
    public void listLaysOutMovesWithDpadAndFrameFollows() throws Exception {
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false); // a TV has no touch mode
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        final AliHorizontalListView list = new AliHorizontalListView(activity);
        list.setNumColumns(2);
        list.setHorizontalSpacing(20);
        list.setVerticalSpacing(20);
        list.setAdapter(new BaseAdapter() {
            public int getCount() { return 20; }
            public Object getItem(int position) { return position; }
            public long getItemId(int position) { return position; }
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView != null ? convertView : new View(parent.getContext());
                v.setLayoutParams(new AliHorizontalListView.LayoutParams(200, 100));
                return v;
            }
        });
        AliSmartViewFocusSquare frame = new AliSmartViewFocusSquare(activity);
        // The 300 px list has room for two 100 px rows plus 20 spacing (220). The frame covers the
        // whole screen, and its outline is compared in its own coordinates.
        root.addView(list, new FrameLayout.LayoutParams(1280, 300));
        root.addView(frame, new FrameLayout.LayoutParams(1280, 720));
        activity.setContentView(root);
        // The looper is idled once to lay the list out, and again after requestFocus so the focus
        // change is handled before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        list.requestFocus();
        shadowOf(Looper.getMainLooper()).idle();

        // 1280 px hold 6 columns of 200 + 20: items 0..11 or more, two to a column
        View first = list.getChildAt(0);
        View second = list.getChildAt(1);
        // Item 1 shares item 0's left edge and starts 20 below it, while item 2 starts 20 to the
        // right: the items fill a column before moving to the next one.
        assertEquals(first.getLeft(), second.getLeft());
        assertEquals(first.getBottom() + 20, second.getTop());
        assertEquals(first.getRight() + 20, list.getChildAt(2).getLeft());
        // Focus lands on the first item's view, not on the list itself.
        assertSame(first, activity.getWindow().getDecorView().findFocus());
        // After drawing, the frame should sit exactly on the first item.
        assertEquals(rectIn(frame, first), settle(activity, frame, rectIn(frame, first)));

        // Right from 0 skips a column of two items, going from 0 to 2.
        press(list, KeyEvent.KEYCODE_DPAD_RIGHT); // next column, same row
        assertEquals(2, list.getSelectedItemPosition());
        assertFalse(first.isSelected());
        press(list, KeyEvent.KEYCODE_DPAD_DOWN); // lower row
        assertEquals(3, list.getSelectedItemPosition());
        // Left from 3 goes to 1, the same row in the previous column.
        press(list, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(1, list.getSelectedItemPosition());
        View focused = activity.getWindow().getDecorView().findFocus();
        // The selected item's view must be the one holding focus.
        assertSame(list.getSelectedItemView(), focused);

        // the frame follows the focused item on the next frames drawn
        assertEquals(rectIn(frame, focused), settle(activity, frame, rectIn(frame, focused)));
    }

    /**
     * Item bounds in the frame's coordinates: both window positions are taken and subtracted, so
     * the result can be compared with getFocusOutlineRect.
     */
    private static Rect rectIn(View frame, View v) {
        int[] f = new int[2], p = new int[2];
        frame.getLocationInWindow(f);
        v.getLocationInWindow(p);
        return new Rect(p[0] - f[0], p[1] - f[1], p[0] - f[0] + v.getWidth(), p[1] - f[1] + v.getHeight());
    }

    /** Draws the screen until the frame reaches target (or 150 frames); returns where it is. */
    private static Rect settle(Activity activity, AliSmartViewFocusSquare frame, Rect target) throws InterruptedException {
        Bitmap screen = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        // Stops when the outline matches or after 150 draws 10 ms apart (about 1.5 s). The
        // returned copy lets the caller's assertEquals show where the frame ended.
        for (int i = 0; i < 150 && !target.equals(frame.getFocusOutlineRect()); i++) {
            activity.getWindow().getDecorView().draw(new Canvas(screen));
            Thread.sleep(10);
        }
        return new Rect(frame.getFocusOutlineRect());
    }

    private static void press(View list, int keyCode) {
        // A down event and an up event are both sent; idleFor then moves the looper clock 500 ms
        // ahead, so delayed work posted by the key handling runs.
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
