/*
 * Checks that MainHelper.reportBug turns a stack.trace file in the app's private storage into a
 * chooser intent carrying the trace as mail text, then deletes the file. It also checks that
 * nothing is started when no such file exists.
 */
package com.lorsatec.sdk.activity.helper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainHelperTest {
    @Test
    public void reportBugMailsTheSavedTraceAndDeletesIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OutputStream out = activity.openFileOutput("stack.trace", Context.MODE_PRIVATE);
        // The newline and the tab before "at" are written so the assertions can show that line
        // breaks and indentation survive into the mail text.
        out.write("java.lang.IllegalStateException: boom\n\tat com.velvalia.main.ActivityMain.onCreate\n".getBytes("UTF-8"));
        out.close();

        new MainHelper(activity).reportBug(activity);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT, so the trace text is read from
        // that inner intent.
        String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains("java.lang.IllegalStateException: boom\n"));
        assertTrue(text.contains("\tat com.velvalia.main.ActivityMain.onCreate\n"));
        // The file must be gone after the first call, which is why the second call below finds no
        // trace and starts nothing.
        assertFalse(activity.getFileStreamPath("stack.trace").exists());

        // No trace left: nothing is offered.
        new MainHelper(activity).reportBug(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
