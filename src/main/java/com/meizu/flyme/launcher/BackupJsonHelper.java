/*
 * Writes the launcher's desk to a backup stream as JSON and reads it back. collectItems takes the
 * desktop and hotseat items from LauncherModel. writeItems turns them into a JSON array, with
 * writeItem recursing into each folder. readItems parses such an array, with readItem rebuilding
 * the matching item classes. One shared instance serves all callers and keeps no state between
 * calls. Each item carries its type, container, screen, cell, span and title, plus a shortcut's
 * intent, a widget's provider or a folder's contents.
 */
package com.meizu.flyme.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The desk backup: the favorites as a JSON array, one object an item, a folder's items in its
 * "contents".
 */
public class BackupJsonHelper {
    private static final BackupJsonHelper INSTANCE = new BackupJsonHelper();

    public static BackupJsonHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The desktop and hotseat items of the favorites, each folder with its items.
     */
    public List<ItemInfo> collectItems(Context context) {
        return LauncherModel.loadItems(context);
    }

    public void writeItems(OutputStream out, List<ItemInfo> items) throws IOException {
        // The writer is flushed but not closed, so the caller's stream stays open.
        JsonWriter writer = new JsonWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
        writer.beginArray();
        for (ItemInfo item : items) {
            writeItem(writer, item);
        }
        writer.endArray();
        writer.flush();
    }

    private void writeItem(JsonWriter writer, ItemInfo item) throws IOException {
        writer.beginObject();
        writer.name("itemType").value(item.itemType);
        writer.name("container").value(item.container);
        writer.name("screen").value(item.screen);
        writer.name("cellX").value(item.cellX);
        writer.name("cellY").value(item.cellY);
        writer.name("spanX").value(item.spanX);
        writer.name("spanY").value(item.spanY);
        // A null title is written as JSON null, and readItem turns it back into null.
        writer.name("title").value(item.title != null ? item.title.toString() : null);
        // At most one extra field is written per item, checked in this order. A shortcut without
        // an intent or a widget without a provider gets none.
        if (item instanceof LauncherShortcutInfo && ((LauncherShortcutInfo) item).intent != null) {
            writer.name("intent").value(((LauncherShortcutInfo) item).intent.toUri(0));
        } else if (item instanceof WidgetItem && ((WidgetItem) item).providerName != null) {
            writer.name("provider").value(((WidgetItem) item).providerName.flattenToString());
        } else if (item instanceof ShortcutItem) {
            writer.name("contents").beginArray();
            for (LauncherShortcutInfo shortcut : ((ShortcutItem) item).contents) {
                // Each folder item is written with the same fields as a top-level item, so
                // readItem can read it back recursively.
                writeItem(writer, shortcut);
            }
            writer.endArray();
        }
        writer.endObject();
    }

    /**
     * The items of a backup. Types 0 and 1 are read as shortcuts, 2 as folders and 4 as widgets,
     * any other type as a plain item. A stream that is not such a JSON array gives IOException.
     */
    public List<ItemInfo> readItems(InputStream in) throws IOException {
        List<ItemInfo> items = new ArrayList<>();
        try {
            // A parse failure, a top level that is not an array, or an element that is not an
            // object is rethrown below as IOException.
            JsonArray array = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonArray();
            for (JsonElement element : array) {
                items.add(readItem(element.getAsJsonObject()));
            }
        } catch (JsonParseException | IllegalStateException | ClassCastException | URISyntaxException e) {
            throw new IOException("Not a launcher backup", e);
        }
        return items;
    }

    private ItemInfo readItem(JsonObject json) throws URISyntaxException {
        int itemType = json.get("itemType").getAsInt();
        ItemInfo item;
        if (itemType == 0 || itemType == 1) {
            LauncherShortcutInfo shortcut = new LauncherShortcutInfo();
            if (json.has("intent")) {
                shortcut.intent = Intent.parseUri(json.get("intent").getAsString(), 0);
            }
            item = shortcut;
        } else if (itemType == 2) {
            ShortcutItem folder = new ShortcutItem();
            if (json.has("contents")) {
                for (JsonElement element : json.getAsJsonArray("contents")) {
                    // Folder contents must be shortcuts (type 0 or 1). Any other type fails this
                    // cast, and readItems reports it as IOException.
                    folder.contents.add((LauncherShortcutInfo) readItem(element.getAsJsonObject()));
                }
            }
            item = folder;
        } else if (itemType == 4) {
            WidgetItem widget = new WidgetItem();
            if (json.has("provider")) {
                // unflattenFromString gives null for a string without a '/', which leaves the
                // widget with no provider.
                widget.providerName = ComponentName.unflattenFromString(json.get("provider").getAsString());
            }
            item = widget;
        } else {
            item = new ItemInfo();
        }
        // The common fields are set after the type-specific object is built, whatever its class.
        item.itemType = itemType;
        item.container = json.get("container").getAsLong();
        item.screen = json.get("screen").getAsLong();
        item.cellX = json.get("cellX").getAsInt();
        item.cellY = json.get("cellY").getAsInt();
        item.spanX = json.get("spanX").getAsInt();
        item.spanY = json.get("spanY").getAsInt();
        JsonElement title = json.get("title");
        // A missing title key and an explicit JSON null both give a null title.
        item.title = title != null && !title.isJsonNull() ? title.getAsString() : null;
        return item;
    }
}
