/*
 * Lists the MP3s found under the save folder in a grid and opens the player for a tapped item.
 * onCreate makes sure the folder exists, fills the grid through local, then attaches the click
 * listener. The listener hands MusicPlayer the whole list, the picked entry, its image and the
 * list size, the extras MusicPlayer.onCreate reads.
 */
package com.quaviTor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.Bean.GridMyStoreAdapter;
import com.Bean.LoseWeight;
import com.download.FileUtils;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class MyStoreActivity extends Activity {
	/**
	 * The same list backs the grid adapter and the click lookup, so a grid position indexes it
	 * directly.
	 */
	private List<LoseWeight> mp3Infos = null;
	private GridView gridview_title;
	private LoseWeight loseweight;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.show_mystore_list);
		gridview_title = (GridView) findViewById(R.id.showgridlist);
		initDisk();
		local();
		gridview_title.setOnItemClickListener(localListClick);
	}

	public AdapterView.OnItemClickListener localListClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> l, View view, int position, long id) {
			// With no list loaded a toast shows instead of opening the player.
			if (mp3Infos != null) {
				loseweight = mp3Infos.get(position);
				Intent intent = new Intent(MyStoreActivity.this, MusicPlayer.class);
				intent.putExtra("File", loseweight.getFile());
				Bundle bundle = new Bundle();
				bundle.putSerializable("list", (Serializable) mp3Infos);
				intent.putExtras(bundle);
				intent.putExtra("titleImg", loseweight.getImg());
				// Sent as a string because MusicPlayer parses it with Integer.parseInt.
				String loseInfoSize = mp3Infos.size() + "";
				intent.putExtra("loseInfoSize", loseInfoSize);// 获得总的列表件数
				intent.putExtra("loseweight", loseweight);// 获得当前对象
				startActivity(intent);
			} else {
				Toast.makeText(MyStoreActivity.this, "对不起，连接服务器失败", Toast.LENGTH_LONG).show();
			}

		}
	};

	public void local() {
		FileUtils fileUtil = new FileUtils();
		mp3Infos = fileUtil.getMp3Files(Constant.SAVEPATH);
		System.out.println("mp3INfos===" + mp3Infos);
		// A null result means nothing was found, and a toast replaces the grid.
		if (mp3Infos != null) {
			mp3Infos = fileUtil.getMp3Files(Constant.SAVEPATH);
			GridMyStoreAdapter simpleAdapter = new GridMyStoreAdapter(this);
			simpleAdapter.setList(mp3Infos);
			gridview_title.setAdapter(simpleAdapter);
		} else {
			Toast.makeText(this, "暂时没有下载Mp3信息", Toast.LENGTH_SHORT).show();
		}

	}

	public void initDisk() {
		File file = new File(Constant.sdCardMp3path);
		if (!file.exists()) {
			// mkdir creates only the last folder level, so the parent directory must already
			// exist.
			file.mkdir();// 创建
		}

	}
}
