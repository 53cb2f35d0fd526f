package de.daldabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.Toolbar;

import de.daldabex.ui.activities.spot.ImageViewPagerActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuildTest {

    @Test
    public void photoViewerInflatesItsLayoutWithToolbarAndTheme() {
        Intent intent = new Intent().putStringArrayListExtra(ImageViewPagerActivity.EXTRA_IMG_ARRAY,
                new ArrayList<>(Arrays.asList("http://localhost/a.png", "http://localhost/b.png")));
        ImageViewPagerActivity activity = Robolectric.buildActivity(ImageViewPagerActivity.class, intent).setup().get();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Spot Hunter", toolbar.getTitle());
        assertTrue(!activity.isFinishing());
    }
}
