/*
 * Lists ten voice slots built from VoiceManager's file map and lets the user record into a slot or
 * delete its recording. onResume rebuilds the whole list every time, so returning from the record
 * screen shows new entries. Each slot's FlaggedText holds either the voice name or the no-voice
 * text, and its enabled flag marks the slot as empty. The adapter draws these entries, and its
 * edit and delete buttons call itemListener, which either opens GeneralSetupVoiceRecord or removes
 * the entry and rebuilds the list.
 */
package com.priveria.shc.main.setup;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.priveria.shc.R;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.data.FlaggedText;
import com.priveria.shc.main.live.VoiceManager;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;

import java.util.ArrayList;
import java.util.Hashtable;

public class GeneralSetupVoice extends BaseActivity {
	
	private static final String TAG = GeneralSetupVoice.class.getSimpleName();
	   
    private ListView voiceListView = null;
    private VoiceManager voiceManager = null;
	/**
	 * Slot entries for positions 0 to 9. The adapter keeps its own reference, so onSkipped builds
	 * a new list and a new adapter rather than changing the old ones.
	 */
	private ArrayList<FlaggedText> voices = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.general_setup_voice_list);
    }
    
    @Override
    protected void onResume() {
        // Runs before super.onResume and rebinds the view and manager each time, so the list
        // matches the current map.
        onDismissed();
        super.onResume();
    }

    private void onDismissed() {
		voiceListView = (ListView) findViewById(R.id.voiceListView);
		voiceManager = VoiceManager.getInstance(this);
		onSkipped();
    }
    
    private void onSkipped() {
    	if (voices != null) {
    		voices.clear();
    		voices = null;
		}
    	
    	voices = new ArrayList<FlaggedText>();
    	Hashtable<Integer, String> voiceList = voiceManager.getVoiceFileMap();
    	// Reads map keys 0 to 9, and a missing key or empty name marks that slot empty. For
    	// example, a map {0:"a", 3:"b"} fills slots 1 and 4, and the other eight show the no-voice
    	// text.
    	for (int i = 0; i < 10; i++) {
    		FlaggedText flag = new FlaggedText();
    		String voice = voiceList.get(i);
    		if (AppUtils.isEmpty2(voice)) {
    			flag.setText(getString(R.string.no_voice));
    			// Here enabled means the slot is empty. The adapter reads the flag that way to
    			// disable delete.
    			flag.setEnabled(true);
    		} else {
    			flag.setText(voice);
    			flag.setEnabled(false);
    		}
    		voices.add(flag);
		}
        VoiceListAdapter adapter = new VoiceListAdapter(this, R.layout.general_setup_voice_list_item, voices, itemListener);
        voiceListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
    
    interface VoiceItemListener {
    	public void onEdit(int position, View view);
    	public void onDelete(int position, View view);
    }
    
	class VoiceListAdapter extends ArrayAdapter<FlaggedText> {
		  
		private final LayoutInflater inflater;
		private final int layoutResId;
		private ArrayList<FlaggedText> voices = null;
		private VoiceItemListener listener = null;
		
	    public VoiceListAdapter(Context context, int resource, ArrayList<FlaggedText> data, VoiceItemListener listener) {
			super(context, resource, data);
	        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        layoutResId = resource;
	        voices = data;
	        this.listener = listener;
	    }
		
		@Override
		public int getCount() {
			// Fixed at ten to match onSkipped's slot count. getView tolerates a shorter list by
			// leaving the buttons of missing rows unwired.
			return 10;
		}
		
	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
	        View view = null;
	        if (convertView == null) {
	        	view = inflater.inflate(layoutResId, parent, false);
			} else {
				view = convertView;
			}

	        FlaggedText temp = null;
	        if (voices != null && voices.size() > position) {
	        	temp = voices.get(position);
	        }
	        
	        TextView indexTextView = (TextView) view.findViewById(R.id.indexTextView);
	        TextView contentTextView = (TextView) view.findViewById(R.id.contentTextView);
	        ImageButton editButton = (ImageButton) view.findViewById(R.id.editImageButton);
	        ImageButton deleteButton = (ImageButton) view.findViewById(R.id.deleteImageButton);
	        
	        String _index = String.valueOf(position + 1);
	        if (!AppUtils.isEmpty2(_index)) {
				// Pads single digits to two, so position 0 shows "01." and position 9 shows "10.".
				indexTextView.setText(_index.length() == 1 ? "0"+_index + "." : _index + ".");
			}
	        if (temp != null) {
	        	// Delete is disabled for empty slots and enabled for recorded ones.
	        	if (temp.isEnabled()) {
	        		deleteButton.setEnabled(false);
				} else {
					deleteButton.setEnabled(true);
				}
	        	String _content = temp.getText();
	        	
	        	if (!AppUtils.isEmpty2(_content)) {
	        		contentTextView.setText(_content);
				}
	        	editButton.setOnClickListener(new View.OnClickListener() {
	                @Override
	            	public void onClick(View v) {
	                	listener.onEdit(position, v);
	                }
	            });
	        	
	        	deleteButton.setOnClickListener(new View.OnClickListener() {
	                @Override
	            	public void onClick(View v) {
	                	listener.onDelete(position, v);
	                }
	            });
			} else {
				// Clearing the listeners stops a recycled row from firing callbacks for the
				// position it showed before.
				editButton.setOnClickListener(null);
				deleteButton.setOnClickListener(null);
			}
	        
	        return view;
	    }
	}
	
	private VoiceItemListener itemListener = new VoiceItemListener() {
		@Override
		public void onEdit(int position, View view) {
			if (voices != null) {
				try {
					FlaggedText voice = voices.get(position);
					Bundle bundle = new Bundle();
					bundle.putInt("voiceIndex", position);
					bundle.putString("voiceName", voice.getText());
					// Passes the slot's empty flag as voiceEmpty, and this class's simple name as
					// from, to the record screen.
					bundle.putBoolean("voiceEmpty", voice.isEnabled());
					bundle.putString("from", GeneralSetupVoice.this.getClass().getSimpleName());
					navigateTo(GeneralSetupVoiceRecord.class, bundle);
				} catch (Exception exception) {
					 AppLog.logException(TAG, exception);
				}
			} else {
				AppLog.error2(TAG, "DATA is Null");
			}
		}
		
		@Override
		public void onDelete(final int position, View view) {
			// The first listener is empty, so that choice only closes the confirm dialog. The
			// second one performs the removal.
			showConfirm(getString(R.string.delete_rec_voice), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (voiceManager != null && voices != null) {
						try {
							FlaggedText voice = voices.get(position);
							// Only recorded slots are removed. An empty slot is just logged.
							if (!voice.isEnabled()) {
								voiceManager.removeVoiceEntry(position);
								// Rebuilds the list from the map, so the deleted slot shows as
								// empty.
								onSkipped();
							} else {
								AppLog.error2(TAG, "Delete DATA is Null");
							}
						} catch (Exception exception) {
							 AppLog.logException(TAG, exception);
						}
					}
				}
			});
		}
	};
}
