/* Stand-in for fastjson's JSONArray (see JSON.java): a list with typed getters. */
package com.alibaba.fastjson;

import java.util.ArrayList;
import java.util.List;

public class JSONArray extends JSON implements List<Object> {
    private final List<Object> list = new ArrayList<>();

    public JSONObject getJSONObject(int index) {
        Object v = list.get(index);
        // Apart from a String, an element must already be a JSONObject or the cast throws;
        // fastjson also turns a plain Map or a bean into a JSONObject.
        return v instanceof String ? parseObject((String) v) : (JSONObject) v;
    }

    public String getString(int index) {
        Object v = list.get(index);
        return v == null ? null : v.toString();
    }

    @Override public int size() { return list.size(); }
    @Override public boolean isEmpty() { return list.isEmpty(); }
    @Override public boolean contains(Object o) { return list.contains(o); }
    @Override public java.util.Iterator<Object> iterator() { return list.iterator(); }
    @Override public Object[] toArray() { return list.toArray(); }
    @Override public <T> T[] toArray(T[] a) { return list.toArray(a); }
    @Override public boolean add(Object o) { return list.add(o); }
    @Override public boolean remove(Object o) { return list.remove(o); }
    @Override public boolean containsAll(java.util.Collection<?> c) { return list.containsAll(c); }
    @Override public boolean addAll(java.util.Collection<?> c) { return list.addAll(c); }
    @Override public boolean addAll(int i, java.util.Collection<?> c) { return list.addAll(i, c); }
    @Override public boolean removeAll(java.util.Collection<?> c) { return list.removeAll(c); }
    @Override public boolean retainAll(java.util.Collection<?> c) { return list.retainAll(c); }
    @Override public void clear() { list.clear(); }
    @Override public Object get(int index) { return list.get(index); }
    @Override public Object set(int index, Object o) { return list.set(index, o); }
    @Override public void add(int index, Object o) { list.add(index, o); }
    @Override public Object remove(int index) { return list.remove(index); }
    @Override public int indexOf(Object o) { return list.indexOf(o); }
    @Override public int lastIndexOf(Object o) { return list.lastIndexOf(o); }
    @Override public java.util.ListIterator<Object> listIterator() { return list.listIterator(); }
    @Override public java.util.ListIterator<Object> listIterator(int i) { return list.listIterator(i); }
    @Override public List<Object> subList(int a, int b) { return list.subList(a, b); }
    @Override public boolean equals(Object o) { return o instanceof JSONArray && list.equals(((JSONArray) o).list); }
    @Override public int hashCode() { return list.hashCode(); }
}
