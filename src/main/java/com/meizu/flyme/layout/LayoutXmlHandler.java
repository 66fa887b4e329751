/*
 * A SAX handler that turns the elements of a launcher layout file into entry objects. They are
 * collected in four lists, for shortcuts, widgets, folders and hotseat items, which callers read
 * after parsing. Every attribute is kept as its raw string, or null when absent, and no number is
 * parsed here. The folder field links each item element to the folder opened before it. endElement
 * clears that field, so items outside a folder are dropped.
 */
package com.meizu.flyme.layout;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a launcher layout file:
 * <pre>
 * &lt;layout&gt;
 *   &lt;shortcut packageName="p" className="c" [icon="name"] screen="1" cellX="0" cellY="0"/&gt;
 *   &lt;widget packageName="p" className="c" screen="1" cellX="0" cellY="1" spanX="4" spanY="2"/&gt;
 *   &lt;folder title="Tools" screen="1" cellX="1" cellY="0"&gt;
 *     &lt;item packageName="p" className="c"/&gt;
 *   &lt;/folder&gt;
 *   &lt;hotseat packageName="p" className="c" screen="0" cellX="0" cellY="0"/&gt;
 * &lt;/layout&gt;
 * </pre>
 */
public class LayoutXmlHandler extends DefaultHandler {
    private final List<ShortcutEntry> shortcuts = new ArrayList<>();
    private final List<WidgetEntry> widgets = new ArrayList<>();
    private final List<FolderEntry> folders = new ArrayList<>();
    private final List<HotseatEntry> hotseatItems = new ArrayList<>();
    /**
     * The folder being read; it is non-null only between a folder's start tag and its end tag.
     */
    private FolderEntry folder;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Falls back to qName when a parser that is not namespace-aware leaves localName empty.
        String name = localName.isEmpty() ? qName : localName;
        switch (name) {
            case "shortcut": {
                ShortcutEntry entry = new ShortcutEntry();
                readComponent(entry.component, attributes);
                entry.component.setIcon(attributes.getValue("icon"));
                readPosition(entry.position, attributes);
                shortcuts.add(entry);
                break;
            }
            case "widget": {
                WidgetEntry entry = new WidgetEntry();
                readComponent(entry.component, attributes);
                readPosition(entry.position, attributes);
                entry.setSpan(attributes.getValue("spanX"), attributes.getValue("spanY"));
                widgets.add(entry);
                break;
            }
            case "folder":
                // The folder is added to the list at once, and later item elements are appended to
                // this same object.
                folder = new FolderEntry(attributes.getValue("title"));
                readPosition(folder.position, attributes);
                folders.add(folder);
                break;
            case "item":
                // An item with no enclosing folder is ignored.
                if (folder != null) {
                    folder.items.add(new FolderItemEntry(attributes.getValue("packageName"),
                            attributes.getValue("className")));
                }
                break;
            case "hotseat": {
                HotseatEntry entry = new HotseatEntry();
                readComponent(entry.component, attributes);
                readPosition(entry.position, attributes);
                hotseatItems.add(entry);
                break;
            }
            // Unknown elements, including the layout root, are skipped.
            default:
                break;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Uses the same name fallback as startElement, so the folder closes under either parser
        // mode.
        if ("folder".equals(localName.isEmpty() ? qName : localName)) {
            folder = null;
        }
    }

    private static void readComponent(Component component, Attributes attributes) {
        component.setPackageName(attributes.getValue("packageName"));
        component.setClassName(attributes.getValue("className"));
    }

    private static void readPosition(Position position, Attributes attributes) {
        position.setScreen(attributes.getValue("screen"));
        position.setCellX(attributes.getValue("cellX"));
        position.setCellY(attributes.getValue("cellY"));
    }

    /**
     * Returns the live list the handler fills, not a copy.
     */
    public List<ShortcutEntry> getShortcuts() {
        return shortcuts;
    }

    public List<WidgetEntry> getWidgets() {
        return widgets;
    }

    public List<FolderEntry> getFolders() {
        return folders;
    }

    public List<HotseatEntry> getHotseatItems() {
        return hotseatItems;
    }
}
