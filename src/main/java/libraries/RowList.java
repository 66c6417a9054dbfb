package libraries;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * The list adapters' common part, in UserList's style: each row is inflated from the adapter's
 * own layout, and each named column of the caller's query is shown in the TextView beside it.
 */
public class RowList extends SimpleCursorAdapter {
    Context         _context;
    Cursor          _cursor;
    Handler         _handler;
    private int      _row;
    private String[] _columns;
    private int[]    _views;

    RowList(Context context, int layout, Cursor c, String[] from, int[] to, int row, String[] columns, int[] views) {
        super(context, layout, c, from, to);

        this._cursor = c;
        this._context = context;
        this._row = row;
        this._columns = columns;
        this._views = views;
    }

    public void setHandler(Handler handler) {
        this._handler = handler;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        _cursor.moveToPosition(position);

        if (convertView == null)
            convertView = LayoutInflater.from(_context).inflate(_row, null);

        for (int i = 0; i < _columns.length; i++)
            ((TextView) convertView.findViewById(_views[i])).setText(_cursor.getString(_cursor.getColumnIndex(_columns[i])));

        return convertView;
    }
}
