/*
 * Parses a bundled XML resource into LoseWeight entries filtered by a directory name, shows them
 * through GridAdapter and reacts to taps and the back key. Tapping an entry tagged "0" reloads the
 * list with that entry's name as the directory. Any other tag starts MusicPlayer with the whole
 * list, the tapped entry, its file, image and the list size. The loseweight field is shared state:
 * onCreate tags it "3", taps replace it, and onKeyDown reads its tag to choose between going back
 * to the root list and asking to exit.
 */
package com.quaviTor;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import com.Bean.GridAdapter;
import com.Bean.LoseWeight;
import com.uilt.LoseWeight_Handler;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.XMLReader;

public class main extends ListActivity {
	private List<LoseWeight> loseInfo = null;
	private int loseInfoSize;
	private List<Map<String, Object>> mListItem;

	/**
	 * onKeyDown reads this entry's tag, so onCreate sets a placeholder before any key press can
	 * arrive.
	 */
	private LoseWeight loseweight = null;
	private Map<String, String> files = new HashMap<String, String>();
	private Button button = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		// "LoseWeight" is the root directory name, and onKeyDown reloads the same name.
		updateListView("LoseWeight");
		// 标识
		loseweight = new LoseWeight();
		loseweight.setTagName("3");

	}

	private void tagName(String dirname) {
		updateListView(dirname);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if (loseInfo != null) {
			loseweight = loseInfo.get(position);
			// Tag "0" marks a directory, so the list is replaced in place instead of opening a new
			// screen.
			if (loseweight.getTagName().equals("0")) {
				String dirname = loseweight.getName();
				tagName(dirname);
			} else {
				Intent intent = new Intent(this, MusicPlayer.class);
				intent.putExtra("File", loseweight.getFile());
				Bundle bundle = new Bundle();
				// The cast holds because parse always builds an ArrayList.
				bundle.putSerializable("list", (Serializable) loseInfo);
				intent.putExtras(bundle);
				intent.putExtra("titleImg", loseweight.getImg());
				// The size is sent as text, so five entries arrive as "5".
				intent.putExtra("loseInfoSize", loseInfoSize + "");
				intent.putExtra("loseweight", loseweight);
				startActivity(intent);
			}
		}
		super.onListItemClick(l, v, position, id);
	}

	private void updateListView(String dirname) {
		updateListViewAdapter(dirname);
	}

	private void updateListViewAdapter(String dirname) {
		// Parsing runs again on every navigation. If parsing fails, the entries collected before
		// the exception are kept, which may be none.
		loseInfo = parse(Constant.xmlURL, dirname);
		mListItem = getData(loseInfo);
		if (loseInfo != null)
			loseInfoSize = loseInfo.size();
		GridAdapter adapter = new GridAdapter(this, loseInfo);
		setListAdapter(adapter);
	}

	private List<LoseWeight> parse(String xmlStr, String dirname) {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		List<LoseWeight> info = new ArrayList<LoseWeight>();
		// The path is resolved on the classpath. If the resource is missing, the parse throws and
		// the catch leaves the list empty.
		try (InputStream inputStream = this.getClassLoader().getResourceAsStream(xmlStr)) {
			SAXParser parser = factory.newSAXParser();
			XMLReader xmlreader = parser.getXMLReader();
			// The handler appends to info only the entries that match dirname.
			LoseWeight_Handler handler = new LoseWeight_Handler(info, dirname);
			xmlreader.setContentHandler(handler);
			parser.parse(inputStream, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	private List<Map<String, Object>> getData(List<LoseWeight> loseInfo) {

		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		Iterator<LoseWeight> iterator = loseInfo.iterator();

		while (iterator.hasNext()) {
			LoseWeight lose = iterator.next();

			HashMap<String, Object> map = new HashMap<String, Object>();

			map.put("name", lose.getName());
			map.put("file", lose.getFile());
			map.put("tagname", lose.getTagName());

			// The key is the entry's name, so entries with the same name keep the last file read.
			files.put(lose.getName(), lose.getFile());

			list.add(map);
			// These settings sit inside the loop, so an empty list leaves the divider unchanged.
			this.getListView().setDividerHeight(0);
			this.getListView().setDivider(null);
			this.getListView().setVerticalScrollBarEnabled(false);
		}
		return list;
	}

	/** 按手机键退出(boolean) */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Back from a directory returns to the root list and consumes the key.
			if (loseweight.getTagName().equals("0")) {// 目录
				updateListView("LoseWeight");
				loseweight.setTagName("3");
				return true;
			}
			// This also reloads the root, but it returns false, so the default back handling still
			// runs.
			if (loseweight.getTagName().equals("1")) {
				updateListView("LoseWeight");// 首页
				loseweight.setTagName("3");
				return false;
			}
			// 当不是目录，也不是首页退出时询问
			this.ShowMessageDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * OK finishes the activity, and Cancel only closes the dialog.
	 */
	protected void ShowMessageDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(R.string.alert_dialog_two_buttons_title);

		builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				main.this.finish();
			}
		});

		builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		builder.create().show();
	}
}
