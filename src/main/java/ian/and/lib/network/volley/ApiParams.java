/*
 * Collects request parameters in one of two modes: an ordered list of text and file entries, or a
 * single raw post body that rules out any put. The list is read back as a URL-encoded string, a
 * text map or a file map. Adding a file marks the set as multipart; ApiRequest checks that flag
 * and then reads the raw list directly. Number and boolean puts store their text form through the
 * String put, so the post-body check applies to them as well.
 */
package ian.and.lib.network.volley;

import java.io.File;
import java.net.URLEncoder;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class ApiParams {
    String postBody;
    List<Parameter> params;

    boolean includeFile = false;
    boolean isMultiPart = false;

    public static class Parameter {
        String key;
        Object value;
        boolean isFile = false;

        /**
         * put(String, File) reaches this constructor because a File is not a String, and this is
         * the only place isFile becomes true.
         */
        Parameter(String key, Object file) {
            this.key = key;
            this.value = file;
            isFile = true;
        }

        Parameter(String key, String value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public String toString() {
            return key + "=" + value;
        }

        public String encodedString() {
            String s = null;
            try {
                // Only the value is encoded. For example, key a with value "b c" gives a=b+c. A null
                // value is sent as the text "null", as the Float put does. Returns null if encoding
                // fails.
                s = key + "=" + URLEncoder.encode(String.valueOf(value), "UTF-8");
            } catch (Exception e) {
            }
            return s;
        }
    }

    public ApiParams() {
        params = new ArrayList<Parameter>();
    }

    /**
     * In this mode params is null, so only the post-body accessors apply, and toString branches on
     * the mode for that reason.
     */
    public ApiParams(String postBody) {
        this.postBody = postBody;
        this.params = null;
    }


    public void put(String key, String value) throws InvalidParameterException {
        if (postBody != null)
            throw new InvalidParameterException("you can't add parameter when initialize with postbody");
        // Duplicate keys are kept in order: the URL string repeats them, while getMapTypeParams
        // keeps only the last value.
        params.add(new ApiParams.Parameter(key, value));
    }

    public void put(String key, File value) throws InvalidParameterException {
        if (postBody != null) {
            throw new InvalidParameterException("you can't add parameter when initialize with postbody");
        } else if (value == null) {
            throw new InvalidParameterException("you can't add File(null)");
        }

        // Adding a file switches the whole set to multipart, so even its text entries go out as
        // parts.
        includeFile = true;
        this.isMultiPart = true;
        params.add(new ApiParams.Parameter(key, value));
    }


    public void put(String key, Float value) throws InvalidParameterException {
        // For example, 1.5f becomes "1.5" before the String put runs.
        put(key, "" + value);
    }

    public void put(String key, Double value) throws InvalidParameterException {
        put(key, "" + value);
    }

    public void put(String key, Integer value) throws InvalidParameterException {
        put(key, "" + value);
    }

    public void put(String key, Boolean value) throws InvalidParameterException {
        put(key, "" + value);
    }


    public
    String getUrlTypeParams() {
        StringBuilder sb = new StringBuilder();
        for (ApiParams.Parameter param : params) {
            // An ampersand is added only before a non-file entry once text exists, so file entries
            // leave no stray separators: a=1, file f, b=2 gives a=1&b=2.
            if (sb.length() != 0 && !param.isFile)
                sb.append("&");
            if (!param.isFile)
                sb.append(param.encodedString());
        }
        return sb.toString();
    }

    public Map<String, String> getMapTypeParams() {
        Map<String, String> map = new HashMap<String, String>();
        for (ApiParams.Parameter param : params) {
            if (!param.isFile)
                map.put(param.key, (String) param.value);
        }
        return map;
    }

    public Map<String, File> getMapTypeFileParams() {
        Map<String, File> map = new HashMap<String, File>();
        for (ApiParams.Parameter param : params)
            if (param.isFile)
                map.put(param.key, (File) param.value);
        return map;
    }

    public List<Parameter> getRawParams() {
        // Returns the same list, not a copy, and ApiRequest walks it so parts keep the order they
        // were put in.
        return this.params;
    }

    public String getPostBody() {
        return postBody;
    }

    public boolean isJustPostBody() {
        return postBody != null;
    }

    public boolean isMultiPart() {
        return isMultiPart;
    }

    public void setIsMultiPart(boolean value) {
        this.isMultiPart = value;
    }



    @Override
    public String toString() {
        // For example, a=1 and b=2 print as ApiParam{a=1&b=2}.
        return (isJustPostBody() ? "ApiParam{" + postBody : "ApiParam{" + getUrlTypeParams()) + "}";
    }
}
