/*
 * Robolectric tests that open MainActivity's info page, tap a row of its exercise list and build
 * the ExerciseActivity that the tap starts from the recorded intent. They check the five rows'
 * titles, subtitles and thumbnails, the LIST_POSITION the tap stores, and the exercise page's
 * title, steps and image. They also check how scrolling moves the image in portrait and landscape.
 * The fixed 320x400 dp screen and visible() give the views a real layout, so the tapped rows exist
 * as list children.
 */
package com.solsano.ryan.postureprod;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.solsano.ryan.postureprod.ui.activities.ExerciseActivity;
import com.solsano.ryan.postureprod.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h400dp")
public class ExerciseTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private ListView openList() {
        // visible() attaches and lays out the window; without it the list has no child rows for
        // getChildAt.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        activity.findViewById(R.id.imb_main_info).performClick();
        shadowOf(getMainLooper()).idle();
        return activity.findViewById(R.id.lst_info_exercises);
    }

    /** Taps row position of the list page and builds the exercise page it starts. */
    private Activity openExercise(int position) throws InterruptedException {
        ListView list = openList();
        // Passes the row as the clicked view and the position as both position and id.
        list.performItemClick(list.getChildAt(position), position, position);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ExerciseActivity.class.getName(), started.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(ExerciseActivity.class, started).setup().visible().get();
        ImageView image = page.findViewById(R.id.img_exercise);
        // Picasso decodes on its own thread and posts the result with a delay.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            // Each pass sleeps so Picasso's thread can finish, then advances the looper clock 250
            // ms so its delayed post runs; 100 passes cap the wait at about 2 s of sleep.
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        return page;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsTheFiveExercisesInOrder() {
        ListView list = openList();
        String[] titles = app.getResources().getStringArray(R.array.exercise_titles);
        String[] subtitles = app.getResources().getStringArray(R.array.e_sub_titles);
        int[] thumbnails = {R.drawable.img_avatar_hip, R.drawable.img_avatar_wall, R.drawable.img_avatar_bicep,
                R.drawable.img_avatar_bridge, R.drawable.img_avatar_cobra};

        assertEquals(5, list.getCount());
        for (int i = 0; i < 5; i++) {
            // Asks the adapter for each row with no view to reuse, so rows off screen are checked
            // as well.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(titles[i], text(row, R.id.lbl_title));
            assertEquals(subtitles[i], text(row, R.id.lbl_description));
            ImageView icon = row.findViewById(R.id.img_icon);
            assertEquals(thumbnails[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void tappingARowOpensItsExercise() throws InterruptedException {
        Activity page = openExercise(4);

        assertEquals(4, PreferenceManager.getDefaultSharedPreferences(app).getInt("LIST_POSITION", -1));
        assertEquals("Prone Cobra", text(page.getWindow().getDecorView(), R.id.lbl_exercise_title));
        StringBuilder steps = new StringBuilder();
        // Each step is followed by a newline, the last one included.
        for (String step : app.getResources().getStringArray(R.array.prone_cobra)) {
            steps.append(step).append('\n');
        }
        assertEquals(steps.toString(), text(page.getWindow().getDecorView(), R.id.lbl_exercise_steps));
        BitmapDrawable image = (BitmapDrawable) ((ImageView) page.findViewById(R.id.img_exercise)).getDrawable();
        assertEquals(R.drawable.img_prone_cobra, shadowOf(image.getBitmap()).getCreatedFromResId());
    }

    @Test
    public void scrollMovesTheImageByHalfInPortraitOnly() throws InterruptedException {
        Activity portrait = openExercise(0);
        ((ObservableScrollView) portrait.findViewById(R.id.scroll)).scrollTo(0, 41);
        assertEquals(20f, portrait.findViewById(R.id.img_exercise).getTranslationY(), 0);

        // Adds the landscape qualifier for activities built afterwards, so the list and the
        // exercise are opened again under it.
        RuntimeEnvironment.setQualifiers("+land");
        Activity landscape = openExercise(0);
        assertEquals("Hip Flexor Stretch", text(landscape.getWindow().getDecorView(), R.id.lbl_exercise_title));
        ObservableScrollView scroll = landscape.findViewById(R.id.scroll);
        scroll.scrollTo(0, 41);
        // The view still scrolls in landscape, but the image keeps its place.
        assertEquals(41, scroll.getScrollY());
        assertEquals(0f, landscape.findViewById(R.id.img_exercise).getTranslationY(), 0);
    }
}
