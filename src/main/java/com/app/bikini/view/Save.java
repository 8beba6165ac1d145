/*
 * Shows the just-saved result image in a gallery and lets the user save, share or open the
 * selected item. onCreate reads the file name from the intent, builds its path under the
 * external-storage BIKINI folder, shows the progress dialog and starts a background thread with
 * workNum 0. Each action button sets workNum, shows the same dialog and starts a new thread.
 * backgroundThreadProcessing either does the slow work itself or posts the matching runnable to
 * the UI handler, then posts doUpdateGUI, which dismisses the dialog. The gallery position is kept
 * in the static currPic and read by every save, share and open path.
 */
package com.app.bikini.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.bikini.R;
import com.app.bikini.common.Common;
import com.app.bikini.utils.CustomDialog;
import com.app.bikini.utils.CustomGalleryImageAdapter;
import com.app.bikini.utils.CustomReviewDialog;
import com.app.bikini.utils.GoogleAnalyticsHits;
import com.app.bikini.utils.ImageUtil;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class Save extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener{
	/**
	 * Asked for at login when neither the share dialog nor the current token allows sharing;
	 * hasPublishPermission checks the token for the same string.
	 */
	private final static String PERMISSION = "publish_actions";
	/**
	 * Set once in onCreate; postPhoto prefers the share dialog whenever this is true.
	 */
	private boolean canPresentShareDialogWithPhotos;
	private Gallery mCustomGallery;
	private CustomGalleryImageAdapter ivAdaper;
	/**
	 * Static and shared by the login callback and the share dialog; onActivityResult must forward
	 * to it or neither callback fires.
	 */
	public static CallbackManager callbackmanager;
	private ShareDialog shareDialog;
	private Context con;
	private CustomDialog custom;
	private CustomReviewDialog review;
	/**
	 * Decoded in updateView and only recycled in onDestroy; stays null if the view never loaded.
	 */
	private Bitmap image;
	private TextView imageTitle,saveMsg;
	private String fileName;
	private Button back,  save, home, insta, right_btn, left_btn, facebook, more;
	private ImageView right_iv, left_iv;
	/**
	 * workNum picks the task for the next background run, and updateGUI reads it again on the UI
	 * thread to decide whether to report a save.
	 */
	private int workNum, workNum2;
	/**
	 * Static, so it outlives this instance; it is set on selection and on tap before any task
	 * reads it.
	 */
	public static int currPic = 0;
	/**
	 * Set in onCreate and passed back to MainPage by onBackPressed and onResume.
	 */
	public static String imagePath;
	/**
	 * backType stays 0 until back or home is pressed, which set it to 1; onBackPressed and
	 * onResume branch on it.
	 */
	private int saveCheck = 0, backType = 0;
	/**
	 * Reset in onCreate; while it is true, onResume leaves this screen.
	 */
	public static boolean reviewCheck = false;
	public static int reviewCnt = 1;
	
	private int moveX, moveY;
	int moveDistance = 0;
	

	/** Called when the activity is first created. */
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FacebookSdk.sdkInitialize(getApplicationContext()); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_save);
		reviewCheck = false;
		
		Common.mReviewPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults to 0 when never stored; updateView decides on the review dialog from this
		// value.
		reviewCnt = Common.mPref.getInt("reviewCnt", 0);
		
		con = this;
		custom = new CustomDialog(this);
		review = new CustomReviewDialog(this);
		saveMsg = (TextView)findViewById(R.id.savemsg);
		Intent intent = getIntent();
		// getExtras returns null when the intent has no extras, so the caller must pass "name".
		fileName = intent.getExtras().getString("name");
		// For a name "a.png" this gives "<external storage>/BIKINI/a.png"; updateView decodes this
		// file.
		imagePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/BIKINI/"+fileName;
		back = (Button) findViewById(R.id.back);
		home = (Button) findViewById(R.id.home);
		insta = (Button) findViewById(R.id.insta);
		save = (Button) findViewById(R.id.save);
		facebook = (Button) findViewById(R.id.facebook);
		right_btn = (Button) findViewById(R.id.right_btn);
		left_btn = (Button) findViewById(R.id.left_btn);
		right_iv = (ImageView) findViewById(R.id.right_iv);
		left_iv = (ImageView) findViewById(R.id.left_iv);
		more = (Button) findViewById(R.id.more);

		facebook.setOnClickListener(this);
		more.setOnClickListener(this);
		save.setOnClickListener(this);
		insta.setOnClickListener(this);
		back.setOnClickListener(this);
		home.setOnClickListener(this);

		right_btn.setOnClickListener(this);
		left_btn.setOnClickListener(this);
		
		imageTitle = (TextView) findViewById(R.id.imageTitle);	
		callbackmanager = CallbackManager.Factory.create();
		// After a login started by postPhoto, the success path fetches the profile and then calls
		// postPhoto again, now with a token that may hold the publish permission.
		LoginManager.getInstance().registerCallback(callbackmanager,
			    new FacebookCallback<LoginResult>() { 
			        @Override
			        public void onSuccess(LoginResult loginResult) {
			            GraphRequest request = GraphRequest.newMeRequest(
			                    loginResult.getAccessToken(),
			                    new GraphRequest.GraphJSONObjectCallback() { 
			                        @Override
			                        public void onCompleted(JSONObject json, GraphResponse response) {
			                            // On a graph error nothing is shared.
			                            if (response.getError() != null) {
			                                System.out.println("ERROR");
			                            } else {
			                                try {
			                                    String jsonresult = String.valueOf(json);
			                                    System.out.println("JSON Result" + jsonresult);

			                                    // getString throws JSONException when a field is
			                                    // missing; the catch below then skips postPhoto.
			                                    String str_name = json.getString("name");
			                                    String str_id = json.getString("id");
			                                    Log.v("login test","\u5360\uc2f8\uae4d\uc619\u5360\uc3d9\uc619 \u5360\uc3d9\uc619\u5360\uc3d9\uc619!" + str_name + " " + str_id);
			                                    
			                                    postPhoto();
			                                                
			                                }catch (JSONException e) {
			                                    e.printStackTrace();
			                                }

			                            }
			                        }
			                    });
			            request.executeAsync();
			        }

			        @Override
			        public void onCancel() {
			        	Log.d("cancel","On cancel");
			        }

			        @Override
			        public void onError(FacebookException error) {
			        	Log.d("error",error.toString());
			        }
			    });

		shareDialog = new ShareDialog(this);
		// The same callback serves the dialog and ShareApi in postPhoto.
		shareDialog.registerCallback(callbackmanager, shareCallback);
		
		canPresentShareDialogWithPhotos = ShareDialog.canShow(SharePhotoContent.class);
		
		// workNum 0 loads the saved file into the gallery. The dialog shown here is dismissed by
		// updateGUI.
		workNum = 0;
		custom.show();		
		backgroundProcessing();
		
	
		
	}

	/**
	 * Shares the bitmap of the currently selected gallery item as a one-photo post. ivAdaper is
	 * only created by updateView, so this depends on the first task having run.
	 */
	private void postPhoto() {
		Bitmap image2 = ivAdaper.getCurrentBitmap(currPic); 
		SharePhoto sharePhoto = new SharePhoto.Builder().setBitmap(image2).build();
		ArrayList<SharePhoto> photos = new ArrayList<SharePhoto>();
		photos.add(sharePhoto);
		
		SharePhotoContent sharePhotoContent = new SharePhotoContent.Builder()
		            .setPhotos(photos)
		            .build();
		
		// Three routes in order: the share dialog; a direct ShareApi post when the token already
		// has the permission, with the progress dialog that shareCallback.onSuccess dismisses;
		// otherwise a login that ends in the login callback calling this method again.
		if (canPresentShareDialogWithPhotos) {
	        	shareDialog.show(sharePhotoContent);
		} else if (hasPublishPermission()) {
	            custom.show();
	            ShareApi.share(sharePhotoContent, shareCallback);
	    } else {
		        LoginManager.getInstance().logInWithPublishPermissions(this, Arrays.asList(PERMISSION));
	    }
	}
	
	/**
	 * onSuccess dismisses the dialog shown for ShareApi and toasts; onCancel only logs, and
	 * onError shows an alert.
	 */
	private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
	    @Override
	    public void onCancel() {
	        Log.d("HelloFacebook", "Canceled");
	    }

	    @Override
	    public void onError(FacebookException error) {
	        Log.d("HelloFacebook", String.format("Error: %s", error.toString()));
	        String title = "error";
	        String alertMessage = "test";
	        showResult(title, alertMessage);
	    }

	    @Override
	    public void onSuccess(Sharer.Result result) {
	        custom.dismiss();
	        Toast.makeText(con, getString(R.string.uploaded),Toast.LENGTH_SHORT).show();
	    }

	    private void showResult(String title, String alertMessage) {
	        new AlertDialog.Builder(Save.this)
	            .setTitle(title)
	            .setMessage(alertMessage)
	            .setPositiveButton("ok", null)
	            .show();
	    }
	};
	
	/**
	 * False when there is no current token at all.
	 */
	private boolean hasPublishPermission() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
	    return accessToken != null && accessToken.getPermissions().contains("publish_actions");
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Routes login and share-dialog results to the callbacks registered in onCreate.
	    callbackmanager.onActivityResult(requestCode, resultCode, data);
	}
	
	

	
	
	
	/**
	 * Starts a fresh thread on each call; the thread reads workNum when it runs, not when it was
	 * started.
	 */
	private void backgroundProcessing() {
		Thread thread = new Thread(null, doBackgroundThreadProcessing,
				"Background");
		thread.start();
	
	}
	
	/**
	 * Created during construction on the UI thread, so posted runnables run on the main looper.
	 */
	private Handler handler = new Handler();

	private Runnable doBackgroundThreadProcessing = new Runnable() {  

		public void run() {
			backgroundThreadProcessing();
		}
	};

	/**
	 * workNum: 0 load view, 1 Facebook, 2 save, 3 Instagram, 4 share chooser, 5 cache the bitmap
	 * and open Result, 6 updateGUI3. Only 2 and 5 do work on this thread; the others just post to
	 * the UI thread.
	 */
	private void backgroundThreadProcessing() {	
		 if(workNum == 0){handler.post(doUpdateView);} 
		 else if(workNum == 1){handler.post(doUpdateView2);}
		 else if(workNum == 2){
				try {
					// 0 means saved. Otherwise currPic+1, so the value is never 0: an already
					// saved item 1 gives 2. On FileNotFoundException it is -1, nothing saved.
					if(ivAdaper.saveCurrentImage()){saveCheck = 0;}
					else{saveCheck = currPic+1;}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					saveCheck = -1;
				}
		 }
		 else if(workNum == 3){handler.post(doUpdateView3);}
		 else if(workNum == 4){handler.post(doUpdateView4);}
		 else if(workNum == 5){
			 // Written here, off the UI thread, and Result is only started after the file exists.
			 Bitmap bit = ivAdaper.getCurrentBitmap(currPic);
			 ImageUtil.SaveBitmapToFileCache(bit, con.getCacheDir().toString(), "/imagedata.png");
			 handler.post(doUpdateView5);
			
		 }
		 else if(workNum == 6){handler.post(doUpdateGUI3);}
		 // Posted after that runnable on the same handler, so it runs after it. For workNum 2 it
		 // also runs after saveCheck is set.
		 handler.post(doUpdateGUI);
	}
	
	 private Runnable doUpdateGUI3 = new Runnable() {
			 
		    public void run() {
		    	 updateGUI3();
		    }
	};



	/**
	 * Acts on workNum2: 2 opens the market page for Common.app, 3 sends the share text as plain
	 * text, 4 opens a send intent addressed to a fixed contact.
	 */
	private void updateGUI3() {
		if(workNum2==2){
			Uri uri = Uri.parse("market://details?id=" + Common.app);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			con.startActivity(intent); 
		}else if(workNum2==3){
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.sharetext));
			sendIntent.setType("text/plain");
			startActivity(sendIntent);
		}else if(workNum2==4){
			Intent it = new Intent(Intent.ACTION_SEND);
			it.setType("plain/text");
			String[] tos = {"contact@mail.example"};
			it.putExtra(Intent.EXTRA_EMAIL, tos);
			startActivity(it);
		}
	}

	private Runnable doUpdateView = new Runnable() {

		public void run() {
			updateView();
		}
	};

	/**
	 * Runs on the UI thread. decodeFile returns null when the file cannot be decoded, so imagePath
	 * must point to a readable image; the copy gives a mutable ARGB_8888 bitmap.
	 */
	private void updateView() {
		image = BitmapFactory.decodeFile(imagePath).copy(Bitmap.Config.ARGB_8888, true);
		saveMsg.setText(fileName+" "+getString(R.string.saved));
		// Counts 5, 10 and 15 show the review dialog without incrementing; 20 neither shows nor
		// increments, so counting stops there; any other count is stored plus one, e.g. 4 becomes
		// 5.
		if(reviewCnt%5 == 0 && reviewCnt != 0 && reviewCnt != 20){
			review.show();	
		}else{
			if(reviewCnt != 20){
				SharedPreferences.Editor editor = Common.mReviewPref.edit();
				editor.putInt("reviewCnt", reviewCnt+1);
				editor.commit();
			}
		}
		mCustomGallery = (Gallery)findViewById(R.id.gallery);	    
		// The adapter gets the saved path, so item 0 is the image this screen opened with.
		ivAdaper = new CustomGalleryImageAdapter(this, imagePath);
		mCustomGallery.setAdapter(ivAdaper);
	    mCustomGallery.setSelection(0);
	    mCustomGallery.setOnItemSelectedListener(this);
	    mCustomGallery.setOnItemClickListener(this);
		mCustomGallery.setUnselectedAlpha(0.3f);
		// Item 0 is recorded as saved under the received name, so selection text and shares for it
		// use that name.
		ivAdaper.setSavedName(0, fileName);

		Toast.makeText(con, getString(R.string.savedtoast),Toast.LENGTH_SHORT).show();
		 	
	}
	
	private Runnable doUpdateView2 = new Runnable() {

		public void run() {
			updateView2();
		}
	};

	private void updateView2() {
		postPhoto();
	}
	
	private Runnable doUpdateView3 = new Runnable() {

		public void run() {
			updateView3();
		}
	};

	private void updateView3() {
		shareImageInsta();
	}
	
	private Runnable doUpdateView4 = new Runnable() {

		public void run() {
			updateView4();
		}
	};

	private void updateView4() {
		
		// Saves first if this item has no saved name yet. The name is re-read because saving
		// records it, and the code below needs it non-null: a failed save shares nothing.
		String fileName = ivAdaper.getSavedName(currPic);
		if(fileName == null){
			try {
				ivAdaper.saveCurrentImage();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(con, getString(R.string.savefail),Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
		fileName = ivAdaper.getSavedName(currPic);
		
		boolean isPNG;
		// Chosen by extension after lowercasing, so "x.PNG" is sent as image/png and anything not
		// ending in ".png", such as "x.JPG", as image/jpeg.
		if(fileName.toLowerCase().endsWith(".png")){
			isPNG = true;
		}else{ 
			isPNG = false;
		}
		Intent i = new Intent(Intent.ACTION_SEND);
		if(isPNG){i.setType("image/png");}
		else{i.setType("image/jpeg");}
		// Same folder as imagePath, so the shared file is the one the adapter saved.
		Uri imgUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/BIKINI/",fileName));
		i.putExtra(Intent.EXTRA_STREAM, imgUri);
		startActivity(Intent.createChooser(i, "Share via"));
	}
	
	private Runnable doUpdateView5 = new Runnable() {

		public void run() {
			updateView5();
		}
	};

	private void updateView5() {
		Intent intent = new Intent(con,Result.class);
		// Result's titles start with the insta image, so item 0 (the result) is its 1.
		intent.putExtra("pic", currPic+1);
		startActivity(intent);	
	}

	private Runnable doUpdateGUI = new Runnable() {

		public void run() {
			updateGUI();
		}
	};

	/**
	 * Dismisses the progress dialog for every task; only a save (workNum 2) also reports its
	 * result from saveCheck.
	 */
	private void updateGUI() {
		custom.dismiss();
		 if(workNum == 2){
			if(saveCheck==0){
				saveMsg.setText(ivAdaper.getSavedName(currPic)+" "+getString(R.string.saved));
				Toast.makeText(con, getString(R.string.savedtoast),Toast.LENGTH_SHORT).show();
			} 
			else if(saveCheck == -1){
				Toast.makeText(con, getString(R.string.savefail),Toast.LENGTH_SHORT).show();
			}
			else{
				Toast.makeText(con, getString(R.string.aleadysaved),Toast.LENGTH_SHORT).show();
			}
		 } 
	}

	/**
	 * The base call finishes the activity; for backType 0 or 1, the only values this class
	 * assigns, MainPage is also opened with the saved path and type "three".
	 */
	public void onBackPressed() {
		super.onBackPressed();
		if(backType==0 || backType==1){
			Intent intent = new Intent(con,MainPage.class);
			intent.putExtra("path", imagePath);
			intent.putExtra("type", "three");
			con.startActivity(intent);
			finish();
		
		}
		
	}

	



	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {	
			backType = 1;
			onBackPressed();
		}else if (v.getId() == R.id.home) {	
			backType = 1;
			onBackPressed();
		}else if(v.getId() == R.id.facebook){
			
			
			workNum = 1;
			custom.show();
			backgroundProcessing();
			
		}else if(v.getId() == R.id.more){
			
			workNum = 4;
			custom.show();
			backgroundProcessing();
			
			
		}else if(v.getId() == R.id.save){
			
			workNum = 2;
			custom.show();
			backgroundProcessing();
			
		}else if(v.getId() == R.id.insta){
			
			workNum = 3;
			custom.show();
			backgroundProcessing();
		}else if(v.getId() == R.id.right_btn){	
			
			// The (int) cast truncates before the float is stored; at density 2.0 this gives 2400.
			// right_btn flings with a negative velocity and left_btn with a positive one, which
			// picks the direction.
			float px = (int)(1200 * con.getResources().getDisplayMetrics().density);
			mCustomGallery.onFling(null,null,  -px, 0);
			
		}else if(v.getId() == R.id.left_btn){	
			
			float px = (int)(1200 * con.getResources().getDisplayMetrics().density);
			mCustomGallery.onFling(null, null, px, 0);
		
		}
	}
	
	 @Override
		protected void onStart() {
			super.onStart();
			// Records a screen view for this activity each time it starts.
			GoogleAnalyticsHits.hitScreen(this,"Save");
		}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		review.dismiss();
		// Frees the copy made in updateView; the check covers a view that never finished loading.
		if(image!=null)image.recycle();
		 
	}




	@Override
	public void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
		// Static, so the value persists across instances.
		currPic = position;
		// Only positions 0 and 1 are handled; any other position changes just currPic. Item 0
		// always shows the received name; item 1 shows its saved name or the save hint, and the
		// arrow images show which way the other item lies.
		if(currPic == 0){
			imageTitle.setText(getString(R.string.resultimg));
			saveMsg.setText(fileName+" "+getString(R.string.saved));
			right_iv.setVisibility(View.VISIBLE);
			left_iv.setVisibility(View.INVISIBLE);
		}else if(currPic == 1){
			imageTitle.setText(getString(R.string.anb));	
			if(ivAdaper.getSaved(currPic))saveMsg.setText(ivAdaper.getSavedName(currPic)+" "+getString(R.string.saved));
			else saveMsg.setText(getString(R.string.savehelp));
			right_iv.setVisibility(View.INVISIBLE);
			left_iv.setVisibility(View.VISIBLE);
		}			
	}




	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	
	}

	// A tap on an image opens it full screen in Result.
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Set before workNum 5 so the cached bitmap is the tapped item, not the previously
		// selected one.
		currPic = position;
		workNum = 5;
		custom.show();
		backgroundProcessing();
	}
	
	
	 /**
	  * Like updateView4 but limited to one target app by package, with a hashtag as text. It runs
	  * on the UI thread, so a save triggered here also happens on that thread.
	  */
	 private void shareImageInsta(){
		 String fileName = ivAdaper.getSavedName(currPic);
		 if(fileName == null){
			 try {
					ivAdaper.saveCurrentImage();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					Toast.makeText(con, getString(R.string.savefail),Toast.LENGTH_SHORT).show();
					return;
				}
		 }
		fileName = ivAdaper.getSavedName(currPic);
		 
		 boolean isPNG;
		 if(fileName.toLowerCase().endsWith(".png")) isPNG = true;
		 else isPNG = false;
		 	
		 Intent share = new Intent(Intent.ACTION_SEND);
		 if(isPNG)share.setType("image/png");
		 else share.setType("image/jpeg");
		 share.setPackage("com.instagram.android");
		 share.putExtra(Intent.EXTRA_TEXT, "#BIKINI");
		 
		 Uri imgUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/BIKINI/",fileName));
		 share.putExtra(Intent.EXTRA_STREAM, imgUri);
		 startActivity(Intent.createChooser(share, "Share Image"));
	 }
	 
	 @Override
		protected void onResume() {
		 	super.onResume();
	        // backType 0 opens MainPage as onBackPressed does; backType 1 only finishes.
	        if (reviewCheck) {
	        	if(backType==0){
	        		Intent intent = new Intent(this,MainPage.class);
					intent.putExtra("path", imagePath);
					intent.putExtra("type", "three");
					startActivity(intent);
					finish();
	        	}else if(backType==1){
	        		finish();
	        	}	
	        }
	}

}
