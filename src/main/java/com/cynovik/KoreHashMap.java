package com.cynovik;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

public class KoreHashMap<K, V> extends HashMap<K, V>{
    /**
     * Shared by all instances and built on the first unmapNulls call.
     */
    private static Set<Object> blankValues;
    // Removes from this map every key that is in the specified map
    public void except(Map<K,V> map) {
        for(Map.Entry<K,V> entry : map.entrySet())
        {
            this.remove(entry.getKey());
        }
    }

    /**
     * Drops keys missing from map. For shared keys, collides=true takes map's value, and false
     * keeps this map's value unless that value is null. Example: this {a:1, b:2} and map {a:9}
     * give {a:9} with true and {a:1} with false. Iterating a copy makes removal during the loop
     * safe.
     */
    public void intersect(Map<K,V> map, boolean collides) {
        // for every element in this
        for(Map.Entry<K,V> thisEntry : new ArrayList<>(entrySet()))     {
            // does the specified contain the key?
            if(map.containsKey(thisEntry.getKey())) {
                // put again, specified map will evaluate
                put(thisEntry.getKey(), map.get(thisEntry.getKey()), collides);
            }
            else {
                remove(thisEntry.getKey());
            }
        }
    }

    @Nullable
    public V pop(K key) {
       // Returns null both for a missing key and for a key mapped to null.
       V result = get(key);
        super.remove(key);
       return result;
    }

    /**
     * A null value counts as absent and is always overwritten. Both branches return the value held
     * before the call.
     */
    public Object put(K key, V value, boolean replace) {
        V prevValue = get(key);
        if(prevValue == null || replace) {
            return super.put(key, value);
        }
        return prevValue;
    }

    // maps a key and a value, if the key is already used
    public void remap(K key ,V value) {
        // only map if the key is already used
        if(containsKey(key)) {
            put(key, value);
        }
    }

    public String serialize() {
        return GsonUtility.convertToJSONString(this);
    }

    // Keeps only the keys that are in exactly one of the two maps.
    public void symmetricExcept(Map<K,V> map) {
        // Example: this {a, b} and map {b, c} give {a, c}.
        for(Map.Entry<K,V> entry : map.entrySet())
        {
            // does this map contain the key
            if(containsKey(entry.getKey())) {
                // the keys collide, so the key is removed
                remove(entry.getKey());
            }
            else {
                put(entry.getKey(), entry.getValue(), true);
            }
        }
    }

    @Override
    public String toString() {
        Iterator<Map.Entry<K, V>> it = entrySet().iterator();
        // An empty map prints "", not "{}". {a=1, b=2} prints "\na=1\nb=2".
        if (!it.hasNext())
            return "";

        StringBuilder sb = new StringBuilder();
        sb.append('\n');
        for (;;) {
            Map.Entry<K, V> e = it.next();
            K key = e.getKey();
            V value = e.getValue();
            // The self-reference check keeps a map that contains itself from recursing forever.
            sb.append(key   == this ? "(this Map)" : key);
            sb.append('=');
            sb.append(value == this ? "(this Map)" : value);
            if (!it.hasNext())
                return sb.toString();
            sb.append('\n');
        }
    }

    // Adds every entry of the specified map, replacing existing values only if replace is set
    public void union(Map<K,V> map, boolean replace) {
        for(Map.Entry<K,V> entry : map.entrySet()){
            put(entry.getKey(), entry.getValue(), replace);
        }
    }

    public void union(Map<K,V> map) {
        union(map, false);
    }

    // removes the key from the HashMap
    public void unmap(String key) {
        // Only a String key can match. A key of another type removes nothing.
        remove(key);
    }

    public void unmapAllKeys() {
        // for every key
        for(Map.Entry<K,V> entry : new ArrayList<>(entrySet()))
        {
            remove(entry.getKey());
        }
    }

    // as there are no great check for if a field is null in a valueset, we will map all values that are null or "" to be removed
    public void unmapNulls() {
        if(blankValues == null){
            blankValues = new HashSet<Object>();
            blankValues.add(null);
            blankValues.add("");
        }
        // Removes every entry whose value is null or "", so {a:null, b:"", c:"x"} becomes {c:"x"}.
        values().removeAll(blankValues);
    }

}
