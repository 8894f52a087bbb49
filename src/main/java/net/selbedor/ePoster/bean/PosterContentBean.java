package net.selbedor.ePoster.bean;

import java.io.Serializable;

import net.selbedor.common.control.imageSel.util.ImageItem;

import org.json.JSONObject;

/**
 * One pane of a poster: an image (type 0) or a text (type 1, type 2 in purple), placed in the
 * left (lor 0) or right column, one or two columns wide (cols) and rows grid rows high.
 */
public class PosterContentBean implements Serializable {

	/**
	 * Saved posters carry their panes serialized. Changing this value, or a field's type, makes
	 * them unreadable.
	 */
	private static final long	serialVersionUID	= 1L;

	public int					type				= 0;
	public int					lor					= 0;
	/**
	 * cols and rows default to 1, so a pane read without them still spans one cell.
	 */
	public int					cols				= 1;
	public int					rows				= 1;
	public String				title				= "";
	/**
	 * 0 bottom, 1 top, 2 left half, 3 right half.
	 */
	public int					titlePos			= 0;
	/**
	 * Server path of the image; the share code prefixes it with ComArgs.webURL.
	 */
	public String				imgPath				= "";
	public String				text				= "";

	/**
	 * Image picked in the designer; not stored with the poster.
	 */
	public transient ImageItem	imageItem			= null;

	public PosterContentBean() {

	}

	/**
	 * One element of a poster's "listPoster" array. A missing key stops parsing there and leaves
	 * the rest at their defaults.
	 */
	public PosterContentBean(JSONObject json) {
		try {
			type = json.getInt("type");
			lor = json.getInt("lor");
			cols = json.getInt("cols");
			rows = json.getInt("rows");
			title = json.getString("title");
			titlePos = json.getInt("titlePos");
			imgPath = json.getString("imgPath");
			text = json.getString("text");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The pane as a JSON object in the form the JSONObject constructor reads.
	 */
	public String getPosterContentString() {
		// This writes exactly the keys the JSON constructor reads, so a pane round-trips.
		// imageItem is not written.
		JSONObject json = new JSONObject();
		try {
			json.put("type", type);
			json.put("lor", lor);
			json.put("cols", cols);
			json.put("rows", rows);
			json.put("title", title);
			json.put("titlePos", titlePos);
			json.put("imgPath", imgPath);
			json.put("text", text);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
