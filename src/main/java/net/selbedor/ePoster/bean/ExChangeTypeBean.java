package net.selbedor.ePoster.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One exchange category with its items.
 */
public class ExChangeTypeBean {

	public List<ExChangeListBean>	list	= new ArrayList<ExChangeListBean>();

	/**
	 * An error part way keeps the items read before it.
	 */
	public ExChangeTypeBean(JSONObject json) {
		try {
			// A missing or non-array "list" leaves the list empty, never null.
			JSONArray array = json.getJSONArray("list");
			int cnt = array.length();
			for (int i = 0; i < cnt; i++) {
				JSONObject js = array.getJSONObject(i);
				// Each item parses on its own, so an item with missing keys is still added, with
				// its defaults.
				list.add(new ExChangeListBean(js));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
