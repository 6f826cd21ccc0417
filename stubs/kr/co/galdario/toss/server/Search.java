/*
 * Part of the replacement for the app's API server used for runs and tests here (see ApiServer).
 * Reads the Rails-style query that QueryBuilder sends (filter, orfilter, nfilter, range, sort,
 * pagination, query_string, count) and applies it to JSON documents, with facet counts.
 */
package kr.co.galdario.toss.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

class Search {

    final JsonObject tree = new JsonObject();

    /** Builds the parameter tree from decoded key/value pairs, e.g. filter[0][tags][]=a. */
    Search(List<String[]> params) {
        for (String[] kv : params) {
            String key = kv[0];
            int b = key.indexOf('[');
            List<String> path = new ArrayList<>();
            path.add(b < 0 ? key : key.substring(0, b));
            while (b >= 0 && b < key.length()) {
                int e = key.indexOf(']', b);
                if (e < 0) break;
                path.add(key.substring(b + 1, e));
                b = e + 1;
            }
            JsonObject node = tree;
            for (int i = 0; i < path.size(); i++) {
                String seg = path.get(i);
                boolean last = i == path.size() - 1;
                String next = last ? null : path.get(i + 1);
                if (last) {
                    node.addProperty(seg, kv[1]);
                } else if ("".equals(next)) {
                    if (!node.has(seg) || !node.get(seg).isJsonArray()) node.add(seg, new JsonArray());
                    node.getAsJsonArray(seg).add(kv[1]);
                    break;
                } else {
                    if (!node.has(seg) || !node.get(seg).isJsonObject()) node.add(seg, new JsonObject());
                    node = node.getAsJsonObject(seg);
                }
            }
        }
    }

    boolean wantsCounts() {
        return tree.has("count") && "true".equals(tree.get("count").getAsString());
    }

    /** Documents that pass filter, orfilter, nfilter and query_string, sorted. */
    List<JsonObject> select(List<JsonObject> docs) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject doc : docs) {
            if (matches(doc)) out.add(doc);
        }
        sort(out);
        return out;
    }

    /** The requested page; everything when no pagination is given. */
    List<JsonObject> page(List<JsonObject> docs) {
        JsonObject p = obj(tree, "pagination");
        if (p == null || !p.has("size")) return docs;
        int size = Integer.parseInt(p.get("size").getAsString());
        int page = p.has("page") ? Integer.parseInt(p.get("page").getAsString()) : 1;
        int from = Math.max(0, (page - 1) * size);
        if (from >= docs.size()) return new ArrayList<>();
        return docs.subList(from, Math.min(docs.size(), from + size));
    }

    boolean matches(JsonObject doc) {
        for (JsonObject entry : entries("filter")) {
            for (Map.Entry<String, JsonElement> c : entry.entrySet()) {
                if (c.getKey().equals("range")) {
                    for (Map.Entry<String, JsonElement> r : c.getValue().getAsJsonObject().entrySet()) {
                        if (!inRange(doc, r.getKey(), r.getValue().getAsJsonObject())) return false;
                    }
                } else if (!anyEqual(doc, c.getKey(), c.getValue())) {
                    return false;
                }
            }
        }
        // Every orfilter clause is one "should": at least one of them has to match.
        List<JsonObject> ors = entries("orfilter");
        if (!ors.isEmpty()) {
            boolean any = false;
            for (JsonObject entry : ors) {
                for (Map.Entry<String, JsonElement> c : entry.entrySet()) {
                    any |= anyEqual(doc, c.getKey(), c.getValue());
                }
            }
            if (!any) return false;
        }
        for (JsonObject entry : entries("nfilter")) {
            for (Map.Entry<String, JsonElement> c : entry.entrySet()) {
                if (anyEqual(doc, c.getKey(), c.getValue())) return false;
            }
        }
        JsonObject qs = obj(tree, "query_string");
        if (qs != null && qs.has("query")) {
            String q = qs.get("query").getAsString().trim().toLowerCase(Locale.ROOT);
            if (q.length() > 0 && !textMatch(doc, q, qs.get("fields"))) return false;
        }
        return true;
    }

    private List<JsonObject> entries(String root) {
        List<JsonObject> out = new ArrayList<>();
        JsonObject o = obj(tree, root);
        if (o != null) {
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                if (e.getValue().isJsonObject()) out.add(e.getValue().getAsJsonObject());
            }
        }
        return out;
    }

    private static boolean anyEqual(JsonObject doc, String field, JsonElement wanted) {
        List<String> want = new ArrayList<>();
        if (wanted.isJsonArray()) {
            for (JsonElement w : wanted.getAsJsonArray()) want.add(w.getAsString());
        } else {
            want.add(wanted.getAsString());
        }
        for (JsonElement v : values(doc, field)) {
            if (want.contains(v.getAsString())) return true;
        }
        return false;
    }

    private static boolean inRange(JsonObject doc, String field, JsonObject bounds) {
        for (JsonElement v : values(doc, field)) {
            String s = v.getAsString();
            boolean ok = true;
            if (bounds.has("lte")) ok = compare(s, bounds.get("lte").getAsString()) <= 0;
            if (ok && bounds.has("gte")) ok = compare(s, bounds.get("gte").getAsString()) >= 0;
            if (ok) return true;
        }
        return false;
    }

    private static boolean textMatch(JsonObject doc, String q, JsonElement fields) {
        List<JsonElement> vals = new ArrayList<>();
        if (fields == null || !fields.isJsonArray()) {
            for (Map.Entry<String, JsonElement> e : doc.entrySet()) vals.addAll(values(doc, e.getKey()));
        } else {
            for (JsonElement f : fields.getAsJsonArray()) vals.addAll(values(doc, f.getAsString().replace(".ngram", "")));
        }
        for (String term : q.split("\\s+")) {
            for (JsonElement v : vals) {
                if (v.getAsString().toLowerCase(Locale.ROOT).contains(term)) return true;
            }
        }
        return false;
    }

    private void sort(List<JsonObject> docs) {
        final List<String[]> keys = new ArrayList<>();
        for (JsonObject entry : entries("sort")) {
            for (Map.Entry<String, JsonElement> e : entry.entrySet()) {
                keys.add(new String[]{e.getKey(), e.getValue().getAsString()});
            }
        }
        if (keys.isEmpty()) return;
        Collections.sort(docs, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                for (String[] k : keys) {
                    List<JsonElement> va = values(a, k[0]);
                    List<JsonElement> vb = values(b, k[0]);
                    // Documents without the field go last whatever the direction.
                    if (va.isEmpty() || vb.isEmpty()) {
                        if (va.isEmpty() != vb.isEmpty()) return va.isEmpty() ? 1 : -1;
                        continue;
                    }
                    int c = Search.compare(va.get(0).getAsString(), vb.get(0).getAsString());
                    if (c != 0) return "desc".equalsIgnoreCase(k[1]) ? -c : c;
                }
                return 0;
            }
        });
    }

    /** Primitive values at a dotted path; arrays on the way are walked. */
    static List<JsonElement> values(JsonElement el, String path) {
        List<JsonElement> out = new ArrayList<>();
        collect(el, path.split("\\."), 0, out);
        return out;
    }

    private static void collect(JsonElement el, String[] path, int i, List<JsonElement> out) {
        if (el == null || el.isJsonNull()) return;
        if (el.isJsonArray()) {
            for (JsonElement e : el.getAsJsonArray()) collect(e, path, i, out);
        } else if (i == path.length) {
            if (el.isJsonPrimitive()) out.add(el);
        } else if (el.isJsonObject()) {
            collect(el.getAsJsonObject().get(path[i]), path, i + 1, out);
        }
    }

    /** Numbers compare as numbers, dates (or "now") as dates, anything else as text. */
    static int compare(String a, String b) {
        try {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException ignored) {
        }
        Date da = parseDate(a);
        Date db = parseDate(b);
        if (da != null && db != null) return da.compareTo(db);
        return a.compareTo(b);
    }

    static Date parseDate(String s) {
        if ("now".equals(s)) return new Date();
        String[] formats = {"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"};
        for (String f : formats) {
            SimpleDateFormat df = new SimpleDateFormat(f, Locale.ROOT);
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return df.parse(s);
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    private static JsonObject obj(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : null;
    }

    /**
     * The nodes of a Category tree that occur in the docs' field, each with the number of docs
     * holding its name; nodes no doc holds are left out. No tree (a node without children) gives null.
     */
    static JsonArray treeCounts(JsonArray nodes, List<JsonObject> docs, String field) {
        if (nodes == null) return null;
        JsonArray out = new JsonArray();
        for (JsonElement n : nodes) {
            JsonObject node = n.getAsJsonObject();
            String name = node.get("name").getAsString();
            int count = 0;
            for (JsonObject doc : docs) {
                for (JsonElement v : values(doc, field)) {
                    if (v.getAsString().equals(name)) {
                        count++;
                        break;
                    }
                }
            }
            if (count == 0) continue;
            JsonObject copy = new JsonObject();
            copy.add("id", node.get("id"));
            copy.addProperty("name", name);
            copy.addProperty("count", count);
            copy.add("children", treeCounts(node.getAsJsonArray("children"), docs, field));
            out.add(copy);
        }
        return out;
    }

    /** Flat counts of a string-list field, most frequent first: [{key: value, count, children:[]}]. */
    static JsonArray flatCounts(List<JsonObject> docs, String field, String key) {
        final Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonObject doc : docs) {
            for (JsonElement v : values(doc, field)) {
                Integer c = counts.get(v.getAsString());
                counts.put(v.getAsString(), c == null ? 1 : c + 1);
            }
        }
        List<String> names = new ArrayList<>(counts.keySet());
        Collections.sort(names, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return counts.get(b) - counts.get(a);
            }
        });
        JsonArray out = new JsonArray();
        for (String name : names) {
            JsonObject o = new JsonObject();
            o.addProperty(key, name);
            o.addProperty("count", counts.get(name));
            o.add("children", new JsonArray());
            out.add(o);
        }
        return out;
    }
}
