/*
 * Backs a list of EventDay entries, one row per day showing its month.day text, and tracks one
 * highlighted row. Callers append days with addItems, empty the list with clearItems and move the
 * highlight with setSelectedPosition. Each of these redraws the list, except a clear called with
 * refresh false.
 */
package com.priveria.shc.main.event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priveria.shc.R;

import java.util.ArrayList;

public class EventDateAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	private ArrayList<EventDay> items;
	/**
	 * -1 means no row is highlighted, and so does any position outside the list.
	 */
	private int selectedPosition = -1;

	public EventDateAdapter(Context ctx)
	{
		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		items = new ArrayList<EventDay>();
	}

	/**
	 * Appends to the current days rather than replacing them, so call clearItems first to show a
	 * fresh set.
	 */
	public void addItems(ArrayList<EventDay> items)
	{
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	/**
	 * With refresh false, the list view keeps showing the old rows until the next notify, such as
	 * an addItems that follows at once.
	 */
	public void clearItems(boolean refresh)
	{
		items.clear();
		if (refresh)
			notifyDataSetChanged();
	}
	
	public void setSelectedPosition(int pos) {
		selectedPosition = pos;
		notifyDataSetChanged();
	}
	
	public int getSelectedPosition() {
		return selectedPosition;
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return getEventDay(position);
	}

	public EventDay getEventDay(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are plain positions, so they are not stable across a clear and reload.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		DateViewHolder holder;
		// Inflates and looks up the text view only for a new row; a recycled row brings its holder
		// back through its tag.
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.event_date_list_item, parent, false);

			holder = new DateViewHolder();
			holder.dateTextView = (TextView) convertView.findViewById(R.id.date_textview);

			convertView.setTag(holder);
		}
		else
		{
			holder = (DateViewHolder) convertView.getTag();
		}

		// Both branches set the state because a recycled row may still carry the highlight of the
		// row it showed before.
		if (selectedPosition == position) {
			holder.dateTextView.setSelected(true);
		} else {
			holder.dateTextView.setSelected(false);
		}
		
		EventDay event = getEventDay(position);
		// For month 2 and day 5 this shows "03.05".
		holder.dateTextView.setText(event.formatMonthDay());

		return convertView;
	}

	private static class DateViewHolder
	{
		private TextView dateTextView;
	}
}
