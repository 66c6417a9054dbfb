/*
 * Shows the cached events in rows of R.layout.eventlist. RowList fills the name, location, team
 * count and week columns into their TextViews, and getView then adds the dates line.
 */
package libraries;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvarex.www.timestamper.R;

/** The cached events: name, location, number of teams, dates and week. */
public class EventList extends RowList {

    public EventList(Context context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to, R.layout.eventlist,
                new String[] {"eventname", "eventlocation", "teams", "week"},
                new int[] {R.id.eventlistName, R.id.eventlistlocation, R.id.eventteams, R.id.eventlistWeek});
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // RowList's getView has already moved the cursor to this position, so the startdate and
        // enddate read next belong to this row; they are joined as start, " - ", end into
        // eventdates.
        convertView = super.getView(position, convertView, parent);
        ((TextView) convertView.findViewById(R.id.eventdates)).setText(_cursor.getString(_cursor.getColumnIndex("startdate"))
                + " - " + _cursor.getString(_cursor.getColumnIndex("enddate")));
        return convertView;
    }
}
