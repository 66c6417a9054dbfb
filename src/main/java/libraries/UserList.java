/*
 * Binds rows of a user cursor to list items, each showing first name, last name, uid, an IN/OUT
 * status, check-in, check-out and left-early buttons, and a photo. getView moves the shared cursor
 * to the requested row. It inflates R.layout.userlist only when no recycled view is given, caching
 * the child views in a ViewHolder stored as the view's tag. The "checkedin" column decides which
 * buttons show, and the "image" column holds either Base64 photo data or "DEFAULT". setHandler
 * stores a Handler beside several int constants; getView uses neither.
 */
package libraries;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.cyvarex.www.timestamper.R;

import java.io.IOException;

import net.iharder.Base64;

public class UserList extends SimpleCursorAdapter {
    private Context _context;
    /**
     * This is the cursor passed to the constructor, and getView reads every row field from it.
     */
    private Cursor  _cursor;
    Handler         _handler;

    final int SHOW_LOADING_SCREEN = 18;
    final int HIDE_LOADING_SCREEN = 19;
    final int CHECKIN_USER = 20;
    final int CHECKOUT_USER = 21;

    public UserList(Context context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to);

        this._cursor = c;
        this._context = context;
    }

    public void setHandler(Handler handler) {
        this._handler = handler;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;
        // This has to happen before any column read below, because one cursor serves all rows and
        // stays on whichever row was bound last.
        _cursor.moveToPosition(position);

        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.userlist, null);

            holder = new ViewHolder();
            holder.userimage = (ImageView) convertView.findViewById(R.id.ulUserImage);
            holder.firstname = (TextView) convertView.findViewById(R.id.ulFirstName);
            holder.lastname = (TextView) convertView.findViewById(R.id.ulLastName);
            holder.checkoutButton = (Button) convertView.findViewById(R.id.checkUserOut);
            holder.status = (TextView) convertView.findViewById(R.id.userStatus);
            holder.uid = (TextView) convertView.findViewById(R.id.ulUID);
            holder.leftEarly = (Button) convertView.findViewById(R.id.userLeftEarly);
            holder.checkinButton = (Button) convertView.findViewById(R.id.checkUserIn);
            holder.pHolder = (RelativeLayout) convertView.findViewById(R.id.ulHolder);
            convertView.setTag(holder);
        }
        else
        {
            // A recycled view already carries the holder set when it was first inflated, so
            // findViewById is skipped.
            holder = (ViewHolder)convertView.getTag();
        }

        // A new listener is attached on every bind. Returning false consumes no touch event, so
        // touches still reach the row's normal handling.
        holder.pHolder.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });

        holder.firstname.setText(_cursor.getString(_cursor.getColumnIndex("firstname")));
        holder.lastname.setText(_cursor.getString(_cursor.getColumnIndex("lastname")));
        holder.uid.setText(_cursor.getString(_cursor.getColumnIndex("uid")));
        // Only the value 1 counts as checked in; any other value takes the OUT branch.
        if (_cursor.getInt(_cursor.getColumnIndex("checkedin")) == 1)
        {
            // User is checked in, display checkout button and leftEarly button
            holder.checkoutButton.setVisibility(View.VISIBLE);
            holder.checkinButton.setVisibility(View.GONE);
            holder.leftEarly.setVisibility(View.VISIBLE);
            holder.status.setText("IN");
        }
        else
        {
            // Each branch sets all three buttons and the status text, because a recycled row may
            // still show the previous user's state.
            holder.checkoutButton.setVisibility(View.GONE);
            holder.checkinButton.setVisibility(View.VISIBLE);
            holder.leftEarly.setVisibility(View.GONE);
            holder.status.setText("OUT");
        }

        String uImage = _cursor.getString(_cursor.getColumnIndex("image"));
        // The literal "DEFAULT" selects the bundled noimage drawable instead of decoding.
        if (!uImage.equals("DEFAULT"))
        {
            try {
                byte uRawImage[] = Base64.decode(uImage);
                if (uRawImage != null && uRawImage.length > 0)
                {
                    // Every decoded photo is scaled to a fixed 60 by 80 pixels with filtering off.
                    int width = 60, height = 80;
                    Bitmap bm = BitmapFactory.decodeByteArray(uRawImage, 0, uRawImage.length);
                    Bitmap newBitmap = Bitmap.createScaledBitmap(bm, width, height, false);
                    holder.userimage.setImageBitmap(newBitmap);
                }
                else
                    holder.userimage.setImageDrawable(_context.getResources().getDrawable(R.drawable.noimage));
            } catch (IOException e) {
                e.printStackTrace();
                // When Base64 decoding fails, the row still gets the noimage drawable, not a stale
                // photo from a recycled view.
                holder.userimage.setImageDrawable(_context.getResources().getDrawable(R.drawable.noimage));
            }
        }
        else
        {
            holder.userimage.setImageDrawable(_context.getResources().getDrawable(R.drawable.noimage));
        }

        // Return the view
        return convertView;
    }

    /**
     * Holds the child views of one inflated row, so each row view looks them up only once.
     */
    static class ViewHolder
    {
        RelativeLayout pHolder;
        ImageView userimage;
        TextView firstname;
        TextView lastname;
        TextView uid;
        TextView status;
        Button checkoutButton;
        Button leftEarly;
        Button checkinButton;
    }
}
