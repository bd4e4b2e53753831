/*
 * Builds the background group list while a SAX parser walks backgrounds.xml. A BackgroundGroup
 * start tag makes a new current group, and each Background tag becomes a BackgroundItem in it. The
 * group's end tag files it in the ordered list and in a by-name map. At document end the list goes
 * to the owning BackgroundLoader's callback. The element methods share currentGroup, so they
 * depend on the parser calling them in document order.
 */
package app.background;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class BackgroundsXmlHandler extends DefaultHandler {
    public ArrayList<BackgroundGroup> groups = new ArrayList<>();
    public BackgroundGroup currentGroup;
    public LoadCallback callback;
    public HashMap<String, BackgroundGroup> groupsById = new HashMap<>();

    public BackgroundsXmlHandler(LoadCallback loadCallback) {
        this.callback = loadCallback;
    }

    @Override
    public final void startDocument() {
    }

    @Override
    public final void endDocument() {
        LoadCallback loadCallback = this.callback;
        if (loadCallback != null) {
            ArrayList<BackgroundGroup> groups = this.groups;
            ((BackgroundLoader) loadCallback).loading = false;
            BackgroundLoader.BackgroundsCallback backgroundsCallback = ((BackgroundLoader) loadCallback).callback;
            if (backgroundsCallback != null) {
                ((PhotoEditorActivity) backgroundsCallback).preloadBackgrounds(groups);
            }
        }
    }

    @Override
    public final void startElement(String str, String str2, String str3, Attributes attributes) {
        if ("BackgroundGroup".equals(str2)) {
            // A missing or non-numeric id makes parseInt throw NumberFormatException.
            int parseInt = Integer.parseInt(attributes.getValue("id"));
            String value = attributes.getValue("name");
            String value2 = attributes.getValue("icon");
            this.currentGroup = new BackgroundGroup(parseInt, value, value2);
        } else if ("Background".equals(str2)) {
            // currentGroup must already be set, and it is not cleared at a group's end, so a
            // Background placed after a closed group joins that group.
            BackgroundItem backgroundItem = new BackgroundItem(
                    attributes.getValue("name"),
                    attributes.getValue("icon"),
                    attributes.getValue("highRes"),
                    Integer.parseInt(attributes.getValue("id")),
                    this.currentGroup.name,
                    attributes.getValue("type"),
                    null
            );
            this.currentGroup.backgrounds.add(backgroundItem);
        }
    }

    @Override
    public final void endElement(String str, String str2, String str3) {
        if ("BackgroundGroup".equals(str2)) {
            BackgroundGroup backgroundGroup = this.currentGroup;
            if (backgroundGroup != null) {
                // Groups are kept only when a callback exists.
                if (this.callback != null) {
                    // Keyed by name: a repeated name replaces the earlier map entry, while the
                    // list keeps both groups.
                    this.groupsById.put(backgroundGroup.name, backgroundGroup);
                    this.groups.add(this.currentGroup);
                }
            }
        }
    }

    public interface LoadCallback {

    }
}
