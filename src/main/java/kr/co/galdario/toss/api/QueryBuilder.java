/*
 * Builds a JSON search query object step by step and renders it as JSON text, as a URL-encoded GET
 * string, or as ApiParams. Every fluent method mutates the one shared `data` JsonObject, whose
 * top-level keys are the RootKey names. Filter calls add one new object to the array under their
 * root key, so repeated calls pile up rather than replace. queryString and apiParams flatten the
 * tree recursively through queryAppend into Query items. Each item holds a bracketed key path and
 * a string leaf value. setFilters maps a FilterParams onto these calls.
 */
package kr.co.galdario.toss.api;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import ian.and.lib.network.volley.ApiParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;

@Data
public class QueryBuilder implements Cloneable {
	/**
	 * Shared parser, used only by the String constructor.
	 */
	static Gson gson = new GsonBuilder().create();

	/**
	 * Constant names are used verbatim as top-level JSON keys through toString().
	 */
	public static enum RootKey { filter, sort, term, query_string, pagination, nfilter, orfilter }


	@Setter @Getter JsonObject data = null;

	public QueryBuilder() {
		data = new JsonObject();
	}

	/**
	 * The text must parse to a JSON object, since it is read as JsonObject.
	 */
	public QueryBuilder(String json) {
		data = gson.fromJson(json, JsonObject.class);
	}

	@Override
	protected QueryBuilder clone() {
		// Serializing and re-parsing gives a new, independent tree, so changes to the clone do not
		// reach this builder's data.
		return new QueryBuilder(data.toString());
	}

	/*** Encoding util ***/
	public static class Query implements Cloneable {
		/**
		 * Top-level JSON key that starts the parameter name.
		 */
		private String rootKey;
		/**
		 * Nested path segments below rootKey, one per object key or array index.
		 */
		private List<String> keys;
		/**
		 * Leaf value; queryAppend sets it before adding the item to the result.
		 */
		private String value;

		public Query(String rootKey, List<String> keys) {
			this.rootKey = rootKey;
			if (keys != null) {
				// Copies the list so that appendKey on a clone does not grow the parent's path.
				this.keys = new ArrayList<>(keys);
			}
		}

		public Query(String rootKey) {
			this.rootKey = rootKey;
		}

		public Query appendKey(String key) {
			if (keys == null) {
				keys = new ArrayList<>();
			}
			keys.add(key);
			return this;
		}

		public Query setValue(String value) {
			this.value = value;
			return this;
		}

		public String getKey() {
			StringBuilder key = new StringBuilder(rootKey);
			if (this.keys != null) {
				for (int i = 0; i < keys.size(); i++) {
					String k = keys.get(i);
					// A numeric last segment becomes "[]", while numeric inner segments stay
					// indexed. For example, rootKey filter with keys 0, mall_name, 1 gives
					// "filter[0][mall_name][]".
					if (i == keys.size() - 1 && k.matches("[0-9]*")) {
						key.append("[]");
					} else {
						key.append("[").append(k).append("]");
					}
				}
			}
			return key.toString();
		}

		public String toString() {
			String s = "";
			try {
				// Only the value is URL-encoded; the brackets in the key are left as they are.
				s = getKey() + "=" + URLEncoder.encode(value, "UTF-8");
			} catch (UnsupportedEncodingException ex) {
			}
			return s;
		}

		@Override
		protected Query clone() {
			// Goes through the list-copying constructor, so the clone gets its own keys list.
			Query item = new Query(rootKey, keys).setValue(value);
			return item;
		}

	}


	/**
	 * Wraps one pair into its own object and appends it. For example, sort becomes
	 * [{"price":"asc"}].
	 */
	private void add(RootKey rootKey, String key, String value) {
		JsonObject item = new JsonObject();
		item.addProperty(key, value);
		addToArray(rootKey, item);
	}

	private void addToArray(RootKey rootKey, JsonObject json) {
		String root = rootKey.toString();
		if (!data.has(root)) {
			data.add(root, new JsonArray());
		}

		JsonArray array = data.get(root).getAsJsonArray();
		array.add(json);
	}

	/**
	 * Here the root holds an object, not an array. Several values are appended to an array under
	 * subkey, which builds up across calls. A single value replaces the subkey with a plain
	 * string. An empty array adds only the root object.
	 */
	private void addToArrayWithSubkey(RootKey rootKey, String subkey, String[] values) {
		String root = rootKey.toString();
		if (!data.has(root)) {
			data.add(root, new JsonObject());
		}

		if (values.length > 1) {
			if (!data.getAsJsonObject(root).has(subkey)) {
				data.getAsJsonObject(root).add(subkey, new JsonArray());
			}
			JsonArray array = data.getAsJsonObject(root).getAsJsonArray(subkey);
			for (String value : values) {
				array.add(new JsonPrimitive(value));
			}
		} else if (values.length == 1) {
			data.getAsJsonObject(root).addProperty(subkey, values[0]);
		}
	}

	public QueryBuilder _addFilter(String key, String filter) {
		return _addFilter(key, Arrays.asList(filter));
	}

	public QueryBuilder _addFilter(String key, List filters) {
		addFilterValues(RootKey.filter, key, filters);

		return this;
	}

	public QueryBuilder _addOrFilter(String key, String filter) {
		return _addOrFilter(key, Arrays.asList(filter));
	}

	public QueryBuilder _addOrFilter(String key, List filters) {
		addFilterValues(RootKey.orfilter, key, filters);

		return this;
	}

	public QueryBuilder _addNotFilter(String key, String filter) {
		return _addNotFilter(key, Arrays.asList(filter));
	}

	public QueryBuilder _addNotFilter(String key, List filters) {
		addFilterValues(RootKey.nfilter, key, filters);

		return this;
	}

	/**
	 * Null or empty lists add nothing, which lets setFilters pass absent lists freely. Each call
	 * appends a fresh object even when the key repeats. ["A","B"] under mall_name becomes
	 * {"mall_name":["A","B"]}, and ["A"] becomes {"mall_name":"A"}. Elements are stored through
	 * toString().
	 */
	private void addFilterValues(RootKey rootKey, String key, List values) {
		if (values == null || values.size() == 0) {
			return;
		}

		String root = rootKey.toString();
		if (!data.has(root)) {
			JsonArray ary = new JsonArray();
			data.add(root, ary);
		}

		JsonObject filterSub = new JsonObject();
		data.get(root).getAsJsonArray().add(filterSub);

		if (values.size() > 1) {
			if (!filterSub.has(key)) {
				filterSub.add(key, new JsonArray());
			}

			JsonArray array = filterSub.getAsJsonArray(key);
			for (Object value : values) {
				array.add(new JsonPrimitive(value.toString()));
			}
		} else if (values.size() == 1) {
			filterSub.addProperty(key, values.get(0).toString());
		}
	}

	/**
	 * Appends {"range":{key:{"lte":..,"gte":..}}} to the filter array. A null bound is left out;
	 * with both null the inner object is empty.
	 */
	public QueryBuilder addRangeFilter(String key, String lte, String gte) {
		RootKey rootKey = RootKey.filter;

		String root = rootKey.toString();
		if (!data.has(root)) {
			JsonArray ary = new JsonArray();
			data.add(root, ary);
		}

		JsonObject subRoot = new JsonObject();

		JsonObject range = new JsonObject();
		JsonObject filterSub = new JsonObject();

		subRoot.add("range", range);
		range.add(key, filterSub);
		// The nested objects are attached before they are filled, which works because the tree
		// holds references to them.
		data.get(root).getAsJsonArray().add(subRoot);

		if (lte != null) {
			filterSub.addProperty("lte", lte);
		}
		if (gte != null) {
			filterSub.addProperty("gte", gte);
		}

		return this;
	}

	/**
	 * Entries keep call order, one object per call.
	 */
	public QueryBuilder addSort(String key, String ascOrDesc) {
		RootKey rootKey = RootKey.sort;

		add(rootKey, key, ascOrDesc);
		return this;
	}

	public QueryBuilder addTerm(String key, String[] terms) {
		RootKey rootKey = RootKey.term;

		addToArrayWithSubkey(rootKey, key, terms);
		return this;
	}

	/**
	 * data.add replaces any earlier query_string object.
	 */
	public QueryBuilder setQueryString(String queryString, String[] fields) {
		RootKey rootKey = RootKey.query_string;

		JsonObject item = new JsonObject();
		item.addProperty("query", queryString);
		if (fields != null) {
			JsonArray array = new JsonArray();
			for (String f : fields) {
				array.add(new JsonPrimitive(f));
			}
			item.add("fields", array);
		}

		data.add(rootKey.toString(), item);
		return this;
	}

	/**
	 * Sets a top-level property, overwriting any value under the same key.
	 */
	public QueryBuilder setRawParam(String key, String value) {
		data.addProperty(key, value);
		return this;
	}

	public QueryBuilder setSize(Integer size) {
		setPagination(size, null);
		return this;
	}
	public QueryBuilder setPage(Integer page) {
		setPagination(null, page);
		return this;
	}
	/**
	 * Merges into the existing pagination object, so setSize followed by setPage keeps both. An
	 * existing pagination entry must be an object for the cast to succeed.
	 */
	public QueryBuilder setPagination(Integer size, Integer page) {
		String rootKey = RootKey.pagination.toString();
		JsonObject pagination;
		if (!data.has(rootKey)) {
			pagination = new JsonObject();
			data.add(rootKey, pagination);
		} else {
			pagination = (JsonObject)data.get(rootKey);
		}

		if (size != null) pagination.addProperty("size", size);
		if (page != null) pagination.addProperty("page", page);
		return this;
	}

	/**
	 * baseParams must not be null. Base lists with more than one value go to orfilter; otherwise
	 * they go to filter, where null or empty lists are skipped.
	 */
	public QueryBuilder setFilters(FilterParams baseParams) {
		if (baseParams.queryString != null) {
			setQueryString(baseParams.queryString, null);
		}

		//find으로 검색하는 것이므로 조건이 '&'로 조합된다
		//중복으로 조건을 줄 때에는 or을 줘야 한다

		if (baseParams.getBaseMalls() != null && baseParams.getBaseMalls().size() > 1) {
			_addOrFilter("mall_name", baseParams.getBaseMalls());
		} else {
			_addFilter("mall_name", baseParams.getBaseMalls());
		}

		if (baseParams.getBaseCategories() != null && baseParams.getBaseCategories().size() > 1) {
			_addOrFilter("categories", baseParams.getBaseCategories());
		} else {
			_addFilter("categories", baseParams.getBaseCategories());
		}

		if (baseParams.getBaseStyles() != null && baseParams.getBaseStyles().size() > 1) {
			_addOrFilter("styles", baseParams.getBaseStyles());
		} else {
			_addFilter("styles", baseParams.getBaseStyles());
		}

		if (baseParams.getBaseTags() != null && baseParams.getBaseTags().size() > 1) {
			_addOrFilter("tags", baseParams.getBaseTags());
		} else {
			_addFilter("tags", baseParams.getBaseTags());
		}

		if (baseParams.getBaseEventKeywords() != null && baseParams.getBaseEventKeywords().size() > 1) {
			_addOrFilter("event_keywords", baseParams.getBaseEventKeywords());
		} else {
			_addFilter("event_keywords", baseParams.getBaseEventKeywords());
		}

		_addFilter("keywords", baseParams.getBaseKeywords());

		_addFilter("demographics", baseParams.getBaseDemographics());

		// Excluded categories go to nfilter.
		_addNotFilter("categories", baseParams.getExceptCategories()); //뺄 것이 있다면?

		_addOrFilter("id", baseParams.getBaseIds());
		if (baseParams.getIsNewItem()) {
			Date now = new Date();

			Calendar cal = GregorianCalendar.getInstance();
			cal.setTime(now);
			// The day arithmetic runs in UTC, while SimpleDateFormat formats in its own default
			// zone. The lower bound is the date one day back, and the upper bound is the literal
			// "now".
			cal.setTimeZone(TimeZone.getTimeZone("UTC")); //시간이 당겨져서 나온다
			cal.add(Calendar.DATE, -1);
			cal.set(Calendar.HOUR_OF_DAY, 0);

			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			addRangeFilter("updated_at", "now", df.format(cal.getTime()) );
		}

		Integer priceGTE = baseParams.getPriceGTE();
		Integer priceLTE = baseParams.getPriceLTE();
		if (priceGTE != null || priceLTE != null) {
			// Prices are turned into strings. The lte bound is passed first and the gte bound
			// second, matching addRangeFilter's order.
			addRangeFilter("product_price", priceLTE != null? "" + priceLTE : null, priceGTE != null? "" + priceGTE : null);
		}

		//선택한 조건들은 or로 조합된다
		_addOrFilter("categories", baseParams.getCategories());
		// Each selected list gets its own orfilter entry, separate from the base entries for the
		// same key.
		_addOrFilter("keywords", baseParams.getKeywords());
		_addOrFilter("demographics", baseParams.getDemographics());
		_addOrFilter("styles", baseParams.getStyles());
		_addOrFilter("tags", baseParams.getTags());
		_addOrFilter("event_keywords", baseParams.getEventKeywords());

		return this;
	}

	public String build() {
		// Compact JSON of the whole tree.
		return data.toString();
	}

	//GET parameter를 만드는 방법
	public String queryString() {
		// Pairs are joined with "&" and logged under the tag "query". For example,
		// {"filter":[{"mall_name":["A","B"]}],"pagination":{"size":20}} gives
		// "filter[0][mall_name][]=A&filter[0][mall_name][]=B&pagination[size]=20".
		List<Query> result = new ArrayList<>();
		queryAppend(null, null, data, result);

		StringBuilder sb = new StringBuilder();
		for (Query query : result) {
			if (sb.length() != 0) sb.append("&");
			sb.append(query.toString());
		}
		Log.d("query", sb.toString());
		return sb.toString();
	}

	public ApiParams apiParams() {
		ApiParams params = new ApiParams();
		List<Query> result = new ArrayList<>();
		queryAppend(null, null, data, result);

		for (Query query : result) {
			// Keys are the same as in queryString, but values go in unencoded.
			params.put(query.getKey(), query.value);
		}
		return params;
	}

	/**
	 * A null key marks the top-level call, where json must be an object. Each deeper level extends
	 * the parent's path. Primitives become leaves with their string value, and JSON nulls produce
	 * no parameter.
	 */
	private void queryAppend(Query parent, String key, JsonElement json, List<Query> result) {
		if (key == null) {
			Set<Map.Entry<String, JsonElement>> entrySet = json.getAsJsonObject().entrySet();
			for (Map.Entry<String, JsonElement> entry : entrySet) {
				String rootKey = entry.getKey(); //역시 문자열. 최초의 key값이 된다
				queryAppend(null, rootKey, entry.getValue(), result);
			}
		} else {
			Query child;
			if (parent == null) {
				child = new Query(key);
			}  else {
				// The clone is needed because appendKey mutates. Without it, sibling keys would
				// pile onto one shared path.
				child = parent.clone().appendKey(key); //참조
			}

			if (json.isJsonArray()) {
				int idx = 0;
				JsonArray array = json.getAsJsonArray();
				for (JsonElement subItem : array) {
					// The array index becomes a path segment, which getKey turns into "[]" when it
					// is the last one.
					queryAppend(child, "" + idx, subItem, result);

					idx++;
				}
			} else if (json.isJsonObject()) {
				JsonObject obj = json.getAsJsonObject();
				Set<Map.Entry<String, JsonElement>> entrySet = obj.entrySet();
				for (Map.Entry<String, JsonElement> entry : entrySet) {
					queryAppend(child, entry.getKey(), entry.getValue(), result);
				}
			} else if (json.isJsonPrimitive()) {
				child.setValue(json.getAsString());
				result.add(child);
			} else if (json.isJsonNull()) {
				//pass
			}
		}
	}
}
