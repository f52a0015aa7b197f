/*
 * Robolectric tests for LAct_Text_Edit, opened with an Option whose level decides where the
 * finished text goes. setUp first builds LAct_ditImage so its static stickerView exists, then
 * opens the editor at level 1 and keeps its EditText. Tests pick from the font, colour and
 * background grids, toggle the shadow, and set the opacity bar. They then check the EditText's
 * paint, colours, shadow radius and alpha, or press done or back and check the stickers and
 * whether the editor finishes.
 */
package com.torsavio.videomaker;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;

import com.torsavio.videomaker.Activity.LAct_Text_Edit;
import com.torsavio.videomaker.Activity.LAct_ditImage;
import com.torsavio.videomaker.StickerView.Sticker;
import com.torsavio.videomaker.Until.StoragePaths;
import com.torsavio.videomaker.model.Option;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TextEditTest {
    private LAct_Text_Edit editor;
    private EditText text;

    @Before
    public void setUp() {
        StoragePaths.rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // This must come before the editor opens, because done at level 1 adds its sticker to
        // LAct_ditImage.stickerView.
        Robolectric.buildActivity(LAct_ditImage.class).setup();
        editor = open(1);
        text = editor.findViewById(R.id.edt_filter_text);
    }

    /**
     * The level travels inside the Option under mIntentData; VideoTest uses level 2 to send the
     * text to the video editor.
     */
    private LAct_Text_Edit open(int level) {
        Option option = new Option();
        option.setLevel(level);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LAct_Text_Edit.class).putExtra("mIntentData", option);
        return Robolectric.buildActivity(LAct_Text_Edit.class, intent).setup().get();
    }

    private void click(int id) {
        editor.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pick(int gridId, int position) {
        GridView grid = editor.findViewById(gridId);
        // getView builds a fresh row for the position, so the pick works even when the grid has
        // laid out no children.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    @Test
    public void fontTapSetsThatTypeface() throws Exception {
        String[] fonts = editor.getAssets().list("fonts");
        // The font grid has one entry per file under assets/fonts.
        assertEquals(fonts.length, ((GridView) editor.findViewById(R.id.gridFont)).getAdapter().getCount());
        float[] widths = new float[fonts.length];
        for (int i = 0; i < fonts.length; i++) {
            pick(R.id.gridFont, i);
            // The expected width comes from a copy of the current text paint with only the
            // typeface swapped, so size and style still match.
            Paint expected = new Paint(text.getPaint());
            expected.setTypeface(Typeface.createFromAsset(editor.getAssets(), "fonts/" + fonts[i]));
            widths[i] = text.getPaint().measureText("Wide Mm");
            assertEquals(expected.measureText("Wide Mm"), widths[i], 0.01f);
        }
        // The first two fonts must measure differently, or the loop's checks could pass without
        // any typeface change.
        assertNotEquals(widths[0], widths[1], 0.01f);
    }

    @Test
    public void colourTapSetsTextAndHintColour() {
        // The colour grid is opened through its tab before a position is picked.
        click(R.id.lin_ET_Color);
        pick(R.id.gridTextColor, 2);
        // Position 2 sets 0xFFF44336 as both the text colour and the hint colour.
        assertEquals(0xFFF44336, text.getCurrentTextColor());
        assertEquals(0xFFF44336, text.getCurrentHintTextColor());
    }

    @Test
    public void backgroundTapSetsBackground() {
        click(R.id.lin_ET_Bg);
        pick(R.id.gridTextBg, 3);
        assertEquals(0xFFE91E63, ((ColorDrawable) text.getBackground()).getColor());
    }

    @Test
    public void shadowTogglesOnAndOff() {
        click(R.id.lin_ET_Shadow);
        // The first click sets a shadow radius of 3, and the second click clears it back to 0.
        assertEquals(3f, text.getShadowRadius(), 0f);
        click(R.id.lin_ET_Shadow);
        assertEquals(0f, text.getShadowRadius(), 0f);
    }

    @Test
    public void opacityBarSetsTextAlpha() {
        click(R.id.lin_ET_Opacity);
        ((SeekBar) editor.findViewById(R.id.seekBarOpacity)).setProgress(51);
        // Progress is divided by 255, so 51 gives an alpha of 0.2.
        assertEquals(0.2f, text.getAlpha(), 0.001f);
    }

    @Test
    public void doneAtLevelOneAddsToImageEditor() {
        text.setText("Hi");
        click(R.id.crd_txt_done);
        assertTrue(editor.isFinishing());
        List<Sticker> stickers = LAct_ditImage.stickerView.getStickers();
        assertEquals(1, stickers.size());
        // The added sticker takes its width from the ll_screenshort view.
        assertEquals(editor.findViewById(R.id.ll_screenshort).getWidth(), stickers.get(0).getWidth());
    }

    @Test
    public void doneWithEmptyTextToastsAndStays() {
        click(R.id.crd_txt_done);
        // Pressing done with empty text shows this toast, keeps the editor open and adds no
        // sticker.
        assertEquals("Please Enter Some Text", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertEquals(0, LAct_ditImage.stickerView.getStickers().size());
    }

    @Test
    public void backLeaves() {
        click(R.id.img_txt_edit_Back);
        assertTrue(editor.isFinishing());
    }
}
