package app.poster;

import android.util.JsonWriter;

import org.json.JSONObject;

import java.io.IOException;

/**
 * A text of a poster template, anchored at (startX, startY) in the template's pixels. dataType: 0
 * or 1 fixed text, 2 today's date in dateFormat, 3 weekday, 4 month, 5 month and date, 6 time.
 * An editable text opens the keyboard on a tap; edited marks text the user typed.
 */
public class TextSpec extends HitKey {
    public String text = "";
    public boolean editable;
    public boolean edited;
    public int maxLength = 20;
    public String color = "#000000";
    public String fontName = "default";
    public float lineHeight;
    public float space;
    public String dateFormat = "yyyy.MM.dd";
    /** "left", "right", or centred. */
    public String horizontal = "center";
    public float textSize = 15;
    public float startX;
    public float startY;
    public int dataType;
    public int maxWidth;

    public void serialize(JsonWriter out) throws IOException {
        out.beginObject();
        out.name("id").value(id).name("text").value(text).name("editable").value(editable).name("edited").value(edited);
        out.name("maxLength").value(maxLength).name("color").value(color).name("fontName").value(fontName);
        out.name("lineHeight").value(lineHeight).name("space").value(space).name("dateFormat").value(dateFormat);
        out.name("horizontal").value(horizontal).name("textSize").value(textSize).name("startX").value(startX);
        out.name("startY").value(startY).name("dataType").value(dataType).name("maxWidth").value(maxWidth);
        out.endObject();
    }

    /** The text as serialize wrote it. */
    public static TextSpec read(JSONObject o) {
        TextSpec t = new TextSpec();
        t.id = o.optInt("id");
        t.text = o.optString("text");
        t.editable = o.optBoolean("editable");
        t.edited = o.optBoolean("edited");
        t.maxLength = o.optInt("maxLength");
        t.color = o.optString("color");
        t.fontName = o.optString("fontName");
        t.lineHeight = (float) o.optDouble("lineHeight");
        t.space = (float) o.optDouble("space");
        t.dateFormat = o.optString("dateFormat");
        t.horizontal = o.optString("horizontal");
        t.textSize = (float) o.optDouble("textSize");
        t.startX = (float) o.optDouble("startX");
        t.startY = (float) o.optDouble("startY");
        t.dataType = o.optInt("dataType");
        t.maxWidth = o.optInt("maxWidth");
        return t;
    }
}
