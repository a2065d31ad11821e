/*
 * Binds EventItem2 records to list rows that show a date, a time, an event-type icon and up to
 * three link buttons. A tapped button's link opens through a browsable ACTION_VIEW intent. getView
 * stores each link string in its button's tag and onClick reads it back, so the tag is the only
 * connection between a button and its URL. The adapter is the click listener for every button. The
 * four ImageView fields hold the views of the row bound most recently and are rewritten on each
 * getView.
 */
package com.priveria.shc.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priveria.shc.R;
import com.priveria.shc.main.event.EventItem2;
import com.priveria.shc.util.AppLog;

import java.util.ArrayList;

public class EventListAdapter extends BaseAdapter implements OnClickListener
{

    private static final String TAG = "b";
    
    private final Context mContext;
    private final ArrayList<EventItem2> mEvents;
    private final LayoutInflater mInflater;
    private final int mLayout;

    /**
     * Scratch references to the current row's views, shared by getView and the helper methods
     * instead of being passed as parameters.
     */
    ImageView mMnS = null;
    ImageView mGoogleDrive = null ;
    ImageView mYouTube = null;
    ImageView mPicasa = null;
    

    /**
     * Values of EventItem2.getType that setMnsIcon maps to icons; they are compile-time constants
     * so they can serve as switch case labels.
     */
    private final int mdEventType = 0;
    private final int audioEventType = 1;
    
    public EventListAdapter(Context context, int layout, ArrayList<EventItem2> events)
    {
        mContext = context;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mEvents = events;
        mLayout = layout;
    }

    @Override
    public int getCount()
    {
        return mEvents.size();
    }

    @Override
    public Object getItem(int position)
    {
        return getEvent(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    public EventItem2 getEvent(int position)
    {
        return mEvents.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Rows are recycled: a non-null convertView is refilled, so every view must be set again
        // on each call.
        if(convertView == null)
            convertView = mInflater.inflate(mLayout, parent, false);

        final EventItem2 item = mEvents.get(position);

        TextView eventTime = (TextView)convertView.findViewById(R.id.time_YYYYMMDD);
        eventTime.setText(item.getDate());
        // The date view's tag holds the position as a string.
        eventTime.setTag(""+position);

        eventTime = (TextView)convertView.findViewById(R.id.time_HHMMSS);
        eventTime.setText(item.getTime());

        mMnS = (ImageView)convertView.findViewById(R.id.MnS_image);

        int mnsTag = item.getType();
        // The icon view's tag holds the raw event type.
        mMnS.setTag(mnsTag);
        setMnsIcon(convertView, mnsTag);

        mYouTube = (ImageView)convertView.findViewById(R.id.youtube_image);
        mYouTube.setTag(item.getYouTubeUrl());
        // updateYoutubeButton reads the tag set just above, so the tag has to be set first.
        updateYoutubeButton(convertView);

        // 이미지 세팅 추가
        String youTube = item.getYouTubeUrl().trim();
        // This check decides the final visibility and overrides what updateYoutubeButton set. The
        // button is hidden for an empty or whitespace-only URL or for the literal text null, and
        // shown otherwise.
        if(youTube.equals("null") || youTube.equals("")){
            mYouTube.setVisibility(View.GONE);
        } else{
            mYouTube.setVisibility(View.VISIBLE);
        }

        mYouTube.setOnClickListener(this);

        mGoogleDrive = (ImageView)convertView.findViewById(R.id.googledrive_image);

        // Same rule as for YouTube: the trimmed value decides visibility after
        // updateGoogleDriveButton, while the tag keeps the untrimmed string.
        String google = item.getGoogleDriveUrl().trim();
        mGoogleDrive.setTag(item.getGoogleDriveUrl());
        updateGoogleDriveButton(convertView);

        if(google.equals("null") || google.equals("")){
            mGoogleDrive.setVisibility(View.GONE);
        } else{
            mGoogleDrive.setVisibility(View.VISIBLE);
        }

        mGoogleDrive.setOnClickListener(this);

        // The Picasa button uses INVISIBLE rather than GONE, so it keeps its space in the row when
        // hidden.
        String googleDriveTxt = item.getPicasaUrl().trim();
        mPicasa = (ImageView)convertView.findViewById(R.id.picasa_image);
        mPicasa.setTag(item.getPicasaUrl());
        updatePicasaButton(convertView);
        if(googleDriveTxt.equals("null") || googleDriveTxt.equals("")){
            mPicasa.setVisibility(View.INVISIBLE);
        } else{
            mPicasa.setVisibility(View.VISIBLE);
        }
        mPicasa.setOnClickListener(this);

        AppLog.debug2(TAG, "mGoogleDrive url :  "  + item.getGoogleDriveUrl() + ", mGoogleDrive.getVisible ==> " + (mGoogleDrive.getVisibility() == View.VISIBLE ? true : false));
        AppLog.debug2(TAG, "mYouTube url :  "  + item.getYouTubeUrl() + ", mYouTube.getVisible ==> " + (mYouTube.getVisibility() == View.VISIBLE ? true : false));
        AppLog.debug2(TAG, "mPicasa url :  "  + item.getPicasaUrl() + ", mPicasa.getVisible ==> " + (mPicasa.getVisibility() == View.VISIBLE ? true : false));

        return convertView;
    }

    /**
     * Type 0 gets the md icon and type 1 the audio icon; any other type leaves the view's current
     * drawable. The field is cleared afterwards.
     */
    private void setMnsIcon(View convertView, int eventType)
    {
        switch (eventType) {
        case mdEventType:
            mMnS.setImageDrawable(convertView.getResources().getDrawable(R.drawable.s_event_md_icon));
            break;
        case audioEventType:
            mMnS.setImageDrawable(convertView.getResources().getDrawable(R.drawable.s_event_audio_icon));
            break;
        }
        mMnS = null;
    }

    /**
     * Compares the raw tag with the empty string. An empty tag makes the button visible and
     * enabled and gives it its selector image; any other value hides it. getView then recomputes
     * the visibility from the trimmed URL.
     */
    private void updateYoutubeButton(View convertView) {
        String youtube = (String) mYouTube.getTag();

        if (youtube.equals("")) {
            mYouTube.setVisibility(View.VISIBLE);
            mYouTube.setEnabled(true);
            mYouTube.setImageDrawable(convertView.getResources().getDrawable(R.drawable.selector_event_youtube_btn));
        } else {
            mYouTube.setVisibility(View.GONE);
        }
    }

    /**
     * Same rule as updateYoutubeButton, applied to the Google Drive button.
     */
    private void updateGoogleDriveButton(View convertView) {
        String googleDrive = (String) mGoogleDrive.getTag();

        if (googleDrive.equals("")) {

            mGoogleDrive.setVisibility(View.VISIBLE);
            mGoogleDrive.setEnabled(true);
            mGoogleDrive.setImageDrawable(convertView.getResources().getDrawable(R.drawable.selector_event_google_btn));
        } else {
            mGoogleDrive.setVisibility(View.GONE);
        }
    }

    /**
     * Same rule again, except that a non-empty tag makes the button INVISIBLE rather than GONE.
     */
    private void updatePicasaButton(View convertView) {
        String picasa = (String) mPicasa.getTag();

        if (picasa.equals("")) {
            mPicasa.setVisibility(View.VISIBLE);
            mPicasa.setEnabled(true);
            mPicasa.setImageDrawable(convertView.getResources().getDrawable(R.drawable.selector_event_picasa_btn));
        } else {
            mPicasa.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns for a null or empty link. Otherwise it opens the link with ACTION_VIEW in the
     * BROWSABLE category, and the application id extra lets a browser reuse one window for this
     * app. If no activity handles the intent, the error is logged instead of thrown. On success
     * the YouTube field is cleared.
     */
    public void openYoutubeUrl(String linkUrl){
        if (linkUrl == null || "".trim().equals(linkUrl)) return;
        
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, mContext.getPackageName());

        try{
            mContext.startActivity(intent);
            mYouTube = null;
        }catch(ActivityNotFoundException ae){
            AppLog.logException(TAG, ae);
        }
    }

    /**
     * Same steps as openYoutubeUrl, clearing the Google Drive field on success.
     */
    public void openGoogleDriveUrl(String linkUrl){
        if (linkUrl == null || "".trim().equals(linkUrl)) return;

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, mContext.getPackageName());

        try {
            mContext.startActivity(intent);
            mGoogleDrive = null;
        } catch (ActivityNotFoundException anf) {
            AppLog.logException(TAG, anf);
        }
    }

    /**
     * Same steps as openYoutubeUrl, clearing the Picasa field on success.
     */
    public void openPicasaUrl(String linkUrl){
        if (linkUrl == null || "".trim().equals(linkUrl)) return;

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl) );

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, mContext.getPackageName());

        try{
            mContext.startActivity(intent);
            mPicasa = null;
        }catch(ActivityNotFoundException ae){
            AppLog.logException(TAG, ae);
        }
    }

    // button Listener !!
    @Override
    public void onClick(View v)
    {
        // Dispatches on the view id; the tag holds the untrimmed URL that getView stored for that
        // row.
        switch (v.getId()) {
            case R.id.youtube_image :
                openYoutubeUrl((String)v.getTag());
                break;
            case R.id.googledrive_image :
                openGoogleDriveUrl((String)v.getTag());
                break;
            case R.id.picasa_image :
                openPicasaUrl((String)v.getTag());
                break;
            default :
                break;
        }
    }
}
