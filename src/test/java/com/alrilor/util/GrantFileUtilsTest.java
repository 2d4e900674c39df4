/*
 * Checks how GrantFileUtils.getTargetFileName numbers an export inside the Audio folder under the
 * app_name folder.
 */
package com.alrilor.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Environment;

import com.alrilor.videomirroreffecteditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GrantFileUtilsTest {

    @Test
    public void exportNameStartsAtZeroWithoutAudioFolderAndSkipsTakenNumbers() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File audio = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name) + "/Audio");
        // With no Audio folder the number starts at 000, followed by the source's base name.
        assertEquals(new File(audio, "ExtractAudio_000_clip.mp4").getPath(),
                GrantFileUtils.getTargetFileName(context, "/sdcard/DCIM/clip.mp4"));

        audio.mkdirs();
        new File(audio, "ExtractAudio_000_clip.mp3").createNewFile();
        // An existing ExtractAudio_000_clip.mp3 counts as taking 000, so the next name uses 001
        // even though it ends in .mp4.
        assertEquals(new File(audio, "ExtractAudio_001_clip.mp4").getPath(),
                GrantFileUtils.getTargetFileName(context, "/sdcard/DCIM/clip.mp4"));
    }
}
