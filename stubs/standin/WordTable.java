// Stand-in for a real en<->ru translation engine: translates word by word from the small table
// in the class-path resource "/words.tsv" (english<TAB>russian). It is a stand-in, not a dictionary.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WordTable {

    private static final Map<String, String> EN_RU = new HashMap<>();
    private static final Map<String, String> RU_EN = new HashMap<>();

    static {
        try (InputStream in = WordTable.class.getResourceAsStream("/words.tsv");
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split("\t");
                if (line.startsWith("#") || parts.length < 2) {
                    continue;
                }
                String en = parts[0].trim().toLowerCase(Locale.ROOT);
                String ru = parts[1].trim().toLowerCase(Locale.ROOT);
                EN_RU.put(en, ru);
                // When two English words share one Russian word, the later line wins in RU_EN.
                RU_EN.put(ru, en);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Translates text between "en" and "ru"; unknown words and all other characters stay as they are. */
    public static String translate(String text, String from, String to) {
        Map<String, String> table;
        if ("en".equals(from) && "ru".equals(to)) {
            table = EN_RU;
        } else if ("ru".equals(from) && "en".equals(to)) {
            table = RU_EN;
        } else {
            return text;
        }
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            if (!Character.isLetter(text.charAt(i))) {
                out.append(text.charAt(i++));
                continue;
            }
            int start = i;
            while (i < text.length() && Character.isLetter(text.charAt(i))) {
                i++;
            }
            String word = text.substring(start, i);
            // Only runs of letters are looked up, so entries containing spaces or hyphens never
            // match. A found word is written in lowercase, which drops its capitals.
            String found = table.get(word.toLowerCase(Locale.ROOT));
            out.append(found != null ? found : word);
        }
        return out.toString();
    }
}
