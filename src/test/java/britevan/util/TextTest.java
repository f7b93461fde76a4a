/*
 * Checks the localized text table in two ways. First, reflection reads every static String field
 * of Text. Second, a scan of every .java file under src/main/java resolves each literal key passed
 * to Text.get or getServerName. A value containing the marker prefix fails either check. A third
 * test pins the marker format for missing keys, and the scan skips the two keys that test uses.
 */
package britevan.util;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Every key Text reads resolves: no constant and no Text.get or getServerName lookup in the
 * sources comes back as the "***--key--***" marker.
 */
public class TextTest {

    /**
     * Only the prefix is searched for, so a key wrapped in the marker fails whatever its name.
     */
    private static final String MARKER = "***--";

    /**
     * Group 1 is the method name and group 2 the key. Only a single string-literal argument
     * matches: Text.get( "x" ) is checked, while Text.get(name) or a concatenated key is not.
     */
    private static final Pattern LOOKUP =
        Pattern.compile("(Text\\.get|getServerName)\\(\\s*\"([^\"]+)\"\\s*\\)");

    @Test
    public void testEveryConstantResolves() throws Exception {
        int count = 0;
        Field[] fields = Text.class.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            Field f = fields[i];
            if (Modifier.isStatic(f.getModifiers()) && f.getType() == String.class) {
                // setAccessible lets private constants be read. get(null) works because only
                // static fields reach this point.
                f.setAccessible(true);
                String value = (String) f.get(null);
                assertNotNull(f.getName(), value);
                assertTrue(f.getName() + " = " + value, value.indexOf(MARKER) < 0);
                count++;
            }
        }
        // The count guards against the loop checking almost nothing, for example if few fields
        // were static Strings.
        assertTrue(count > 1000);
    }

    @Test
    public void testEveryLookupInTheSourcesResolves() throws IOException {
        // The relative path resolves against the working directory. If it is not the project root,
        // the path is neither a directory nor a .java file, scan returns 0, and the count check
        // fails.
        int count = scan(new File("src/main/java"));
        assertTrue(count > 0);
    }

    @Test
    public void testMissingKeyIsMarked() {
        assertEquals("***--no.such.key--***", Text.get("no.such.key"));
        assertEquals("***--no.such.server--***", Text.getServerName("no.such.server"));
    }

    private int scan(File file) throws IOException {
        if (file.isDirectory()) {
            int count = 0;
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                count += scan(files[i]);
            }
            return count;
        }
        if (!file.getName().endsWith(".java")) {
            return 0;
        }
        int count = 0;
        String source = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        Matcher m = LOOKUP.matcher(source);
        while (m.find()) {
            String key = m.group(2);
            // The key is resolved with the same method the source called.
            String value = m.group(1).equals("Text.get") ? Text.get(key) : Text.getServerName(key);
            if (!key.equals("no.such.key") && !key.equals("no.such.server")) {
                assertTrue(file.getName() + ": " + key, value.indexOf(MARKER) < 0);
            }
            count++;
        }
        return count;
    }
}
