package com.app.bikini.gallery;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.app.bikini.R;
import com.app.bikini.view.MainPage;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The album picker: the folders that hold photos, then the photos of one. A picked photo goes to
 * MainPage through mImgPath and ALBUMCHECK.
 */
public class FolderActivity extends Activity implements OnItemClickListener{
	
	private ListView list;
	/**
	 * Folder name to the paths of its photos, in the media store's order.
	 */
	private LinkedHashMap<String, ArrayList<String>> folders = new LinkedHashMap<String, ArrayList<String>>();
	/**
	 * The paths of the folder shown, or null while the folders show.
	 */
	private ArrayList<String> photos;
	
	private Handler handler = new Handler();
	private Runnable doBackgroundThreadProcessing = new Runnable() {
		public void run() {
			backgroundThreadProcessing();
		}
	};
	private Runnable doUpdateView = new Runnable() {
		public void run() {
			showFolders();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_folder);
		
		list = (ListView)findViewById(R.id.folderlist);
		list.setEmptyView(findViewById(R.id.folderempty));
		list.setOnItemClickListener(this);
		
		Thread thread = new Thread(null, doBackgroundThreadProcessing, "Background");
		thread.start();
	}
	
	/**
	 * Groups the media store's photos by folder. No provider gives a null cursor, and so no folders.
	 */
	private void backgroundThreadProcessing(){
		String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if(cursor != null){
			int data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			int bucket = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			while(cursor.moveToNext()){
				String name = cursor.getString(bucket);
				if(!folders.containsKey(name)){
					folders.put(name, new ArrayList<String>());
				}
				folders.get(name).add(cursor.getString(data));
			}
			cursor.close();
		}
		handler.post(doUpdateView);
	}
	
	private void showFolders(){
		photos = null;
		ArrayList<String> names = new ArrayList<String>();
		for(String name : folders.keySet()){
			names.add(name + " (" + folders.get(name).size() + ")");
		}
		list.setAdapter(new ArrayAdapter<String>(this, R.layout.folder_item, names));
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(photos == null){
			photos = new ArrayList<ArrayList<String>>(folders.values()).get(position);
			ArrayList<String> names = new ArrayList<String>();
			for(String path : photos){
				names.add(new File(path).getName());
			}
			list.setAdapter(new ArrayAdapter<String>(this, R.layout.folder_item, names));
		}else{
			MainPage.mImgPath = photos.get(position);
			MainPage.ALBUMCHECK = true;
			setResult(RESULT_OK);
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back on the photos goes back to the folders; on the folders it leaves with nothing picked.
		if(photos != null){
			showFolders();
		}else{
			super.onBackPressed();
		}
	}
}
