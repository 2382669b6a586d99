/*
 * Lets the user walk the file system in a list and returns the first plain file tapped. onCreate
 * sets the adapter before showFolder fills itemList, which showFolder and onListItemClick share.
 * Every folder change rebuilds the list and notifies the adapter.
 */
package com.spring.bird.game2048plus;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * File chooser for restore. It opens at the folder given as the intent's data, titled by the
 * "explorer_title" extra. A chosen file comes back as RESULT_OK with its Uri as data; Back cancels.
 */
public class ExDialog extends ListActivity {
	/**
	 * One map per row, with keys img, title and info; it is cleared and refilled in place, never
	 * replaced.
	 */
	final List<Map<String, Object>> itemList = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("explorer_title"));
		setListAdapter(new ExDialogAdapter(this, this));
		// The request must carry a data Uri, and its path is the first folder shown.
		showFolder(new File(getIntent().getData().getPath()));
	}

	/**
	 * The first row goes up a folder, then come the folder's folders and files, each by name.
	 * "info" holds the row's path.
	 */
	private void showFolder(File folder) {
		itemList.clear();
		File parent = folder.getParentFile();
		// At the root getParentFile is null, so '..' points at the folder itself and tapping it
		// reloads the same list.
		addItem(R.drawable.ex_folder, "..", (parent == null ? folder : parent).getPath());
		File[] files = folder.listFiles();
		// listFiles gives null for a folder it cannot list, which leaves only the '..' row.
		if (files != null) {
			// Sorted by path; the two loops then put folders before files, each group in sorted
			// order.
			Arrays.sort(files);
			for (File file : files) {
				if (file.isDirectory()) {
					addItem(R.drawable.ex_folder, file.getName(), file.getPath());
				}
			}
			for (File file : files) {
				if (!file.isDirectory()) {
					addItem(R.drawable.ex_file, file.getName(), file.getPath());
				}
			}
		}
		((BaseAdapter) getListAdapter()).notifyDataSetChanged();
	}

	private void addItem(int img, String title, String info) {
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("img", img);
		item.put("title", title);
		item.put("info", info);
		itemList.add(item);
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		File file = new File((String) itemList.get(position).get("info"));
		// A directory row, '..' included, navigates. Any other row is returned as a file Uri and
		// closes the chooser.
		if (file.isDirectory()) {
			showFolder(file);
		} else {
			setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
			finish();
		}
	}
}
