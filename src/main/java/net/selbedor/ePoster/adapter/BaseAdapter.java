/*
 * Generic list adapter that keeps its items in a public list that subclasses fill and read
 * directly. Each mutator creates the list on first use when it is null, changes it, then calls
 * notifyDataSetChanged so attached views redraw. getView and getItemId return null and 0 here, so
 * subclasses supply the rows and ids.
 */
package net.selbedor.ePoster.adapter;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 适配器基类
 * @param <T>  支持的类型
 */
public class BaseAdapter<T> extends android.widget.BaseAdapter {
	public List<T> _listObject = null;

	@Override
	public int getCount() {
		return _listObject != null ? _listObject.size() : 0;
	}

	@Override
	public T getItem(int position) {
		// Returns null for a missing or empty list; a position outside a non-empty list throws
		// from List.get.
		return _listObject != null && _listObject.size() > 0 ? _listObject.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	public void clear() {
		if (_listObject != null) {
			_listObject.clear();
		}
		notifyDataSetChanged();
	}

	public void setList(List<T> list) {
		_listObject = list;
		notifyDataSetChanged();
	}

	public void insertItem(int idx, T item) {
		if (_listObject == null) {
			_listObject = new ArrayList<T>();
		}
		_listObject.add(idx, item);
		notifyDataSetChanged();
	}

	public void insertItems(int idx, List<T> items) {
		if (_listObject == null) {
			_listObject = new ArrayList<T>();
		}
		_listObject.addAll(idx, items);
		notifyDataSetChanged();
	}

	public void addItem(T item) {
		if (_listObject == null) {
			_listObject = new ArrayList<T>();
		}
		_listObject.add(item);
		notifyDataSetChanged();
	}

	public void addItems(List<T> items) {
		if (_listObject == null) {
			_listObject = new ArrayList<T>();
		}
		_listObject.addAll(items);
		notifyDataSetChanged();
	}

	public int getMaxId() {
		int id = 0;
		if (_listObject != null) {
			// Treats the first item's id as the largest and the last item's id as the smallest;
			// with this class's getItemId, both results are 0.
			id = (int) getItemId(0);
		}
		return id;
	}

	public int getMinId() {
		int id = 0;
		if (_listObject != null) {
			id = (int) getItemId(getCount() - 1);
		}
		return id;
	}
}
