/*
 * Lists the recordings stored for one camera serial and lets the user export a recording to a
 * public folder, delete one recording by long press, or delete several in an edit mode with check
 * boxes. onCreate runs four setup methods in a fixed order: read the extras and get the
 * RecordManager, find the views, build the list and its adapter, then wire the buttons. Exporting
 * hands a record to RecordManager's muxer. Its callback writes the shared progress field and posts
 * messages to the handler, which drives the progress dialog and releases the wake lock. The
 * editMode flag decides how taps, long presses, the back key and row rendering behave.
 */
package com.priveria.shc.main.playback;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.priveria.shc.R;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.common.ViewEventListener;
import com.priveria.shc.common.cache.EventPopupManager;
import com.priveria.shc.data.config.Packet;
import com.priveria.shc.main.live.LiveCertificateCallback;
import com.priveria.shc.main.live.refactoring.RecordManager;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;
import com.priveria.shc.util.PermissionChecker;
import com.priveria.shc.util.ToastHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class RecordedFileListActivity extends BaseActivity {
	
	private static final String TAG = PlayBackCalendarActivity.class.getSimpleName();
	
	private LinearLayout allCheckLayout;
	private CheckBox allCheckBox;
	private ListView listView;
	private TextView emptyView;
	private ImageButton deleteImageButton;
	private LinearLayout buttonLayout;
	private Button deleteButton;
	private Button cancelButton;

	private RecordManager recordManager;
	private RecordedFileAdapter adapter = null;
	private DisplayImageOptions displayOptions;
	
	private int fromType = 1;
	private String jid = null;
	private String privateKey = null;
	private String serial = null;
	private boolean editMode = false;
	
	/**
	 * The same list object is handed to the adapter, so removing an entry here also removes the
	 * adapter's row.
	 */
	private ArrayList<PlaybackRecord> recordedFiles = null;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.US);
	
	/**
	 * Percent from 0 to 100, written by the muxing callback and read by the handler when it
	 * reports the outcome.
	 */
	private int progress;
	private ProgressDialog progressDialog2;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private PowerManager.WakeLock wakeLock = null;

	/**
	 * Created along with the activity, so messages are handled on the activity's thread. Message 0
	 * pushes the latest percent into the dialog; message 1 ends an export.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				progressDialog2.setProgress(progress);
				break;
			case 1:
				progressDialog2.dismiss();
				// Success is judged from the last percent that onProgress stored, not from the
				// success flag given to onFinished.
				if(progress == 100) {
					ToastHelper.makeTextFromResource(getApplicationContext(), R.string.success_to_save, Toast.LENGTH_SHORT).show();
				} else {
					ToastHelper.makeTextFromResource(getApplicationContext(), R.string.Failed_To_Save, Toast.LENGTH_SHORT).show();
				}
				if(wakeLock != null && wakeLock.isHeld()) {
					wakeLock.release();
				}
				break;
			default :
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_record_data_list);
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE) ;
		wakeLock = pm.newWakeLock( PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "SmartCam" ) ;
		// Order matters: the next step needs the views found by onSkipped, and it needs
		// recordManager and serial from this call to load the list before the adapter is attached.
		onDismissed();
		onSkipped();
		onSetFailed();
		onZoneLoaded();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Later getIntent calls, such as the one in openPlayback, see the new extras; fromType,
		// jid, privateKey and serial are read only once, during onCreate.
		setIntent(intent);
		super.onNewIntent(intent);
	}

	private void onDismissed() {
		recordManager = RecordManager.getInstance(this);
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			// getInt returns 0 when the key is absent, so extras without "fromType" switch the
			// field from its default of 1 to 0, and then tapping a row opens playback.
			fromType = extras.getInt("fromType");
			jid = extras.getString("JID");
			privateKey = extras.getString("privateKey");
			serial = extras.getString("serial");
		}
		displayOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(new ColorDrawable(getResources().getColor(android.R.color.transparent)))
		.cacheInMemory(true)
		.build();
	}
	
	private void onSkipped(){
		allCheckLayout = (LinearLayout)findViewById(R.id.allCheckLinearLayout);
		allCheckBox = (CheckBox)findViewById(R.id.allCheckBox);
		listView = (ListView)findViewById(R.id.phoneRecordDataListView);
		emptyView = (TextView)findViewById(R.id.empty);
		deleteImageButton = (ImageButton)findViewById(R.id.recordedFileDeleteImageButton);
		buttonLayout = (LinearLayout)findViewById(R.id.ButtonLayout);
		deleteButton = (Button)findViewById(R.id.btn_delete);
		cancelButton = (Button)findViewById(R.id.btn_cancel);
	}
	
	private void onSetFailed(){
		if(fromType == 0) {
			setTitle(R.string.play);
		}

		allCheckLayout.setVisibility(View.GONE);
		// Copies the box's new state onto every row, then enables the delete button only if at
		// least one row is now checked.
		allCheckBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isChecked = ((CheckBox)v).isChecked();
				int itemCount = listView.getCount();
				for (int i = 0; i < itemCount; i++) {
					listView.setItemChecked(i, isChecked);
				}
				updateDeleteButton();
			}
		});

		buttonLayout.setVisibility(View.GONE);

		// Creates the adapter on this first call, so it must run before setAdapter below.
		loadRecordedFiles();


		listView.setEmptyView(emptyView);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnItemLongClickListener(itemLongClickListener);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(adapter);
	}
	
	private void onZoneLoaded(){
		deleteImageButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				releaseSessionManager(true);
			}
		});
		deleteButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showDeleteSelectedDialog();
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				releaseSessionManager(false);
			}
		});
	}

	private void createProgressDialog(int position) {
		// Only one export can run at a time; a second tap while the dialog is up or the muxer is
		// busy is ignored.
		if(isProgressDialogShowing() || isFinishing() || recordManager.isMuxing()) {
			AppLog.debug2(TAG, "onClickSendGallery return!");
			AppLog.debug2(TAG, "isShowingProgressDialog : " + isProgressDialogShowing() + ", isFinishing : " + isFinishing() + ", isMuxing : " + recordManager.isMuxing());
			return;
		}
		// At least 200 MB of free storage is needed for the exported file
		if(!AppUtils.hasEnoughStorage(209715200L)) {
			ToastHelper.makeText(getApplicationContext(), getString(R.string.lack_storage), Toast.LENGTH_LONG).show();
			return;
		}
		progress = 0;
		showProgressDialog2();
		progressDialog2.setProgress(progress);
		PlaybackRecord record = adapter.getRecordFile(position);
		// The position is the adapter row the tapped button belongs to. The wake lock taken below
		// is released by handler message 1.
		recordManager.prepareMuxer(record, saveProgressListener);
		recordManager.startMuxing();
		if(wakeLock != null) {
			wakeLock.acquire();
		}
	}
	
	private void updateDeleteButton() {
		if(listView.getCheckedItemCount() == 0) {
			deleteButton.setEnabled(false);
		} else {
			deleteButton.setEnabled(true);
		}
	}
	
	private void updateAllCheckBox() {
		int itemCount = listView.getCount();
		// With an empty list both counts are 0, so the box ends up checked.
		if(listView.getCheckedItemCount() == itemCount) {
			allCheckBox.setChecked(true);
		} else {
			allCheckBox.setChecked(false);
		}
	}
	
	private void showProgressDialog2() {
		// Event popups stay off while the dialog is up; the dismiss listener turns them back on.
		// The dialog is built once and reused for later exports.
		EventPopupManager.getInstance().setUserPopupEnabled(false);
		if(progressDialog2 == null) {
			progressDialog2 = new ProgressDialog(RecordedFileListActivity.this);
			progressDialog2.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog2.setMax(100);
			progressDialog2.setCancelable(false);
		}
		progressDialog2.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				EventPopupManager.getInstance().setUserPopupEnabled(true);
			}
		});
		if(progressDialog2.isShowing()){
			return;
		}
		progressDialog2.show();
	}

	private void showDeleteDialog(final PlaybackRecord record, final int position) {
		EventPopupManager.getInstance().setUserPopupEnabled(false);
		AlertDialog.Builder dialog = new AlertDialog.Builder(this,  R.style.MyAlertDialogStyle);
		dialog.setMessage(getResources().getString(R.string.confirm_delete_selected_media));
		// The positive button is labelled "no" and does nothing, while the negative "yes" button
		// deletes.
		dialog.setPositiveButton(getResources().getString(R.string.no), null)
			.setNegativeButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Recordings are deleted by their time in milliseconds turned into a string,
					// for example 1500 becomes "1500".
					String deletekey = String.valueOf(record.getTimeMillis());
					recordManager.deletePhoneRecordFile(deletekey);
					if(recordedFiles != null && recordedFiles.size() > 0 ) {
						// Removes the row at the long-pressed position from the shared list, so
						// the row disappears without reloading.
						recordedFiles.remove(position);
						adapter.notifyDataSetChanged();
						if(recordedFiles.size() == 0) {
							deleteImageButton.setEnabled(false);
						}
					}
				}
			});
		AlertDialog dialogAlert = dialog.create();
		dialogAlert.setCanceledOnTouchOutside(false);
		dialogAlert.show();
		// Set after show(), but the listener still runs when the dialog closes, so popups are
		// enabled again whichever button is pressed.
		dialogAlert.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				EventPopupManager.getInstance().setUserPopupEnabled(true);
			}
		});
		((TextView)dialogAlert.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
	}
	
	private void showDeleteSelectedDialog() {
		EventPopupManager.getInstance().setUserPopupEnabled(false);
		AlertDialog.Builder dialog = new AlertDialog.Builder(this,  R.style.MyAlertDialogStyle);
		dialog.setMessage(getResources().getString(R.string.confirm_delete_selected_media));
		dialog.setPositiveButton(getResources().getString(R.string.no), null)
			.setNegativeButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The array can hold entries whose value is false for rows that were
					// unchecked, so each entry's value is tested before its row is deleted.
					SparseBooleanArray checkedItemPositions = listView.getCheckedItemPositions();
					for(int i = 0; i < checkedItemPositions.size(); i++) {
						int position = checkedItemPositions.keyAt(i);
						if(checkedItemPositions.get(position)) {
							PlaybackRecord record = (PlaybackRecord)listView.getItemAtPosition(position);
							String deletekey = String.valueOf(record.getTimeMillis());
							recordManager.deletePhoneRecordFile(deletekey);
						}
					}
					// Leaving edit mode reloads the list from recordManager, which drops the
					// deleted rows.
					releaseSessionManager(false);
				}
			});
		AlertDialog dialogAlert = dialog.create();
		dialogAlert.setCanceledOnTouchOutside(false);
		dialogAlert.show();
		dialogAlert.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				EventPopupManager.getInstance().setUserPopupEnabled(true);
			}
		});
		((TextView)dialogAlert.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
	}
	
	@Override
	protected void onStop() {
		// An export in progress is cancelled whenever the activity is no longer visible.
		if(recordManager.isMuxing()) {
			recordManager.cancelMuxing();
		}
		super.onStop();
	}
	
	@Override
	public void onBackPressed() {
		// In edit mode the back key only leaves edit mode; otherwise recordManager is cleaned up
		// before the activity closes.
		if(editMode) {
			releaseSessionManager(false);
		} else {
			recordManager.cleanUp();
			super.onBackPressed();
		}
	}
	
	/**
	 * true enters edit mode: it shows the check-all bar and buttons, clears every check and
	 * redraws the rows with check boxes. false hides them and reloads the recordings.
	 */
	private void releaseSessionManager(boolean isEditMode) {
		if(isEditMode) {
			allCheckLayout.setVisibility(View.VISIBLE);
			allCheckBox.setChecked(false);
			deleteButton.setEnabled(false);
			buttonLayout.setVisibility(View.VISIBLE);
			editMode = true;
			// In multiple-choice mode taps check rows even outside edit mode, so earlier checks
			// are cleared when edit mode starts.
			listView.clearChoices();
			adapter.notifyDataSetChanged();
		} else {
			allCheckLayout.setVisibility(View.GONE);
			allCheckBox.setChecked(false);
			buttonLayout.setVisibility(View.GONE);
			editMode = false;
			loadRecordedFiles();
		}
	}
	
	private void loadRecordedFiles() {
		// Reads the recordings for the serial taken from the extras.
		recordedFiles = recordManager.getRecordings(serial);
		if(adapter == null) {
			adapter = new RecordedFileAdapter(this, recordedFiles);
		} else {
			adapter.updateList(recordedFiles);
		}
		if(recordedFiles.size() == 0) {
			deleteImageButton.setEnabled(false);
		}
	}
	
	private void openPlayback(final PlaybackRecord playbackRecord) {
		// Nothing happens when liveManager is null. Otherwise the callback below decides what
		// follows the camera check started at the end of this method.
		if(liveManager != null) {
			liveManager.setCallback(new LiveCertificateCallback() {
				@Override
				public void onTimeout() {
					ToastHelper.makeText(getApplicationContext(), getString(R.string.Camera_Not_Connected), Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onCameraUpdate(int cameraType, String privatekey, String jid, byte[] response) {
					try {
						// A missing extras bundle throws here; the exception is caught and logged,
						// and no navigation happens.
						Bundle bundle = getIntent().getExtras();
						bundle.putString("privateKey", privatekey);
						bundle.putString("JID", jid);
						// The next screen receives the key and JID returned by the camera check,
						// plus the record's time and file name.
						bundle.putLong("extrasPlayBackData", playbackRecord.getTimeMillis());
						bundle.putString("titleName", playbackRecord.getFileName());
						navigateTo(RecordedFilePlaybackActivity.class, bundle);
					} catch (Exception e) {
						AppLog.logException(TAG, e);
					}
				}
				@Override
				public void onRetry() {
					showReconnectDialog();
				}
				// A retry request and a result that moves to another activity are both handled by
				// offering to reconnect.
				@Override
				public void onNextActivity(int cameraType, int result, String privateKey, Packet packet) {
					showReconnectDialog();
				}
			});
			liveManager.checkNextActivityWithPrompt(0, jid, privateKey, false, false);
		}
	}
	
	private String formatDate(long time) {
		Date date = new Date(time);
		return dateFormat.format(date);
	}
	
    /**
     * Wraps the activity's record list. updateList swaps in a new list and redraws.
     */
    private class RecordedFileAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        private ArrayList<PlaybackRecord> items;
        
        public RecordedFileAdapter(Context context, ArrayList<PlaybackRecord> items) {
        	 inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) ;
        	 this.items = items;
		}
        
        public void updateList(ArrayList<PlaybackRecord> items) {
        	this.items = items; 
        	this.notifyDataSetChanged();
        }
        
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return getRecordFile(position);
		}
		
		public PlaybackRecord getRecordFile(int position) {
			return (PlaybackRecord) items.get(position);
		}

		/**
		 * Row ids are just positions, so an id changes whenever rows before it are removed.
		 */
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			
			// Rows are inflated once and then recycled; the ViewHolder in the tag saves repeated
			// findViewById lookups.
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.phone_record_data_item, parent, false);
				holder = new ViewHolder();
				holder.thumbImage = (ImageView)convertView.findViewById(R.id.phoneRecordThumbImageView);
				holder.nickNameView = (TextView)convertView.findViewById(R.id.nickNameTextView);
				holder.timeView = (TextView)convertView.findViewById(R.id.timeTextView);
				holder.sendGalleryButton = (Button)convertView.findViewById(R.id.sendGalleryButton);
				holder.deleteCheck = (CheckBox)convertView.findViewById(R.id.deleteCheck);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			PlaybackRecord playbackObj = getRecordFile(position);
			String imgThumbPath = "file://" + playbackObj.getFilePath();
			imageLoader.displayImage(imgThumbPath, holder.thumbImage, displayOptions);
			holder.nickNameView.setText(playbackObj.getFileName());
			holder.timeView.setText(formatDate(playbackObj.getTimeMillis()));
			if(editMode) {
				holder.sendGalleryButton.setVisibility(View.GONE);
				holder.deleteCheck.setVisibility(View.VISIBLE);
				// The check box only mirrors the ListView's checked state. Making it non-focusable
				// and non-clickable lets taps reach the row's item click listener.
				holder.deleteCheck.setChecked(((ListView)parent).isItemChecked(position));
				holder.deleteCheck.setFocusable(false);
				holder.deleteCheck.setClickable(false);
			} else {
				holder.sendGalleryButton.setVisibility(View.VISIBLE);
				holder.deleteCheck.setVisibility(View.GONE);
			}
			
			// Set again on each bind so a recycled row exports its current position rather than
			// the position it was first used for.
			holder.sendGalleryButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AppLog.info2(TAG, "sendGalleryButton click!! " + position);
					// Without storage permission a dialog asks for it instead of starting the
					// export.
					if (!PermissionChecker.isStoragePermitted(RecordedFileListActivity.this)) {
						requestStoragePermission();
					} else {
						createProgressDialog(position);
					}
				}
			});
			
			return convertView;
		}
		
		private class ViewHolder {
			ImageView thumbImage;
			TextView nickNameView;
			TextView timeView;
			Button sendGalleryButton;
			CheckBox deleteCheck;
		}
		
		private void requestStoragePermission() {
			showDefaultDialog(getString(R.string.need_storage_permission), (ViewEventListener) null);
		}
	}
    
	private ListView.OnItemClickListener itemClickListener = new ListView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			AppLog.debug2(TAG, "[onItemClick] " + position);
			// Taps are ignored while a dialog is showing or the activity is finishing.
			if (isDefaultDialogShowing() || isProgressDialogShowing() || isFinishing()) {
				return;
			}
			if(editMode) {
				ListView listView = (ListView) parent;
				// The ListView has already toggled the row before calling this listener, so the
				// state is written back as it is. The delete button, the check-all box and the row
				// check boxes are then refreshed.
				listView.setItemChecked(position, listView.getCheckedItemPositions().get(position));
				updateDeleteButton();
				updateAllCheckBox();
				adapter.notifyDataSetChanged();
			} else if(fromType == 0) {
				PlaybackRecord dbObj = (PlaybackRecord)parent.getItemAtPosition(position);
				openPlayback(dbObj);
			}
		}
	};
	
	private ListView.OnItemLongClickListener itemLongClickListener = new ListView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
			AppLog.debug2(TAG, "[onItemLongClick] " + position);
			if (isDefaultDialogShowing() || isProgressDialogShowing() || isFinishing()) return true;

			// Outside edit mode a long press asks whether to delete that one record and consumes
			// the event. In edit mode it returns false, so the event is not consumed.
			if(!editMode) {
				final PlaybackRecord record = (PlaybackRecord)parent.getItemAtPosition(position);
				showDeleteDialog(record, position);
				return true;
			}
			return false;
		}
	};
	
	private RecordManager.MuxingCallback saveProgressListener = new RecordManager.MuxingCallback() {
		@Override
		public void onProgress(double progress) {
			// Turns the fraction into a whole percent by truncation; 0.456 becomes 45.
			RecordedFileListActivity.this.progress = (int)(progress*100);
			handler.sendEmptyMessage(0);
		}
		
		@Override
		public void onFinished(boolean success, String mediaPath, double progress) {
			// Only a final fraction that truncates to 100 counts as success; 0.999 becomes 99 and
			// the output is deleted.
			if((int)(progress*100) ==  100) {
				// Move the finished file into the public SmartCam folder and register it with the media scanner
				File mediaFile = new File(mediaPath);
				String tempPath = AppUtils.getExternalStoragePath() + File.separator + "SmartCam";
				File tempFolder = new File(tempPath);
				if(!tempFolder.exists()){
					// mkdir creates only the last folder, so the external storage path must
					// already exist.
					tempFolder.mkdir();
				}
				tempPath += File.separator + mediaFile.getName();
				AppUtils.moveFile(mediaPath, tempPath);
				AppUtils.scanMediaFile(getApplicationContext(), tempPath);
			} else {
				AppUtils.deleteDirectory(mediaPath, true);
			}
			// Posted after either branch, so the dialog is dismissed and the wake lock released
			// whether or not the export succeeded.
			handler.sendEmptyMessage(1);
		}
	};
	
}
