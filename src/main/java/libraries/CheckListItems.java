package libraries;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.cyvarex.www.timestamper.R;

/** The items of one checklist, each a CheckBox named after the item and ticked when it is done. */
public class CheckListItems extends RowList {

    public CheckListItems(Context context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to, R.layout.listitemsview,
                new String[] {"itemname"}, new int[] {R.id.checklistItem1});
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = super.getView(position, convertView, parent);
        ((CheckBox) convertView.findViewById(R.id.checklistItem1)).setChecked(_cursor.getInt(_cursor.getColumnIndex("isdone")) == 1);
        return convertView;
    }
}
