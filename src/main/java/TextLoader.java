/*
 * Splits a UTF-8 text resource into named sections, parsing it once in the constructor; getText
 * then returns a section's trimmed text, or null for an unknown name or when the resource could
 * not be read.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Reads a text resource once. A line "[Name]" starts the section Name; getText returns the lines
 * below it up to the next section, joined by newlines.
 */
public final class TextLoader {

    private Hashtable sections = new Hashtable();

    public TextLoader(String resource) {

        try {

            InputStream in = getClass().getResourceAsStream(resource);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) bytes.write(b);
            in.close();

            // The appended newline lets the loop below also take a final line that has no newline
            // of its own.
            String text = new String(bytes.toByteArray(), "UTF-8") + "\n";
            String name = null;
            StringBuffer section = new StringBuffer();
            int start = 0, end;

            while ((end = text.indexOf('\n', start)) != -1) {

                String line = text.substring(start, end).trim();
                start = end + 1;

                // Lines before the first header are dropped when the buffer is cleared, and a
                // repeated header replaces the earlier section of that name.
                if (line.startsWith("[") && line.endsWith("]")) {

                    if (name != null) sections.put(name, section.toString().trim());
                    name = line.substring(1, line.length() - 1);
                    section.setLength(0);

                }
                else section.append(line).append('\n');

            }//while

            // Stores the last section, which no following header closes.
            if (name != null) sections.put(name, section.toString().trim());

        }//try
        catch (Exception e) {}

    }

    public final String getText(String key) {

        return (String) sections.get(key);

    }
}
