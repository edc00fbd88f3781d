/*
 * Keeps the list of saved amounts in history.json as a JSON array of number, upper and date
 * objects, loaded once in the constructor. save, delete and clear each build a new list and hand
 * it to persist, which writes it through AtomicFile and only then replaces entries. Memory
 * therefore matches the file after success and is untouched after failure; both load and save
 * failures surface as IllegalStateException.
 */
package cn.welbevo.icurrency;

import android.content.Context;
import android.util.AtomicFile;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class History {
    static final class Entry {
        String number, upper;
        long date;
        Entry(String number, String upper, long date) { this.number = number; this.upper = upper; this.date = date; }
    }

    final AtomicFile file;
    final List<Entry> entries = new ArrayList<>();

    History(Context context) {
        file = new AtomicFile(new File(context.getFilesDir(), "history.json"));
        try {
            // A missing file leaves the history empty.
            if (file.getBaseFile().exists()) {
                JSONArray values = new JSONArray(new String(file.readFully(), StandardCharsets.UTF_8));
                for (int index = 0; index < values.length(); index++) { JSONObject value = values.getJSONObject(index); entries.add(new Entry(value.getString("number"), value.getString("upper"), value.getLong("date"))); }
            }
        } catch (Exception exception) { throw new IllegalStateException("历史记录读取失败，请重试。", exception); }
    }

    void save(BigDecimal value) {
        String number = Amount.string(Amount.rounded(value));
        List<Entry> updated = new ArrayList<>(entries);
        // number is the rounded plain text, so saving an equal amount moves it to the front with a
        // fresh date; the list is capped at the 500 newest.
        updated.removeIf(entry -> entry.number.equals(number));
        updated.add(0, new Entry(number, Amount.uppercase(value), System.currentTimeMillis()));
        persist(updated.size() > 500 ? updated.subList(0, 500) : updated);
    }

    void delete(String number) { List<Entry> updated = new ArrayList<>(entries); updated.removeIf(entry -> entry.number.equals(number)); persist(updated); }

    void clear() { persist(new ArrayList<>()); }

    void persist(List<Entry> updated) {
        FileOutputStream output = null;
        try {
            JSONArray values = new JSONArray();
            for (Entry entry : updated) values.put(new JSONObject().put("number", entry.number).put("upper", entry.upper).put("date", entry.date));
            output = file.startWrite();
            output.write(values.toString().getBytes(StandardCharsets.UTF_8));
            file.finishWrite(output);
            entries.clear();
            entries.addAll(updated);
        } catch (Exception exception) { if (output != null) file.failWrite(output); throw new IllegalStateException("历史记录保存失败，请重试。", exception); }
    }
}
