package app.localization;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

/**
 * Process-wide holder of the application context and of the content groups' names in the user's
 * language (group name to shown name). The names come from the country's strings file, in Android
 * string-resource form ({@code <string name="group">shown</string>}); without one the map is empty
 * and callers show the group's English name.
 */
public final class LocalizedNames {
    public static Context context;
    public static HashMap<String, String> nameMap;
    /** The font config address, kept for the font download. */
    public static String fontConfigUrl;
    private static LocalizedNames instance;

    /** Keeps the application context and reads the names once; reload reads them again. */
    public static LocalizedNames init(Context ctx, Boolean reload) {
        context = ctx.getApplicationContext();
        if (instance == null || Boolean.TRUE.equals(reload)) {
            nameMap = readNames(stringsFile(context, Locale.getDefault().getCountry()));
            instance = new LocalizedNames();
        }
        return instance;
    }

    /** Where the strings file of a country is kept once downloaded. */
    public static File stringsFile(Context ctx, String country) {
        return new File(new File(ctx.getFilesDir(), "strings"), country + ".xml");
    }

    private static HashMap<String, String> readNames(File file) {
        HashMap<String, String> names = new HashMap<>();
        if (!file.isFile()) return names;
        try (InputStream in = new FileInputStream(file)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "string".equals(parser.getName())) {
                    String name = parser.getAttributeValue(null, "name");
                    String text = parser.nextText();
                    if (name != null) names.put(name, text);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return names;
    }
}
