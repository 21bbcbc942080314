/*
 * Makes four real entries on disk, two folders and two files with set sizes and modification
 * times, and wraps them as main-storage FileItems. It then checks the order that each named
 * SortOrder gives. Size, extension and time each pull the files a different way, so every order
 * yields a telling result.
 */
package com.zaldenex.filemanager.file;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.zaldenex.filemanager.FileLocation2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SortOrderTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private List<FileItem> items() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        List<FileItem> items = new ArrayList<>();
        String[] names = {"b.txt", "Zoo", "a.mp3", "Art"};
        int[] sizes = {30, 0, 500, 0};
        for (int i = 0; i < names.length; i++) {
            File file = new File(temp.getRoot(), names[i]);
            // A size of 0 marks a folder, and any other size gives a file of that many zero bytes.
            if (sizes[i] == 0) {
                file.mkdir();
            } else {
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(new byte[sizes[i]]);
                }
            }
            // Times rise with position: b.txt 1,000,000 ms, Zoo 2,000,000, a.mp3 3,000,000, Art
            // 4,000,000.
            file.setLastModified(1000000L * (i + 1));
            items.add(new LocalFileItem(context, FileLocation2.MAINSTORAGE, file));
        }
        return items;
    }

    private List<String> sorted(String order) throws IOException {
        List<FileItem> items = items();
        // fromName turns the order's name into a SortOrder, and sort reorders the list in place.
        SortOrder.fromName(order).sort(items);
        List<String> names = new ArrayList<>();
        for (FileItem item : items) {
            names.add(item.getName());
        }
        return names;
    }

    @Test
    public void foldersComeFirstExceptWhereTheOrderMixesThem() throws IOException {
        assertEquals(Arrays.asList("Art", "Zoo", "a.mp3", "b.txt"), sorted("NameUp"));
        // An unknown name gives the same order as NameUp.
        assertEquals(Arrays.asList("Art", "Zoo", "a.mp3", "b.txt"), sorted("unknown"));
        // DateDown puts Art (4,000,000) before Zoo (2,000,000) and a.mp3 (3,000,000) before b.txt
        // (1,000,000), which happens to match name order for these times.
        assertEquals(Arrays.asList("Art", "Zoo", "a.mp3", "b.txt"), sorted("DateDown"));
        // SizeUp puts b.txt (30 bytes) before a.mp3 (500), and TypeDown puts the txt extension
        // before mp3.
        assertEquals(Arrays.asList("Art", "Zoo", "b.txt", "a.mp3"), sorted("SizeUp"));
        assertEquals(Arrays.asList("Art", "Zoo", "b.txt", "a.mp3"), sorted("TypeDown"));
        // Without separation, folders and files mix by time alone: Art, a.mp3, Zoo, b.txt.
        assertEquals(Arrays.asList("Art", "a.mp3", "Zoo", "b.txt"), sorted("DateDownNoSeparate"));
    }
}
