/*
 * Cursor over a JSON array of CI objects that hands out a CiJsonReader per element; moveOutOfCi
 * has nothing to do, because each reader works on its own object.
 */
package com.torrotro.xltype.serialization.json;

import com.torrotro.xltype.serialization.CiListReader;
import com.torrotro.xltype.serialization.CiReader;
import com.torrotro.xltype.serialization.SerializationException;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;

/**
 * CiListReader over a JSONArray of CI objects.
 */
public class CiListJsonReader implements CiListReader {

    private final JSONArray array;
    /**
     * Starts at -1 so the first moveIntoCi lands on 0; with two elements, hasMoreCis is true at -1
     * and 0 and false at 1.
     */
    private int index = -1;

    public CiListJsonReader(JSONArray array) {
        this.array = array;
    }

    @Override
    public boolean hasMoreCis() {
        return index + 1 < array.length();
    }

    @Override
    public void moveIntoCi() {
        index++;
    }

    @Override
    public CiReader getCurrentCiReader() {
        try {
            return new CiJsonReader(array.getJSONObject(index));
        } catch (JSONException e) {
            throw new SerializationException(e);
        }
    }

    @Override
    public void moveOutOfCi() {
        // Do nothing
    }
}
