/*
 * Drives a list of EventItem rows. An item that carries EventItem2 info draws as a web event row,
 * with a type icon, a single time, and link buttons, or a delete checkbox in edit mode. Any other
 * item draws from its TimeLineEntry as an SD row, with a start~end range, a play button and an
 * optional backup button. Row buttons get this adapter as their click listener, and their tags
 * carry the payload. onClick passes SD taps to the EventActionListener and opens link taps in a
 * browser. Because views are recycled, each bind sets every control's visibility itself.
 */
package com.priveria.shc.main.event;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.Browser;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priveria.shc.R;
import com.priveria.shc.main.playback.TimeLineEntry;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Locale;

public class EventTimeAdapter extends BaseAdapter implements View.OnClickListener
{
    /**
     * Callbacks for the two SD row buttons. Each one receives the TimeLineEntry stored in the
     * tapped button's tag.
     */
    public interface EventActionListener
    {
        void onSdItemClick(TimeLineEntry entry);

        void onSdBackupClick(TimeLineEntry entry);
    }

    private static final String TAG = "g";
    /**
     * Shared by every row and instance. Each bind sets its time zone before formatting, so a row
     * never keeps the zone of an earlier bind.
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);

    private Context context;
    private LayoutInflater inflater;
    private EventActionListener listener;
    private ArrayList<EventItem> items;
    /**
     * Fixed at construction, it decides for every SD row whether the backup button is offered.
     */
    private boolean showSdBackup = false;
    /**
     * When true, web rows show a delete checkbox in place of links, and SD rows hide their
     * buttons.
     */
    private boolean editMode = false;

    public EventTimeAdapter(Context ctx, boolean showSdBackup, EventActionListener listener)
    {
        this.context = ctx;
        this.showSdBackup = showSdBackup;
        this.listener = listener;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = new ArrayList<EventItem>();
    }

    /**
     * Appends rather than replaces, so call clearItems first to show a fresh set.
     */
    public void addItems(ArrayList<EventItem> items)
    {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * With refresh false, the redraw waits for the next notify, such as an addItems that follows
     * at once.
     */
    public void clearItems(boolean refresh)
    {
        items.clear();
        if (refresh)
            notifyDataSetChanged();
    }

    /**
     * Redraws all rows so that the checkboxes and buttons switch at once.
     */
    public void setEditMode(boolean mode)
    {
        this.editMode = mode;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View view)
    {
        // The view id tells which button was tapped. The tag set during binding supplies the
        // payload: a TimeLineEntry for the SD buttons, or a URL string for the three link buttons.
        switch (view.getId())
        {
            case R.id.sd_imagebutton:
            {
                TimeLineEntry entry = (TimeLineEntry) view.getTag();
                listener.onSdItemClick(entry);
                break;
            }

            case R.id.btnSdBackup:
            {
                TimeLineEntry entry = (TimeLineEntry) view.getTag();
                listener.onSdBackupClick(entry);
                break;
            }

            case R.id.googledrive_imagebutton:
            {
                String url = (String) view.getTag();
                openUrl(url);
                break;
            }

            case R.id.youTube_imagebutton:
            {
                String url = (String) view.getTag();
                openUrl(url);
                break;
            }

            case R.id.picasa_imagebutton:
            {
                String url = (String) view.getTag();
                openUrl(url);
                break;
            }
        }
    }

    private void openUrl(String url)
    {
        // A URL that fails URLUtil.isValidUrl is logged and dropped, so a tap on it does nothing.
        if (!URLUtil.isValidUrl(url))
        {
            AppLog.error2(TAG, "[moveUrl] invalidUrl : " + url);
            return;
        }
        // Opens the URL with ACTION_VIEW in the BROWSABLE category and tags the intent with this
        // app's package name.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
        context.startActivity(intent);
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return getEventItem(position);
    }

    /**
     * A position outside the list throws IndexOutOfBoundsException.
     */
    public EventItem getEventItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are plain positions, so they change when items are cleared or reloaded.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        TimeItemHolder holder;
        // Children are looked up once per inflated row and cached in the holder; a recycled row
        // returns its holder through its tag.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.event_time_list_item, parent, false);

            holder = new TimeItemHolder();
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.time_list_item_relativeLayout);
            holder.separatorView = convertView.findViewById(R.id.separator_view);
            holder.typeImage = (ImageView) convertView.findViewById(R.id.type_imageview);
            holder.timeText = (TextView) convertView.findViewById(R.id.time_textview);
            holder.sdBackupLayout = (ViewGroup) convertView.findViewById(R.id.llSdBackup);
            holder.sdBackupButton = (ImageView) convertView.findViewById(R.id.btnSdBackup);
            holder.sdButton = (ImageView) convertView.findViewById(R.id.sd_imagebutton);
            holder.googleDriveButton = (ImageView) convertView.findViewById(R.id.googledrive_imagebutton);
            holder.youTubeButton = (ImageView) convertView.findViewById(R.id.youTube_imagebutton);
            holder.picasaButton = (ImageView) convertView.findViewById(R.id.picasa_imagebutton);
            holder.deleteCheckBox = (CheckBox) convertView.findViewById(R.id.deleteCheck);

            convertView.setTag(holder);
        }
        else
        {
            holder = (TimeItemHolder) convertView.getTag();
        }

        EventItem item = items.get(position);
        // Whether info is present picks the row kind, web or SD, and the matching bind method.
        if (item.hasInfo())
        {
            EventItem2 info = item.getInfo();
            bindTimeItem(position, holder, info, parent);
        }
        else
        {
            TimeLineEntry timeLine = item.getTimeLine();
            bindSdItem(position, holder, timeLine);
        }

        return convertView;
    }

    /**
     * Sets every control for a web row, because the recycled view may last have shown an SD row.
     */
    private void bindTimeItem(int position, TimeItemHolder holder, EventItem2 info, ViewGroup parent)
    {
        holder.itemLayout.setBackgroundResource(R.drawable.selector_event_web_time_list);

        // The first row has no separator above it; other rows use the default line color.
        if (position == 0)
        {
            holder.separatorView.setVisibility(View.GONE);
        }
        else
        {
            holder.separatorView.setVisibility(View.VISIBLE);
            holder.separatorView.setBackgroundResource(R.color.event_time_default_line);
        }

        holder.typeImage.setVisibility(View.VISIBLE);

        int type = info.getType();
        // Only types 0 and 1 set an icon, one for motion detection and one for audio.
        if (type == 0)
        {
            holder.typeImage.setBackgroundResource(R.drawable.s_event_md_icon);
        }
        else if (type == 1)
        {
            holder.typeImage.setBackgroundResource(R.drawable.s_event_audio_icon);
        }

        GregorianCalendar calendar = info.getCalendar();
        timeFormat.setTimeZone(calendar.getTimeZone());
        // For a calendar at 13:45:10, this shows "13:45:10" in normal weight.
        holder.timeText.setText(timeFormat.format(calendar.getTime()));
        holder.timeText.setTypeface(null, Typeface.NORMAL);

        if (editMode)
        {
            holder.deleteCheckBox.setVisibility(View.VISIBLE);
            // The parent must be the ListView, whose checked state the checkbox mirrors. The
            // checkbox is made neither focusable nor clickable, so a tap reaches the list row and
            // the ListView toggles the check.
            boolean checked = ((ListView) parent).isItemChecked(position);
            holder.deleteCheckBox.setChecked(checked);
            holder.deleteCheckBox.setFocusable(false);
            holder.deleteCheckBox.setClickable(false);
            holder.googleDriveButton.setVisibility(View.GONE);
            holder.youTubeButton.setVisibility(View.GONE);
            holder.picasaButton.setVisibility(View.GONE);
        }
        else
        {
            holder.deleteCheckBox.setVisibility(View.GONE);
            // Each link button is shown only when its URL is present.
            String googleDrive = info.getGoogleDriveUrl();
            bindLinkButton(holder.googleDriveButton, googleDrive);
            String youTube = info.getYouTubeUrl();
            bindLinkButton(holder.youTubeButton, youTube);
            String picasa = info.getPicasaUrl();
            bindLinkButton(holder.picasaButton, picasa);
        }

        // Web rows never show the SD play or backup controls.
        holder.sdButton.setVisibility(View.GONE);
        holder.sdBackupLayout.setVisibility(View.GONE);
    }

    /**
     * Sets every control for an SD row, in a grouped background and bold time text, with no type
     * icon, link buttons or checkbox.
     */
    private void bindSdItem(int position, TimeItemHolder holder, TimeLineEntry timeLine)
    {
        holder.itemLayout.setBackgroundResource(R.drawable.selector_event_sd_time_list);

        if (position == 0)
        {
            holder.separatorView.setVisibility(View.GONE);
        }
        else
        {
            holder.separatorView.setVisibility(View.VISIBLE);
            holder.separatorView.setBackgroundResource(R.color.event_time_grouped_line);
        }

        holder.typeImage.setVisibility(View.GONE);

        GregorianCalendar startTime = timeLine.getStartTime();
        GregorianCalendar endTime = timeLine.getEndTime();
        // Both ends are formatted in the start time's zone, giving for example
        // "10:00:00~10:05:30".
        timeFormat.setTimeZone(startTime.getTimeZone());
        String start = timeFormat.format(startTime.getTime());
        String end = timeFormat.format(endTime.getTime());
        holder.timeText.setText(start + "~" + end);
        holder.timeText.setTypeface(null, Typeface.BOLD);

        holder.googleDriveButton.setVisibility(View.GONE);
        holder.youTubeButton.setVisibility(View.GONE);
        holder.picasaButton.setVisibility(View.GONE);
        holder.deleteCheckBox.setVisibility(View.GONE);

        if (editMode)
        {
            // In edit mode, SD rows show no controls and no checkbox.
            holder.sdButton.setVisibility(View.GONE);
            holder.sdBackupLayout.setVisibility(View.GONE);
        }
        else
        {
            holder.sdButton.setVisibility(View.VISIBLE);
            // The entry goes in the tag so that onClick can hand it to the listener.
            holder.sdButton.setTag(timeLine);
            holder.sdButton.setOnClickListener(this);
            // The backup button is bound only when backup was enabled at construction.
            if (showSdBackup)
            {
                holder.sdBackupLayout.setVisibility(View.VISIBLE);
                holder.sdBackupButton.setTag(timeLine);
                holder.sdBackupButton.setOnClickListener(this);
            }
        }
    }

    private void bindLinkButton(View button, String url)
    {
        // The literal text "null" counts the same as a missing URL and hides the button.
        if (AppUtils.isEmpty2(url) || url.equals("null"))
        {
            button.setVisibility(View.GONE);
        }
        else
        {
            button.setVisibility(View.VISIBLE);
            // The URL goes in the tag so that onClick can read it back and open it.
            button.setTag(url);
            button.setOnClickListener(this);
        }
    }

    /**
     * Caches one row's child views so that getView skips repeated lookups.
     */
    private static class TimeItemHolder
    {
        private RelativeLayout itemLayout;
        private View separatorView;
        private ImageView typeImage;
        private TextView timeText;
        private ViewGroup sdBackupLayout;
        private ImageView sdBackupButton;
        private ImageView sdButton;
        private ImageView googleDriveButton;
        private ImageView youTubeButton;
        private ImageView picasaButton;
        private CheckBox deleteCheckBox;
    }
}
