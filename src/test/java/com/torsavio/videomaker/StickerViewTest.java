/*
 * Robolectric tests for StickerView, taken from LAct_ditImage's static stickerView after that
 * activity is set up. setUp gives the view three icons: delete, flip and scale. It records each
 * StickerListener callback name through a dynamic proxy and adds a 100x60 sticker whose left half
 * is red and right half blue. Tests send synthetic touch events, then check the sticker's mapped
 * corners, bound and centre, the recorded callbacks, and pixels of the view drawn into a bitmap.
 */
package com.torsavio.videomaker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.core.content.ContextCompat;

import com.torsavio.videomaker.Activity.LAct_ditImage;
import com.torsavio.videomaker.StickerView.DeleteIconEvent;
import com.torsavio.videomaker.StickerView.DrawableSticker;
import com.torsavio.videomaker.StickerView.FlipIconEvent;
import com.torsavio.videomaker.StickerView.ScaleIconEvent;
import com.torsavio.videomaker.StickerView.Sticker;
import com.torsavio.videomaker.StickerView.StickerIcon;
import com.torsavio.videomaker.StickerView.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StickerViewTest {
    /**
     * Callback names in call order, filled by the proxy; addSticker in setUp has already added
     * onStickerAdded before any test body runs.
     */
    private final List<String> calls = new ArrayList<>();
    private StickerView view;
    private Sticker sticker;

    @Before
    public void setUp() {
        LAct_ditImage host = Robolectric.buildActivity(LAct_ditImage.class).setup().get();
        view = LAct_ditImage.stickerView;
        StickerIcon delete = new StickerIcon(ContextCompat.getDrawable(host, R.drawable.licsticker_ic_close_white_18dp), 0);
        delete.setIconEvent(new DeleteIconEvent());
        StickerIcon flip = new StickerIcon(ContextCompat.getDrawable(host, R.drawable.licsticker_ic_flip_white_18dp), 1);
        flip.setIconEvent(new FlipIconEvent());
        StickerIcon scale = new StickerIcon(ContextCompat.getDrawable(host, R.drawable.licsticker_ic_scale_white_18dp), 3);
        scale.setIconEvent(new ScaleIconEvent());
        // The second StickerIcon argument places each icon: the tests find delete at the first
        // mapped corner, flip at the second and scale at the fourth.
        view.setIcons(Arrays.asList(delete, scale, flip));
        view.setStickerListener((StickerView.StickerListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{StickerView.StickerListener.class}, (p, m, a) -> calls.add(m.getName()) ? null : null));
        Bitmap bitmap = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        // The blue right half lets a mirror show up as a colour swap on either side of the centre.
        new Canvas(bitmap).drawRect(50, 0, 100, 60, blue);
        sticker = new DrawableSticker(new BitmapDrawable(host.getResources(), bitmap));
        view.addSticker(sticker, 1);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event is recycled once dispatched, because nothing reads it afterwards.
        event.recycle();
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        // Advancing the system clock gives the up event a later uptime than the down.
        ShadowSystemClock.advanceBy(Duration.ofMillis(50));
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private void drag(float fromX, float fromY, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        // The drag sends two move events, at the midpoint and then at the target, before the up.
        touch(MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    private float[] corners() {
        // Eight floats holding x,y pairs for the four mapped corners; the tests use the pairs at
        // indices 0-1, 2-3 and 6-7.
        return sticker.getMappedBoundPoints();
    }

    private Bitmap capture() {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void addStickerCentresIt() {
        assertTrue(view.getWidth() > 0);
        PointF centre = sticker.getMappedCenterPoint();
        // At scale 1 the sticker keeps its 100 px width and sits centred within half a pixel.
        assertEquals(view.getWidth() / 2f, centre.x, 0.5f);
        assertEquals(view.getHeight() / 2f, centre.y, 0.5f);
        assertEquals(100f, sticker.getMappedBound().width(), 0.01f);
        assertEquals(Arrays.asList("onStickerAdded"), calls);
    }

    @Test
    public void touchSelectsAndDragMoves() {
        PointF centre = sticker.getMappedCenterPoint();
        drag(centre.x, centre.y, centre.x + 40, centre.y + 30);
        assertEquals(Arrays.asList("onStickerAdded", "onStickerTouchedDown", "onStickerDragFinished"), calls);
        assertEquals(centre.x + 40, sticker.getMappedCenterPoint().x, 0.5f);
        assertEquals(centre.y + 30, sticker.getMappedCenterPoint().y, 0.5f);
    }

    @Test
    public void tapClicksAndQuickSecondTapDoubleTaps() {
        PointF centre = sticker.getMappedCenterPoint();
        tap(centre.x, centre.y);
        // Waiting past the double-tap timeout makes the second tap a plain click; the third tap,
        // 100 ms later, pairs with the second into a double tap.
        ShadowSystemClock.advanceBy(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
        tap(centre.x, centre.y);
        assertFalse(calls.contains("onStickerDoubleTapped"));
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        tap(centre.x, centre.y);
        // All three taps count as clicks, and the double-tap callback is the last name recorded.
        assertEquals(3, calls.stream().filter("onStickerClicked"::equals).count());
        assertEquals("onStickerDoubleTapped", calls.get(calls.size() - 1));
    }

    @Test
    public void deleteIconRemovesSticker() {
        tap(corners()[0], corners()[1]);
        assertTrue(view.getStickers().isEmpty());
        assertTrue(calls.contains("onStickerDeleted"));
    }

    @Test
    public void flipIconMirrorsSticker() {
        PointF centre = sticker.getMappedCenterPoint();
        // A point 25 px left of centre lies on the red half before the flip and must be blue after
        // it.
        assertEquals(Color.RED, capture().getPixel((int) centre.x - 25, (int) centre.y));
        tap(corners()[2], corners()[3]);
        assertTrue(calls.contains("onStickerFlipped"));
        assertEquals(Color.BLUE, capture().getPixel((int) centre.x - 25, (int) centre.y));
        assertEquals(1, view.getStickers().size());
    }

    @Test
    public void scaleIconScalesAboutCentre() {
        PointF centre = sticker.getMappedCenterPoint();
        float[] c = corners();
        // Each target coordinate is 2*corner - centre, which doubles the corner's distance from
        // the centre: a corner 50 px right of centre goes to 100 px right, so the width goes from
        // 100 to 200 and the centre stays put.
        drag(c[6], c[7], 2 * c[6] - centre.x, 2 * c[7] - centre.y);
        assertTrue(calls.contains("onStickerZoomFinished"));
        assertEquals(200f, sticker.getMappedBound().width(), 0.5f);
        assertEquals(centre.x, sticker.getMappedCenterPoint().x, 0.5f);
    }

    @Test
    public void constrainedKeepsStickerInside() {
        view.setConstrained(true);
        PointF centre = sticker.getMappedCenterPoint();
        // Dragging 1000 px right and up pushes far out of the view; when constrained, the right
        // edge stops at the view width and the top stops at 0.
        drag(centre.x, centre.y, centre.x + 1000, centre.y - 1000);
        RectF bound = sticker.getMappedBound();
        assertEquals(view.getWidth(), bound.right, 0.5f);
        assertEquals(0f, bound.top, 0.5f);
    }

    @Test
    public void lockedDrawsOnlyStickersAndIgnoresTouches() {
        float[] c = corners();
        // A point 8 px up and left of the first corner is covered by the delete icon but lies
        // outside the sticker itself.
        int iconX = (int) c[0] - 8, iconY = (int) c[1] - 8;
        assertNotEquals(0, Color.alpha(capture().getPixel(iconX, iconY)));
        view.setLocked(true);
        Bitmap shot = capture();
        // When locked, the icon area draws fully transparent while the sticker body 10 px inside
        // the corner is still red.
        assertEquals(0, shot.getPixel(iconX, iconY));
        assertEquals(Color.RED, shot.getPixel((int) c[0] + 10, (int) c[1] + 10));
        PointF centre = sticker.getMappedCenterPoint();
        drag(centre.x, centre.y, centre.x + 40, centre.y + 30);
        tap(c[0], c[1]);
        // When locked, the drag does not move the sticker, the tap on the delete corner does not
        // remove it, and no callback follows the add.
        assertEquals(centre, sticker.getMappedCenterPoint());
        assertEquals(1, view.getStickers().size());
        assertEquals(Arrays.asList("onStickerAdded"), calls);
    }
}
