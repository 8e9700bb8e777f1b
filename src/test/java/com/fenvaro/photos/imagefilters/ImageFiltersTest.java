package com.fenvaro.photos.imagefilters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.alibaba.fastjson.JSON;
import com.fenvaro.photos.imagefilters.params.FilterParams;
import com.fenvaro.photos.imagefilters.params.ValueParams;

import beauty.camera.sticker.AppTestSupport;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageFiltersTest {
    private static final int DARK = Color.rgb(60, 90, 140);
    private static final int LIGHT = Color.rgb(220, 170, 120);

    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetSingletons();
    }

    /** 8 x 6: the left half DARK, the right half LIGHT. */
    private static Bitmap photo() {
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 6; y++) {
            for (int x = 0; x < 8; x++) {
                bitmap.setPixel(x, y, x < 4 ? DARK : LIGHT);
            }
        }
        return bitmap;
    }

    @SuppressWarnings("unchecked")
    private static Bitmap apply(FilterParams params) {
        ImageFilter filter = FilterRegistry.createFilter(params.getKey(), RuntimeEnvironment.getApplication());
        Bitmap result = filter.apply(photo(), params);
        assertEquals(8, result.getWidth());
        assertEquals(6, result.getHeight());
        return result;
    }

    private static Bitmap apply(String key, int value) {
        ValueParams params = (ValueParams) FilterRegistry.createParams(key);
        params.setValue(value);
        return apply(params);
    }

    private static int lightness(int color) {
        return PixelKernels.luminance(color);
    }

    private static int spread(int color) {
        return Math.max(Color.red(color), Math.max(Color.green(color), Color.blue(color)))
                - Math.min(Color.red(color), Math.min(Color.green(color), Color.blue(color)));
    }

    @Test
    public void eachDescriptorMakesItsOwnFilterAndParamsUnderItsKey() {
        Set<String> keys = new HashSet<>();
        for (ImageFilter.FilterDescriptor<?> descriptor : FilterRegistry.getDescriptors()) {
            assertTrue(descriptor.getKey(), keys.add(descriptor.getKey()));
            assertEquals(descriptor.getKey(), descriptor.createParams().getKey());
            assertSame(descriptor.getFilterClass(),
                    FilterRegistry.createFilter(descriptor.getKey(), RuntimeEnvironment.getApplication()).getClass());
        }
        assertEquals(15, keys.size());
        assertEquals(null, FilterRegistry.createParams("NO_SUCH"));
    }

    @Test
    public void toneFiltersMoveLightnessWhereTheyShould() {
        // Contrast spreads the halves apart; at -100 everything is mid-grey.
        Bitmap contrast = apply("CONTRAST", 50);
        assertTrue(lightness(contrast.getPixel(0, 0)) < lightness(DARK));
        assertTrue(lightness(contrast.getPixel(7, 0)) > lightness(LIGHT));
        assertEquals(Color.rgb(128, 128, 128), apply("CONTRAST", -100).getPixel(0, 0));
        // Edge contrast leaves the flat parts alone and steepens the edge.
        Bitmap edge = apply("CONTRAST_EDGE", 50);
        assertEquals(DARK, edge.getPixel(0, 3));
        assertTrue(lightness(edge.getPixel(3, 3)) < lightness(DARK));
        assertTrue(lightness(edge.getPixel(4, 3)) > lightness(LIGHT));
        // Shadows lighten the dark half far more than the light half.
        for (String key : new String[]{"SHADOWS", "SHADOWS_EDGE"}) {
            Bitmap shadows = apply(key, 100);
            int darkGain = lightness(shadows.getPixel(0, 0)) - lightness(DARK);
            int lightGain = lightness(shadows.getPixel(7, 0)) - lightness(LIGHT);
            assertTrue(key, darkGain > 20 && darkGain > 2 * lightGain);
        }
        // Skin whitening at full strength lightens the light tones.
        ImageFilterSkinWhiten.SkinWhitenParams whiten = (ImageFilterSkinWhiten.SkinWhitenParams) FilterRegistry.createParams("SKIN_WHITEN");
        whiten.setValue(100);
        assertTrue(lightness(apply(whiten).getPixel(7, 0)) > lightness(LIGHT) + 10);
    }

    @Test
    public void colourFiltersMoveColoursWhereTheyShould() {
        assertEquals(0, spread(apply("SATURATED", -100).getPixel(0, 0)), 1);
        assertTrue(spread(apply("SATURATED", 50).getPixel(0, 0)) > spread(DARK));
        Bitmap vibrance = new ImageFilterVibrance().apply(photo(), (ValueParams) FilterRegistry.createParams("CONTRAST"));
        assertEquals(DARK, vibrance.getPixel(0, 0));
        ValueParams vibranceValue = (ValueParams) FilterRegistry.createParams("CONTRAST");
        vibranceValue.setValue(100);
        assertTrue(spread(new ImageFilterVibrance().apply(photo(), vibranceValue).getPixel(0, 0)) > spread(DARK));
        // Warmer: more red, less blue; the plain filter moves half as far as the edge one at white.
        int warm = apply("TEMPERATURE", 40).getPixel(0, 0);
        assertEquals(Color.rgb(80, 90, 120), warm);
        int warmEdge = apply("TEMPERATURE_EDGE", 40).getPixel(7, 0);
        assertTrue(Color.red(warmEdge) > 220 && Color.blue(warmEdge) < 120);
        // Black and white: grey with a slight tint.
        assertTrue(spread(apply("BWFILTER", 0).getPixel(7, 0)) < spread(LIGHT) / 2);
        // Rosy: more red, less green.
        ImageFilterRosy.RosyParams rosy = (ImageFilterRosy.RosyParams) FilterRegistry.createParams("ROSY");
        rosy.setValue(100);
        int rosyPixel = apply(rosy).getPixel(0, 0);
        assertTrue(Color.red(rosyPixel) > 60 && Color.green(rosyPixel) < 90);
        // White balance without a point makes the picture's mean colour grey.
        Bitmap balanced = apply(FilterRegistry.createParams("WBALANCE"));
        int r = Color.red(balanced.getPixel(0, 0)) + Color.red(balanced.getPixel(7, 0));
        int b = Color.blue(balanced.getPixel(0, 0)) + Color.blue(balanced.getPixel(7, 0));
        assertEquals(r, b, 4);
    }

    @Test
    public void effectFiltersChangeTheRightPixels() {
        // Art posterizes: each channel lands on one of a few levels.
        ImageFilterArt.ArtParams art = new ImageFilterArt.ArtParams("ART", 4, 1);
        int poster = apply(art).getPixel(0, 0);
        assertTrue(Color.red(poster) == 0 || Color.red(poster) == 255);
        // Removing edges softens the edge and leaves the flat parts.
        Bitmap soft = apply(FilterRegistry.createParams("RemoveEdges"));
        assertEquals(DARK, soft.getPixel(0, 0));
        assertNotEquals(DARK, soft.getPixel(3, 0));
        // A sketch restored from a saved edit (faces known) turns the picture to pencil tones.
        ImageFilterSketch.SketchParams sketch = new ImageFilterSketch.SketchParams();
        sketch.readParams(JSON.parseObject("{\"sketchValue\":20,\"isShowColor\":false,\"faceSize\":0}"));
        int pencil = apply(sketch).getPixel(0, 0);
        assertEquals(Color.red(pencil), Color.blue(pencil), 2);
        assertNotEquals(DARK, pencil);
        // Red-eye without regions changes nothing.
        Bitmap redEye = new ImageFilterRedEye().apply(photo(), new ImageFilterRedEye.RedEyeParams());
        assertEquals(DARK, redEye.getPixel(0, 0));
    }

    @Test
    public void fogIsWipedWhereTheBrushWent() {
        // Saved with one brush stroke down the middle of the dark half.
        ImageFilterBlurry.BlurryParams fog = new ImageFilterBlurry.BlurryParams("FILTER_BLURRY", 3);
        fog.readParams(JSON.parseObject("{\"blurryRadius\":3,\"blurrySaveOperate\":true,\"blurryWidth\":8,"
                + "\"blurryHeight\":6,\"SinglePathData\":[{\"size\":2,\"points\":[1.5,0,1.5,6]}]}"));
        Bitmap result = apply(fog);
        // Under the stroke the photo stays sharp; elsewhere the two halves blur into each other.
        assertEquals(DARK, result.getPixel(1, 3));
        assertNotEquals(LIGHT, result.getPixel(5, 3));
        assertNotEquals(DARK, result.getPixel(3, 3));
    }
}
