package libraries;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvarex.www.timestamper.R;

/**
 * The checklists, each with its done and total item counts. Tapping a row sends the handler
 * message 0 with the list's _id in arg1.
 */
public class CheckListNames extends RowList {

    public CheckListNames(Context context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to, R.layout.checklistnames,
                new String[] {"name"}, new int[] {R.id.checklistname});
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = super.getView(position, convertView, parent);
        // isdone is NULL for a list with no items, which getInt reads as 0
        ((TextView) convertView.findViewById(R.id.checklistAmount)).setText(_cursor.getInt(_cursor.getColumnIndex("isdone"))
                + "/" + _cursor.getInt(_cursor.getColumnIndex("items")));
        final int id = _cursor.getInt(_cursor.getColumnIndex("_id"));
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                _handler.obtainMessage(0, id, 0).sendToTarget();
            }
        });
        return convertView;
    }
}
